package com.lanralio.freebee.core.crash;

import android.content.Context;

import com.belmetor.getTogether.utility.exception.ExceptionReporter;
import com.belmetor.getTogether.utility.exception.FileHelper;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Default handler for uncaught exceptions: reports the crash through ExceptionReporter (kept as a
 * file, sent now or at the next start), then hands it on to the handler that was the default
 * before, which ends the process.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static CrashHandler instance;

    private Thread.UncaughtExceptionHandler mDefaultHandler;

    private CrashHandler() {
    }

    public static synchronized CrashHandler getInstance() {
        if (instance == null) {
            instance = new CrashHandler();
        }
        return instance;
    }

    /**
     * Also gives FileHelper the context that the reports need. Safe to call again: the handler
     * is installed once.
     */
    public void init(Context context) {
        FileHelper.init(context);
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        if (current != this) {
            mDefaultHandler = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        try {
            ExceptionReporter reporter = ExceptionReporter.getInstance();
            if (reporter != null && reporter.isSendEmailLog()) {
                StringWriter stackTrace = new StringWriter();
                ex.printStackTrace(new PrintWriter(stackTrace));
                reporter.reportException("Crash in thread " + thread.getName() + ": " + ex, ex,
                        stackTrace.toString());
            }
        } finally {
            if (mDefaultHandler != null) {
                mDefaultHandler.uncaughtException(thread, ex);
            }
        }
    }
}
