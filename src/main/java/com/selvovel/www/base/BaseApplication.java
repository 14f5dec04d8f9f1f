/*
 * Sets up process-wide state at start: installs the crash handler first, keeps the application
 * context in a static field for getContext, and starts JPush with debug logging off.
 */
package com.selvovel.www.base;

import android.app.Application;
import android.content.Context;

import cn.jpush.android.api.JPushInterface;

public class BaseApplication extends Application{

	private static Context context;
	@Override
	public void onCreate() {
		super.onCreate();
		BaseExceptionHandler crashHandler = BaseExceptionHandler.getInstance();  
		crashHandler.init(getApplicationContext());
		context=getApplicationContext();
	    // 关闭调试模式
	    JPushInterface.setDebugMode(false);	
	    JPushInterface.init(this);     		// 初始化 JPush
	}
	
	/**
	 * Returns null until onCreate has run.
	 */
	public static Context getContext(){
		return context;
	}
}
