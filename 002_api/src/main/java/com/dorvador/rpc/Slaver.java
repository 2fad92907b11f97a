package com.dorvador.rpc;

/**
 * 工作者：通过所属池的Master调用引擎
 * A slaver is taken from its pool, does calls, and is given back.
 */
public class Slaver {
    private final SlaverPool pool;

    public Slaver(SlaverPool pool) {
        this.pool = pool;
    }

    /**
     * Calls the engine. Every failure, an engine fault or a broken connection, becomes a
     * CallException keeping its cause.
     */
    protected Object labor(String method, Object... args) throws CallException {
        try {
            return pool.master().execute(method, args);
        } catch (Exception e) {
            throw new CallException(method + ": " + e.getMessage(), e);
        }
    }

    /**
     * 归还到池
     */
    @SuppressWarnings("unchecked")
    public void back() {
        pool.back(this);
    }
}
