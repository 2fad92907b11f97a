/*
 * Runs the engine as a child process on a free port of the configured host, waits until it accepts
 * TCP connections, then points an XML-RPC client at path /RPC2 on that host and port. execute
 * forwards calls through that client. stop clears the client first, so later calls fail at once,
 * then ends the process. The Launcher drives start and stop, which are package-private.
 */
package com.dorvador.rpc;

import org.apache.xmlrpc.XmlRpcException;
import org.apache.xmlrpc.client.XmlRpcClient;
import org.apache.xmlrpc.client.XmlRpcClientConfigImpl;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * 引擎程序
 * The engine program that the Launcher runs in its root folder, and the XML-RPC client that
 * talks to it.
 */
public class Master {
    /** the engine's output, in the root folder */
    public static final String OUTPUT = "engine.out";
    /**
     * Time allowed for the engine to accept its first connection: 60 seconds.
     */
    private static final long START_TIMEOUT = 60_000;

    private final File root;
    private final String command;
    private final String host;
    private Process process;
    /**
     * Volatile because slaver threads read it in execute while stop may clear it from another
     * thread.
     */
    private volatile XmlRpcClient client;

    /**
     * @param command the program and its arguments; {port} becomes the port picked on host
     */
    Master(File root, String command, String host) {
        this.root = root;
        this.command = command;
        this.host = host;
    }

    /**
     * Runs the program with a free port and waits until it accepts connections.
     */
    void start() throws CallException {
        try {
            int port;
            // Port 0 lets the system choose a free port on host; the socket is closed before the
            // engine starts so the engine can bind that port.
            try (ServerSocket ss = new ServerSocket(0, 1, InetAddress.getByName(host))) {
                port = ss.getLocalPort();
            }
            List<String> cmd = new ArrayList<>();
            // The command is split on whitespace, so no argument can contain a space. {port} is
            // replaced in every token: "java -jar target/engine.jar {port}" with port 5123 gives
            // java, -jar, target/engine.jar, 5123.
            for (String s : command.trim().split("\\s+")) {
                cmd.add(s.replace("{port}", String.valueOf(port)));
            }
            File out = new File(root, OUTPUT);
            // Errors are merged into standard output and appended to engine.out in root, so the
            // output of earlier runs is kept.
            process = new ProcessBuilder(cmd).directory(root).redirectErrorStream(true)
                    .redirectOutput(ProcessBuilder.Redirect.appendTo(out)).start();
            long end = System.currentTimeMillis() + START_TIMEOUT;
            // Each probe waits up to 500 ms, followed by a 100 ms sleep, so the deadline is
            // checked roughly every 0.6 s at worst.
            while (!answers(port)) {
                // An engine that has already exited is reported with its exit code instead of
                // waiting out the full minute.
                if (!process.isAlive()) {
                    throw new CallException("Engine exited with code " + process.exitValue()
                            + " before answering, see " + out.getAbsolutePath());
                }
                if (System.currentTimeMillis() > end) {
                    // A timed-out engine is stopped so it does not outlive the failed start.
                    stop();
                    throw new CallException("Engine did not answer on " + host + ":" + port);
                }
                Thread.sleep(100);
            }
            XmlRpcClientConfigImpl config = new XmlRpcClientConfigImpl();
            config.setServerURL(new URL("http", host, port, "/RPC2"));
            // Lets the client exchange the XML-RPC library's extension types beyond plain XML-RPC.
            config.setEnabledForExtensions(true);
            client = new XmlRpcClient();
            client.setConfig(config);
        } catch (IOException e) {
            throw new CallException("Engine start failed: " + e.getMessage(), e);
        } catch (InterruptedException e) {
            // The interrupt flag is restored before stopping, so callers can still see the
            // interruption.
            Thread.currentThread().interrupt();
            stop();
            throw new CallException("Engine start interrupted");
        }
    }

    private boolean answers(int port) {
        try (Socket s = new Socket()) {
            s.connect(new InetSocketAddress(host, port), 500);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public Object execute(String method, Object[] args) throws XmlRpcException {
        // Null before start and after stop; the XmlRpcException thrown here reaches Slaver like
        // any engine fault.
        if (client == null) {
            throw new XmlRpcException("Engine not started");
        }
        return client.execute(method, args);
    }

    void stop() {
        client = null;
        if (process != null) {
            // The process is asked to end first, and after 10 seconds it is killed and waited for.
            process.destroy();
            try {
                if (!process.waitFor(10, TimeUnit.SECONDS)) {
                    process.destroyForcibly().waitFor();
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            process = null;
        }
    }
}
