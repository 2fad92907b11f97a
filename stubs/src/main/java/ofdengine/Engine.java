/*
 * Stand-in for the OFD engine, which is a separate program and not part of this project: it is
 * no rebuild of it, only a plain XML-RPC server that lets the API's code run. It checks no
 * licence, and makes or accepts no key. Every answer is computed from the opened document and
 * the request.
 *
 * Usage: java -jar target/engine.jar <port>   (serves on the loopback address)
 */
package ofdengine;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import org.apache.xmlrpc.XmlRpcException;
import org.apache.xmlrpc.XmlRpcRequest;
import org.apache.xmlrpc.server.XmlRpcServer;
import org.apache.xmlrpc.server.XmlRpcServerConfigImpl;
import org.apache.xmlrpc.webserver.WebServer;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.net.InetAddress;
import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class Engine {
    static final int UNKNOWN_ID = 1;
    static final int UNKNOWN_COMMAND = 2;
    static final int UNREADABLE_INPUT = 3;
    private static final List<String> LEVELS = Arrays.asList("DEBUG", "INFO", "WARN", "ERROR", "FATAL");

    private final Map<Integer, Pkg> docs = new ConcurrentHashMap<>();
    private final AtomicInteger ids = new AtomicInteger();
    private volatile String logFile;
    private volatile int logLevel = LEVELS.indexOf("WARN");

    public static void main(String[] args) throws Exception {
        Engine engine = new Engine();
        WebServer ws = new WebServer(Integer.parseInt(args[0]), InetAddress.getLoopbackAddress());
        XmlRpcServer server = ws.getXmlRpcServer();
        ((XmlRpcServerConfigImpl) server.getConfig()).setEnabledForExtensions(true);
        server.setHandlerMapping(name -> engine::execute);
        ws.start();
        System.out.println("Stand-in OFD engine serving on port " + args[0]);
    }

    private Object execute(XmlRpcRequest r) throws XmlRpcException {
        String method = r.getMethodName();
        Object[] a = new Object[r.getParameterCount()];
        for (int i = 0; i < a.length; i++) {
            a[i] = r.getParameter(i);
        }
        try {
            return call(method, a);
        } catch (XmlRpcException e) {
            log("ERROR", method + " fault " + e.code + ": " + e.getMessage());
            throw e;
        } catch (Exception e) {
            log("ERROR", method + " fault " + UNREADABLE_INPUT + ": " + e.getMessage());
            throw new XmlRpcException(UNREADABLE_INPUT, String.valueOf(e.getMessage()));
        } finally {
            // after the call, so that Init is logged under the settings it brings
            log("INFO", method + " " + Arrays.toString(a));
        }
    }

    private Object call(String method, Object[] a) throws Exception {
        switch (method) {
            case "Init":
                return init((String) a[0]);
            case "Open":
                int id = ids.incrementAndGet();
                docs.put(id, Pkg.open((String) a[0]));
                return id;
            case "Save":
                Pkg d = doc(a[0]);
                synchronized (d) {
                    String dest = a[1] == null ? d.path : (String) a[1];
                    if (dest.isEmpty()) {
                        throw new XmlRpcException(UNREADABLE_INPUT, "A new document needs a destination");
                    }
                    d.save(new File(dest));
                }
                return true;
            case "Close":
                doc(a[0]);
                docs.remove(a[0]);
                return true;
            case "Invoke":
                Pkg doc = doc(a[0]);
                Commands.Cmd cmd = Commands.ALL.get((String) a[1]);
                if (cmd == null) {
                    throw new XmlRpcException(UNKNOWN_COMMAND, "Unknown command " + a[1]);
                }
                synchronized (doc) {
                    return new Gson().toJson(cmd.run(doc, param((String) a[2])));
                }
            default:
                throw new XmlRpcException(UNKNOWN_COMMAND, "Unknown method " + method);
        }
    }

    private Pkg doc(Object id) throws XmlRpcException {
        Pkg d = docs.get(id);
        if (d == null) {
            throw new XmlRpcException(UNKNOWN_ID, "Unknown document id " + id);
        }
        return d;
    }

    /** JSON, or the raw text when it is no JSON; null for none */
    static JsonElement param(String p) {
        if (p == null || p.isEmpty()) {
            return JsonNull.INSTANCE;
        }
        try {
            return JsonParser.parseString(p);
        } catch (RuntimeException e) {
            return new JsonPrimitive(p);
        }
    }

    private String init(String config) {
        JsonElement c = param(config);
        String product = null;
        if (c.isJsonObject()) {
            JsonObject o = c.getAsJsonObject();
            JsonObject cfg = o.getAsJsonObject("Config");
            if (cfg != null) {
                logFile = Commands.str(cfg, "LogFile");
                String level = Commands.str(cfg, "LogLevel");
                if (level != null && LEVELS.contains(level)) {
                    logLevel = LEVELS.indexOf(level);
                }
            }
            JsonObject lic = o.getAsJsonObject("License");
            product = lic == null ? null : Commands.str(lic, "ProductName");
        }
        return "Stand-in OFD engine ready for " + (product == null ? "no product" : product);
    }

    private synchronized void log(String level, String line) {
        if (logFile == null || LEVELS.indexOf(level) < logLevel) {
            return;
        }
        try (Writer w = new FileWriter(logFile, true)) {
            w.write(LocalDateTime.now() + " " + level + " " + line + System.lineSeparator());
        } catch (IOException e) {
            System.out.println("Cannot write the log " + logFile + ": " + e);
        }
    }
}
