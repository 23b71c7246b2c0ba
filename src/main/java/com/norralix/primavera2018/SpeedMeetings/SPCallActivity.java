/*
 * Opens the call page named by the "call" intent extra in a full-screen WebView with JavaScript
 * and DOM storage enabled. WebView permission requests, such as camera or microphone access, are
 * granted only when the requesting origin has the same scheme, host and port as that page. Other
 * origins are denied. The chrome client also shows fullscreen media views over the window in
 * immersive mode and restores the window afterwards. The Up button closes the activity.
 */
package com.norralix.primavera2018.SpeedMeetings;

import android.annotation.TargetApi;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.norralix.primavera2018.R;
import com.norralix.primavera2018.api.PreferencesNorralix;

public class SPCallActivity extends AppCompatActivity {

    private WebView webView;
    private String  call;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_s_p_call);

        if(getSupportActionBar() != null)
        {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(PreferencesNorralix.getColor(this)));
            getSupportActionBar().setTitle("");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        this.webView = findViewById(R.id.speedmeeting_call);

        call = getIntent().getStringExtra("call");

        WebSettings settings = this.webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setDomStorageEnabled(true);
        settings.setPluginState(WebSettings.PluginState.ON);
        settings.setAllowFileAccess(true);
        this.webView.getSettings().setDomStorageEnabled(true);
        // This client is replaced a few lines below by the anonymous subclass, which keeps the
        // fullscreen handling and adds the permission check.
        this.webView.setWebChromeClient(new ChromeClient());
        this.webView.setWebViewClient(new Callback());


        webView.setWebChromeClient(new ChromeClient() {
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onPermissionRequest(PermissionRequest request) {
                // The grant covers every resource in the request, but only for the call page's own
                // origin.
                if (isCallOrigin(request.getOrigin())) {
                    request.grant(request.getResources());
                } else {
                    request.deny();
                }
            }
        });

        this.webView.loadUrl(call);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if(item.getItemId() == android.R.id.home) {

            finish();
            return true;

        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Compares scheme and host case-insensitively, and the ports exactly. If neither the call URL
     * nor the origin names a port, both report -1 and match. If only the origin adds an explicit
     * port such as 443, the ports differ (443 against -1) and the request is denied. A null origin
     * or a missing call URL is always rejected.
     */
    private boolean isCallOrigin(Uri origin) {
        if (origin == null || call == null) {
            return false;
        }
        Uri page = Uri.parse(call);
        return page.getHost() != null && page.getScheme() != null
                && page.getHost().equalsIgnoreCase(origin.getHost())
                && page.getScheme().equalsIgnoreCase(origin.getScheme())
                && page.getPort() == origin.getPort();
    }

    public class Callback extends WebViewClient {
        /**
         * Any main-frame load error reported through this callback shows a short toast; the page
         * is not reloaded.
         */
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Toast.makeText(SPCallActivity.this.getApplicationContext(), "Failed loading app!", Toast.LENGTH_SHORT).show();
        }
    }

    private class ChromeClient extends WebChromeClient
    {
        private WebChromeClient.CustomViewCallback mCustomViewCallback;
        private View mCustomView;
        private int mOriginalOrientation;
        private int mOriginalSystemUiVisibility;
        protected FrameLayout mFullscreenContainer;
        ChromeClient() {
        }
        /**
         * No poster is supplied while no custom view is showing; otherwise a bundled drawable
         * resource is decoded.
         */
        public Bitmap getDefaultVideoPoster() {
            if (this.mCustomView == null) {
                return null;
            }
            return BitmapFactory.decodeResource(SPCallActivity.this.getApplicationContext().getResources(), 2130837573);
        }
        /**
         * Undoes onShowCustomView: removes the overlay, restores the saved system UI flags and
         * orientation, then tells WebView the view is gone. It relies on a prior onShowCustomView
         * having stored the callback.
         */
        public void onHideCustomView() {
            ((FrameLayout) SPCallActivity.this.getWindow().getDecorView()).removeView(this.mCustomView);
            this.mCustomView = null;
            SPCallActivity.this.getWindow().getDecorView().setSystemUiVisibility(this.mOriginalSystemUiVisibility);
            SPCallActivity.this.setRequestedOrientation(this.mOriginalOrientation);
            this.mCustomViewCallback.onCustomViewHidden();
            this.mCustomViewCallback = null;
        }
        public void onShowCustomView(View view, CustomViewCallback customViewCallback) {
            // A show request that arrives while a view is already shown closes the current view
            // and does not show the new one.
            if (this.mCustomView != null) {
                onHideCustomView();
                return;
            }
            this.mCustomView = view;
            // The current UI flags and orientation are saved before the overlay is added so
            // onHideCustomView can restore them.
            this.mOriginalSystemUiVisibility = SPCallActivity.this.getWindow().getDecorView().getSystemUiVisibility();
            this.mOriginalOrientation = SPCallActivity.this.getRequestedOrientation();
            this.mCustomViewCallback = customViewCallback;
            ((FrameLayout) SPCallActivity.this.getWindow().getDecorView()).addView(this.mCustomView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            SPCallActivity.this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE);
        }
    }
}
