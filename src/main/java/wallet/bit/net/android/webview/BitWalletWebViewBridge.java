package wallet.bit.net.android.webview;

import android.Manifest;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.anthonycr.grant.PermissionsManager;
import com.anthonycr.grant.PermissionsResultAction;

import wallet.bit.net.android.BaseWebViewActivity;
import wallet.bit.net.android.webview.bridge.AppUtilControlBridge;

public class BitWalletWebViewBridge {

    public BaseWebViewActivity baseWebViewActivity;
    public WebView webView;

    public BitWalletWebViewBridge(BaseWebViewActivity baseWebViewActivity, WebView m_objLinkedWebView) {
        this.baseWebViewActivity = baseWebViewActivity;
        this.webView = m_objLinkedWebView;
    }

    @JavascriptInterface
    public void callQrCamera(final String strJson) {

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
}
