/*
 * Gives subclasses a two-press back exit: the first back press sets a flag and shows a hint, and a
 * second press before a three-second timer clears the flag ends the process. On creation it also
 * applies a language passed in the launching intent.
 */
package com.lanralio.freebee;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.widget.Toast;

import com.lanralio.freebee.core.misc.Enums;
import com.belmetor.getTogether.android.ui.LanguageHelper;

import java.util.Timer;
import java.util.TimerTask;

public class BaseActivity extends ActionBarActivity {
	public Enums.LangType currentLang;
	private boolean requestExit;
	private Timer updateTimer;
	private Handler mainHandler;

	private boolean exit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mainHandler = new Handler(getMainLooper());
		exit = false;
		requestExit = false;

		// -1 marks an absent extra, so the language is applied only when the caller supplied one;
		// otherwise currentLang stays null.
		if (getIntent().getIntExtra("langType", -1) != -1) {
			int langType = getIntent().getIntExtra("langType", -1);
			this.currentLang = Enums.LangType.valueOf(langType);
			LanguageHelper.initLanguage(this.getResources(), currentLang.name());
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// A press counts as confirmation only while requestExit is still set, that is, within
			// three seconds of the first press.
			if (!requestExit) {
				requestExit = true;
				startExitTimeout();
				Toast.makeText(this,getText(R.string.press_exit), Toast.LENGTH_LONG).show();
			} else
			{
				clearExitTimeout();
				System.exit(0);
			}
		} else {
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}

	private void startExitTimeout() {
		if (updateTimer != null) {
			updateTimer.cancel();
			updateTimer = null;
		}

		// A daemon timer, so a pending timeout never keeps the process alive; any earlier timer
		// was cancelled above, so one timeout runs at a time.
		updateTimer = new Timer(true);
		updateTimer.schedule(new ExitTimerTask(), 3 * 1000);
	}

	private void clearExitTimeout() {
		requestExit = false;

		if (updateTimer != null) {
			updateTimer.cancel();
			updateTimer = null;
		}
	}

	public class ExitTimerTask extends TimerTask {
		@Override
		public void run() {
			// The timer fires on its own thread, so the reset is posted to the main looper, where
			// onKeyDown reads the flag.
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					requestExit = false;
				}
			});
		}
	}
}
