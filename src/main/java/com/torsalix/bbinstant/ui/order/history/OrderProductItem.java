package com.torsalix.bbinstant.ui.order.history;

import com.torsalix.bbinstant.util.FormatUtils;
import com.torsalix.bbinstant.ui.order.history.entity.OrderHistory;

import java.util.List;

/**
 * List item for one order: its first product stands for the order, the rest are counted in the
 * "more" text.
 */
public class OrderProductItem implements OrderListItem {

    private String type;
    private String price;
    private String orderId;
    private String status;
    private String productName;
    private String moreText;
    private String imageUrl;

    /**
     * The order id is kept whole, as OrderHistoryPresenter matches it against the loaded orders.
     */
    public static OrderProductItem create(OrderHistory order) {
        OrderProductItem item = new OrderProductItem();
        item.type = order.getType();
        item.price = FormatUtils.formatPrice(order.getAmount());
        item.orderId = order.getId();
        item.status = order.getStatus();
        item.productName = "";
        item.moreText = "";
        List<OrderHistory.Item> products = order.getItems();
        if (products != null && products.size() > 0) {
            item.productName = products.get(0).getName();
            item.imageUrl = products.get(0).getImage();
            if (products.size() > 1) {
                item.moreText = "+ " + (products.size() - 1) + " more";
            }
        }
        return item;
    }

    public String getType() {
        return type;
    }

    public String getPrice() {
        return price;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getStatus() {
        return status;
    }

    public String getProductName() {
        return productName;
    }

    public String getMoreText() {
        return moreText;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
