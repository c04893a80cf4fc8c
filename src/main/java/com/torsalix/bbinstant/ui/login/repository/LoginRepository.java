/*
 * Wraps the login endpoints. The constructor builds a LoginService once from the shared client,
 * and each method forwards its arguments unchanged. Each method returns the service's Observable
 * without adding scheduling or error handling, so callers choose threads and handle failures.
 */
package com.torsalix.bbinstant.ui.login.repository;

import com.google.gson.JsonObject;

import com.torsalix.bbinstant.common.network.ServiceFactory;
import com.torsalix.bbinstant.ui.login.repository.entity.UserEntity;
import com.torsalix.bbinstant.ui.login.request.ResendOtpRequest;

import io.reactivex.Observable;

public class LoginRepository {

  private LoginService loginService;

  public LoginRepository() {
    this.loginService =  ServiceFactory.getInstance().getClient().create(LoginService.class);
  }

  public Observable<String> sendOtp(String authToken, String phoneNumber) {
    return loginService.sendOtp(authToken,phoneNumber);
  }

  public Observable<String> resendOtp(String authorization, ResendOtpRequest resendOtpRequest, String phoneNumber) {
    return loginService.resendOtp(authorization,resendOtpRequest,phoneNumber);
  }

  //register user to backend
  public Observable<UserEntity> registerUser(String authorization,  JsonObject body) {
    return loginService.registerUser(authorization,body);
  }
}
