/*
 * Converts a dp count to whole pixels by multiplying by the screen density and rounding, and shows
 * a short message as a toast.
 */
package wallet.bit.net.android.core.comm;

import android.content.Context;
import android.widget.Toast;

public class Util {

	public static int dpToPx(Context context, int dp) {
		return Math.round(dp * context.getResources().getDisplayMetrics().density);
	}

	public static void amToast(Context context, String message, int duration) {
		Toast.makeText(context, message, duration).show();
	}

}
