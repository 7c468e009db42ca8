package vip.qfq.component.web;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import config.UrlConfig;
import vip.qfq.component.base.QfqBaseFragment;

/**
 * A web page tab: the page in argument "ext_webView_from_url" (a path is taken on the app's web host,
 * config.UrlConfig). The tab's status bar follows its module. Subclasses add their JS bridges in initJsEvent,
 * before the page loads.
 */
public class QfqCommonWebFragment extends QfqBaseFragment {
    private WebView webView;

    @SuppressLint("SetJavaScriptEnabled")
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        webView = new WebView(inflater.getContext());
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        initJsEvent();
        String url = getArguments() == null ? null : getArguments().getString("ext_webView_from_url");
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url.contains("://") ? url : UrlConfig.getWebBaseUrl() + url);
        }
        return webView;
    }

    protected void initJsEvent() {
    }

    public WebView getWebView() {
        return webView;
    }

    @Override
    public void onDestroyView() {
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        super.onDestroyView();
    }
}
