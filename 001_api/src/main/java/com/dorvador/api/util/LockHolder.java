/*
 * Process-wide registry of named locks that API.findLock uses for custom scope.
 */
package com.dorvador.api.util;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 存储自定义Lock的Holder
 * 使用Lock管理的持有者
 */
public final class LockHolder {
    private static ConcurrentHashMap<String, Lock> locks = new ConcurrentHashMap<>();

    /**
     * Registers only when the name is free and returns whether it did, so it takes effect only
     * before the first get of that name.
     */
    public static boolean put(String name, Lock lock) {
        return locks.putIfAbsent(name, lock) == null;
    }

    public static Lock get(String name) {
        if (name == null || name.length() == 0) {
            return null;
        }
        if (locks.containsKey(name)) {
            return locks.get(name);
        }
        // putIfAbsent followed by get makes threads racing on a new name end up with the same
        // lock.
        locks.putIfAbsent(name, new ReentrantLock());
        return locks.get(name);
    }
}
