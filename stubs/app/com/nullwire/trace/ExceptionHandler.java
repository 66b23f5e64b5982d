// Stand-in for the crash-trace library: register fills G from the context and makes an uncaught
// exception leave a .stacktrace file in the app's files folder before the old handler runs.
package com.nullwire.trace;

import android.content.Context;
import android.os.Build;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

public class ExceptionHandler {
	public static boolean register(Context context) {
		try {
			G.APP_VERSION = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			G.APP_VERSION = "unknown";
		}
		G.FILES_PATH = context.getFilesDir().getAbsolutePath();
		G.ANDROID_VERSION = Build.VERSION.RELEASE;
		G.PHONE_MODEL = Build.MODEL;

		final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		if (!(previous instanceof TraceWriter)) {
			Thread.setDefaultUncaughtExceptionHandler(new TraceWriter(previous));
		}
		return true;
	}

	private static class TraceWriter implements Thread.UncaughtExceptionHandler {
		private final Thread.UncaughtExceptionHandler previous;

		TraceWriter(Thread.UncaughtExceptionHandler previous) {
			this.previous = previous;
		}

		public void uncaughtException(Thread thread, Throwable e) {
			try (PrintWriter out = new PrintWriter(new FileWriter(new File(G.FILES_PATH,
					G.APP_VERSION + "-" + System.currentTimeMillis() + ".stacktrace")))) {
				out.println(G.ANDROID_VERSION);
				out.println(G.PHONE_MODEL);
				e.printStackTrace(out);
			} catch (Exception ignored) {
			}
			if (previous != null) previous.uncaughtException(thread, e);
		}
	}
}
