/*
 * Bottom-sheet base holding one DialogActionListener, set from outside, that subclasses report
 * button choices to.
 */
package com.torsalix.bbinstant.ui.feedback;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public abstract class BaseBottomSheetDialogFragment extends BottomSheetDialogFragment {

  protected DialogActionListener listener;

  public void setListener(DialogActionListener listener) {
    this.listener = listener;
  }
}
