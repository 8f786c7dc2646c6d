/*
 * Starts the QR scanner for a page request. It reads the prompt text and the URL to load after
 * capture from JSON, stores that URL on the activity and launches a locked-orientation scan
 * through the ZXing IntentIntegrator. A single shared instance is kept, but the activity and view
 * are static fields rebound on every getInstance call, so the last caller's activity is the one
 * used.
 */
package wallet.bit.net.android.webview.bridge;

import android.webkit.WebView;

import com.google.zxing.integration.android.IntentIntegrator;

import org.json.JSONException;
import org.json.JSONObject;

import wallet.bit.net.android.BaseWebViewActivity;
import wallet.bit.net.android.R;
import wallet.bit.net.android.webview.bridge.activity.QrCaptureActivity;

public class AppUtilControlBridge {
    private static WebView m_WebView;
    private static BaseWebViewActivity m_Activity;

    private static AppUtilControlBridge instance;

    /**
     * Placeholder text that the default capture URL built below passes as the argument of
     * input_value.
     */
    public static final String DEF_CAPTURE_VAL_REPLACE_FIELD = "|+val+|";

    public static AppUtilControlBridge getInstance(BaseWebViewActivity objActivity,
                                                   WebView objWebView) {

        m_Activity = objActivity;
        m_WebView = objWebView;

        if (instance == null) {
            instance = new AppUtilControlBridge();
        }

        return instance;

    }

    public void callQrCamera(String strParam) {

        String strTip = "";
        String strLoadUrl = "";

        try {

            JSONObject jsonObject = new JSONObject(strParam);

            strTip = jsonObject.getString("tip");
            strLoadUrl = jsonObject.getString("capture_load_url");


        } catch (JSONException e) {

            // Malformed JSON, or a missing tip or capture_load_url key, lands here, and both
            // values fall back together even when one key was present.
            strTip = m_Activity.getString(R.string.qr_code_default_tip);
            strLoadUrl = "javascript:input_value('"
                    + DEF_CAPTURE_VAL_REPLACE_FIELD + "')";

        } // try

        // Stored on the activity before the scanner is launched.
        m_Activity.setStrCaptureLoadUrl(strLoadUrl);

        IntentIntegrator integrator = new IntentIntegrator(m_Activity);
        integrator.setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES);
        integrator.setPrompt(strTip);
        integrator.setCameraId(0);
        integrator.setOrientationLocked(true);
        integrator.setBeepEnabled(false);
        integrator.setCaptureActivity(QrCaptureActivity.class);
        integrator.initiateScan();

        m_Activity.setWebViewOnResumeReLoad(false);


    }
}
