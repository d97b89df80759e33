package com.valledor.SecretBox;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the server stand-in (stubs/server/SecretBoxServer.java) as its own process on a free port and points
 * the JVM's http proxy at it, so the app's fixed URLs reach it. Call start() in @BeforeClass and stop() in
 * @AfterClass; start() takes the server's settings as "name=value" system properties.
 */
public class ServerStandIn {

    private static Process sProcess;
    private static int sPort;

    public static synchronized int start(String... properties) throws Exception {
        stop();
        try (ServerSocket socket = new ServerSocket(0)) {
            sPort = socket.getLocalPort();
        }
        List<String> command = new ArrayList<>();
        command.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
        for (String property : properties) {
            command.add("-D" + property);
        }
        command.add("stubs/server/SecretBoxServer.java");
        command.add(String.valueOf(sPort));
        new File("target").mkdirs();
        sProcess = new ProcessBuilder(command).redirectErrorStream(true)
                .redirectOutput(new File("target/server-stand-in.log")).start();
        long deadline = System.currentTimeMillis() + 60000;
        while (true) {
            try (Socket ignored = new Socket("127.0.0.1", sPort)) {
                break;
            } catch (Exception e) {
                if (!sProcess.isAlive() || System.currentTimeMillis() > deadline) {
                    throw new IllegalStateException("server stand-in did not start, see target/server-stand-in.log");
                }
                Thread.sleep(100);
            }
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(sPort));
        return sPort;
    }

    public static synchronized void stop() throws Exception {
        if (sProcess != null) {
            sProcess.destroy();
            sProcess.waitFor();
            sProcess = null;
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
    }
}
