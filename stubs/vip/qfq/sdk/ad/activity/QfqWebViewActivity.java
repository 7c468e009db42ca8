/*
 * Stand-in for the company's ad/user SDK web page screen (vip.qfq.sdk.ad.activity.QfqWebViewActivity, not served):
 * a WebView screen. Extras: "ext_webView_from_url" (the page URL) and "ext_webView_pageconfig" (optional JSON with
 * "title", "statusBarColor" "#aarrggbb" and "hasRefresh" for pull-to-refresh). Subclasses add their JS bridges in
 * initJsEvent().
 */
package vip.qfq.sdk.ad.activity;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.json.JSONObject;

import vip.qfq.sdk.R;

public class QfqWebViewActivity extends AppCompatActivity {
    public static final String EXTRA_URL = "ext_webView_from_url";
    public static final String EXTRA_PAGE_CONFIG = "ext_webView_pageconfig";

    private WebView webView;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qfq_sdk_activity_web_view);
        JSONObject config;
        try {
            config = new JSONObject(getIntent().getStringExtra(EXTRA_PAGE_CONFIG));
        } catch (Exception e) {
            config = new JSONObject();
        }
        String title = config.optString("title");
        TextView titleTv = findViewById(R.id.qfq_sdk_web_title);
        titleTv.setText(title);
        titleTv.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        String statusBarColor = config.optString("statusBarColor");
        if (!TextUtils.isEmpty(statusBarColor)) {
            getWindow().setStatusBarColor(Color.parseColor(statusBarColor));
        }
        final SwipeRefreshLayout refreshLayout = findViewById(R.id.qfq_sdk_web_refresh);
        refreshLayout.setEnabled(config.optBoolean("hasRefresh"));
        webView = findViewById(R.id.qfq_sdk_web_view);
        refreshLayout.setOnRefreshListener(webView::reload);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                refreshLayout.setRefreshing(false);
            }
        });
        initJsEvent();
        String url = getIntent().getStringExtra(EXTRA_URL);
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    /**
     * Hook for subclasses to add JavaScript interfaces before the page loads.
     */
    protected void initJsEvent() {
    }

    protected WebView getWebView() {
        return webView;
    }

    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }
}
