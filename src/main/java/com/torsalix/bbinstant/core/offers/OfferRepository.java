package com.torsalix.bbinstant.core.offers;

import com.torsalix.bbinstant.core.offers.entity.OfferData;

import e.b.o;

public class OfferRepository {

    private OfferRemoteSource offerSource = new OfferRemoteSource();
    private OfferData defaultCache;
    private OfferData rechargeCache;

    private static OfferRepository instance;

    public static OfferRepository getInstance() {
        if (instance == null) {
            instance = new OfferRepository();
        }
        return instance;
    }

    public o<OfferData> getDefaultOffers() {
        if (defaultCache != null) return o.a(defaultCache);
        return offerSource.getDefaultOffers()
                .b(this::cacheDefault);
    }

    public o<OfferData> getOffersForLocation(String locationId) {
        return offerSource.getOffersForLocation(locationId);
    }

    public o<OfferData> getRechargeOffers() {
        if (rechargeCache != null) return o.a(rechargeCache);
        return offerSource.getRechargeOffers()
                .b(this::cacheRecharge);
    }

    private OfferData cacheDefault(OfferData offerData) {
        defaultCache = offerData;
        return offerData;
    }

    private OfferData cacheRecharge(OfferData offerData) {
        rechargeCache = offerData;
        return offerData;
    }
}
