/*
 * Pools ApiSlaver instances through SlaverPool and reports ApiSlaver as the slaver class. The
 * no-argument take waits until a slaver is free.
 */
package com.dorvador.api.rpc;

import com.dorvador.rpc.Master;
import com.dorvador.rpc.SlaverPool;

public class ApiPool extends SlaverPool<ApiSlaver> {

    public ApiPool(Master mgr, String name) {
        super(mgr, name);
    }

    protected Class<ApiSlaver> slaverClass() {
        return ApiSlaver.class;
    }

    protected long slaverMaxHoldupTime() {
        return 0;
    }

    @Override
    public ApiSlaver take(int timeout) {
        return super.take(timeout);
    }

    @Override
    public ApiSlaver take() {
        // Keeps calling take(10) until it gets a non-null slaver, so this method never returns
        // null.
        ApiSlaver as;
        do {
            as = take(10);
        } while (as == null);
        return as;
    }

    @Override
    public void back(ApiSlaver o) {
        super.back(o);
    }
}
