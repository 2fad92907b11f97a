/*
 * Wraps one borrowed slaver in an API instance; close calls back() on it and skips a null slaver.
 * The one-argument constructor passes TOOL_MODE in place of a file.
 */
package com.dorvador.api;

import com.dorvador.rpc.Slaver;

import java.io.File;

public abstract class BaseRpcApi<S extends Slaver> extends API {

    protected final S slaver;

    protected BaseRpcApi(File file, S slaver){
        super(file);
        this.slaver = slaver;
    }

    protected BaseRpcApi(S slaver){
        this(TOOL_MODE, slaver);
    }

    @Override
    public void close() {
        if(slaver != null){
            slaver.back();
        }
    }
}
