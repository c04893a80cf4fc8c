/*
 * Callbacks a feedback presenter uses for progress, errors and result.
 */
package com.torsalix.bbinstant.ui.feedback;

public interface FeedbackView {

  void showProgress();

  void showError(String msg);

  void onPostResult(boolean showPlayStoreDialog);
}
