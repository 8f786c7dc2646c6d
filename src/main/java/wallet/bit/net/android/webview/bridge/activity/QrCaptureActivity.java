/*
 * A barcode capture activity that adds nothing to the library's CaptureActivity.
 */
package wallet.bit.net.android.webview.bridge.activity;

import com.journeyapps.barcodescanner.CaptureActivity;

public class QrCaptureActivity extends CaptureActivity {
}
