package com.torsalix.bbinstant.ui.login.repository;

import com.torsalix.bbinstant.ui.login.repository.entity.UserEntity;
import com.torsalix.bbinstant.ui.login.request.ResendOtpRequest;

import e.b.o;

import j.s.i_2;
import j.s.m;
import j.s.q;

/**
 * Every call sends the given token as the Authorization header; the path value goes in place of
 * {phoneNumber}.
 */
public interface LoginService {

  @m("auth/v2/register/{phoneNumber}")
  o<String> sendOtp(@i_2("Authorization") String authorization, @q("phoneNumber") String mail);

  @m("auth/v2/register/resend/{phoneNumber}")
  o<String> resendOtp(@i_2("Authorization") String mBBAuthToken,@j.s.a ResendOtpRequest resendOtpRequest,@q("phoneNumber") String mMail);

  @m("auth/v2/users")
  o<UserEntity> registerUser(@i_2("Authorization") String mail, @j.s.a c.b.b.m body);

}
