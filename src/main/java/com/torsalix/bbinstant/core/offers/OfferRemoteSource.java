/*
 * Fetches offer data from the backend through a Retrofit OfferService, created once from the
 * shared ServiceFactory client. Each public method builds a relative query path and passes it to
 * fetchOffers. fetchOffers adds the stored bearer token and relays the service's events into a new
 * Observable. The location and recharge variants add a type parameter taken from OfferType's key.
 */
package com.torsalix.bbinstant.core.offers;

import com.torsalix.bbinstant.core.offers.entity.OfferData;
import com.torsalix.bbinstant.common.network.ServiceFactory;
import com.torsalix.bbinstant.storage.ClientCredentials;

import io.reactivex.Observable;

public class OfferRemoteSource {

    private OfferService offerService;

    public OfferRemoteSource() {
        offerService = ServiceFactory.getInstance()
                .getClient()
                .create(OfferService.class);
    }

    /**
     * Each subscriber starts its own request. The token is read when a subscriber subscribes, not
     * when the Observable is built.
     */
    private Observable<OfferData> fetchOffers(String query) {
        return Observable.create(emitter -> {
            // the inner subscription is disposed when the emitter is cancelled
            emitter.setCancellable(offerService.getOffers(query, "Bearer " + ClientCredentials.getInstance().getToken())
                    .subscribe(data -> {
                        // The isDisposed checks drop any event that arrives after the downstream
                        // has cancelled.
                        if (!emitter.isDisposed()) emitter.onNext(data);
                    }, error -> {
                        if (!emitter.isDisposed()) emitter.onError(error);
                    }, () -> {
                        if (!emitter.isDisposed()) emitter.onComplete();
                    })::dispose
            );
        });
    }

    public Observable<OfferData> getDefaultOffers() {
        return fetchOffers("kwik24/v3/payment/offers");
    }

    public Observable<OfferData> getOffersForLocation(String locationId) {
        // For example, locationId "12" gives the path
        // kwik24/v3/payment/offers?locationId=12&type=activation_offer.
        return fetchOffers("kwik24/v3/payment/offers?locationId=" + locationId + "&type=" + OfferType.ACTIVATION.getOfferKey());
    }

    public Observable<OfferData> getRechargeOffers() {
        return fetchOffers("kwik24/v3/payment/offers?type=" + OfferType.RECHARGE.getOfferKey());
    }
}
