/*
 * Writes a message to an slf4j logger at a level chosen from LogTypes. It looks the logger up by
 * name, or uses this class's own logger when the name is null or empty. The convenience overloads
 * fix the level, and the Object overloads take the logger name from toString.
 */
package com.belmetor.getTogether.utility;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LoggerHelper {
    /**
     * Fallback logger, used whenever no logger name is given.
     */
    private static Logger mainLog = LoggerFactory.getLogger(LoggerHelper.class);
    public static void Write(String logger, LogTypes logType, String message) {
        Logger log;
        // For example, null or "" selects mainLog, and "error" selects the slf4j logger named
        // "error".
        if (!StringHelper.isNullOrEmpty(logger)) {
            log = LoggerFactory.getLogger(logger);
        }
        else {
            log = mainLog;
        }
        if (log != null) {
            // A null logType matches no branch, so the message is silently dropped.
            if (logType == LogTypes.Error) {
                log.error(message);
            } else if (logType == LogTypes.Warning) {
                log.warn(message);
            } else if (logType == LogTypes.Info) {
                log.info(message);
            } else if (logType == LogTypes.Debug) {
                log.debug(message);
            }
        }
    }

    public static Boolean LogExist(String logger){
        return LoggerFactory.getLogger(logger)!=null;
    }

    /// write log with default logger
    public static void Write(LogTypes logType, String message) {
        // Passes a null name, so mainLog is used.
        Write(null, logType, message);
    }


    public static void WriteWarn(String logger, String message) {
        Write(logger, LogTypes.Warning, message);
    }

    /**
     * A literal null argument resolves to this String overload because String is more specific
     * than Object, so it logs to mainLog instead of throwing.
     */
    public static void WriteError(String logger, String message) {
        Write(logger, LogTypes.Error, message);
    }

    public static void WriteInfo(String logger, String message) {
        Write(logger, LogTypes.Info, message);
    }

    public static void WriteDebug(String logger, String message) {
        Write(logger, LogTypes.Debug, message);
    }

    // write warning
    public static void WriteWarn(Object logger, String message) {
        // The Object overloads call toString directly, so a null logger declared as Object throws
        // NullPointerException.
        Write(logger.toString(), LogTypes.Warning, message);
    }

    // write error
    public static void WriteError(Object logger, String message) {
        Write(logger.toString(), LogTypes.Error, message);
    }

    // write info
    public static void WriteInfo(Object logger, String message) {
        Write(logger.toString(), LogTypes.Info, message);
    }

    // write debug
    public static void WriteDebug(Object logger, String message) {
        Write(logger.toString(), LogTypes.Debug, message);
    }

    /**
     * Severity levels; each one maps to the slf4j method of the same level in Write.
     */
    public enum LogTypes {
        Error,
        Warning,
        Info,
        Debug
    }
}
