package com.dorvador.api.rpc;

import com.dorvador.api.API;
import com.dorvador.api.ApiException;
import com.dorvador.api.BaseRpcApiBuilder;
import com.dorvador.api.Operate;
import com.dorvador.api.opt.BaseOperate;
import com.dorvador.api.opt.OriginOperate;
import com.dorvador.rpc.CallException;

import java.io.File;

public class FullApiBuilder extends BaseRpcApiBuilder<ApiSlaver, ApiPool> {
    @Override
    protected String name() {
        return "api";
    }

    @Override
    protected Class<ApiPool> poolType() {
        return ApiPool.class;
    }

    /**
     * Only BaseOperate operations, and the raw commands of Common.origin, can run through this
     * builder.
     */
    public boolean isSupport(Operate<?, ?> opt) {
        return opt instanceof BaseOperate || opt instanceof OriginOperate;
    }

    /**
     * Each API gets its own slaver, initialised with the current config; init is a no-op after the
     * first time. The document itself opens on the first call. A slaver whose init fails goes back
     * to the pool.
     */
    protected API make(File input) throws IllegalStateException, ApiException {
        ApiSlaver as = take();
        try {
            as.init(config());
        } catch (CallException e) {
            as.back();
            throw wrap(e);
        }
        return new FullApi(input, as);
    }
}
