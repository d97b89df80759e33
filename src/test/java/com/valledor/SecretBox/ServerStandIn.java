/*
 * Launches a separate JVM that runs the server source file on a free port and waits until it
 * accepts connections. It then routes the test JVM's https traffic through that server and trusts
 * the certificate from the server's key store. sProcess and sPort describe the single running
 * server. Both methods are synchronized, and start() first stops any earlier server.
 */
package com.valledor.SecretBox;

import org.conscrypt.Conscrypt;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Starts the server stand-in (stubs/server/SecretBoxServer.java) as its own process on a free port, points
 * the JVM's https proxy at it and trusts its certificate, so the app's fixed URLs reach it. Call start() in @BeforeClass and stop() in
 * @AfterClass; start() takes the server's settings as "name=value" system properties.
 */
public class ServerStandIn {

    private static Process sProcess;
    private static int sPort;

    public static synchronized int start(String... properties) throws Exception {
        stop();
        // Port 0 lets the OS choose a free port; the socket is closed at once so the child process
        // can bind that port.
        try (ServerSocket socket = new ServerSocket(0)) {
            sPort = socket.getLocalPort();
        }
        List<String> command = new ArrayList<>();
        // The child runs on the same Java installation as the tests, which runs the .java file
        // directly from source.
        command.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
        for (String property : properties) {
            command.add("-D" + property);
        }
        command.add("stubs/server/SecretBoxServer.java");
        command.add(String.valueOf(sPort));
        new File("target").mkdirs();
        // Standard output and error both go into one log file, which the failure message points
        // to.
        sProcess = new ProcessBuilder(command).redirectErrorStream(true)
                .redirectOutput(new File("target/server-stand-in.log")).start();
        // Polls every 100 ms for up to 60 seconds; if the child exits early, start() fails at once
        // instead of waiting out the deadline.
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
        KeyStore trusted = KeyStore.getInstance("PKCS12");
        // The key store is read only after the connect succeeds, so the server must have written
        // it before it began listening.
        try (InputStream in = new FileInputStream("target/server-stand-in.p12")) {
            trusted.load(in, "secretbox".toCharArray());
        }
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // Only this key store's entries are trusted by the factory that becomes the default for
        // every HttpsURLConnection made afterwards.
        trust.init(trusted);
        SSLContext context = SSLContext.getInstance("TLS", Conscrypt.newProvider()); // Robolectric's TLS provider
        context.init(null, trust.getTrustManagers(), null);
        HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
        // Routing https through the server as a proxy lets requests to the app's fixed hosts reach
        // it without changing any URL.
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(sPort));
        return sPort;
    }

    public static synchronized void stop() throws Exception {
        if (sProcess != null) {
            sProcess.destroy();
            // Waiting for exit means the old process is gone before a following start() picks a
            // port.
            sProcess.waitFor();
            sProcess = null;
            // Only the proxy properties are cleared; the default SSL socket factory set in start()
            // stays in place.
            System.clearProperty("https.proxyHost");
            System.clearProperty("https.proxyPort");
        }
    }
}
