/*
 * Configures a WebView for the wallet pages and handles its navigation and page-load events. The
 * constructor enables JavaScript, caching, wide viewport and popup windows, picks a default zoom
 * from the screen density, exposes a BitWalletWebViewBridge to page scripts as web_view_bridge,
 * and tags the user agent. Web links load in the same view, and other schemes are handed to other
 * apps through intents. Page start and finish show and hide an optional progress bar, stop an
 * optional pull-to-refresh spinner, and are forwarded to the WebViewStatus callback given at
 * construction.
 */
package wallet.bit.net.android.webview;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.Browser;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import java.util.ArrayList;

import wallet.bit.net.android.BaseWebViewActivity;
import wallet.bit.net.android.core.comm.Dlog;

public class BitWalletWebClientInterface extends WebViewClient {

    /**
     * The key appears, wrapped in slashes and spaces, in the marker that setUserAgent inserts
     * before its parameters, so a reader of the agent string can split on it to find the parameter
     * part.
     */
    public static final String DEF_USER_AGENT_SPLIT_KEY = "지정후 사용";

    private BaseWebViewActivity m_objLinkedActivity;
    private WebView m_objLinkedWebView;

    /**
     * Receives every page start and finish, and it is called without a null check, so the
     * constructor must be given a non-null instance.
     */
    private WebViewStatus m_WebViewStatus;

    /**
     * Optional; while it is null, page events leave the progress display alone.
     */
    public void setM_progress_main_web_view(ProgressBar m_progress_main_web_view) {
        this.m_progress_main_web_view = m_progress_main_web_view;
    }

    private ProgressBar m_progress_main_web_view;
    private SwipeRefreshLayout m_swipeRefreshLayout;

