/*
 * A singleton for the whole process that starts the engine once and owns the named slaver pools
 * listed in launcher.properties. Callers set base, then launch; findPool sees pools only after a
 * launch that succeeded, and shutdown stops the engine so launch can run again. Every public
 * method synchronizes on the instance, so launch and shutdown never interleave.
 */
package com.dorvador.rpc;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * 启动器：每个JVM一个
 * Reads launcher.properties from the program directory, starts the engine through a Master and
 * creates the pools it names:
 * <pre>
 * command=java -jar target/engine.jar {port}
 * host=127.0.0.1
 * pool.api=com.dorvador.api.rpc.ApiPool,2
 * </pre>
 */
public final class Launcher {
    public static final String PROPERTIES = "launcher.properties";
    private static final String POOL = "pool.";
    private static final Launcher INSTANCE = new Launcher();

    private File root;
    private Master master;
    private final Map<String, SlaverPool<?>> pools = new HashMap<>();

    private Launcher() {
    }

    public static Launcher instance() {
        return INSTANCE;
    }

    public synchronized boolean isInited() {
        return master != null;
    }

    /**
     * 程序目录
     */
    public synchronized Launcher base(File root) {
        this.root = root;
        return this;
    }

    /**
     * Does nothing when already launched.
     */
    public synchronized void launch() throws CallException {
        if (master != null) {
            return;
        }
        if (root == null) {
            throw new CallException("Need the program directory");
        }
        File f = new File(root, PROPERTIES);
        Properties p = new Properties();
        try (InputStream in = new FileInputStream(f)) {
            p.load(in);
        } catch (IOException e) {
            throw new CallException("Cannot read " + f.getAbsolutePath(), e);
        }
        String command = p.getProperty("command");
        if (command == null) {
            throw new CallException("No command in " + f.getAbsolutePath());
        }
        // host defaults to localhost. Root is made absolute so the engine's working directory does
        // not depend on the current one.
        Master m = new Master(root.getAbsoluteFile(), command, p.getProperty("host", "localhost"));
        // start returns only once the engine accepts connections, so no pool is made against an
        // engine that never came up.
        m.start();
        try {
            for (String key : p.stringPropertyNames()) {
                if (key.startsWith(POOL)) {
                    String name = key.substring(POOL.length());
                    // <pool class>,<slavers>
                    String[] v = p.getProperty(key).split(",");
                    // The pool class needs a (Master, String) constructor. For
                    // pool.api=com.dorvador.api.rpc.ApiPool,2 the name is "api" and two slavers
                    // are made; without a count, one is made.
                    SlaverPool<?> pool = (SlaverPool<?>) Class.forName(v[0].trim())
                            .getConstructor(Master.class, String.class).newInstance(m, name);
                    pool.fill(v.length > 1 ? Integer.parseInt(v[1].trim()) : 1);
                    pools.put(name, pool);
                }
            }
        } catch (ReflectiveOperationException | RuntimeException e) {
            // Any failure, including a bad count number, undoes the partial launch: made pools are
            // dropped, the engine is stopped, and master stays null so launch can be retried.
            pools.clear();
            m.stop();
            throw new CallException("Cannot create the pools of " + f.getAbsolutePath() + ": " + e, e);
        }
        // Set last, so isInited and the early return only ever see a complete launch.
        master = m;
    }

    /**
     * The pool registered under name, or null.
     */
    @SuppressWarnings("unchecked")
    public synchronized <P extends SlaverPool<?>> P findPool(String name) {
        return (P) pools.get(name);
    }

    /**
     * Stops the engine and forgets the pools.
     */
    public synchronized void shutdown() {
        pools.clear();
        if (master != null) {
            master.stop();
            master = null;
        }
    }
}
