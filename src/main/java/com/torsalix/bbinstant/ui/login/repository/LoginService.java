/*
 * Retrofit declarations for three auth POST calls, each taking the Authorization header. The two
 * OTP calls put the phone number in the path, and resend also sends a body built from
 * ResendOtpRequest. Registration sends a raw JSON object and parses the reply into a UserEntity.
 */
package com.torsalix.bbinstant.ui.login.repository;

import com.torsalix.bbinstant.ui.login.repository.entity.UserEntity;
import com.torsalix.bbinstant.ui.login.request.ResendOtpRequest;

import io.reactivex.Observable;

import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface LoginService {

  @POST("auth/v2/register/{phoneNumber}")
  Observable<String> sendOtp(@Header("Authorization") String authorization, @Path("phoneNumber") String phoneNumber);

  @POST("auth/v2/register/resend/{phoneNumber}")
  Observable<String> resendOtp(@Header("Authorization") String authorization,@retrofit2.http.Body ResendOtpRequest resendOtpRequest,@Path("phoneNumber") String phoneNumber);

  @POST("auth/v2/users")
  Observable<UserEntity> registerUser(@Header("Authorization") String authorization, @retrofit2.http.Body com.google.gson.JsonObject body);

}
