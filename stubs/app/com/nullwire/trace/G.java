// Stand-in for the crash-trace library's globals: what Utils.saveUncaughtException reads,
// filled by ExceptionHandler.register.
package com.nullwire.trace;

public class G {
	public static String APP_VERSION = "unknown";
	public static String FILES_PATH = null;
	public static String ANDROID_VERSION = null;
	public static String PHONE_MODEL = null;
}
