/*
 * A WebChromeClient with default behaviour, whose constructor ignores the context it is given.
 */
package wallet.bit.net.android.webview;

import android.content.Context;
import android.webkit.WebChromeClient;

public class BitWalletChromeClient extends WebChromeClient {

    public BitWalletChromeClient(Context context) {
        super();
    }
}
