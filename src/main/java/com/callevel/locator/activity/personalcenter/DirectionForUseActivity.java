/*
 * Shows a usage-instructions screen: onCreate sets the layout, titles the bar, makes the back
 * button finish the activity, and loads a remote manual into a WebView with JavaScript and wide
 * viewport on. Every view lookup goes through a lazily built id-to-view cache, and onDestroy tears
 * down that same cached WebView.
 */
package com.callevel.locator.activity.personalcenter;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.callevel.locator.R;
import com.callevel.locator.base.BaseActivity;

import java.util.HashMap;

public final class DirectionForUseActivity extends BaseActivity {

    private HashMap<Integer, View> viewCache;

    /**
     * Left empty; all setup happens in onCreate.
     */
    @Override
    protected void initViews(Bundle savedInstanceState) {
    }

    @Override
    public void onCreate(Bundle savedInstanceStatet) {
        super.onCreate(savedInstanceStatet);
        // Must come before the helpers below, since findViewById only finds views once a layout is
        // set.
        setContentView(R.layout.activity_direction_for_use);
        initTitle();
        setListeners();
        loadWebPage();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Hidden and emptied of child views before destroy releases it.
        WebView webView = (WebView) findViewCached(R.id.useWebView);
        webView.setVisibility(View.GONE);
        webView.removeAllViews();
        webView.destroy();
    }

    // Looks up a view by id, caching the result
    public View findViewCached(int id) {
        if (viewCache == null) {
            viewCache = new HashMap<>();
        }
        View view = viewCache.get(id);
        // An id that resolved to null is looked up again on each call, because null is also what a
        // cache miss returns.
        if (view == null) {
            view = findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }

    private void initTitle(){
        TextView title = (TextView) findViewCached(R.id.bar_title);
        title.setText("使用说明");
    }

    private void setListeners(){
        ImageView back = ((ImageView) findViewCached(R.id.back));
        back.setOnClickListener((View view) -> finish());
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void loadWebPage(){
        ((WebView)findViewCached(R.id.useWebView)).getSettings().setJavaScriptEnabled(true);
        ((WebView)findViewCached(R.id.useWebView)).getSettings().setUseWideViewPort(true);
        ((WebView)findViewCached(R.id.useWebView)).loadUrl("http://app.example/manual.html");
    }
}
