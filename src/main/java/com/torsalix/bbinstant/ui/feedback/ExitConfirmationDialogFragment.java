/*
 * Bottom sheet asking whether to leave the feedback screen, with Stay and Leave buttons. Each
 * button dismisses the sheet and then reports its own view id, so the listener tells the choices
 * apart by tvStay or tvLeave.
 */
package com.torsalix.bbinstant.ui.feedback;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.kwik1.R;

public class ExitConfirmationDialogFragment extends BaseBottomSheetDialogFragment {

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.dialog_exit_feedback, container, false);
  }

  @Override public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    TextView btnStay = view.findViewById(R.id.tvStay);
    TextView btnLeave = view.findViewById(R.id.tvLeave);

    btnStay.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        ExitConfirmationDialogFragment.this.dismiss();
        notifyAction(v.getId());
      }
    });

    btnLeave.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        // Leave acts only while attached to an activity; otherwise the tap is ignored and the
        // sheet stays open.
        if (getActivity() != null) {
          ExitConfirmationDialogFragment.this.dismiss();
          notifyAction(v.getId());
        }
      }
    });
  }

  /**
   * With no listener set the sheet just closes and no choice is reported.
   */
  private void notifyAction(int resId) {
    if (listener != null) {
      listener.onActionSelected(resId);
    }
  }
}
