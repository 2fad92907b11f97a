/*
 * Provides a base builder for APIs that run over RPC. pool() binds a single static Launcher that
 * all builders share. It launches that Launcher from root() only when it is not yet initialised.
 * take() then borrows a slaver from the pool that name() selects. dispose() shuts the launcher
 * down only if this builder launched it.
 */
package com.dorvador.api;

import com.dorvador.rpc.CallException;
import com.dorvador.rpc.Launcher;
import com.dorvador.rpc.Slaver;
import com.dorvador.rpc.SlaverPool;

import org.apache.xmlrpc.XmlRpcException;

/**
 * RPC类程序的Builder标准实现
 * @param <S> Slaver
 * @param <P> SlaverPool
 *
 */
public abstract  class BaseRpcApiBuilder<S extends Slaver, P extends SlaverPool<S>> extends API.Builder {

    private static Launcher launcher;
    private boolean initLau = false;

    protected abstract String name();

    protected abstract Class<P> poolType();

    protected S take()
            throws ApiException, IllegalStateException{
        P pool = pool();
        if(pool == null){
            // Thrown when the launcher has no pool under name().
            throw new IllegalStateException("Must init");
        }

        S slaver = pool.take();
        if(slaver == null){
            throw new IllegalStateException("Is init failed?");
        }
        return slaver;
    }

    protected synchronized P pool()
            throws ApiException {
        String name = name();
        if(launcher != null){
            // Once the launcher is bound, later calls skip the launch and only look up the pool.
            return launcher.findPool(name);
        }
        try{
            Launcher current = Launcher.instance();
            if(!current.isInited()){
                current.base(root()).launch();
                initLau = true;
            }
            launcher = current;
        }catch (Exception e){
            throw new ApiException(e.getMessage());
        }
        return launcher.findPool(name);
    }

    @Override
    public void prepare() { }

    @Override
    public void dispose() {
        // A builder that found the launcher already running leaves it alone. Only the instance
        // that launched it shuts it down.
        if(launcher != null && initLau){
            launcher.shutdown();
            // A later pool() launches again.
            launcher = null;
            initLau = false;
        }
    }

    public static ApiException wrap(CallException e){
        // The fault code is kept only when the cause is an XmlRpcException. Any other cause gives
        // an ApiException with just the message.
        Throwable t = e.getCause();
        if(t instanceof XmlRpcException){
            XmlRpcException xre = (XmlRpcException) t;
            return new ApiException(xre.code, xre.getMessage());
        }
        return new ApiException(e.getMessage());
    }

}
