package com.dorvador.rpc;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 工作者池
 * Holds a fixed number of slavers made through their (SlaverPool) constructor. A slaver taken
 * stays out until given back, or until slaverMaxHoldupTime() passes when that is above 0.
 */
public abstract class SlaverPool<S extends Slaver> {
    private final Master master;
    private final Deque<S> idle = new ArrayDeque<>();
    /** slaver taken → the time it was taken */
    private final Map<S, Long> busy = new IdentityHashMap<>();

    /**
     * @param name the name the Launcher registers this pool under
     */
    public SlaverPool(Master mgr, String name) {
        this.master = mgr;
    }

    protected abstract Class<S> slaverClass();

    /**
     * Milliseconds a slaver may stay out before the pool takes it back; 0: no limit.
     */
    protected abstract long slaverMaxHoldupTime();

    Master master() {
        return master;
    }

    /**
     * Makes count slavers; the Launcher calls it once, after the pool is created.
     */
    synchronized void fill(int count) throws ReflectiveOperationException {
        for (int i = 0; i < count; i++) {
            idle.add(slaverClass().getConstructor(SlaverPool.class).newInstance(this));
        }
    }

    /**
     * Waits up to timeout milliseconds for a free slaver; null past it.
     */
    public synchronized S take(int timeout) {
        long end = System.currentTimeMillis() + timeout;
        while (true) {
            reclaim();
            S s = idle.poll();
            if (s != null) {
                busy.put(s, System.currentTimeMillis());
                return s;
            }
            long left = end - System.currentTimeMillis();
            if (left <= 0) {
                return null;
            }
            try {
                // wakes in time to take back a slaver held too long
                wait(slaverMaxHoldupTime() > 0 ? Math.min(left, slaverMaxHoldupTime()) : left);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return null;
            }
        }
    }

    /**
     * Waits until a slaver is free.
     */
    public S take() {
        S s;
        do {
            s = take(Integer.MAX_VALUE);
        } while (s == null && !Thread.currentThread().isInterrupted());
        return s;
    }

    /**
     * A slaver given back twice is idle once; one that is not out is ignored.
     */
    public synchronized void back(S s) {
        if (busy.remove(s) != null) {
            idle.add(s);
            notifyAll();
        }
    }

    private void reclaim() {
        long max = slaverMaxHoldupTime();
        if (max <= 0) {
            return;
        }
        long now = System.currentTimeMillis();
        for (Iterator<Map.Entry<S, Long>> it = busy.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<S, Long> e = it.next();
            if (now - e.getValue() > max) {
                idle.add(e.getKey());
                it.remove();
            }
        }
    }
}
