/*
 * Sends a rating and comment through FeedbackRepository and turns the outcome into FeedbackView
 * calls. Progress is shown first. A successful response tells the view whether to offer the store
 * rating sheet. An unsuccessful response or a stream error both show the same retry message.
 */
package com.torsalix.bbinstant.ui.feedback;

import android.content.Context;

import com.app.kwik1.R;
import com.torsalix.bbinstant.App;
import com.torsalix.bbinstant.ui.feedback.repository.FeedbackRepository;
import com.torsalix.bbinstant.rx.RxUtils;
import com.torsalix.bbinstant.storage.SharedPrefs;

public class FeedbackPresenter implements Presenter {

  private FeedbackView view;
  private FeedbackRepository repository;

  public FeedbackPresenter(FeedbackView view) {
    this.view = view;
    this.repository = new FeedbackRepository();
  }

  public void submitFeedback(final Context context, String comment, int rating, boolean isSkipped) {
    if (view != null)
      view.showProgress();

    repository
        .submitFeedback(rating, rating, comment, isSkipped)
        .compose(RxUtils.observableComputationToMain()).subscribe(response -> {
      if (response.isSuccessful()) {
        // True only for a rating of 4 or 5 when Rate now was never pressed; e.g. rating 5 with the
        // flag unset gives true, while a skip, sent as rating 0, gives false.
        boolean showPlayStoreDialog =
            rating >= 4
                && !SharedPrefs.getInstance().getBoolean("hasUserPressedRateNow");

        view.onPostResult(showPlayStoreDialog);
      } else {
        view.showError(App.getInstance().getResources().getString(R.string.posting_feedback_retry));
      }
    }, throwable -> {
      view.showError(App.getInstance().getResources().getString(R.string.posting_feedback_retry));
    });
  }
}
