package wallet.bit.net.android.core.comm;

public class Dlog {

	final static String TAG = "SpLog";

	public static String buildLogMsg(String message) {

		StackTraceElement ste = Thread.currentThread().getStackTrace()[4];

		StringBuilder sb = new StringBuilder();

		sb.append("[");
		sb.append(ste.getFileName().replace(".java", ""));
		sb.append("::");
		sb.append(ste.getMethodName());
		sb.append("]");
		sb.append(message);

		return sb.toString();

	}

	public static void v(String message) {
	}

	public static void d(String message) {
	}

	public static void i(String message) {
	}

	public static void w(String message) {
	}
	
	public static void e(String message) {
	}

}
