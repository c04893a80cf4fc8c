/*
 * Shows a web page in a WebView as a navigation screen. onViewCreated sets up the WebView, then
 * passes the fragment's arguments to an OffersPresenterImpl, which calls back into loadUrl with
 * the address to open. JavaScript is enabled, and page scripts can reach a ToastJsInterface object
 * under the name "JavaScriptInterface". Load errors reported by the WebView appear as a short
 * generic toast. loadUrl uses webView, which is assigned only in onViewCreated, so the presenter
 * must not call it before that point.
 */
package com.torsalix.bbinstant.ui.offers;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.app.kwik1.R;
import com.torsalix.bbinstant.ui.NavigationFragment;

public class FragmentOffers extends NavigationFragment implements OffersView {

    private OffersPresenter presenter;
    private WebView webView;

    /**
     * Stores the bundle as the fragment's arguments. A non-null "url" string in it replaces the
     * default offers address when the presenter loads.
     */
    public static FragmentOffers newInstance(Bundle bundle) {

        FragmentOffers fragment = new FragmentOffers();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    @Override
    public int getMenuItemId() {
        return R.id.nav_offers;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        presenter = new OffersPresenterImpl(this);

        return inflater.inflate(R.layout.fragment_offers, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        updateTitle("Offers");

        webView = view.findViewById(R.id.webview);

        WebSettings settings = webView.getSettings();
        // Page scripts run only because this is enabled, and that includes any calls to the
        // interface added below.
        settings.setJavaScriptEnabled(true);

        webView.setWebChromeClient(new OffersChromeClient());

        webView.setWebViewClient(new OffersWebViewClient());

        webView.addJavascriptInterface(new ToastJsInterface(view.getContext()), "JavaScriptInterface");

        presenter = new OffersPresenterImpl(this);
        presenter.loadFromArguments(getArguments());
    }

    private class OffersChromeClient extends WebChromeClient {
    }

    /**
     * onReceivedError runs after the default handling and shows one toast per reported error. On
     * newer platforms this overload also fires for failed subresources, so a single page can
     * produce several toasts.
     */
    private class OffersWebViewClient extends WebViewClient {

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);

            Toast.makeText(view.getContext(), "Something went wrong.", Toast.LENGTH_SHORT).show();
        }
    }

}
