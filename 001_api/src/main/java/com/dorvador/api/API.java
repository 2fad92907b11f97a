/*
 * Builds API instances through pluggable builders and runs operations on them under a lock picked
 * per operation class. load finds builder implementations from a system property or ServiceLoader
 * and caches them. builder() returns a proxy builder that picks the first loaded builder
 * supporting an operation. Its proxy API builds the real API lazily on the first call. call checks
 * support through master(), takes the lock that findLock picks from the operation's OptEke
 * annotation, and runs doCall under it.
 */
package com.dorvador.api;

import com.dorvador.api.util.LockHolder;
import com.dorvador.api.util.NopLock;

import java.io.Closeable;
import java.io.File;
import java.util.LinkedHashSet;
import java.util.ServiceLoader;
import java.util.Set;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class API implements Closeable {
    private static Logger log = LoggerFactory.getLogger(API.class);
    /**
     * Name of the system property that load reads for builder class names.
     */
    public static final String API_BUILDER = "sw.api.builder";
    /**
     * Sentinel compared by identity in Builder.build: passing this exact instance skips the file
     * checks, while a new File("") equal to it does not.
     */
    public static final File TOOL_MODE = new File("");

    /**
     * One lock shared by every API instance, used for operations whose scope is global.
     */
    protected static final Lock globalLock = new ReentrantLock();

    /**
     * Cached builders, null until load finds at least one.
     */
    private static Set<Builder> builders;

    /**
     * Resolves builders once, under the class lock; when none is found, the next call looks again.
     * The system property lists class names separated by comma or semicolon, spaces around them
     * ignored, and, when set, replaces ServiceLoader lookup. Classes that
     * fail to load are logged and skipped. LinkedHashSet keeps the listed order, so the first
     * supporting builder wins in find.
     */
    private static synchronized Set<Builder> load() {
        if (builders == null) {
            builders = new LinkedHashSet<>();
            String v = System.getProperty(API_BUILDER);
            if (v != null && v.length() > 0) {
                log.info("Load builder from system property {} = {}", API_BUILDER, v);
                // Example: "a.B;,c.D" splits into "a.B", "" and "c.D"; the empty name fails in
                // Class.forName and is logged and skipped.
                String[] cs = v.split("[,;]");
                for (String n : cs) {
                    try {
                        Class<?> c = Class.forName(n.trim());
                        // Needs an accessible no-argument constructor; a class that is not a
                        // Builder fails the cast below and is logged like a load failure.
                        Object o = c.newInstance();
                        builders.add((Builder) o);
                    } catch (Exception e) {
                        log.error(e.getMessage(), e);
                    }
                }
            } else {
                log.info("Load builder by SPI");
                ServiceLoader<Builder> bsl = ServiceLoader.load(Builder.class);
                for (Builder b : bsl) {
                    builders.add(b);
                }
            }
            if (builders.isEmpty()) {
                builders = null;
                throw new IllegalStateException("Need API builder instance!");
            }
        }
        return builders;
    }

    /**
     * Input file this instance works on, or TOOL_MODE when built without one.
     */
    protected final File file;
    protected final Lock oLock; //实例锁
    /**
     * Set by Builder.build only after make returns, so master() and the support check in call rely
     * on the instance coming from build.
     */
    private Builder builder;

    protected API(File file) {
        this.file = file;
        oLock = new ReentrantLock();
    }

    protected API() {
        this(TOOL_MODE);
    }

    public final <I, O> O call(Operate<I, O> opt) throws ApiException {
        return call(opt, null);
    }

    /**
     * Maps the OptEke annotation, which subclasses inherit, to a lock. With the defaults (readonly
     * true, scope auto), with no annotation, or with custom scope and an empty name, the result is
     * a NopLock. Example: scope auto with readonly false gives this instance's oLock.
     */
    protected Lock findLock(Class<? extends Operate> oc) {
        Lock lock = null;
        OptEke oe = oc.getAnnotation(OptEke.class);
        if (oe != null) {
            OptEke.LockScope scope = oe.scope();
            switch (scope) {
                case auto:
                    if (oe.readonly()) {
                        lock = new NopLock(); //只读无限制
                    } else {
                        lock = oLock;  //基于Instance
                    }
                    break;
                case none:
                    lock = new NopLock(); //无限制
                    break;
                case instance:
                    lock = oLock; //基于对象
                    break;
                case global:
                    lock = globalLock; //基于Global
                    break;
                case custom:
                    Lock cl = LockHolder.get(oe.custom());
                    if (cl != null) {
                        lock = cl; //基于名称
                    }
                    break;
            }
        }
        return lock == null ? new NopLock() : lock;
    }

    /**
     * The lock is released in finally, so it is freed even when doCall throws.
     */
    public final <I, O> O call(Operate<I, O> opt, I input) throws ApiException {
        if (opt == null) {
            throw new ApiException("Operate is NULL");
        } else if (!master().isSupport(opt)) {
            throw new ApiException("Unsupported this operate");
        }

        Lock lock = findLock(opt.getClass());
        lock.lock();
        try {
            return doCall(opt, input);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Runs with the lock from findLock already held by call.
     */
    protected abstract <I, O> O doCall(Operate<I, O> opt, I input) throws ApiException;

    @Override
    public abstract void close();

    /** 构建器 */
    public static abstract class Builder {
        /**
         * Each builder owns its Config; ProxyBuilder copies its own into the chosen builder before
         * building.
         */
        private final Config config;

        private File dir;

        protected Builder() {
            this.config = new Config();
        }

        /**
         * 根目录
         */
        public Builder root(File dir) {
            this.dir = dir;
            return this;
        }

        /**
         * 证书配置
         */
        public Builder license(String name, File lic) {
            config.setProductName(name);
            config.setLicFile(lic.getAbsolutePath());
            return this;
        }

        /**
         * 日志配置
         */
        public Builder log(String level, File log) {
            config.setLogLevel(Config.LogLevel.of(level));
            config.setLogFile(log.getAbsolutePath());
            return this;
        }

        /**
         * 从文件构建API实例
         * 不同的实现有不同的特性和表现
         */
        public API build(File input) throws IllegalStateException, ApiException {
            // Identity check: only TOOL_MODE itself skips validation. Otherwise null throws
            // IllegalStateException, and a missing, non-regular or unreadable file throws
            // ApiException.
            if (input != TOOL_MODE) {
                if (input == null) {
                    throw new IllegalStateException("Need input");
                } else if (!input.exists() || !input.isFile() || !input.canRead()) {
                    throw new ApiException("Input must be a readable file");
                }
            }
            // make may return null, in which case no builder is linked and null is returned.
            API api = make(input);
            if (api != null) {
                api.builder = this;
            }
            return api;
        }

        public API build() throws IllegalStateException, ApiException {
            return build(TOOL_MODE);
        }

        protected final Config config() {
            return config;
        }

        protected final File root() {
            return dir;
        }

        /**
         * Decides whether this builder can run the operation; used by call, find and ProxyBuilder.
         */
        protected abstract boolean isSupport(Operate<?, ?> opt);

        protected abstract API make(File input) throws IllegalStateException, ApiException;

        /** put global resource */
        public void prepare() {

        }

        /** remove global resource */
        public void dispose() {

        }
    }

    /**
     * The builder that built this instance; ProxyApi reports the chosen real builder instead.
     */
    public Builder master() {
        return builder;
    }

    /**
     * The first builder in load order that supports the operation wins; when none does, a
     * NullPointerException is thrown, and load itself throws when no builder exists.
     */
    private static Builder find(Operate<?, ?> opt) {
        for (Builder builder : load()) {
            if (builder.isSupport(opt)) {
                return builder;
            }
        }
        throw new NullPointerException("Not found any support API Builder");
    }

    public static Builder findBuilder(Operate<?, ?> opt) {
        return find(opt);
    }

    /**
     * Each call gives a new proxy with its own config, root and chosen builder.
     */
    public static Builder builder() {
        return new ProxyBuilder();
    }

    private static class ProxyBuilder extends Builder {
        /**
         * Fixed by the first supported operation. From then on, isSupport asks only this builder,
         * so an operation that only another builder handles is reported unsupported.
         */
        private volatile Builder origin;

        @Override
        protected boolean isSupport(Operate<?, ?> opt) {
            if (origin != null) {
                return origin.isSupport(opt);
            }
            for (Builder builder : load()) {
                if (builder.isSupport(opt)) {
                    origin = builder;
                    return true;
                }
            }
            return false;
        }

        /**
         * Returns null until isSupport has succeeded. It writes the proxy's config and root over
         * the chosen builder's on every call.
         */
        private Builder getAndInit() {
            if (origin == null) {
                return null;
            } else {
                config().copyTo(origin.config);
                origin.root(root());
                return origin;
            }
        }

        @Override
        protected API make(File input) throws IllegalStateException, ApiException {
            // Builds nothing real yet; the actual API is built in ProxyApi.doCall once an
            // operation picks a builder.
            return new ProxyApi(this, input);
        }

        @Override
        public void prepare() {
            // Forwards to every loaded builder, not only the chosen one.
            for (Builder builder : load()) {
                builder.prepare();
            }
        }

        @Override
        public void dispose() {
            for (Builder builder : load()) {
                builder.dispose();
            }
        }
    }

    private static class ProxyApi extends API {
        private final ProxyBuilder pb;
        /**
         * The real API, built on the first doCall and reused afterwards.
         */
        private API core;

        public ProxyApi(ProxyBuilder pb, File input) {
            super(input);
            this.pb = pb;
        }

        @Override
        protected <I, O> O doCall(Operate<I, O> opt, I input) throws ApiException {
            // The core API is built lazily on the first call, while the lock chosen by this
            // proxy's call and the proxy's own monitor are held, so calls that take no lock
            // build it once.
            synchronized (this) {
                if (core == null) {
                    if (!pb.isSupport(opt)) {
                        throw new ApiException("Unsupported this operate");
                    }
                    Builder real = pb.getAndInit();
                    if (real == null) {
                        throw new ApiException("No builder support this operate");
                    }
                    // Builds with the real builder, which checks the file again unless it is
                    // TOOL_MODE and links itself as the core's master.
                    core = real.build(file);
                }
            }
            // Calls doCall on the core directly, so the core's own support check and lock are
            // bypassed; only the lock the proxy took in call applies.
            return core.doCall(opt, input);
        }

        @Override
        public Builder master() {
            // Before the first call this is the proxy. call asks it for support, which fixes
            // origin, so later calls see the real builder.
            return pb.origin == null ? pb : pb.origin;
        }

        @Override
        public void close() {
            // Closes nothing when no call ever built the core.
            if (core != null) {
                core.close();
            }
        }
    }
}
