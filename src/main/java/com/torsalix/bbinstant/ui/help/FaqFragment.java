/*
 * Shows one web page in a full-size WebView that is built in code with JavaScript on; the page URL
 * is passed in through the fragment arguments.
 */
package com.torsalix.bbinstant.ui.help;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

public class FaqFragment extends Fragment {

  private WebView webView;

  public static FaqFragment newInstance(String url) {
    FaqFragment fragment = new FaqFragment();
    Bundle args = new Bundle();
    // The URL is kept in the arguments Bundle so it survives the fragment being recreated.
    // onCreateView reads it back, so the fragment must be created through newInstance.
    args.putString("url", url);
    fragment.setArguments(args);
    return fragment;
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    webView = new WebView(getContext());
    ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.MATCH_PARENT
    );
    webView.setLayoutParams(layoutParams);
    webView.getSettings().setJavaScriptEnabled(true);
    // A plain WebViewClient keeps link clicks inside this WebView.
    webView.setWebViewClient(new WebViewClient());
    webView.loadUrl(getArguments().getString("url"));
    return webView;
  }
}
