/*
 * Static logging helpers that write every message under one tag, prefixed with the calling file
 * and method read from the current thread's stack.
 */
package wallet.bit.net.android.core.comm;

import android.util.Log;

public class Dlog {

	final static String TAG = "SpLog";

	public static String buildLogMsg(String message) {

		// Depth 4 assumes exactly one level method (v, d, i, w or e) sits between the logging code
		// and buildLogMsg; calling buildLogMsg directly names a frame further up.
		StackTraceElement ste = Thread.currentThread().getStackTrace()[4];

		StringBuilder sb = new StringBuilder();

		sb.append("[");
		// Example: a call from MainActivity.java inside onCreate yields "[MainActivity::onCreate]"
		// followed by the message.
		sb.append(ste.getFileName().replace(".java", ""));
		sb.append("::");
		sb.append(ste.getMethodName());
		sb.append("]");
		sb.append(message);

		return sb.toString();

	}

	public static void v(String message) {
		Log.v(TAG, buildLogMsg(message));
	}

	public static void d(String message) {
		Log.d(TAG, buildLogMsg(message));
	}

	public static void i(String message) {
		Log.i(TAG, buildLogMsg(message));
	}

	public static void w(String message) {
		Log.w(TAG, buildLogMsg(message));
	}
	
	public static void e(String message) {
		Log.e(TAG, buildLogMsg(message));
	}

}
