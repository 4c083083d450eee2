package com.zenneza.c12student.fragment;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zenneza.c12student.R;
import com.zenneza.c12student.fragment.base.TabToolBarFragment;
import com.zenneza.c12student.http.HttpUnit;

/**
 * The exam tab (约考): the school's exam booking page.
 */
public class ExamFragment extends TabToolBarFragment {

    @Override
    protected int getRootViewLayout() {
        return R.layout.fragment_exam;
    }

    @Override
    protected void onFirstActivityCreated(Bundle savedInstanceState) {
        WebView webView = (WebView) getRootView().findViewById(R.id.exam_web_view);
        // Links open in the page itself, not in a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(HttpUnit.EXAM_URL);
    }

    @Override
    public void onTabSelected() {
    }
}
