/*
 * Application subclass that, when created, stores itself as the static instance and sets up
 * MainApplicationBase, the crash handler, exception reporting and both log switches from AppConfig
 * settings. It then schedules a one-shot upload of stored errors. It also keeps a list of
 * activities that callers register, so they can be finished one at a time, all together, or all
 * except the most recently added.
 */
package com.lanralio.freebee.core.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.support.multidex.MultiDexApplication;

import com.lanralio.freebee.core.crash.CrashHandler;
import com.lanralio.freebee.core.misc.AppConfig;
import com.lanralio.freebee.core.util.AppInfo;
import com.lanralio.freebee.core.util.LogUtil;
import com.belmetor.getTogether.utility.LogDefault;
import com.belmetor.getTogether.utility.exception.ExceptionReporter;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ProjectApplication extends MultiDexApplication{
    protected static final String TAG = ProjectApplication.class.getSimpleName();
    protected static Handler handler = null;
	private  static Context mContext;
	private static ProjectApplication instance;
	private List<Activity> activities = new ArrayList<Activity>();//控制activity 退出当前app
	/**
	 * Returns null until onCreate has run, because instance is only assigned there.
	 */
	public static ProjectApplication getInstance() {
		if(instance!=null)
		{	
			return instance;
		}
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		handler = new Handler();
		instance=this;

		try {
			mContext = getApplicationContext();// 上下文
			// This must come before the reporter setup and any LogUtil use, because
			// AppInfo.getInstance and LogUtil's TAG read the context that MainApplicationBase
			// stores.
			MainApplicationBase.init(mContext, ProjectApplication.class);
			CrashHandler crashHandler=CrashHandler.getInstance();
			crashHandler.init(mContext);
		
			
			ExceptionReporter.setup(
				AppConfig.getInstance().getSettings().isSendEmailWhenError(),
				AppConfig.getInstance().getSettings().logServiceUrl,
				AppConfig.getInstance().getSettings().getDatabasePackageName(),
				AppInfo.getInstance()
				);
			
			LogDefault.setEnableLog(AppConfig.getInstance().getSettings().isEnableLog());
			
			LogUtil.setEnableLog(AppConfig.getInstance().getSettings().isEnableLog());
			
			// The timer fires once after 500 ms and cancels itself in the finally block, so its
			// thread is stopped even if reporting throws.
			final Timer reportErrorTimmer=new Timer();
			
			TimerTask task=new TimerTask() {
					
					@Override
					public void run() {
						try {
							ExceptionReporter.getInstance().reportAllUnloadError();
						} finally {
							reportErrorTimmer.cancel();
						}
						
					}
				};
				reportErrorTimmer.schedule(task, 500);
				
		} catch (Exception ex) {
		// A failure at any setup step is only logged, and the steps after it are skipped for the
		// rest of this launch.
		LogUtil.error(ex,"error occured");
			
		}


	}

	public void initResource() {
	}

	// 添加Activity到容器中
	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	// 从容器中移除指定Activity并finish
	public void finishActivity(Activity activity) {
		if (activity != null) {
			activities.remove(activity);
			activity.finish();
		}

	}

	// 遍历所有Activity并finish，然后退出进程
	public void exit() {
		finishAllActivity();
		// Ends the process with status 0 right after each registered activity has been asked to
		// finish.
		System.exit(0);
	}

	/**
	 * finish容器中所有Activity
	 */
	public void finishAllActivity() {
		// Activities are finished but left in the list; only finishActivity removes entries.
		for (Activity activity : activities) {
			if (activity != null) {
				activity.finish();
			}
		}
	}
	
	/**
	 * finish容器中除最后添加的之外的所有Activity
	 */
	public void finishAllActivityWithoutTop() {
		// The loop stops at size-1, so the last-added activity is skipped; with zero or one entry
		// nothing is finished.
		for (int i = 0; i < activities.size()-1; i++) {
			Activity activity = activities.get(i);
			if (activity != null) {
				activity.finish();
			}
		}
	}
}