    /**
     * Needs a non-null layout and must be called after construction: the listener is registered at
     * once, a pull reloads the linked WebView, and onPageFinished later clears the spinner.
     */
    public void setM_swipeRefreshLayout(SwipeRefreshLayout swipeRefreshLayout) {

        this.m_swipeRefreshLayout = swipeRefreshLayout;
        m_swipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        m_objLinkedWebView.reload();
                    }
                }
        );

    }

    /**
     * Name/value pair that setUserAgent writes into the user agent as name=value&.
     */
    public class ParamValue {


        public ParamValue(String strParam, String strValue) {
            this.strParam = strParam;
            this.strValue = strValue;
        }

        public String getStrParam() {
            return strParam;
        }

        public void setStrParam(String strParam) {
            this.strParam = strParam;
        }

        public String getStrValue() {
            return strValue;
        }

        public void setStrValue(String strValue) {
            this.strValue = strValue;
        }

        private String strParam;
        private String strValue;

    }

    /**
     * Returns true on every path, so the WebView never navigates on its own: web URLs are loaded
     * into this view again and everything else goes to an intent.
     */
    public boolean shouldOverrideUrlLoading(WebView view, String url) {

        Dlog.e("shouldOverrideUrlLoading : " + url);

        boolean result = false;

        if (url.startsWith("http://") || url.startsWith("https://")) {
            view.loadUrl(url);
            return true;
        } else {

            // Generic browsable VIEW intent, tagged with this app's package through
            // EXTRA_APPLICATION_ID; it is used only when none of the sms, mailto or market
            // branches has returned.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.putExtra(Browser.EXTRA_APPLICATION_ID, m_objLinkedActivity.getPackageName());

            // sms: and mailto: open a SENDTO composer; if no app takes it, the URL is simply
            // dropped and true is still returned.
            if (url.startsWith("sms:")) {

                Intent sendIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
                try {
                    m_objLinkedActivity.startActivity(sendIntent);
                } catch (ActivityNotFoundException e) {
                }
                return true;

            } else if (url.startsWith("mailto:")) {

                Intent sendIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
                try {
                    m_objLinkedActivity.startActivity(sendIntent);
                } catch (ActivityNotFoundException e) {
                }
                return true;

            } else if (Uri.parse(url).getScheme().equals("market")) {

                try {

                    Intent sendIntent = new Intent(Intent.ACTION_VIEW);
                    sendIntent.setData(Uri.parse(url));
                    m_objLinkedActivity.startActivity(sendIntent);
                    // This activity is finished only after startActivity succeeds; a missing store
                    // throws before this line and takes the web fallback instead.
                    m_objLinkedActivity.finish();

                    return true;

                } catch (ActivityNotFoundException e) {

                    Uri uri = Uri.parse(url);
                    view.loadUrl("http://play.google.com/store/apps/" + uri.getHost() + "?" + uri.getQuery());
                    return true;

                } // try

            } // if

            try {
                m_objLinkedActivity.startActivity(intent);
                result = true;
            } catch (android.content.ActivityNotFoundException ex) {
                result = true; // 받을 앱이 없는 스킴은 웹뷰도 열지 못한다
            }

            return result;

        }

    }

    /**
     * Settings of the linked WebView, kept so setUserAgent can read and replace the agent string
     * after construction.
     */
    WebSettings webSettings;
    @SuppressLint("JavascriptInterface")
    public BitWalletWebClientInterface(BaseWebViewActivity objActivity, final WebView objWebView,
                                       WebViewStatus webViewStatus) {

        m_WebViewStatus = webViewStatus;

        m_objLinkedActivity = objActivity;
        m_objLinkedWebView = objWebView;

        webSettings = m_objLinkedWebView.getSettings();
        webSettings.setSupportZoom(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportMultipleWindows(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setLoadWithOverviewMode(true);

        webSettings.setUseWideViewPort(true);

        webSettings.setSupportMultipleWindows(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

        // Example: a 160 dpi screen (DENSITY_MEDIUM) or lower gets CLOSE, while 240, 320 or 480
        // dpi all get MEDIUM, since the last three branches set the same value.
        if (getIntDensityDpi(objActivity) <= DisplayMetrics.DENSITY_MEDIUM) {
            objWebView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
        } else if (getIntDensityDpi(objActivity) <= DisplayMetrics.DENSITY_HIGH) {
            objWebView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        } else if (getIntDensityDpi(objActivity) <= DisplayMetrics.DENSITY_XHIGH) {
            objWebView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        } else {
            objWebView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        }

        // 브릿지 설정
        objWebView.addJavascriptInterface(
                new BitWalletWebViewBridge(m_objLinkedActivity, m_objLinkedWebView),
                "web_view_bridge");

        // The suffix is appended with no leading space, so it is joined to the last token of the
        // default agent string.
        String strUserAgent = webSettings.getUserAgentString() + "AndroidWallet";
        webSettings.setUserAgentString(strUserAgent);

    }

    /**
     * Builds on the current agent, so each call stacks another marker and parameter block after
     * earlier ones and after the AndroidWallet suffix. Example: pairs (id, 7) and (lang, ko)
     * append the marker and then "id=7&lang=ko&", with a trailing ampersand and no escaping of =
     * or & inside values; an empty list appends only the marker.
     */
    public void setUserAgent(ArrayList<ParamValue> arrParam) {

        String strUserAgent = webSettings.getUserAgentString() + " /지정후 사용/ ";

        for (int i = 0; i < arrParam.size(); i++) {

            ParamValue tmpPv = arrParam.get(i);
            strUserAgent += tmpPv.getStrParam() + "=" + tmpPv.getStrValue() + "&";

        }

        webSettings.setUserAgentString(strUserAgent);

    } // setUserAgent

    /**
     * Callback the owner supplies to learn the URL of each page start and finish.
     */
    public interface WebViewStatus {

        void onPageStarted(String url);

        void onPageFinished(String url);

    }

    /**
     * Shows the progress bar, if one is set, before notifying the status callback.
     */
    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);

        if (m_progress_main_web_view != null) {
            m_progress_main_web_view.setVisibility(View.VISIBLE);
        }

        m_WebViewStatus.onPageStarted(url);

    }

    /**
     * Hides the progress bar and ends any pull-to-refresh spinner, then notifies the callback
     * before the superclass runs.
     */
    @Override
    public void onPageFinished(WebView view, String url) {

        if (m_progress_main_web_view != null) {
            m_progress_main_web_view.setVisibility(View.GONE);
        }

        if (m_swipeRefreshLayout != null) {
            m_swipeRefreshLayout.setRefreshing(false);
        }

        m_WebViewStatus.onPageFinished(url);

        super.onPageFinished(view, url);
    }

    /**
     * Only the default handling runs; load errors are neither shown nor reported to WebViewStatus.
     */
    @Override
    public void onReceivedError(WebView view, int errorCode,
                                String description, String failingUrl) {


        super.onReceivedError(view, errorCode, description, failingUrl);

    }


    @Override
    public void onLoadResource(WebView view, String url) {
        super.onLoadResource(view, url);
    }


    /**
     * Returns the screen density in dots per inch from the application resources, e.g. 320 on an
     * xhdpi display; the constructor compares it against the DisplayMetrics bucket constants.
     */
    public int getIntDensityDpi(Context context) {

        return context.getApplicationContext().getResources().getDisplayMetrics().densityDpi;

    }

}
