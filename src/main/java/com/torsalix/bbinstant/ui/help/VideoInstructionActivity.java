/*
 * Plays the help video page in a JavaScript-enabled WebView, loading the shared base URL plus a
 * string-resource path. A short snackbar appears when a load error is reported.
 */
package com.torsalix.bbinstant.ui.help;

import android.os.Bundle;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.app.kwik1.R;
import com.torsalix.bbinstant.common.UrlConstants;
import com.google.android.material.snackbar.Snackbar;

public class VideoInstructionActivity extends AppCompatActivity {

  private WebView webView;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_video_instruction);
    webView = findViewById(R.id.webview);
    webView.getSettings().setJavaScriptEnabled(true);
    webView.setWebViewClient(new VideoWebViewClient());
    webView.loadUrl(UrlConstants.baseUrl + getResources().getString(R.string.help_video_url));
  }

  public class VideoWebViewClient extends WebViewClient {

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request,
                                WebResourceError error) {
      super.onReceivedError(view, request, error);
      Snackbar.make(webView, "Something went wrong.", Snackbar.LENGTH_SHORT).show();
    }
  }
}
