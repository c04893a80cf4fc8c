/*
 * A Retrofit endpoint with one GET. Its path comes in per call through @Url, and the caller passes
 * the Authorization header value.
 */
package com.torsalix.bbinstant.core.offers;

import com.torsalix.bbinstant.core.offers.entity.OfferData;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Url;

public interface OfferService {
    @GET
    Observable<OfferData> getOffers(@Url String query, @Header("Authorization") String token);
}
