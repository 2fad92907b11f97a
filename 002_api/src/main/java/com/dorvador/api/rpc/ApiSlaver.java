/*
 * Gives the RPC slaver typed methods for the Init, Open, Save, Close and Invoke calls, each made
 * through labor. It counts opened documents and returns itself to its pool when that count falls
 * back to zero.
 */
package com.dorvador.api.rpc;

import com.google.gson.Gson;
import com.dorvador.api.Config;
import com.dorvador.rpc.CallException;
import com.dorvador.rpc.Slaver;
import com.dorvador.rpc.SlaverPool;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ApiSlaver extends Slaver {
    private static Logger log = LoggerFactory.getLogger(ApiSlaver.class);
    public static final String TOOL_MODE_PATH = "";

    private boolean inited = false;
    private AtomicInteger openedCount = new AtomicInteger(0);

    public ApiSlaver(SlaverPool pool) {
        super(pool);
    }

    /**
     * Turns call results into text: null stays null, a String passes through, and a byte[] is
     * decoded as UTF-8.
     */
    public static String toString(Object o) {
        if (o == null) return null;
        if (o instanceof String) return (String) o;
        if (o instanceof byte[])
            return new String((byte[]) o, StandardCharsets.UTF_8);
        return o.toString();
    }

    protected Object call(String method, Object... args) throws CallException {
        return labor(method, args);
    }

    /**
     * Synchronized with the inited flag, so Init runs at most once per slaver; a null config sends
     * an empty string.
     */
    public synchronized void init(Config config) throws CallException {
        if (inited) return;
        String param = "";
        if (config != null) {
            param = new Gson().toJson(config.data());
        }
        String v = (String) call("Init", param);
        log.debug("Init message: {}", v);
        inited = true;
    }

    public int open(String path) throws CallException {
        int v = (int) call("Open", path, "");
        // Only a positive id counts as opened.
        if (v > 0) openedCount.incrementAndGet();
        return v;
    }

    public boolean save(int id, String dest) throws CallException {
        return (boolean) call("Save", id, dest);
    }

    public boolean close(int id) throws CallException {
        boolean b = (boolean) call("Close", id);
        // Only positive ids decrement the count; for example, after two opens, the second close
        // brings the count to 0 and returns the slaver to the pool.
        if (id > 0 && openedCount.decrementAndGet() == 0)
            back();
        return b;
    }

    public Object invoke(int id, String cmd, String param) throws CallException {
        if (cmd == null)
            throw new CallException("Invoke null?");
        // A null cmd is rejected before any call, and a null param is sent as an empty string.
        return call("Invoke", id, cmd, param == null ? "" : param);
    }
}
