/*
 * Retrofit interface for the feedback POST. Because @POST has no path, the caller's @Url sets the
 * target, and the token goes verbatim into Authorization.
 */
package com.torsalix.bbinstant.ui.feedback.repository;

import io.reactivex.Observable;

import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Url;

public interface FeedbackService {

     @POST
     Observable<retrofit2.Response<String>> postFeedback(@Url String endPoint,
                                              @Header("Authorization") String token,
                                              @retrofit2.http.Body com.google.gson.JsonObject body);
}
