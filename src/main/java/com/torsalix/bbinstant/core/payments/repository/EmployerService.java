package com.torsalix.bbinstant.core.payments.repository;

import com.torsalix.bbinstant.core.payments.entity.Employer;

import e.b.o;

import j.s.a;
import j.s.f_2;
import j.s.i_2;
import j.s.m;
import j.s.n;
import j.s.v;

import java.util.List;

/**
 * Each method takes its full relative path as the url argument, so the path comments here are the
 * only record of which endpoint it is meant for.
 */
public interface EmployerService {
    //kwik24/v2/payment/employerwallet
    @m
    o<j.m<String>> requestOtp(@v String url, @i_2("Authorization") String token, @a c.b.b.m body);

    //kwik24/v2/payment/employerwallet/activate?otp=
    @n
    o<j.m<String>> verifyOtp(@v String url, @i_2("Authorization") String token);

    //kwik24/v2/employer
    @f_2
    o<List<Employer.EmployerItem>> employerList(@v String url, @i_2("Authorization") String token);
}
