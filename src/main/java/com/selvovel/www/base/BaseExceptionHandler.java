/*
 * Catches uncaught exceptions on any thread, shows a Chinese toast picked by exception type, then
 * kills the process after three seconds. init, called from BaseApplication, records the previous
 * default handler and installs the single eager instance in its place. uncaughtException asks
 * handlerException to show the toast. It hands off to the previous handler only when
 * handlerException returns false, which happens just for a null throwable.
 */
package com.selvovel.www.base;

import android.content.Context;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.selvovel.www.util.SFToast;

/**
 * 捕捉异常，用Toast显示异常，同时强制关闭app
 */
public class BaseExceptionHandler implements Thread.UncaughtExceptionHandler {
	public static final String TAG = "BaseExceptionHandler";
	private Thread.UncaughtExceptionHandler mDefaultHandler;
	private static BaseExceptionHandler instance = new BaseExceptionHandler();
	private Context context;
	private BaseExceptionHandler() {
	}
	public static BaseExceptionHandler getInstance() {
		return instance;
	}
	public void init(Context context) {
		this.context = context;
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		if (!handlerException(ex) && mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		} else {
			try {
				// The pause gives the toast thread time to show before the process dies; an
				// interrupted sleep prints the trace and skips the kill.
				Thread.sleep(3000);
				android.os.Process.killProcess(android.os.Process.myPid());
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	private boolean handlerException(Throwable ex) {
		if (ex == null) {
			return false;
		}
		Log.e("exception", "程序出错了", ex);
		// The toast is posted from a fresh thread that prepares its own Looper, since Toast needs
		// one on the calling thread; loop() keeps that thread alive until the process is killed.
		new Thread() {
			public void run() {
				Looper.prepare();
				// 没有cause时按异常本身判断
				Throwable cause = ex.getCause() != null ? ex.getCause() : ex;
				// Exact class names are compared, so subclasses get the generic message; for
				// example, a RuntimeException wrapping an UnknownHostException shows the network
				// message.
				String name = cause.getClass().getName();
				if ("java.lang.OutOfMemoryError".equals(name)) {
					SFToast.makeText(context, "手机内存不足，即将退出。", Toast.LENGTH_LONG).show();
				} else if ("android.content.ActivityNotFoundException"
						.equals(name)) {
					SFToast.makeText(context, "没有找到打开此文件的应用程序,即将退出", Toast.LENGTH_LONG)
							.show();
				} else if ("java.net.UnknownHostException".equals(name)) {
					SFToast.makeText(context, "网络异常,软件即将退出", Toast.LENGTH_LONG).show();
				} else {
					SFToast.makeText(context, "很抱歉，软件出现异常，即将退出。", Toast.LENGTH_LONG).show();
				}
				Looper.loop();
			};
		}.start();
		return true;
	}


}
