/*
 * In-app web page for renewing the package, the support chat and the TV remote guide. It opens
 * EXTRA_URL under EXTRA_TITLE; without a URL it opens the portal's renew page, for EXTRA_MOBILE
 * when one is given. When a page reports a completed renewal it records RENEW_JUST_COMPLETED
 * (MainActivity.onResume then syncs once) and closes itself through DelayedActionLambda case 3.
 */
package com.example.chitraiptv;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.LifecycleOwnerKt;

import unnamed.CoroutineLauncher;
import unnamed.DelayHelper;
import unnamed.DelayedActionLambda;

public final class RenewWebActivity extends AppCompatActivity {
    public WebView webView;
    public ProgressBar progressBar;
    /** Set once the completion has been recorded, so a reloaded success page closes only once. */
    public boolean renewCompleted;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_renew_web);
        Intent intent = getIntent();
        String url = intent.getStringExtra("EXTRA_URL");
        String title = intent.getStringExtra("EXTRA_TITLE");
        String mobile = intent.getStringExtra("EXTRA_MOBILE");
        if (title != null) {
            ((TextView) findViewById(R.id.renewTitle)).setText(title);
        }
        if (url == null) {
            // The portal's renew page, the same page the drawer opens in a browser when this
            // screen cannot start.
            int[] path = DelayHelper.charCodes;
            url = "https://portal.example" + new String(path, 0, path.length);
            if (mobile != null) {
                url = url + "?mobile=" + Uri.encode(mobile);
            }
        }
        progressBar = findViewById(R.id.renewProgress);
        webView = findViewById(R.id.renewWebView);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                progressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return openOutside(request.getUrl());
            }

            @Override
            public void onPageFinished(WebView view, String pageUrl) {
                checkRenewCompleted(pageUrl);
            }
        });
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
            }
        });
        webView.loadUrl(url);
    }

    /**
     * Web pages stay in this screen. Other schemes (tel:, mailto:, payment apps) go to the app
     * that handles them; when none does, the link is ignored.
     */
    public final boolean openOutside(Uri uri) {
        String scheme = uri.getScheme();
        if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
            return false;
        }
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (Throwable ignored) {
        }
        return true;
    }

    /**
     * A renewal is complete when the portal lands on a page whose address says success: the
     * query status=success, as the backend words its results, or a path naming success.
     */
    public final void checkRenewCompleted(String pageUrl) {
        if (renewCompleted || pageUrl == null) {
            return;
        }
        Uri uri = Uri.parse(pageUrl);
        String path = uri.getPath();
        boolean success;
        try {
            success = "success".equalsIgnoreCase(uri.getQueryParameter("status"))
                    || (path != null && path.toLowerCase().contains("success"));
        } catch (Throwable e) {
            success = false;
        }
        if (!success) {
            return;
        }
        renewCompleted = true;
        getSharedPreferences("AppPrefs", 0).edit().putBoolean("RENEW_JUST_COMPLETED", true).apply();
        Toast.makeText(this, "Renewal complete!", Toast.LENGTH_SHORT).show();
        // Case 3 waits 1.2 s so the page can be seen, then finishes this screen.
        CoroutineLauncher.launch(LifecycleOwnerKt.getLifecycleScope(this), null, new DelayedActionLambda(this, 3), 3);
    }
}
