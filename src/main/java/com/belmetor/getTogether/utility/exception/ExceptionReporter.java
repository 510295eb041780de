package com.belmetor.getTogether.utility.exception;

import android.util.Log;

import com.belmetor.getTogether.android.ui.EmailHelper;
import com.belmetor.getTogether.utility.StringHelper;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

/**
 * Error reports. Each report is first kept as a text file under the app's files folder
 * ("error_reports"), then sent: by HTTP POST (the text as a plain-text body) to logServiceUrl
 * when it is set, else by e-mail when sendEmailWhenError is on. A report is deleted once sent;
 * reports that could not be sent, for example after a crash, go with reportAllUnloadError at the
 * next start. Needs FileHelper.init. Logs only through android.util.Log, since the loggers report
 * here.
 */
public class ExceptionReporter {
    private static final String TAG = "ExceptionReporter";
    private static final String REPORT_FOLDER = "error_reports";
    private static final int TIMEOUT = 20000;

    private static ExceptionReporter instance;

    private final boolean sendEmailWhenError;
    private final String logServiceUrl;
    private final String databasePackageName;
    private final IAppInfo appInfo;

    private ExceptionReporter(boolean sendEmailWhenError, String logServiceUrl,
                              String databasePackageName, IAppInfo appInfo) {
        this.sendEmailWhenError = sendEmailWhenError;
        this.logServiceUrl = logServiceUrl;
        this.databasePackageName = databasePackageName;
        this.appInfo = appInfo;
    }

    /**
     * Replaces the reporter that getInstance returns.
     */
    public static void setup(boolean sendEmailWhenError, String logServiceUrl,
                             String databasePackageName, IAppInfo appInfo) {
        instance = new ExceptionReporter(sendEmailWhenError, logServiceUrl, databasePackageName, appInfo);
    }

    /**
     * Null until setup has run.
     */
    public static ExceptionReporter getInstance() {
        return instance;
    }

    /**
     * True when reports have somewhere to go: a log service URL or e-mail.
     */
    public boolean isSendEmailLog() {
        return sendEmailWhenError || !StringHelper.isNullOrEmpty(logServiceUrl);
    }

    /**
     * Writes the report file now and sends it on a new thread.
     *
     * @param title  one-line summary
     * @param ex     the error; its stack trace is written only when detail is null
     * @param detail the full log text
     */
    public void reportException(String title, Throwable ex, String detail) {
        final File report = saveReport(title, ex, detail);
        if (report != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    sendReport(report);
                }
            }, TAG).start();
        }
    }

    /**
     * Sends every report still in the folder, oldest first, on the calling thread. Does nothing
     * while reports have nowhere to go.
     */
    public void reportAllUnloadError() {
        if (!isSendEmailLog()) {
            return;
        }
        File[] reports = getReportFolder().listFiles();
        if (reports != null) {
            Arrays.sort(reports);
            for (File report : reports) {
                sendReport(report);
            }
        }
    }

    private File getReportFolder() {
        File folder = new File(FileHelper.getDocumentDicrectory(), REPORT_FOLDER);
        folder.mkdirs();
        return folder;
    }

    private File saveReport(String title, Throwable ex, String detail) {
        appInfo.setCurrentUser();
        StringBuilder sb = new StringBuilder();
        sb.append(title).append('\n');
        sb.append("App: ").append(appInfo.getAppName()).append(' ').append(appInfo.getAppVersion())
                .append(" (").append(databasePackageName).append(")\n");
        sb.append("Device: ").append(appInfo.getDeviceModle()).append(", ").append(appInfo.getDeviceName())
                .append(", ").append(appInfo.getDeviceVersion()).append('\n');
        sb.append("UUID: ").append(appInfo.getUuid()).append('\n');
        sb.append("User: ").append(appInfo.getUserName()).append(", ").append(appInfo.getUserEmail()).append('\n');
        if (detail != null) {
            sb.append(detail);
        } else if (ex != null) {
            StringWriter stackTrace = new StringWriter();
            ex.printStackTrace(new PrintWriter(stackTrace));
            sb.append(stackTrace);
        }
        try {
            // the name starts with the time, so names sort oldest first
            File report = File.createTempFile("error_" + System.currentTimeMillis() + "_", ".txt",
                    getReportFolder());
            FileHelper.writeText(report, sb.toString());
            return report;
        } catch (IOException e) {
            Log.e(TAG, "Cannot keep error report", e);
            return null;
        }
    }

    /**
     * Synchronized so that a report is never sent twice by two threads; a report already gone is
     * skipped.
     */
    private synchronized void sendReport(File report) {
        if (!report.exists()) {
            return;
        }
        try {
            String text = FileHelper.readText(report);
            boolean sent = false;
            if (!StringHelper.isNullOrEmpty(logServiceUrl)) {
                sent = postReport(text);
            } else if (sendEmailWhenError) {
                EmailHelper.sendEmail(FileHelper.getContext(),
                        appInfo.getAppName() + " " + appInfo.getAppVersion() + " error report", text);
                sent = true;
            }
            if (sent) {
                report.delete();
            }
        } catch (Exception e) {
            Log.w(TAG, "Error report not sent: " + report.getName(), e);
        }
    }

    /**
     * True when the service answers with a 2xx status.
     */
    private boolean postReport(String text) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(logServiceUrl).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "text/plain; charset=UTF-8");
            OutputStream out = connection.getOutputStream();
            out.write(text.getBytes("UTF-8"));
            out.close();
            int status = connection.getResponseCode();
            if (status < 200 || status >= 300) {
                Log.w(TAG, "Log service answered " + status);
                return false;
            }
            return true;
        } finally {
            connection.disconnect();
        }
    }
}
