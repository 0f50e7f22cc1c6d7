/*
 * Application setup: on startup it stores itself in the static CONTEXT field, then initializes the
 * RongIM and UMConfigure SDKs only when it runs in the main process, the one whose name equals the
 * package name. getCurProcessName finds the current process name by matching this process's pid
 * among the running app processes.
 */
package com.dalnoren.wangliao.activity;

import android.app.ActivityManager;
import android.content.Context;
import android.support.multidex.MultiDexApplication;

import com.umeng.commonsdk.UMConfigure;

import java.util.List;

import io.rong.imkit.RongIM;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.widget.provider.TextMessageItemProvider;
import io.rong.message.TextMessage;

public class App extends MultiDexApplication {

	public static Context CONTEXT;

	@Override
	public void onCreate() {
		super.onCreate();
		setContext();

		// getCurProcessName returns null when no pid matches, and equals on null is false, so SDK
		// setup is skipped then as well as in secondary processes.
		if (getApplicationInfo().packageName.equals(getCurProcessName(getApplicationContext()))) {
			/**
			 * 初始化 SDK，在整个应用程序全局只需要调用一次。
			 */
			RongIM.init(this);
			UMConfigure.init(this, UMConfigure.DEVICE_TYPE_PHONE, null);
			UMConfigure.setLogEnabled(true);
		}
	}

	public void setContext() {
		CONTEXT = this;
	}

	public static String getCurProcessName(Context context) {
		int pid = android.os.Process.myPid();
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> runningAppProcessInfoList = activityManager.getRunningAppProcesses();
		for (ActivityManager.RunningAppProcessInfo appProcess : runningAppProcessInfoList) {
			if (appProcess.pid == pid) {
				return appProcess.processName;
			}
		}
		return null;
	}

	@ProviderTag(messageContent = TextMessage.class, showPortrait = true, showSummaryWithName = true)
	public class MyTextMessageItemProvider extends TextMessageItemProvider {

	}

}
