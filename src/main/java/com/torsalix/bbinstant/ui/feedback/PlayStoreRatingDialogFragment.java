/*
 * Bottom sheet that asks the user to rate the app in the store. Not now dismisses the sheet and
 * reports its id. Rate now dismisses the sheet, reports its id, records hasUserPressedRateNow and
 * opens the app's store page. That flag makes FeedbackPresenter stop offering this sheet.
 */
package com.torsalix.bbinstant.ui.feedback;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.kwik1.R;
import com.torsalix.bbinstant.storage.SharedPrefs;

public class PlayStoreRatingDialogFragment extends BaseBottomSheetDialogFragment {

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.dialog_playstore_rating, container, false);
  }

  @Override public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    TextView btnRateNow = view.findViewById(R.id.tvRateNow);
    TextView btnNotNow = view.findViewById(R.id.tvNotNow);

    btnNotNow.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        // Acts only while attached to an activity; otherwise the tap is ignored.
        if (getActivity() != null) {
          PlayStoreRatingDialogFragment.this.dismiss();
          notifyAction(v.getId());
        }
      }
    });

    btnRateNow.setOnClickListener(v -> {
      // The package name comes from the context, so a detached fragment ignores the tap.
      if (getContext() != null) {
        PlayStoreRatingDialogFragment.this.dismiss();
        notifyAction(v.getId());
        // Stored as soon as the button is pressed, whether or not a rating is actually left.
        SharedPrefs.getInstance().putBoolean("hasUserPressedRateNow", true);
        String packageName = getContext().getPackageName();
        // The market: scheme is tried first; if no app handles it, ActivityNotFoundException is
        // thrown and the web store page opens instead.
        try {
          startActivity(
              new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
          startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
              "https://play.google.com/store/apps/details?id=" + packageName)));
        }
      }
    });
  }

  private void notifyAction(int resId) {
    if (listener != null) {
      listener.onActionSelected(resId);
    }
  }
}
