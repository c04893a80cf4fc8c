/*
 * Builds JSON feedback bodies and posts them through a FeedbackService proxy, with a bearer token
 * read from ClientCredentials at call time. The two submit methods differ only in the extra
 * orderId field. Both send to the same relative path, which Retrofit resolves against the client's
 * base URL.
 */
package com.torsalix.bbinstant.ui.feedback.repository;

import io.reactivex.Observable;

import com.torsalix.bbinstant.common.network.ServiceFactory;
import com.torsalix.bbinstant.storage.ClientCredentials;

import retrofit2.Response;

public class FeedbackRepository {

  /**
   * The service proxy is created once per repository instance, when this field is initialised.
   */
  private FeedbackService feedbackService = ServiceFactory.getInstance().getClient().create(FeedbackService.class);

  public Observable<Response<String>> submitFeedback(int foodRating, int appRating,
                                                             String comments, boolean skipAppFeedback){
    com.google.gson.JsonObject postObject = new com.google.gson.JsonObject();
    // Ratings go out as JSON strings, so 4 becomes "4", while skipEnable stays a JSON boolean. A
    // null comments value is still written, as JSON null.
    postObject.addProperty("foodRating", Integer.toString(foodRating));
    postObject.addProperty("appRating", Integer.toString(appRating));
    postObject.addProperty("comment", comments);
    postObject.addProperty("skipEnable", skipAppFeedback);
    return feedbackService.postFeedback("kwik24/v2/feedback",
        "Bearer "+ClientCredentials.getInstance().getToken(), postObject);
  }

  public Observable<Response<String>> submitFeedbackWithOrder(int foodRating, int appRating,
        String comments, boolean skipAppFeedback, String orderId){
    com.google.gson.JsonObject postObject = new com.google.gson.JsonObject();
    postObject.addProperty("foodRating", Integer.toString(foodRating));
    postObject.addProperty("appRating", Integer.toString(appRating));
    postObject.addProperty("comment", comments);
    postObject.addProperty("skipEnable", skipAppFeedback);
    postObject.addProperty("orderId", orderId);
    return feedbackService.postFeedback("kwik24/v2/feedback",
        "Bearer "+ClientCredentials.getInstance().getToken(), postObject);
  }
}
