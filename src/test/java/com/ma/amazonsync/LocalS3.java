package com.ma.amazonsync;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.util.concurrent.Callable;

/**
 * Test helper: starts the S3 stand-in (target/s3proxy.jar with stubs/s3proxy.conf) once per JVM as its own
 * process on a free port, creates the app's bucket in it and points AmazonUtil at it; runs the main looper until a
 * condition holds.
 */
public class LocalS3 {
    private static String sEndpoint;

    public static synchronized String start() throws Exception {
        if (sEndpoint == null) {
            ServerSocket socket = new ServerSocket(0);
            int port = socket.getLocalPort();
            socket.close();
            String endpoint = "http://127.0.0.1:" + port;
            final Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Ds3proxy.endpoint=" + endpoint, "-jar",
                    "target/s3proxy.jar", "--properties", "stubs/s3proxy.conf")
                    .redirectErrorStream(true).redirectOutput(new File("target/s3proxy.log")).start();
            Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
            for (int i = 0; ; i++) {
                try {
                    HttpURLConnection c = (HttpURLConnection) new URL(endpoint + "/").openConnection();
                    c.getResponseCode();
                    break;
                } catch (Exception e) {
                    if (i > 300 || !process.isAlive()) throw e;
                    Thread.sleep(100);
                }
            }
            HttpURLConnection bucket = (HttpURLConnection) new URL(endpoint + "/" + AmazonSyncService.BucketName).openConnection();
            bucket.setRequestMethod("PUT"); // the app's bucket, which the app expects to exist
            bucket.getResponseCode();
            sEndpoint = endpoint;
        }
        System.setProperty(AmazonUtil.ENDPOINT_PROPERTY, sEndpoint);
        return sEndpoint;
    }

    public static void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        while (!done.call()) {
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end) fail("timed out");
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
