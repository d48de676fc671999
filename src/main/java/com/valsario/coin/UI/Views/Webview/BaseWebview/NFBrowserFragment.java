package com.valsario.coin.UI.Views.Webview.BaseWebview;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.valsario.coin.R;

/**
 * In-app browser: a WebView with a progress bar. It shows the URL of its argument "url", the one
 * given to loadUrl, or else a blank page. Links stay in the WebView; other schemes (tel:, mailto:,
 * app links) go to the system.
 */
public class NFBrowserFragment extends Fragment {

    public static final String ARG_URL = "url";
    private static final String DEFAULT_URL = "about:blank";

    private WebView webView;
    private ProgressBar progressBar;
    private String url;

    public static NFBrowserFragment newInstance(String url) {
        NFBrowserFragment fragment = new NFBrowserFragment();
        Bundle args = new Bundle();
        args.putString(ARG_URL, url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_browser, container, false);
        webView = (WebView) root.findViewById(R.id.web_view);
        progressBar = (ProgressBar) root.findViewById(R.id.progress_bar);

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String link) {
                if (link.startsWith("http://") || link.startsWith("https://")) {
                    return false;
                }
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
                } catch (ActivityNotFoundException ignored) {
                    // nothing can open it
                }
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (progressBar != null) {
                    progressBar.setProgress(newProgress);
                    progressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
                }
            }
        });

        if (url == null && getArguments() != null) {
            url = getArguments().getString(ARG_URL);
        }
        if (url != null) {
            webView.loadUrl(url);
        }
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (url == null) {
            loadUrl(DEFAULT_URL);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
        }
    }

    @Override
    public void onPause() {
        if (webView != null) {
            webView.onPause();
        }
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        if (webView != null) {
            webView.stopLoading();
            if (webView.getParent() instanceof ViewGroup) {
                ((ViewGroup) webView.getParent()).removeView(webView);
            }
            webView.destroy();
            webView = null;
        }
        progressBar = null;
        super.onDestroyView();
    }

    /** Shows url now, or as soon as the view exists. */
    public void loadUrl(String url) {
        this.url = url;
        if (webView != null) {
            webView.loadUrl(url);
        }
    }

    /** Goes back in the page history; false when there is none. */
    public boolean goBack() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }
}
