/*
 * A Lock that excludes nothing; findLock hands it out where an operate needs no locking, so
 * callers can lock and unlock the same way either way. Both tryLock forms report success.
 */
package com.dorvador.api.util;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;

/**
 * 无限制的锁
 * Never blocks: every lock succeeds at once and unlock does nothing.
 */
public final class NopLock implements Lock {

    @Override
    public void lock() {
    }

    @Override
    public void lockInterruptibly() {
    }

    @Override
    public boolean tryLock() {
        return true;
    }

    @Override
    public boolean tryLock(long time, TimeUnit unit) {
        return true;
    }

    @Override
    public void unlock() {
    }

    @Override
    public Condition newCondition() {
        // No Condition can be given, because waiting on one must release and retake a lock that
        // really excludes.
        throw new UnsupportedOperationException("NopLock has no condition");
    }
}
