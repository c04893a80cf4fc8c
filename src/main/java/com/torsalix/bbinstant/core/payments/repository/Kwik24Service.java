package com.torsalix.bbinstant.core.payments.repository;

import e.b.o;

import j.s.a;
import j.s.f_2;
import j.s.i_2;
import j.s.m;
import j.s.n;
import j.s.v;

/**
 * Every call takes the bearer token and a ready-built relative url; query values such as
 * includeFailed or enable are appended by the caller.
 */
public interface Kwik24Service {
    //kwik24/v2/payment/wallethistory?includeFailed=
    @f_2
    o<j.m<String>> getWalletHistory(@v String url, @i_2("Authorization") String token);

    //kwik24/v2/payment/kwik24credit/add/{order_id}
    @n
    o<j.m<String>> sendAmtTranxStatus(@v String url, @i_2("Authorization") String token,
                                      @a c.b.b.m body);

    //kwik24/v2/payment/kwik24credit/add
    @m
    o<j.m<String>> addMoney(@v String url, @i_2("Authorization") String token, @a c.b.b.m body);


    //kwik24/v2/payment/:type?enable=true/false
    @n
    o<j.m<String>> enableWallet(@v String url, @i_2("Authorization") String token);
}
