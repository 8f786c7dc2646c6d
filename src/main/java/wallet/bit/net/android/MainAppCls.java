/*
 * Empty Application subclass that adds nothing to the platform default.
 */
package wallet.bit.net.android;

import android.app.Application;

public class MainAppCls extends Application {
}
