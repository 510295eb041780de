/*
 * Checks that an exception logged with LogUtil.error is posted to the configured log service URL
 * and that the stored report file is deleted afterwards. A local JDK HttpServer on a free port
 * serves /log and queues each request's method and body. The test points the shared settings at
 * that server, sets up ExceptionReporter from them, logs one error and waits for both the request
 * and the error_reports folder to empty. The finally block stops the server and sets the reporter
 * up again with an empty URL.
 */
package com.lanralio.freebee.core.util;

import com.lanralio.freebee.core.misc.AppConfig;
import com.lanralio.freebee.core.misc.AppSetting;
import com.belmetor.getTogether.utility.exception.ExceptionReporter;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** An error logged through LogUtil is kept as a report and posted to the log service. */
@RunWith(RobolectricTestRunner.class)
public class LogErrorReportTest {

    @Test
    public void loggedErrorReachesLogServiceAndReportIsRemoved() throws Exception {
        // Hands each request from the server's thread to the test thread, which waits on poll.
        final BlockingQueue<String> received = new LinkedBlockingQueue<>();
        // Port 0 lets the system pick a free port, read back later through getAddress().getPort();
        // backlog 0 takes the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/log", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Copies the body in 4096-byte chunks until read returns -1 at the end of the stream.
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
            // Queued as "METHOD body", so a single prefix check covers both the method and the
            // message at the head of the body.
            received.add(exchange.getRequestMethod() + " " + body.toString("UTF-8"));
            // A length of -1 sends the 200 with no response body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        try {
            // the setting as config.properties would give it, then the reporter set up as ProjectApplication does
            AppSetting settings = AppConfig.getInstance().getSettings();
            settings.logServiceUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/log";
            ExceptionReporter.setup(settings.isSendEmailWhenError(), settings.logServiceUrl,
                    settings.getDatabasePackageName(), AppInfo.getInstance());

            LogUtil.error(new IllegalStateException("watch link lost"), "sync failed");

            // Waits up to 10 s; null means no request arrived.
            String report = received.poll(10, TimeUnit.SECONDS);
            assertNotNull("no report reached the log service", report);
            assertTrue(report, report.startsWith("POST sync failed"));
            assertTrue(report, report.contains("watch link lost"));
            assertTrue(report, report.contains("com.lanralio.freebee"));

            File folder = new File(RuntimeEnvironment.getApplication().getFilesDir(), "error_reports");
            long end = System.currentTimeMillis() + 10000;
            // Polls every 20 ms for up to 10 s until the folder is gone (list() gives null) or
            // empty.
            while (folder.list() != null && folder.list().length > 0 && System.currentTimeMillis() < end) {
                Thread.sleep(20);
            }
            assertEquals(0, folder.list().length);
        } finally {
            server.stop(0);
            // the settings object outlives this test's application: leave nothing pointing at the closed port
            AppSetting settings = AppConfig.getInstance().getSettings();
            settings.logServiceUrl = "";
            ExceptionReporter.setup(settings.isSendEmailWhenError(), settings.logServiceUrl,
                    settings.getDatabasePackageName(), AppInfo.getInstance());
        }
    }
}
