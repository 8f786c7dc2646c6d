/*
 * Adds two WebView behaviors on top of BaseActivity. When enabled, it reloads the registered
 * WebView each time the activity comes back from a pause. It also turns a ZXing scan result into a
 * URL and loads that URL. Subclasses must call setCurrentWebView before either path runs and
 * setStrCaptureLoadUrl before a scan returns, since both paths use the stored WebView and
 * template.
 */
package wallet.bit.net.android;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.webkit.WebView;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

public class BaseWebViewActivity extends BaseActivity {

    private boolean isWebViewOnResumeReLoad = false;
    private WebView webView;
    public static final String DEF_INTENT_KEY_SAVE_IS_WEB_VIEW_ON_RESUME_RELOAD = "save_is_web_view_on_resume_reload";
    /**
     * This is the URL template for scan results: the scanned text replaces the marker |+val+| or,
     * if the template lacks the marker, is appended to the end.
     */
    private String strCaptureLoadUrl;

    public void setWebViewOnResumeReLoad(boolean webViewOnResumeReLoad) { isWebViewOnResumeReLoad = webViewOnResumeReLoad; }

    public void setCurrentWebView(WebView webView) { this.webView = webView; }

    public boolean isWebViewOnResumeReLoad() { return isWebViewOnResumeReLoad; }

    public void setStrCaptureLoadUrl(String strCaptureLoadUrl) { this.strCaptureLoadUrl = strCaptureLoadUrl; }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void userOnResumeActivity() {
        super.userOnResumeActivity();
        // This runs only on a resume that follows a pause, per BaseActivity, and reloads only when
        // setWebViewOnResumeReLoad(true) was called.
        if (isWebViewOnResumeReLoad) {
            webView.reload();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // parseActivityResult returns null when the request code is not the ZXing scan request, so
        // those results go to the else branch.
        IntentResult intentResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (intentResult != null) {
            // Contents are null when the scan was cancelled; nothing loads if the scan text or the
            // template is empty.
            if(intentResult.getContents() != null) {
                String tempData = intentResult.getContents();
                if (!TextUtils.isEmpty(tempData) && !TextUtils.isEmpty(strCaptureLoadUrl)) {
                    // Example: template pay?to=|+val+|&x=1 with scan ABC loads pay?to=ABC&x=1,
                    // while template pay?to= loads pay?to=ABC.
                    if (strCaptureLoadUrl.contains("|+val+|")) {
                        webView.loadUrl(strCaptureLoadUrl.replace("|+val+|", tempData));
                    } else {
                        webView.loadUrl(strCaptureLoadUrl + tempData);
                    }
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
