package com.torsalix.bbinstant.ui.feedback.repository;

import e.b.o;

import com.torsalix.bbinstant.core.network.ServiceFactory;
import com.torsalix.bbinstant.storage.ClientCredentials;

import j.m;

public class FeedbackRepository {

  private FeedbackService feedbackService = ServiceFactory.getInstance().getRetrofit().a(FeedbackService.class);

  /**
   * Ratings are sent as decimal strings, not numbers, while skipEnable stays a JSON boolean; for
   * example foodRating 4 becomes "4".
   */
  public o<m<String>> submitFeedback(int foodRating, int appRating,
                                                             String comments, boolean skipAppFeedback){
    c.b.b.m postObject = new c.b.b.m();
    postObject.a("foodRating", Integer.toString(foodRating));
    postObject.a("appRating", Integer.toString(appRating));
    postObject.a("comment", comments);
    postObject.a("skipEnable", skipAppFeedback);
    // The token is prefixed with "Bearer " on every call, so a fresh token is read each time
    // rather than cached here.
    return feedbackService.postFeedback("kwik24/v2/feedback",
        "Bearer "+ClientCredentials.getInstance().getToken(), postObject);
  }

  /**
   * Builds the same body as submitFeedback plus an orderId field; keep the two field lists in
   * step.
   */
  public o<m<String>> submitFeedbackWithOrder(int foodRating, int appRating,
        String comments, boolean skipAppFeedback, String orderId){
    c.b.b.m postObject = new c.b.b.m();
    postObject.a("foodRating", Integer.toString(foodRating));
    postObject.a("appRating", Integer.toString(appRating));
    postObject.a("comment", comments);
    postObject.a("skipEnable", skipAppFeedback);
    postObject.a("orderId", orderId);
    return feedbackService.postFeedback("kwik24/v2/feedback",
        "Bearer "+ClientCredentials.getInstance().getToken(), postObject);
  }
}
