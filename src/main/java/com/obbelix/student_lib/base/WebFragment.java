/*
 * newInstance stores the URL in the arguments bundle, and onCreateView builds a new WebView
 * whenever the view is created and loads that URL. goBack and destroy act on the last view built
 * and do nothing before the first one.
 */
package com.obbelix.student_lib.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows one web page in a WebView; links open in the same view, so back walks its history.
 */
public class WebFragment extends Fragment {

    /**
     * Bundle key that newInstance writes and onCreateView reads.
     */
    private static final String ARG_URL = "url";

    private WebView webView;

    public static WebFragment newInstance(String name, String url) {
        WebFragment fragment = new WebFragment();
        Bundle args = new Bundle();
        args.putString(ARG_URL, url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        webView = new WebView(getContext());
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link loads in this WebView instead of passing the URL to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        // Needs the arguments bundle, so the fragment must be created through newInstance; with
        // the plain constructor getArguments is null.
        webView.loadUrl(getArguments().getString(ARG_URL));
        return webView;
    }

    /**
     * True when the page went back in its own history.
     */
    public boolean goBack() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    /**
     * The fragment's own lifecycle never calls this, so the owner must call it once it is done
     * with the page.
     */
    public void destroy() {
        if (webView != null) {
            webView.destroy();
        }
    }
}
