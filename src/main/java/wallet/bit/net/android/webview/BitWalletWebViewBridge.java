/*
 * Exposes a QR scan request to page JavaScript through the object the web client registers as
 * web_view_bridge. The call arrives off the UI thread and is moved onto it. There it is checked
 * against the wallet home's origin, then gated on the camera permission before
 * AppUtilControlBridge starts the scanner with the page's JSON.
 */
package wallet.bit.net.android.webview;

import android.Manifest;
import android.net.Uri;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.anthonycr.grant.PermissionsManager;
import com.anthonycr.grant.PermissionsResultAction;

import wallet.bit.net.android.BaseWebViewActivity;
import wallet.bit.net.android.activity.MainActivity;
import wallet.bit.net.android.webview.bridge.AppUtilControlBridge;

public class BitWalletWebViewBridge {

    /**
     * Set once in the constructor; the same activity and view are passed on to
     * AppUtilControlBridge on each scan.
     */
    public BaseWebViewActivity baseWebViewActivity;
    public WebView webView;

    public BitWalletWebViewBridge(BaseWebViewActivity baseWebViewActivity, WebView webView) {
        this.baseWebViewActivity = baseWebViewActivity;
        this.webView = webView;
    }

    @JavascriptInterface
    public void callQrCamera(final String strJson) {

        // 지갑 홈과 같은 출처의 페이지만 스캔을 부른다 (웹뷰는 UI 스레드에서 읽는다)
        baseWebViewActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Uri home = Uri.parse(MainActivity.DEF_APP_HOME_URL);
                Uri page = Uri.parse(String.valueOf(webView.getUrl()));
                if (!home.getScheme().equals(page.getScheme())
                        || !home.getEncodedAuthority().equals(page.getEncodedAuthority())) {
                    return;
                }

                PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(
                        baseWebViewActivity,
                        new String[]{Manifest.permission.CAMERA},
                        new PermissionsResultAction() {
                            @Override
                            public void onGranted() {
                                AppUtilControlBridge.getInstance(baseWebViewActivity, webView).callQrCamera(strJson);
                            }

                            @Override
                            public void onDenied(String permission) {

                            }
                        });
            }
        });

    }
}
