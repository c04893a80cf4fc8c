package com.torsalix.bbinstant.core.payments.repository;

import com.torsalix.bbinstant.core.payments.entity.EntityValue;

import e.b.o;

import j.s.a;
import j.s.i_2;
import j.s.m;
import j.s.n;
import j.s.v;

/**
 * Unlike the other services, requestOtp here maps the response body straight to EntityValue
 * instead of a raw response.
 */
public interface ZetaService {
    //kwik24/v2/payment/zeta
    @m
    o<EntityValue> requestOtp(@v String url, @i_2("Authorization") String token, @a c.b.b.m body);

    //kwik24/v2/payment/zeta/activate?otp=
    @n
    o<j.m<String>> verifyOtp(@v String url, @i_2("Authorization") String token);
}
