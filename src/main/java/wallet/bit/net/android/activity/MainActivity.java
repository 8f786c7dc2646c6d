/*
 * Hosts the wallet home page in one WebView, with a bottom menu bar that slides away when the user
 * swipes up over the page and slides back on a downward swipe. onCreate inflates the layout, then
 * setWebView wires the chrome and page clients, tags the user agent and loads the home URL, and
 * setBottomMenuBtn attaches the touch and click listeners. The back key walks the WebView history
 * and, once the history is empty, asks whether to end the process. Cookie syncing runs only
 * between resume and pause.
 */
package wallet.bit.net.android.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.anthonycr.grant.PermissionsManager;

import wallet.bit.net.android.BaseWebViewActivity;
import wallet.bit.net.android.R;
import wallet.bit.net.android.ani.BezierDecelerateInterpolator;
import wallet.bit.net.android.core.comm.Util;
import wallet.bit.net.android.webview.BitWalletChromeClient;
import wallet.bit.net.android.webview.BitWalletWebClientInterface;

public class MainActivity extends BaseWebViewActivity {

    private WebView wv_main_web_view;
    private BitWalletChromeClient bitWalletChromeClient;
    private BitWalletWebClientInterface bitWalletWebClientInterface;

    private SwipeRefreshLayout srf_main_web_view;
    private ProgressBar pb_main_web_view;
    public static final String DEF_APP_HOME_URL = "http://203.0.113.10/wallet/";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // This must be set before reConnectedWidget, because setWebView passes it to the chrome
        // client and the click handlers use it for toasts.
        context = this;
        reConnectedWidget();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[],
                                           @NonNull int[] grantResults) {
        // Hands grant results to the permissions library so requests made through it get their
        // callbacks.
        PermissionsManager.getInstance().notifyPermissionsChange(permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void reConnectedWidget() {
        setWebView();
        setBottomMenuBtn();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The CookieSyncManager instance is created in setWebView during onCreate, so it already
        // exists when the first onResume runs.
        CookieSyncManager.getInstance().startSync();
    }

    @Override
    protected void onPause() {
        super.onPause();
        CookieSyncManager.getInstance().stopSync();
    }

    private void setWebView() {
        wv_main_web_view = findViewById(R.id.wv_main_web_view);
        srf_main_web_view = findViewById(R.id.srf_main_web_view);
        pb_main_web_view = findViewById(R.id.pb_main_web_view);

        bitWalletChromeClient = new BitWalletChromeClient(context);
        // The page client drives the swipe-refresh layout and progress bar set just below; the
        // page start and finish callbacks here do nothing.
        bitWalletWebClientInterface = new BitWalletWebClientInterface
                (this, wv_main_web_view, new BitWalletWebClientInterface.WebViewStatus() {
                    @Override
                    public void onPageFinished(String url) {

                    }

                    @Override
                    public void onPageStarted(String url) {

                    }
                });
        bitWalletWebClientInterface.setM_swipeRefreshLayout(srf_main_web_view);
        bitWalletWebClientInterface.setM_progress_main_web_view(pb_main_web_view);

        wv_main_web_view.setWebChromeClient(bitWalletChromeClient);
        wv_main_web_view.setWebViewClient(bitWalletWebClientInterface);

        // APP&WebView & Browser Agent check for diff
        final String appUserAgent = "APP_WALLET_Android";
        String defaultUserAgent = wv_main_web_view.getSettings().getUserAgentString();
        // The marker is joined with no separator, so a default agent ending in Safari/537.36
        // becomes Safari/537.36APP_WALLET_Android.
        defaultUserAgent += appUserAgent;
        wv_main_web_view.getSettings().setUserAgentString(defaultUserAgent);

        wv_main_web_view.loadUrl(DEF_APP_HOME_URL); // Main Web Load
        wv_main_web_view.getSettings().setJavaScriptEnabled(true); // JavaScript(Hybrid-App), web page run true
        CookieSyncManager.createInstance(this);
        // Registering the view lets BaseWebViewActivity reload it on resume and load scan results
        // into it.
        setCurrentWebView(wv_main_web_view);
    }

    /**
     * Compares the y position at ACTION_DOWN with the y position at ACTION_UP to detect vertical
     * swipes, then hides or shows the bottom menu. onTouch always returns false, so the WebView
     * still receives and scrolls with every touch.
     */
    public class BottomMenuTouchListener implements View.OnTouchListener {

        private boolean isBottomMenuShow = true;
        /**
         * A swipe must move farther than 20 dp, converted to pixels, to toggle the menu.
         */
        private final int SCROLL_UP_THRESHOLD = Util.dpToPx(getApplicationContext(), 20);

        private Float mLocation = 0.f, mY = 0.f;
        private int mAction = 0;

        private LinearLayout bottom_menu;
        private int rootLayoutId;

        public BottomMenuTouchListener(int rootLayoutId, LinearLayout bottom_menu) {
            this.bottom_menu = bottom_menu;
            this.rootLayoutId = rootLayoutId;
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if( v == null) {
                return false;
            }
            if(v.hasFocus()) {
                v.requestFocus();
            }
            mAction = event.getAction();
            mY = event.getY();
            if (mAction == MotionEvent.ACTION_DOWN) {
                mLocation = mY;
            } else if (mAction == MotionEvent.ACTION_UP) {
                // Example with a 60 px threshold: down at y=500 and up at y=400 gives -100, which
                // hides the menu; up at y=540 gives 40, so nothing changes.
                float diff = (mY - mLocation);
                if (diff > SCROLL_UP_THRESHOLD) {
                    showBottomMenu();
                } else if (diff < -SCROLL_UP_THRESHOLD) {
                    hideBottomMenu();
                }
                mLocation = 0.f;
            }
            return false;
        }

        private void hideBottomMenu() {
            if(!isBottomMenuShow) {
                return;
            }

            // The height is read when the animation starts, and the translation grows from 0 to
            // this height, pushing the menu below its resting place.
            final int totalHeight = this.bottom_menu.getHeight();
            Animation a = new Animation() {
                @Override
                protected void applyTransformation(float interpolatedTime, Transformation t) {
                    int moveHeight = (int) (totalHeight * interpolatedTime);
                    bottom_menu.setTranslationY(moveHeight);
                    // The flag flips on the first frame, so a repeat swipe during the 250 ms
                    // animation hits the early return.
                    isBottomMenuShow = false;
                }
            };

            a.setDuration(250);
            a.setInterpolator(new BezierDecelerateInterpolator());
            // The animation only supplies timing: it is started on the root layout, and its frame
            // callback moves the menu through setTranslationY instead of transforming the root.
            findViewById(this.rootLayoutId).startAnimation(a);
        }

        private void showBottomMenu() {
            if(isBottomMenuShow) {
                return;
            }
            final int totalHeight = this.bottom_menu.getHeight();
            Animation a = new Animation() {

                @Override
                protected void applyTransformation(float interpolatedTime, Transformation t) {
                    int moveHeight = (int)(totalHeight * interpolatedTime);
                    // -(moveHeight - totalHeight) equals totalHeight - moveHeight, so with a 150
                    // px menu the offset runs from 150 down to 0, sliding the menu back into
                    // place.
                    bottom_menu.setTranslationY(-(moveHeight - totalHeight));
                    isBottomMenuShow = true;
                }
            };

            a.setDuration(250);
            a.setInterpolator(new BezierDecelerateInterpolator());
            findViewById(this.rootLayoutId).startAnimation(a);
        }
    }

    private void setBottomMenuBtn() {
        final BottomMenuClickListener bottomBtnClickListener = new BottomMenuClickListener();
        LinearLayout bottom_menu     = findViewById(R.id.bottom_menu);
        bottom_menu.setVisibility(View.VISIBLE);
        // The container and tabs 05 and 06 share this listener but fall to the switch default, so
        // clicks on them do nothing.
        bottom_menu.setOnClickListener(bottomBtnClickListener);
        // The touch listener sits on the WebView, so swipes over page content drive the menu,
        // while rl_main_root runs the timing animation.
        wv_main_web_view.setOnTouchListener(new BottomMenuTouchListener(R.id.rl_main_root, bottom_menu));

        RelativeLayout main_tab_01   = findViewById(R.id.main_tab_01); // 뒤로가기
        RelativeLayout main_tab_02   = findViewById(R.id.main_tab_02); // 앞으로가기
        RelativeLayout main_tab_03   = findViewById(R.id.main_tab_03); // 메인 홈으로 돌아가기
        RelativeLayout main_tab_04   = findViewById(R.id.main_tab_04); // 현재 웹문서 새로고침
        RelativeLayout main_tab_05   = findViewById(R.id.main_tab_05);
        RelativeLayout main_tab_06   = findViewById(R.id.main_tab_06);

        main_tab_01.setOnClickListener(bottomBtnClickListener);
        main_tab_02.setOnClickListener(bottomBtnClickListener);
        main_tab_03.setOnClickListener(bottomBtnClickListener);
        main_tab_04.setOnClickListener(bottomBtnClickListener);
        main_tab_05.setOnClickListener(bottomBtnClickListener);
        main_tab_06.setOnClickListener(bottomBtnClickListener);
    }

    /**
     * bottomBtnClickListener 하단 메뉴 버튼 관련
     */
    private class BottomMenuClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.main_tab_01: // 뒤로가기
                    // The back and forward tabs follow the WebView history and show a toast from
                    // string resources when there is no page to move to.
                    if(wv_main_web_view.canGoBack()) {
                        wv_main_web_view.goBack();
                    } else {
                        Util.amToast(context, getString(R.string.main_bottom_menu_toast_msg_01), Toast.LENGTH_SHORT);
                    }
                    break;

                case R.id.main_tab_02: // 앞으로가기
                    if(wv_main_web_view.canGoForward()) {
                        wv_main_web_view.goForward();
                    } else {
                        Util.amToast(context, getString(R.string.main_bottom_menu_toast_msg_02), Toast.LENGTH_SHORT);
                    }
                    break;

                case R.id.main_tab_03: // 메인 홈으로 돌아가기
                    wv_main_web_view.loadUrl(DEF_APP_HOME_URL);
                    break;

                case R.id.main_tab_04: // 현재 웹문서 새로고침
                    wv_main_web_view.reload();
                    break;

                default:
                    break;
            }
        }
    }

    // 이전 페이지(Web Document)
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) { // Key Event Process Function

        // 웹뷰가 이전 페이지 가질 시, 현재 페이지가 아닌 이전 페이지로 이동
        if( (keyCode == KeyEvent.KEYCODE_BACK) && (wv_main_web_view.canGoBack()) ) {
            wv_main_web_view.goBack();
            return true;
        }

        // This is reached only with an empty history, because the first branch returns whenever
        // goBack is possible.
        if( (keyCode == KeyEvent.KEYCODE_BACK) && (!wv_main_web_view.canGoBack()) ) {
            Toast.makeText(this, "버튼 클릭 이벤트", Toast.LENGTH_SHORT).show();
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle("프로그램 종료")
                .setMessage("프로그램을 종료하시겠습니까?")
                .setPositiveButton("예", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Yes ends the whole app process at once instead of finishing the
                        // activity; No only closes the dialog.
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                }).setNegativeButton("아니요", null).show();
            // consume the key so the activity stays open while the dialog asks
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
