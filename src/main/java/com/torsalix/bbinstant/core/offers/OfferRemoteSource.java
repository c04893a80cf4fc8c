package com.torsalix.bbinstant.core.offers;

import com.torsalix.bbinstant.core.offers.entity.OfferData;
import com.torsalix.bbinstant.common.network.ServiceFactory;
import com.torsalix.bbinstant.storage.ClientCredentials;

import e.b.o;
import e.b.r;

public class OfferRemoteSource {

    private OfferService offerService;

    public OfferRemoteSource() {
        offerService = ServiceFactory.getInstance()
                .getClient()
                .a(OfferService.class);
    }

    private o<OfferData> fetchOffers(String query) {
        return o.a((r<OfferData>) emitter -> {
            // the inner subscription is disposed when the emitter is cancelled
            emitter.a(offerService.getOffers(query, "Bearer " + ClientCredentials.getInstance().getToken())
                    .a(data -> {
                        if (!emitter.a()) emitter.a(data);
                    }, error -> {
                        if (!emitter.a()) emitter.onError(error);
                    })::b
            );
        });
    }

    public o<OfferData> getDefaultOffers() {
        return fetchOffers("kwik24/v3/payment/offers");
    }

    public o<OfferData> getOffersForLocation(String locationId) {
        return fetchOffers("kwik24/v3/payment/offers?locationId=" + locationId + "&type=" + OfferType.ACTIVATION.getOfferKey());
    }

    public o<OfferData> getRechargeOffers() {
        return fetchOffers("kwik24/v3/payment/offers?type=" + OfferType.RECHARGE.getOfferKey());
    }
}
