package com.torsalix.bbinstant.core.payments.repository;

import c.b.b.m;

import com.torsalix.bbinstant.core.payments.model.PaytmPayload;

import e.b.o;

import g.j0;

import j.s.a;
import j.s.i_2;
import j.s.n;
import j.s.v;

/**
 * verifyOtp is sent to the location returned by requestOtp rather than to a fixed path, so the url
 * argument must be that returned value.
 */
public interface PaytmService {

    //auth/v2/payment/register/
    @j.s.m
    o<j.m<String>> requestOtp(@v String url, @i_2("Authorization") String token, @a m body);

    //{location}?otp={{otp}}
    @n
    o<j.m<String>> verifyOtp(@v String url, @i_2("Authorization") String token);

    //kwik24/v2/payment/paytm/add
    @j.s.m
    o<PaytmPayload> addMoney(@v String url, @i_2("Authorization") String token, @a m body);

    //kwik24/v2/payment/paytm/add/{order_id}
    @n
    o<j0> acknowledgeTransaction(@v String url, @i_2("Authorization") String token, @a m body);
}
