/*
 * Displays an about page: sets a fixed title, makes the back icon close the screen and loads a
 * fixed web address into a WebView, which onDestroy then tears down.
 */
package com.callevel.locator.activity.personalcenter;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.callevel.locator.R;
import com.callevel.locator.base.BaseActivity;

import java.util.HashMap;

public final class AboutUsActivity extends BaseActivity {

    private HashMap aboutViewCache;

    /**
     * Loads the fixed address into the WebView found through the view cache.
     */
    private final void loadAboutPage() {
        WebView aboutWebView = (WebView) getCachedView(R.id.aboutUsWebView);
        aboutWebView.loadUrl("http://about-page.example/about.html");
    }

    private final void setAboutTitle() {
        TextView titleView = (TextView) getCachedView(R.id.bar_title);
        titleView.setText("关于我们");
    }

    private final void bindBackButton() {
        ImageView backButton = (ImageView) getCachedView(R.id.back);
        backButton.setOnClickListener((new View.OnClickListener() {
            public final void onClick(View it) {
                AboutUsActivity.this.finish();
            }
        }));
    }

    /**
     * findViewById runs once per id and its result is kept in aboutViewCache; an id that finds no
     * view is looked up again on the next call.
     */
    public View getCachedView(int viewId) {
        View view;
        if (this.aboutViewCache == null) {
            this.aboutViewCache = new HashMap();
        }
        view = (View) this.aboutViewCache.get(viewId);
        if (view == null) {
            view = this.findViewById(viewId);
            this.aboutViewCache.put(viewId, view);
        }
        return view;
    }

    /**
     * After the superclass teardown, hides the WebView, removes its child views and then destroys
     * it. Each step goes through the cache, so all three act on the same instance.
     */
    protected void onDestroy() {
        super.onDestroy();
        WebView aboutWebView = (WebView) AboutUsActivity.this.getCachedView(R.id.aboutUsWebView);
        aboutWebView.setVisibility(View.GONE);
        ((WebView) AboutUsActivity.this.getCachedView(R.id.aboutUsWebView
        )).removeAllViews();
        ((WebView) AboutUsActivity.this.getCachedView(R.id.aboutUsWebView
        )).destroy();

    }

    @Override
    protected void initViews(final Bundle savedInstanceState) {
    }

    /**
     * setContentView must come before the three helpers, since each of them looks up views in that
     * layout.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        setAboutTitle();
        bindBackButton();
        loadAboutPage();
    }

}
