/*
 * Runs the help screen, where five buttons route through one click listener to a HelpPresenter
 * that does the launching. If the arguments carry an order id under "data", it goes to the
 * presenter; otherwise the presenter looks up the last order itself. The fragment registers as the
 * chat callback so that failed chat logins show a toast. A one-shot layout listener adjusts the
 * chat button once layout is measured.
 */
package com.torsalix.bbinstant.ui.help;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.app.kwik1.R;
import com.torsalix.bbinstant.ui.NavigationFragment;

public class HelpFragment extends NavigationFragment implements ChatCallback {

  private HelpActions helpActions;
  private View rootView;

  private View.OnClickListener buttonClickListener = (view) -> {
    switch (view.getId()) {
      case R.id.faq:
        helpActions.openFaq(view.getContext());
        break;
      case R.id.app_guide:
        helpActions.openVideoInstructions(view.getContext());
        break;
      case R.id.mailus:
        helpActions.sendEmail(view.getContext());
        break;
      case R.id.callus:
        helpActions.dialSupport(view.getContext());
        break;
      case R.id.chat_with_us:
        helpActions.openKapchat(view.getContext());
        break;
    }

  };

  private int dpToPx(int dp) {
    // Converts using the display density and truncates, so 65 dp at density 2.625 gives 170.625,
    // then 170 pixels.
    return (int) TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        dp,
        getResources().getDisplayMetrics()
    );
  }

  public static HelpFragment newInstance(Bundle args) {
    HelpFragment fragment = new HelpFragment();
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public int getMenuItemId() {
    return R.id.nav_help;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
      savedInstanceState) {
    rootView = inflater.inflate(R.layout.fragment_help, container, false);
    rootView.findViewById(R.id.app_guide).setOnClickListener(buttonClickListener);
    rootView.findViewById(R.id.faq).setOnClickListener(buttonClickListener);
    rootView.findViewById(R.id.mailus).setOnClickListener(buttonClickListener);
    rootView.findViewById(R.id.callus).setOnClickListener(buttonClickListener);
    rootView.findViewById(R.id.chat_with_us).setOnClickListener(buttonClickListener);
    String orderId = null;
    if (getArguments() != null) {
      orderId = getArguments().getString("data");
    }
    // Whether "data" is absent or null, the result is the constructor that fetches the last order.
    helpActions = orderId != null ? new HelpPresenter(orderId) : new HelpPresenter();
    ((HelpPresenter) helpActions).setCallback(this);
    rootView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    return rootView;
  }

  // Once laid out, sets the chat button's bottom margin to fill the remaining screen height.
  private ViewTreeObserver.OnGlobalLayoutListener layoutListener = () -> {
    // Layout passes that come before the root is measured are skipped, and the listener stays
    // registered for the next pass.
    if (rootView.getHeight() == 0) return;
    DisplayMetrics displayMetrics = new DisplayMetrics();
    ((Activity) rootView.getContext()).getWindowManager()
        .getDefaultDisplay()
        .getMetrics(displayMetrics);
    int height = displayMetrics.heightPixels;
    // For example, a 1920 px screen, a 1500 px root and 65 dp at density 2 (130 px) give 1920 -
    // 1630 = 290 px. A root taller than that remainder makes the margin negative.
    int newBottomMargin = height - (rootView.getHeight() + dpToPx(65));
    View chatButton = rootView.findViewById(R.id.chat_with_us);
    ViewGroup.LayoutParams layoutParams = chatButton.getLayoutParams();
    if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
      ViewGroup.MarginLayoutParams marginLayoutParams =
          (ViewGroup.MarginLayoutParams) layoutParams;
      marginLayoutParams.setMargins(marginLayoutParams.leftMargin,
          marginLayoutParams.topMargin,
          marginLayoutParams.rightMargin,
          newBottomMargin);
      chatButton.setLayoutParams(marginLayoutParams);
      chatButton.requestLayout();
      // The listener is removed only inside this branch, so with other layout params it stays
      // registered and reruns on every layout.
      removeLayoutListener();
    }
  };

  private void removeLayoutListener() {
    rootView.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
  }

  @Override
  public void onChatStatus(boolean success) {
    // Successes need no message. isVisible keeps the toast from appearing once the help screen is
    // hidden or detached.
    if (!success && isVisible()) {
      Toast.makeText(
          getContext(),
          "Failed to initiate chat, please try again!",
          Toast.LENGTH_SHORT
      ).show();
    }
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    updateTitle("Help");
  }
}
