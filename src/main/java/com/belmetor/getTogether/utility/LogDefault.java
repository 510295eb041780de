/*
 * Sends info messages and error reports to Android logcat and to slf4j loggers named by
 * LoggerName, going through LoggerHelper. Each error call builds one text block with a timestamp,
 * extra messages, the exception and its stack trace. When asked to, it also passes that block to
 * the ExceptionReporter singleton. The static enableLog flag controls both logging sinks, but the
 * email step is checked separately.
 */
package com.belmetor.getTogether.utility;

import android.util.Log;

import com.belmetor.getTogether.utility.exception.ExceptionReporter;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;

/**
 * Write log to logcat and slf4j loggers
 *
 */
public class LogDefault {
    /**
     * Process-wide switch; setEnableLog affects every caller, including messages already in
     * progress on other threads.
     */
    private static boolean enableLog = true;
    /**
     * Separator line placed after the timestamp and after the user line in error reports.
     */
    final static String COMPART_STRING = "----------------------------------------------------------------";

    public static boolean isEnableLog() {
        return enableLog;
    }

    public static void setEnableLog(boolean enableLog) {
        LogDefault.enableLog = enableLog;
    }

    private static String GetUser() {
        return "";
    }

    private static void WriteInfo(String msg, String logType, String loggerName) {
        if (isEnableLog()) {
            // The same text, the user prefix plus a newline plus the message, goes to logcat and
            // to the named slf4j logger.
            Log.i("com.belmetor.LogDefault", String.format("%s\n%s", GetUser(), msg));
            LoggerHelper.WriteInfo(loggerName, String.format("%s\n%s", GetUser(), msg));
        }
    }

    /**
     * logger is declared as Object, so LoggerHelper's Object overload is chosen and its toString
     * gives the logger name; a null here would throw before anything is logged.
     */
    private static void WriteError(boolean sendEmail, String logType, Exception ex, Object logger, String... msg) {
        StringBuffer sb_log = new StringBuffer();
        sb_log.append("Debug Info:");
        // "Debug Info:" has no trailing newline, so the timestamp follows it on the same line.
        sb_log.append("Log Time: " + DateHelper.format(new Date(), DateHelper.DateFormatType.yyyyMMdddHHmmssfff) + "\n");
        sb_log.append(COMPART_STRING + "\n");
        if (!StringHelper.isNullOrEmpty(logType)) {
            sb_log.append(String.format("Error Type：%s\n", logType));
        }
        // The varargs pieces are joined with no separator and null entries are skipped; for
        // example ("a", null, "b") becomes "Extra Information:ab".
        if (msg != null && msg.length > 0) {
            sb_log.append("Extra Information:");
            for (String s : msg) {
                if (s != null)
                    sb_log.append(s);
            }
            sb_log.append("\n");
        }
        if (ex != null) {
            sb_log.append("ErrorInfo:");
            // The stack trace is captured as a string by printing it through a PrintWriter into a
            // StringWriter.
            StringWriter outputStream = new StringWriter();
            PrintWriter stream = new PrintWriter(outputStream);
            ex.printStackTrace(stream);
            String errDetailString = outputStream.toString();
            // The trace text already begins with ex.toString(), so that line appears twice in the
            // report.
            sb_log.append(ex.toString()).append("\n").append(errDetailString).append("\n");
        }
        if (!StringHelper.isNullOrEmpty(GetUser())) {
            sb_log.append(GetUser()).append(COMPART_STRING).append("\n");
        }
        String logInfo = sb_log.toString();
        if (isEnableLog()) {
            //use console
            Log.e("com.belmetor.LogDefault", logInfo);
            //use logger name
            LoggerHelper.WriteError(logger, logInfo);
        }
        // This runs even when enableLog is false. It needs the singleton to exist and to allow
        // email logging, and ex may be null when only messages were given.
        if (sendEmail) {
            ExceptionReporter reporter = ExceptionReporter.getInstance();
            if (reporter != null && reporter.isSendEmailLog()) {
                reporter.reportException("Exception", ex, logInfo);
            }
        }
    }

    /**
     * A null loggerName falls back to the shared info logger.
     */
    private static void info(String msg, String loggerName) {
        if (loggerName == null) {
            WriteInfo(msg, null, LoggerName.Info);
        } else {
            WriteInfo(msg, null, loggerName);
        }
    }

    /**
     * A null loggerName falls back to the error logger; email reporting is always requested.
     */
    private static void logError(Exception ex, String loggerName, String... msg) {
        if (loggerName == null) {
            WriteError(true, null, ex, LoggerName.Error, msg);
        } else {
            WriteError(true, null, ex, loggerName, msg);
        }
    }

    public static void info(String msg) {
        WriteInfo(msg, "", LoggerName.Info);
    }

    /**
     * String.format runs first, so a format string that does not match its arguments throws before
     * anything is logged.
     */
    public static void infoFormat(String fmt, Object... msgs) {
        WriteInfo(String.format(fmt, msgs), "", LoggerName.Info);
    }

    /**
     * Logs the error and also hands it to the reporter, if the reporter allows email.
     */
    public static void error(Exception ex, String... msg) {
        WriteError(true, "", ex, LoggerName.Error, msg);
    }

    /**
     * Same report as error, but the email step is skipped.
     */
    public static void errorNoEmail(Exception ex, String... msg) {
        WriteError(false, "", ex, LoggerName.Error, msg);
    }

    /**
     * The formatted text becomes the single extra-information entry of the report.
     */
    public static void errorFormat(Exception ex, String fmt, Object... msgs) {
        WriteError(true, "", ex, LoggerName.Error, String.format(fmt, msgs));
    }

    /**
     * These names are passed to LoggerFactory.getLogger, so they select slf4j loggers by name.
     */
    static class LoggerName {
        final static String Console = "rootLogger";
        final static String Error = "error";
        final static String Info = "info";
    }

}
