/*
 * Robolectric tests drive the main activity through its web view, web client callbacks, bottom
 * tabs, back key, JavaScript bridge and camera permission flow, and check the URLs loaded, toasts,
 * dialogs, started intents and reload counts. Before every test, start() builds a fresh activity
 * and takes the web view and its client from the shadow, so tests share no state. Helpers then
 * feed touches, scan results and permission answers into that same activity. Order inside a test
 * matters: for example, granting the camera permission before callQrCamera starts the scan at
 * once, and granting it after the request starts the scan from the permission callback.
 */
package wallet.bit.net.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.webkit.WebView;

import com.google.zxing.client.android.Intents;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;

import wallet.bit.net.android.MainAppCls;
import wallet.bit.net.android.R;
import wallet.bit.net.android.core.comm.Dlog;
import wallet.bit.net.android.webview.BitWalletChromeClient;
import wallet.bit.net.android.webview.BitWalletWebClientInterface;
import wallet.bit.net.android.webview.BitWalletWebViewBridge;
import wallet.bit.net.android.webview.bridge.activity.QrCaptureActivity;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The page the activity loads at start. Tab 3 returns to it, the QR bridge only acts while the
     * web view is on it, and expected URLs are built from it.
     */
    private static final String HOME = "http://203.0.113.10/wallet/";

    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private WebView webView;
    private BitWalletWebClientInterface client;

    @Before
    public void start() {
        // setup() runs the whole launch sequence through resume, so the first page load has
        // already happened when a test begins.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        webView = activity.findViewById(R.id.wv_main_web_view);
        // The cast expects the activity to install a BitWalletWebClientInterface. Tests call its
        // callbacks directly, because Robolectric loads no real pages.
        client = (BitWalletWebClientInterface) shadowOf(webView).getWebViewClient();
    }

    private String lastLoaded() {
        // Robolectric only records loadUrl calls, so the last recorded URL stands in for the page
        // the web view is on.
        return shadowOf(webView).getLastLoadedUrl();
    }

    @Test
    public void startShowsTheWalletHome() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MainAppCls);
        assertTrue(shadowOf(webView).getWebChromeClient() instanceof BitWalletChromeClient);
        assertTrue(shadowOf(webView).getJavascriptInterface("web_view_bridge") instanceof BitWalletWebViewBridge);
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        // endsWith is used so that the platform's default user agent prefix doesn't matter, only
        // the suffix the app appends.
        assertTrue(webView.getSettings().getUserAgentString().endsWith("AndroidWalletAPP_WALLET_Android"));
        assertEquals(HOME, lastLoaded());
    }

    @Test
    public void pageLoadShowsProgressAndPullReloads() {
        View progress = activity.findViewById(R.id.pb_main_web_view);
        SwipeRefreshLayout swipe = activity.findViewById(R.id.srf_main_web_view);
        // Page callbacks are fired by hand. onPageStarted must show the progress bar, and
        // onPageFinished must hide it and stop the refresh spinner.
        client.onPageStarted(webView, HOME, null);
        assertEquals(View.VISIBLE, progress.getVisibility());
        swipe.setRefreshing(true);
        // setRefreshing(true) does not call the listener, so the listener is read from the
        // layout's private field and invoked to simulate a pull. It must reload the page exactly
        // once.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
        assertEquals(1, shadowOf(webView).getReloadInvocations());
        client.onPageFinished(webView, HOME);
        assertEquals(View.GONE, progress.getVisibility());
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void bottomMenuTabs() {
        // With no page behind, tabs 1 and 2 each show their own toast. Tab 1 is the back tab,
        // which the next test covers.
        activity.findViewById(R.id.main_tab_01).performClick();
        assertEquals(activity.getString(R.string.main_bottom_menu_toast_msg_01), ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.main_tab_02).performClick();
        assertEquals(activity.getString(R.string.main_bottom_menu_toast_msg_02), ShadowToast.getTextOfLatestToast());
        // A different page is loaded first, so that HOME as the last URL afterwards proves tab 3
        // navigated home rather than just leaving the start URL in place.
        webView.loadUrl("http://localhost/page");
        activity.findViewById(R.id.main_tab_03).performClick();
        assertEquals(HOME, lastLoaded());
        activity.findViewById(R.id.main_tab_04).performClick();
        assertEquals(1, shadowOf(webView).getReloadInvocations());
        // Tabs 5 and 6 must neither toast nor navigate: the toast count stays at the two shown by
        // tabs 1 and 2, and the last URL stays HOME.
        activity.findViewById(R.id.main_tab_05).performClick();
        activity.findViewById(R.id.main_tab_06).performClick();
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(HOME, lastLoaded());
    }

    @Test
    public void backTabGoesBackWhenThereIsAPageBehind() {
        shadowOf(webView).setCanGoBack(true);
        activity.findViewById(R.id.main_tab_01).performClick();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertEquals(0, ShadowToast.shownToastCount());
    }

    private void swipe(float fromY, float toY) {
        // Only a down event and an up event are sent, with the same x, so the activity sees a
        // purely vertical move of toY minus fromY pixels.
        webView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, fromY, 0));
        webView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, toY, 0));
    }

    /**
     * Needs an earlier swipe that started an animation, or getAnimation returns null. It steps the
     * animation at 0 ms and at 1000 ms, taken as past its end, so the end state is applied.
     * Clearing it lets the next swipe start a fresh animation.
     */
    private void runRootAnimation() {
        View root = activity.findViewById(R.id.rl_main_root);
        Animation animation = root.getAnimation();
        animation.getTransformation(0, new Transformation());
        animation.getTransformation(1000, new Transformation());
        root.clearAnimation();
    }

    @Test
    public void bottomMenuHidesOnSwipeUpAndComesBackOnSwipeDown() {
        View bottomMenu = activity.findViewById(R.id.bottom_menu);
        // The threshold is 20 dp in pixels. At density 1.5 that is 30 px, so an upward move of 29
        // px must do nothing and one of 31 px must hide the menu.
        float threshold = 20 * activity.getResources().getDisplayMetrics().density;
        swipe(300, 300 - threshold + 1);
        assertNull(activity.findViewById(R.id.rl_main_root).getAnimation());
        // Going one pixel past the threshold upward hides the menu. Once the animation has run,
        // its translationY equals its full height, so it sits just below the screen.
        swipe(300, 300 - threshold - 1);
        runRootAnimation();
        assertTrue(bottomMenu.getHeight() > 0);
        assertEquals(bottomMenu.getHeight(), bottomMenu.getTranslationY(), 0);
        // A downward move past the threshold slides the menu back to a translationY of 0.
        swipe(100, 100 + threshold + 1);
        runRootAnimation();
        assertEquals(0, bottomMenu.getTranslationY(), 0);
    }

    @Test
    public void backKeyAsksBeforeQuitting() {
        // With no page behind, the back key is consumed (onKeyDown returns true), shows a toast
        // and opens a quit confirmation dialog.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals("버튼 클릭 이벤트", ShadowToast.getTextOfLatestToast());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("프로그램 종료", shadowOf(dialog).getTitle());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling the main looper runs the work posted by the button click before the checks. The
        // negative button must close the dialog without finishing the activity or killing the
        // process.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
        assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));

        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // On a second back press, the positive button must kill the process, as recorded by
        // ShadowProcess.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void backKeyGoesBackWhenThereIsAPageBehind() {
        shadowOf(webView).setCanGoBack(true);
        // With a page behind, back goes one page back and no dialog appears.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void linksAreRouted() {
        ShadowActivity shadow = shadowOf(activity);
        // Web links load in the same web view, and the call returns true to mark the URL as
        // handled by the client.
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://localhost/next"));
        assertEquals("https://localhost/next", lastLoaded());

        // sms and mailto links become ACTION_SENDTO intents that carry the original URI.
        assertTrue(client.shouldOverrideUrlLoading(webView, "sms:01012345678"));
        Intent sms = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals(Uri.parse("sms:01012345678"), sms.getData());
        assertTrue(client.shouldOverrideUrlLoading(webView, "mailto:a@localhost"));
        assertEquals(Intent.ACTION_SENDTO, shadow.getNextStartedActivity().getAction());

        // Any other scheme becomes a browsable ACTION_VIEW intent for that URI.
        assertTrue(client.shouldOverrideUrlLoading(webView, "tel:123"));
        Intent other = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, other.getAction());
        assertTrue(other.hasCategory(Intent.CATEGORY_BROWSABLE));
        assertEquals(Uri.parse("tel:123"), other.getData());

        // A market link opens an outside app with the same URI and also finishes the activity.
        assertTrue(client.shouldOverrideUrlLoading(webView, "market://details?id=a.b"));
        assertEquals(Uri.parse("market://details?id=a.b"), shadow.getNextStartedActivity().getData());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void linksThatNoAppTakes() {
        // checkActivities(true) makes starting an activity fail when no app resolves the intent,
        // which simulates a device without matching apps.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue(client.shouldOverrideUrlLoading(webView, "market://details?id=a.b"));
        // The market link then falls back to a web store URL with the same query, loaded in the
        // web view, and the activity stays open.
        assertEquals("http://play.google.com/store/apps/details?id=a.b", lastLoaded());
        assertFalse(activity.isFinishing());
        assertTrue(client.shouldOverrideUrlLoading(webView, "tel:123"));
        assertTrue(client.shouldOverrideUrlLoading(webView, "sms:01012345678"));
        assertTrue(client.shouldOverrideUrlLoading(webView, "mailto:a@localhost"));
        // The other schemes are still reported as handled, but nothing is started and nothing
        // throws.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /**
     * Calls the bridge method as page JavaScript would, then returns the activity's next
     * start-for-result, or null if nothing was started.
     */
    private ShadowActivity.IntentForResult callQrCamera(String json) {
        ((BitWalletWebViewBridge) shadowOf(webView).getJavascriptInterface("web_view_bridge")).callQrCamera(json);
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    private void scanned(ShadowActivity.IntentForResult scan, String text) {
        // Delivers an OK result with the scanned text back to the activity, under the intent that
        // started the scan.
        shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra(Intents.Scan.RESULT, text));
    }

    private void answerCamera(int result) {
        // Checks that the camera permission was requested, then passes the answer to the activity
        // as Android would.
        assertTrue(Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.CAMERA));
        activity.onRequestPermissionsResult(0, new String[]{Manifest.permission.CAMERA}, new int[]{result});
    }

    @Test
    public void qrScanLoadsTheScannedValue() {
        // The JSON carries the scanner prompt and a URL template. The scanned text replaces the
        // marker, so c=|+val+|&x=1 with "abc" becomes c=abc&x=1.
        callQrCamera("{\"tip\":\"스캔\",\"capture_load_url\":\"http://localhost/q?c=|+val+|&x=1\"}");
        // The permission is granted only after the request, so the scan has to start from the
        // permission callback.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        answerCamera(PackageManager.PERMISSION_GRANTED);
        ShadowActivity.IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(QrCaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
        assertEquals("스캔", scan.intent.getStringExtra(Intents.Scan.PROMPT_MESSAGE));
        scanned(scan, "abc");
        assertEquals("http://localhost/q?c=abc&x=1", lastLoaded());
    }

    @Test
    public void qrScanWithoutPlaceholderOrJson() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // When the template has no marker, the scanned text is appended to the end of the URL:
        // HOME + "q?c=" becomes HOME + "q?c=abc".
        scanned(callQrCamera("{\"tip\":\"t\",\"capture_load_url\":\"" + HOME + "q?c=\"}"), "abc");
        assertEquals(HOME + "q?c=abc", lastLoaded());

        // If the input is not JSON, the default tip is used, and the scan result calls the page's
        // input_value function with the text in single quotes.
        ShadowActivity.IntentForResult scan = callQrCamera("not json");
        assertEquals(activity.getString(R.string.qr_code_default_tip), scan.intent.getStringExtra(Intents.Scan.PROMPT_MESSAGE));
        scanned(scan, "abc");
        assertEquals("javascript:input_value('abc')", lastLoaded());
    }

    @Test
    public void qrScanDeniedOrFromAnotherSiteStartsNothing() {
        callQrCamera("{}");
        // A denied camera permission starts no scan.
        answerCamera(PackageManager.PERMISSION_DENIED);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Once the web view is on a URL other than HOME, the bridge starts no scan, even with the
        // permission granted.
        webView.loadUrl("http://localhost/wallet/");
        assertNull(callQrCamera("{}"));
    }

    @Test
    public void reloadOnResume() {
        // Without the flag, pausing and resuming reloads nothing.
        controller.pause().resume();
        assertEquals(0, shadowOf(webView).getReloadInvocations());
        // With the flag set, each resume reloads the page once.
        activity.setWebViewOnResumeReLoad(true);
        controller.pause().resume();
        assertEquals(1, shadowOf(webView).getReloadInvocations());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // A scan result that arrives while the activity is paused must suppress the next resume
        // reload, so the count stays at 1 and the scanned value goes to the page instead.
        ShadowActivity.IntentForResult scan = callQrCamera("{}");
        controller.pause();
        scanned(scan, "abc");
        controller.resume();
        assertEquals(1, shadowOf(webView).getReloadInvocations());
        assertEquals("javascript:input_value('abc')", lastLoaded());
    }

    @Test
    public void userAgentParameters() {
        ArrayList<BitWalletWebClientInterface.ParamValue> params = new ArrayList<>();
        // ParamValue is an inner class of the client, so each instance is created through
        // client.new.
        params.add(client.new ParamValue("a", "1"));
        params.add(client.new ParamValue("b", "2"));
        // Each pair is appended after a fixed marker as name=value followed by '&', so a=1 and b=2
        // give a=1&b=2&.
        client.setUserAgent(params);
        assertTrue(webView.getSettings().getUserAgentString().endsWith("APP_WALLET_Android /지정후 사용/ a=1&b=2&"));
    }

    @Test
    public void debugLogWritesUnderSpLog() {
        // The override call must log its URL at ERROR level under the tag SpLog before the four
        // Dlog calls run, which makes it entry 0.
        client.shouldOverrideUrlLoading(webView, "https://localhost/next");
        Dlog.v("v");
        Dlog.d("d");
        Dlog.i("i");
        Dlog.w("w");
        int[] levels = {Log.ERROR, Log.VERBOSE, Log.DEBUG, Log.INFO, Log.WARN};
        String[] ends = {"]shouldOverrideUrlLoading : https://localhost/next", "]v", "]d", "]i", "]w"};
        // Entry i must have the expected level, and its message must start with '[' and end with
        // ']' plus the text, so a bracketed prefix comes first. The index only works if these five
        // are the only SpLog entries logged so far.
        for (int i = 0; i < levels.length; i++) {
            ShadowLog.LogItem item = ShadowLog.getLogsForTag("SpLog").get(i);
            assertEquals(levels[i], item.type);
            assertTrue(item.msg, item.msg.startsWith("[") && item.msg.endsWith(ends[i]));
        }
    }
}
