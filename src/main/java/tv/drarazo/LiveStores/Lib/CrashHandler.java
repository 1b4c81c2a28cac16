/*
 * Registers itself as the process-wide uncaught-exception handler, logs each crash through
 * LogFile.v, then passes it to the handler that was installed before it.
 */
package tv.drarazo.LiveStores.Lib;

import android.content.Context;

/**
 * 全局未处理异常:写入日志后交给原来的处理者
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static CrashHandler instance = new CrashHandler();
	private Thread.UncaughtExceptionHandler mDefaultHandler;

	public static CrashHandler getInstance() {
		return instance;
	}

	public void init(Context context) {
		// Skipping re-registration keeps mDefaultHandler from pointing at this object, which would
		// make uncaughtException call itself endlessly.
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		LogFile.v(ex);
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}
}
