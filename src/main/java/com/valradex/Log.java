/*
 * Wraps android.util.Log so every call is dropped while DISABLE_LOGS is true, as it is set here;
 * otherwise each method forwards to the platform logger.
 */
package com.valradex;

public class Log {
	private static boolean DISABLE_LOGS=true;
	
	public static void e(String TAG, Object msg) {
		// The Object overloads prefix a space and concatenate, so a null message logs as " null".
		if(!DISABLE_LOGS)
			android.util.Log.e(TAG, " " + msg);
	}

	public static void v(String TAG, Object string) {
		if(!DISABLE_LOGS)
			android.util.Log.v(TAG, " " + string);
	}

	public static void d(String TAG, Object string) {
		if(!DISABLE_LOGS)
			android.util.Log.e(TAG, " " + string);
	}

	public static void i(String tag, String string) {
		if(!DISABLE_LOGS)
			android.util.Log.i(tag, string);
	}

	public static void w(String name, String string) {
		if(!DISABLE_LOGS)
			android.util.Log.w(name, string);
	}

	public static void w(String tag, String msg, Throwable tr) {
		if(!DISABLE_LOGS)
			android.util.Log.w(tag, msg, tr);
	}

	public static void e(String tag, String msg, Throwable tr) {
		if(!DISABLE_LOGS)
			android.util.Log.e(tag, msg, tr);
	}

	public static void d(String tag, String msg, Throwable tr) {
		if(!DISABLE_LOGS)
			android.util.Log.d(tag, msg, tr);
	}

}
