package com.torsalix.bbinstant.core.payments.repository;

import e.b.o;

import j.m;
import j.s.a;
import j.s.f_2;
import j.s.i_2;
import j.s.n;
import j.s.v;

/**
 * These methods carry no path comments; every call depends on the caller passing the full relative
 * url.
 */
public interface ZetaSodexoService {
    @n
    o<m<String>> verifyOtp(@v String url, @i_2("Authorization") String token);

    @f_2
    o<m<String>> ackTransaction(@v String url, @i_2("Authorization") String token);

    @j.s.m
    o<m<String>> getPayloadForRegistration(@v String url, @i_2("Authorization") String token, @a c.b.b.m body);

    @n
    o<m<String>> getDebitPayload(@v String url, @i_2("Authorization") String token, @a c.b.b.m body);
}
