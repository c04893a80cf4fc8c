/*
 * Wraps the Retrofit service built from the shared network client. It supplies fixed endpoint
 * paths and a bearer header read from stored credentials on each call, so callers only subscribe
 * to the returned Observables.
 */
package com.torsalix.bbinstant.ui.order.history.repository;

import com.torsalix.bbinstant.storage.ClientCredentials;
import com.torsalix.bbinstant.common.network.ServiceFactory;
import com.torsalix.bbinstant.ui.order.history.entity.OrderHistory;

import io.reactivex.Observable;

import java.util.List;

public class OrderHistoryRepository {
    private HistoryService service;

    public OrderHistoryRepository() {
        // The service is created once per repository. Retrofit resolves the relative paths passed
        // below against the client's base URL.
        service = ServiceFactory.getInstance()
                .getClient()
                .create(HistoryService.class);
    }

    public Observable<List<OrderHistory>> fetchPaymentOrders() {
        // The token is read on every call, so a refreshed token takes effect without creating a
        // new repository.
        return service.fetchOrders("kwik24/v2/payment/orders".concat("?newVersion=true"),
                "Bearer " + ClientCredentials.getInstance().getToken());
    }

    /**
     * Calls kwik24/v3/orders/last.
     * @return Observable that emits the {@link OrderHistory} retrieved from server.
     */
    public Observable<OrderHistory> fetchLastOrder() {
        return service.lastOrder("kwik24/v3/orders/last",
                "Bearer " + ClientCredentials.getInstance().getToken());
    }
}
