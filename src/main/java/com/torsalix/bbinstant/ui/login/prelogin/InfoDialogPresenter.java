/*
 * Contract for anything that can show the pre-login info dialog.
 */
package com.torsalix.bbinstant.ui.login.prelogin;

public interface InfoDialogPresenter {
  void showInfoDialog();
}
