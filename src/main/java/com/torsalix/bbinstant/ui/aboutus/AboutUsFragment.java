/*
 * Shows the About us screen: it sets the title, fills in the app version from FormatUtils and
 * wires the terms and privacy labels. Tapping either label retitles the screen and adds a
 * WebViewFragment into this fragment's own fragmentHolder container through the child fragment
 * manager. The page URL is UrlConstants.baseUrl joined with a path string resource. Each
 * transaction is put on the child back stack under its own name.
 */
package com.torsalix.bbinstant.ui.aboutus;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.app.kwik1.R;
import com.torsalix.bbinstant.App;
import com.torsalix.bbinstant.common.UrlConstants;
import com.torsalix.bbinstant.ui.NavigationFragment;
import com.torsalix.bbinstant.ui.common.WebViewFragment;
import com.torsalix.bbinstant.util.FormatUtils;

public class AboutUsFragment extends NavigationFragment {
  private TextView versionText;
  private TextView termsLink;
  private TextView privacyLink;

  /**
   * Returns nav_about_us as the menu item id the NavigationFragment base asks for.
   */
  @Override public int getMenuItemId() {
    return R.id.nav_about_us;
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_aboutus, container, false);
  }

  @Override public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    updateTitle("About us");
    termsLink = view.findViewById(R.id.terms_of_service);
    privacyLink = view.findViewById(R.id.privacy_policy);
    versionText = view.findViewById(R.id.buildVersion);

    // The version text comes from FormatUtils using the hosting activity.
    versionText.setText(FormatUtils.getAppVersion(getActivity()));

    privacyLink.setOnClickListener(view1 -> openPrivacyPolicy());
    termsLink.setOnClickListener(view1 -> openTermsOfService());
  }

  private void openPrivacyPolicy() {
    updateTitle(App.getInstance().getAppContext().getString(R.string.privacy_policy));
    // The host comes from UrlConstants.baseUrl and only the path from resources, so changing
    // baseUrl moves both pages together.
    WebViewFragment webViewFragment =
        WebViewFragment.newInstance(UrlConstants.baseUrl + App.getInstance().getAppContext().getString(R.string.link_privacy_policy));
    FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
    // add rather than replace, so the web page is layered over whatever fragmentHolder already
    // shows.
    fragmentTransaction.add(R.id.fragmentHolder, webViewFragment);
    // Named "privacy" so this page can be found or popped on the child back stack by name.
    fragmentTransaction.addToBackStack("privacy");
    fragmentTransaction.commit();
  }

  private void openTermsOfService() {
    updateTitle(App.getInstance().getAppContext().getString(R.string.terms_of_service));
    // Same pattern as the privacy page, with the terms path resource appended to the shared base
    // URL.
    WebViewFragment webViewFragment =
        WebViewFragment.newInstance(UrlConstants.baseUrl + App.getInstance().getAppContext().getString(R.string.link_terms_of_service));
    FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
    fragmentTransaction.add(R.id.fragmentHolder, webViewFragment);
    // Named "terms", keeping it apart from the "privacy" entry on the same child back stack.
    fragmentTransaction.addToBackStack("terms");
    fragmentTransaction.commit();
  }
}
