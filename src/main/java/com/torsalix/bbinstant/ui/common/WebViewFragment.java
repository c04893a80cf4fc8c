/*
 * Shows one page in a WebView built in code with JavaScript enabled. The URL arrives through the
 * arguments bundle that newInstance sets. Load failures are reported by a short Snackbar anchored
 * on the WebView.
 */
package com.torsalix.bbinstant.ui.common;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.Snackbar;

public class WebViewFragment extends Fragment {

  private WebView webView;

  /**
   * Keeps the URL in the arguments under "url", which onCreateView reads back.
   */
  public static WebViewFragment newInstance(String url) {
    WebViewFragment webViewFragment = new WebViewFragment();
    Bundle args = new Bundle();
    args.putString("url", url);
    webViewFragment.setArguments(args);
    return webViewFragment;
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    webView = new WebView(getContext());
    webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    webView.getSettings().setJavaScriptEnabled(true);
    webView.setWebViewClient(new ErrorAwareWebViewClient());

    Bundle args = getArguments();
    // A missing bundle or a null or empty url skips loading and leaves a blank page.
    if (args != null && !TextUtils.isEmpty(args.getString("url"))) {
      webView.loadUrl(args.getString("url"));
    }
    return webView;
  }

  /**
   * An inner class rather than a static one, so it can reach webView as the Snackbar anchor.
   */
  public class ErrorAwareWebViewClient extends WebViewClient {

    /**
     * Runs for each failed resource request, so a page with several failures can show several
     * Snackbars.
     */
    @Override public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
      super.onReceivedError(view, request, error);
      Snackbar.make(webView, "Something went wrong.", Snackbar.LENGTH_SHORT).show();
    }
  }
}
