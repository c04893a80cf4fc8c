package com.torsalix.bbinstant.core.payments.repository;

import com.torsalix.bbinstant.core.payments.entity.AvailableTypes;
import com.torsalix.bbinstant.core.payments.entity.PaymentEntity;

import e.b.o;

import j.m;
import j.s.b_2;
import j.s.f_2;
import j.s.i_2;
import j.s.n;
import j.s.v;

/**
 * The X-SIMPL header carries whatever fingerprint string the caller passes, which may be null when
 * none is stored.
 */
public interface PaymentService {
    //kwik24/v2/payment
    @f_2
    o<AvailableTypes> availableTypes(@v String url, @i_2("Authorization") String token);

    //kwik24/v2/payment/balance?paymenttype=
    @f_2
    o<PaymentEntity> syncBalanceType(@v String url, @i_2("Authorization") String token, @i_2("X-SIMPL") String fingerPrint);

    // kwik24/v2/payment/balance?lid=
    @f_2
    o<PaymentEntity> syncBalanceDetails(@v String url, @i_2("Authorization") String token, @i_2("X-SIMPL") String fingerPrint);

    //kwik24/v2/payment/:type
    @b_2
    o<m<String>> unlink(@v String url, @i_2("Authorization") String token);

    //kwik24/v2/payment/:type/default
    @n
    o<m<String>> setDefaultPayment(@v String url, @i_2("Authorization") String token);
}
