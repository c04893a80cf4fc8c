/*
 * Receives the id of the view tapped in a dialog.
 */
package com.torsalix.bbinstant.ui.feedback;

public interface DialogActionListener {
  void onActionSelected(int actionId);
}
