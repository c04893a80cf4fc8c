/*
 * Opens the URL from the EntityValue in the "zeta_data" extra inside a JavaScript-enabled WebView.
 * shouldOverrideUrlLoading watches each navigation. The first URL containing "success" or
 * "SUCCESS" finishes the activity with RESULT_OK and that URI as the result data. Other URLs load
 * normally. Backing out without a success leaves the default RESULT_CANCELED.
 */
package com.torsalix.bbinstant.core.payments.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.app.kwik1.R;
import com.torsalix.bbinstant.core.payments.entity.EntityValue;

public class ZetaActivity extends AppCompatActivity {

    private WebViewClient webViewClient;
    private WebView webView;

    /**
     * The text can appear anywhere in the URL, including the query. Only these two spellings
     * match, so "Success" does not.
     */
    private boolean isSuccessUri(Uri uri) {
        return uri.toString().contains("success") || uri.toString().contains("SUCCESS");
    }

    private void setupWebView() {
        webViewClient = new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                Uri uri = request.getUrl();

                // Returning true stops the WebView from loading the success URL itself.
                if (isSuccessUri(uri)) {
                    Intent intent = new Intent();
                    intent.setData(uri);
                    setResult(RESULT_OK, intent);
                    finish();
                    return true;
                }

                return super.shouldOverrideUrlLoading(view, request);
            }
        };
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(webViewClient);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zeta);

        EntityValue entityValue = (EntityValue) getIntent().getSerializableExtra("zeta_data");
        webView = findViewById(R.id.webview_zeta);
        setupWebView();
        // getValue must be a loadable URL, and the extra must be present, since entityValue is
        // used without a check.
        webView.loadUrl(entityValue.getValue());
    }
}
