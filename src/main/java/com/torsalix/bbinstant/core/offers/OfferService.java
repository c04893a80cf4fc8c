package com.torsalix.bbinstant.core.offers;

import com.torsalix.bbinstant.core.offers.entity.OfferData;

import e.b.o;

import j.s.f_2;
import j.s.i_2;
import j.s.v;

public interface OfferService {
    @f_2
    o<OfferData> getOffers(@v String query, @i_2("Authorization") String token);
}
