/*
 * A lazily created singleton in front of OfferRemoteSource. It keeps the first successful default
 * response and the first successful recharge response in memory for the life of the process. Later
 * calls get these back through Observable.just. Location offers are never cached.
 */
package com.torsalix.bbinstant.core.offers;

import com.torsalix.bbinstant.core.offers.entity.OfferData;

import io.reactivex.Observable;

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

    public Observable<OfferData> getDefaultOffers() {
        // The cache is checked when this method is called. Two calls made before the first
        // response arrives both hit the network, and the later response overwrites the cache.
        if (defaultCache != null) return Observable.just(defaultCache);
        return offerSource.getDefaultOffers()
                .map(this::cacheDefault);
    }

    public Observable<OfferData> getOffersForLocation(String locationId) {
        return offerSource.getOffersForLocation(locationId);
    }

    public Observable<OfferData> getRechargeOffers() {
        if (rechargeCache != null) return Observable.just(rechargeCache);
        return offerSource.getRechargeOffers()
                .map(this::cacheRecharge);
    }

    /**
     * This runs inside map, so the cache is written only when the network emits. An error leaves
     * the cache null, so the next call fetches again.
     */
    private OfferData cacheDefault(OfferData offerData) {
        defaultCache = offerData;
        return offerData;
    }

    private OfferData cacheRecharge(OfferData offerData) {
        rechargeCache = offerData;
        return offerData;
    }
}
