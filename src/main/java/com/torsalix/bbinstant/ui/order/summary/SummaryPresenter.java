/*
 * Turns the order passed in the launching intent into the ordered list of summary rows and hands
 * it to the view, all within the constructor. It also opens the help screen for this order when
 * the view reports a tap.
 */
package com.torsalix.bbinstant.ui.order.summary;

import android.content.Intent;
import android.os.Bundle;

import com.torsalix.bbinstant.ui.BBInstantActivity;
import com.torsalix.bbinstant.ui.order.history.entity.OrderHistory;

import java.util.LinkedList;
import java.util.List;

public class SummaryPresenter implements SummaryPresenterBase {
    private SummaryView view;
    private OrderHistory order;

    SummaryPresenter(SummaryView view) {
        this.view = view;
        // The order is read from the "data" extra, and buildItems dereferences it, so the intent
        // must carry one.
        this.order = this.view.getIntent().getParcelableExtra("data");

        this.view.showItems(buildItems(order));
    }

    private List<SummaryItem> buildItems(OrderHistory orderHistory) {
        final List<SummaryItem> items = new LinkedList<>();
        final OrderInfoItem orderInfo = OrderInfoItem.fromHistory(orderHistory);

        final List<ProductItem> productItems = new LinkedList<>();
        for (OrderHistory.Item product : orderHistory.getItems()) {
            productItems.add(ProductItem.fromItem(product));
        }

        final PriceDetailsItem priceDetails = PriceDetailsItem.fromHistory(orderHistory);

        // Rows go in this order: purchase header and details; then the items header and products,
        // only when there is at least one product; then the price header and details. An order
        // with no items yields four rows.
        items.add(new HeaderItem("PURCHASE DETAILS"));
        items.add(orderInfo);

        if (productItems.size() > 0) {
            items.add(new HeaderItem("ITEMS"));
            items.addAll(productItems);
        }

        items.add(new HeaderItem("PRICE DETAILS"));
        items.add(priceDetails);

        return items;
    }

    public void openHelp() {
        final Intent intent = new Intent(this.view.getContext(), BBInstantActivity.class);
        // Clear-top together with single-top reuses an existing instance of the target activity
        // and drops the activities above it, rather than stacking a new one.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        final Bundle extras = new Bundle();
        extras.putString("deeplink", "help");
        // Sends the id part before the first hyphen, the same id shown in the purchase-details
        // row.
        extras.putString("data", String.valueOf(this.order.getId()).split("-")[0]);
        intent.putExtra("extras", extras);

        view.startActivity(intent);
    }
}
