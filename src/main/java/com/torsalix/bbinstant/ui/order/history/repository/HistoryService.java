package com.torsalix.bbinstant.ui.order.history.repository;

import com.torsalix.bbinstant.ui.order.history.entity.OrderHistory;

import e.b.o;

import j.s.f_2;
import j.s.i_2;
import j.s.v;

import java.util.List;

/**
 * Both calls take the full relative path as a runtime URL and the header as a complete "Bearer"
 * value built by the caller.
 */
public interface HistoryService {
    @f_2
    o<List<OrderHistory>> fetchOrders(@v String url, @i_2("Authorization") String authToken);

    @f_2
    o<OrderHistory> lastOrder(@v String url, @i_2("Authorization") String authToken);
}
