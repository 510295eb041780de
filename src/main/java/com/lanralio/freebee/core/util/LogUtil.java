/*
 * Static logging front end that writes info, debug and error text to the Android log and, through
 * LoggerHelper, to named loggers, controlled by one global enable flag. WriteError builds each
 * error into a single text block: a timestamp, an optional type, the extra messages, the
 * exception's stack trace and a user section. When the ExceptionReporter is set to send mail, the
 * block goes to it even if logging is disabled.
 */
package com.lanralio.freebee.core.util;

import android.util.Log;

import com.lanralio.freebee.core.misc.AppConfig;
import com.lanralio.freebee.dao.Account;
import com.belmetor.getTogether.utility.DateHelper;
import com.belmetor.getTogether.utility.LoggerHelper;
import com.belmetor.getTogether.utility.StringHelper;
import com.belmetor.getTogether.utility.exception.ExceptionReporter;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;

public class LogUtil {
	/**
	 * Computed when the class loads, so AppInfo, and through it MainApplicationBase's context,
	 * must be ready before LogUtil is first used. If packageInfo is null at that point, class
	 * initialization fails.
	 */
	final static private String TAG=AppInfo.getInstance().getPackageInfo().packageName;
	static final String COMPART_STRING="----------------------------------------------------------------"; //分隔符
	
	/**
	 * Starts true, so messages are written until setEnableLog applies the configured setting.
	 */
	private static boolean enableLog=true;

	public static  void setEnableLog(boolean enable )
	{
		enableLog=enable;
	}
	
	static class LoggerName
	{
		final static String Console="rootLogger";//控制台输出
		final static String Error="error";//错误日志 输出
		final static String Info="info";//普通 日志输出
	}
	

	/**
	 * Always returns an empty string. The user prefix in every message is therefore empty, and the
	 * user section of WriteError is skipped.
	 */
	static private String GetUser()
	{
		return  "";
	}
	static private void WriteInfo(String msg,String logType,String loggerName)
	{
		if(enableLog) {
			Log.i(TAG,String.format("%s%s",GetUser(),msg));
			LoggerHelper.WriteInfo(loggerName, String.format("%s\n%s", GetUser(),msg));
		}
	}
	static private void WriteDebug(String msg,String logType,String loggerName)
	{
		if(enableLog) {
			Log.d(TAG,String.format("%s%s",GetUser(),msg));
			LoggerHelper.WriteDebug(loggerName, String.format("%s\n%s",GetUser(),msg));
		}
	}
	static private void WriteError(String logType, Exception ex, Object logger, String ... msg)
	{
		
		StringBuffer sb_log=new StringBuffer();

		sb_log.append("Debug Info:");
		sb_log.append("Log Time: ").append(DateHelper.format(new java.util.Date(),DateHelper.DateFormatType.yyyyMMdddHHmmssfff)).append("\n");
		sb_log.append(COMPART_STRING).append("\n");
		
		//region Log Type
		if (!StringHelper.isNullOrEmpty(logType))
		{
			sb_log.append(String.format("Error Type：%s\n", logType));
		}
		//endregion
		StringBuffer exceptionMsg=new StringBuffer();
		//region output extra info
		if (msg!=null&&msg.length>0)
		{
			sb_log.append( "Extra Information:");
			// Extra messages are joined with no separator, and one newline closes the section.
			for (String s :msg
				 ) {
				if (s!=null)
				{	sb_log.append( s);
					// Only the first non-null extra message is kept as the reporter's summary;
					// e.g. msg {null, "a", "b"} gives "a".
					if(exceptionMsg.length()==0){
						exceptionMsg.append(s);
					}
				}


			}
			sb_log.append("\n");
		}
		//endregion 

		//region Exception Info
		if (ex != null)
		{

				sb_log.append( "ErrorInfo:").append(ex.getMessage());
				//region Exception Detail Info
				StringWriter outputStream = new StringWriter();
				// The stack trace is printed into an in-memory StringWriter so it can be appended
				// as text after the message and toString.
				PrintWriter stream = new PrintWriter(outputStream);
				ex.printStackTrace(stream);
				String errDetailString=outputStream.toString();
				sb_log.append(ex.toString()).append("\n").append(errDetailString).append("\n");
			//endregion
		}
		//endregion
		//region User Info
		if (!StringHelper.isNullOrEmpty(GetUser()))
			sb_log.append(GetUser()).append(COMPART_STRING).append("\n");
		//endregion
		String logInfo=sb_log.toString();
		//输出到控制台 文本文件
		if(enableLog){
			Log.e(TAG,logInfo);
			LoggerHelper.WriteError(logger, logInfo);
		}
		//region post error email
		ExceptionReporter reporter=ExceptionReporter.getInstance();
		// The null check covers a reporter that does not exist yet. ex can be null here when only
		// messages were given, and it is passed on as it is.
		if (reporter!=null&&reporter.isSendEmailLog())
		{
			reporter.reportException(exceptionMsg.toString(), ex,logInfo);
		}
		//endregion
	
	}
	static private void info(String msg,String loggerName)
	{
		// A null loggerName falls back to the info logger.
		if (loggerName == null)
			WriteInfo(msg,null, LoggerName.Info);
		else
			WriteInfo(msg,null,loggerName);
		
	}
	
	//输出到日志 和console
	static public void logError(Exception ex,String loggerName,String ... msg)
	{
		// A null loggerName falls back to the error logger, and the error type is left out.
		if (loggerName == null)
			WriteError(null, ex, LoggerName.Error,msg);
		else
			WriteError(null, ex, loggerName,msg);
		
	}
	
	static public void info(String msg)
	{
		WriteInfo(msg, "", LoggerName.Info);
		
	}
	
	static public void debug(String msg)
	{
		WriteDebug(msg, "", LoggerName.Info);
		
	}

	static public void infoFormat(String fmt,Object ... msgs)
	{
		WriteInfo(String.format(fmt, msgs), "", LoggerName.Info);
		
	}
	
	static public void error(Exception ex,String ... msg)
	{
		
		WriteError("", ex, LoggerName.Error,msg);
	}

	static public void errorFormat(Exception ex,String format, Object ... msgs)
	{
		
		// The format is applied before the call, so the whole result arrives as the single extra
		// message and is also the reporter's summary.
		WriteError("", ex, LoggerName.Error,String.format(format, msgs));
	}


	/**
	 * 输出错误，并附带用户设置的邮件地址和长度单位
	 */
	public static void logErrorWithUserInfo(Exception exception,String msg)
	{
		StringBuffer sb=new StringBuffer();

		// The try covers both reading the settings and the error call itself; any failure there is
		// only written as a warning.
		try {
			Account userInfo = AppConfig.getInstance().settings.getUserInfo();
			if (userInfo != null) {
				sb.append("\nUser setting email:").append(userInfo.getEmail());
				sb.append("\nUser setting by metric:").append(userInfo.getLengthUnit()).append("\n");
			}
			// Without user info, msg is followed by a bare comma.
			error(exception, msg + "," + sb.toString());
		}
		catch (Exception ex)
		{
			Log.w(TAG,ex);
		}
	}
}
