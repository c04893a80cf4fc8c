package com.torsalix.bbinstant.core.payments.repository;

import e.b.o;

import j.m;
import j.s.a;
import j.s.f_2;
import j.s.i_2;
import j.s.n;
import j.s.v;

/**
 * Responses are kept as raw strings, so the caller parses the body or reads only the status.
 */
public interface LazyPayService {
    //kwik24/v2/payment/lazypay
    @j.s.m
    o<m<String>> requestOtp(@v String url, @i_2("Authorization") String token, @a c.b.b.m body);

    //kwik24/v2/payment/lazypay/activate?otp={{otp}}
    @n
    o<m<String>> verifyOtp(@v String url, @i_2("Authorization") String token);

    //kwik24/v2/payment/eligibility
    @f_2
    o<m<String>> isEligible(@v String url, @i_2("Authorization") String token);
}
