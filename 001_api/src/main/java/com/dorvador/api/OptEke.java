/*
 * Marks an Operate class with the lock scope that API.findLock takes around its calls; subclasses
 * inherit it.
 */
package com.dorvador.api;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 使用锁保证操作API使用的顺序化
 */
@Target({ ElementType.TYPE })
@Retention(RetentionPolicy.RUNTIME)
@Inherited
public @interface OptEke {
    /**
     * 是否只读操作，若是只读则不限制操作
     */
    boolean readonly() default true;

    // Under auto, readonly decides: true means no lock, false means the instance lock.
    LockScope scope() default LockScope.auto;

    // Name looked up in LockHolder under custom scope; empty means no lock.
    String custom() default "";

    enum LockScope {
        none, auto, instance, global, custom
    }
}
