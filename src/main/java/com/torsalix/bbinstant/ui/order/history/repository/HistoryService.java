/*
 * Declares Retrofit GET calls whose relative path and Authorization header are both supplied per
 * call, each returning an RxJava Observable of order records.
 */
package com.torsalix.bbinstant.ui.order.history.repository;

import com.torsalix.bbinstant.ui.order.history.entity.OrderHistory;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Url;

import java.util.List;

public interface HistoryService {
    @GET
    Observable<List<OrderHistory>> fetchOrders(@Url String url, @Header("Authorization") String authToken);

    @GET
    Observable<OrderHistory> lastOrder(@Url String url, @Header("Authorization") String authToken);
}
