/*
 * Runs a small private browser: the typed text loads in an embedded WebView with JavaScript on,
 * caching off and form data not saved, either from the Go button or from the keyboard's Go action.
 * Back steps through the WebView's history before it leaves the screen. When the screen is
 * destroyed, history, cache, form data and all cookies are cleared and the WebView is destroyed,
 * in that order.
 */
package com.valledor.SecretBox;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.valledor.SecretBox.utils.Logcat;

/**
 * Private browser of the home menu: opens the typed address in a WebView that keeps no cache, history, form data
 * or cookies once the screen closes.
 */
public class SecretBrowsingActivity extends AppCompatActivity {

    private static final String TAG = "SecretBrowsingActivity";

    private EditText mEditTextUrl;
    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_secret_browsing);
        initGlobals();
    }

    private void initGlobals() {
        mEditTextUrl = (EditText) findViewById(R.id.edittext_url);
        mWebView = (WebView) findViewById(R.id.webview_browser);
        Button buttonGo = (Button) findViewById(R.id.button_go);

        WebSettings settings = mWebView.getSettings();
        // Without JavaScript many pages would not work in this view.
        settings.setJavaScriptEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setSaveFormData(false);
        // Links open here, not in the phone's browser
        mWebView.setWebViewClient(new WebViewClient());

        buttonGo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openTypedAddress();
            }
        });
        mEditTextUrl.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's Go action loads the page; returning false for other actions
                // leaves them to the default handling.
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    openTypedAddress();
                    return true;
                }
                return false;
            }
        });
    }

    private void openTypedAddress() {
        String url = mEditTextUrl.getText().toString().trim();
        // Blank or all-space input does nothing.
        if (url.length() == 0) {
            return;
        }
        if (!url.contains("://")) {
            url = "http://" + url;
        }
        mWebView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        // Back moves through the pages opened in this view first, and closes the screen only when
        // there is no earlier page.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // All clearing happens before destroy, while the WebView can still be used; any failure is
        // logged and super.onDestroy still runs.
        try {
            mWebView.clearHistory();
            mWebView.clearCache(true);
            mWebView.clearFormData();
            // Passing null means no callback; the removal is not awaited.
            CookieManager.getInstance().removeAllCookies(null);
            mWebView.destroy();
        } catch (Exception e) {
            Logcat.e(TAG, "onDestroy: " + e.toString());
        }
        super.onDestroy();
    }
}
