/*
 * Shows one of three bundled HTML pages in a WebView, chosen by the "type" intent extra: 0 for the
 * privacy policy, 2 for purchase notes, any other value for the user agreement. After each load
 * finishes, it fills in the company name, app name and a contact by calling named JavaScript
 * functions in the page. The purchase-notes page also gets VIP content and a number. Script
 * results go to the shared no-op callbacks. Callers start the screen through the PrivacyLauncher
 * singleton, which puts the type into the intent.
 */
package com.cysazo.guitar.tuner.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.cysazo.guitar.tuner.R;
import com.cysazo.guitar.tuner.ViewIds;
import com.cysazo.guitar.tuner.base.BaseActivity;
import com.cysazo.guitar.tuner.util.AppConstants;

import kotlin.Pair;
import kotlin.TuplesKt;

import java.util.HashMap;

public final class PrivacyActivity extends BaseActivity {

    /**
     * The only instance; the static launchPrivacy method just forwards to it.
     */
    public static final PrivacyLauncher launcher = new PrivacyLauncher();

    /**
     * Same as launcher.launch, so a null context makes it return without launching.
     */
    public static void launchPrivacy(Context context, int type) {
        launcher.launch(context, type);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_privacy;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void initViews() {
        ((QMUITopBarLayout)findCachedView(ViewIds.topBar)).addLeftBackImageButton().setOnClickListener(v -> finish());
        // 0: privacy policy, 2: purchase notes, anything else: user agreement
        final int type = getIntent().getIntExtra("type", 0);
        WebSettings webSettings = ((WebView) findCachedView(ViewIds.webView)).getSettings();
        // evaluateJavascript only runs page functions when JavaScript is enabled.
        webSettings.setJavaScriptEnabled(true);
        ((WebView) findCachedView(ViewIds.webView)).setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                // Runs after every finished load, so the calls below happen again if the page
                // reloads.
                super.onPageFinished(view, url);

                ((WebView) findCachedView(ViewIds.webView)).evaluateJavascript("setCompany('"+getString(R.string.companyname)+"')", CompanyCallback.instance);

                ((WebView) findCachedView(ViewIds.webView)).evaluateJavascript("textModify('"+getString(R.string.app_name)+"')", AppNameCallback.instance);
                ((WebView) findCachedView(ViewIds.webView)).evaluateJavascript("setQQ('contact@mail.example')", QqCallback.instance);

                // Only the purchase-notes page gets these two extra calls; the other pages get
                // just the three common ones.
                if (type == 2) {
                    ((WebView) findCachedView(ViewIds.webView)).evaluateJavascript("setVipContent('吉他调音，节拍器，无广告打扰')", VipContentCallback.instance);
                    ((WebView) findCachedView(ViewIds.webView)).evaluateJavascript("setqq('"+AppConstants.QQ_NUMBER+"')", QqNumberCallback.instance);
                }
            }
        });
        // A missing extra defaults to 0. For example, launch(context, 1) gives type 1, which is
        // neither 0 nor 2, so the user agreement loads.
        if (type != 0) {
            if (type != 2) {
                ((QMUITopBarLayout)findCachedView(ViewIds.topBar)).setTitle("用户协议");
                ((WebView) findCachedView(ViewIds.webView)).loadUrl("file:///android_asset/user_agreement.html");
            } else {
                ((QMUITopBarLayout)findCachedView(ViewIds.topBar)).setTitle("购买须知");
                ((WebView)findCachedView(ViewIds.webView)).loadUrl("file:///android_asset/vip.html");
            }
        } else {
            ((QMUITopBarLayout)findCachedView(ViewIds.topBar)).setTitle("隐私政策");
            ((WebView) findCachedView(ViewIds.webView)).loadUrl("file:///android_asset/privacy_policy.html");
        }
    }

    /**
     * Lazily created id-to-view cache, as in MineActivity; a missing view stays uncached and is
     * looked up again.
     */
    private HashMap viewCache;

    // Looks up a view by id once and remembers it
    public View findCachedView(int id) {
        if (viewCache == null) {
            viewCache = new HashMap();
        }
        View view = (View) viewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }

    public static final class PrivacyLauncher {
        /**
         * The private constructor limits construction to PrivacyActivity, which creates just the
         * launcher field.
         */
        private PrivacyLauncher() {
        }

        public final void launch(Context context, int type) {
            // A null context returns silently and nothing is launched.
            if (context == null) {
                return;
            }
            // The pair uses the same "type" key that initViews reads with getIntExtra.
            org.jetbrains.anko.c.a.c(context, PrivacyActivity.class, new Pair[] {TuplesKt.to("type", type)});
        }
    }
}
