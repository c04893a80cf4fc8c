package com.torsalix.bbinstant.ui.order.summary;

import com.torsalix.bbinstant.util.FormatUtils;
import com.torsalix.bbinstant.ui.order.history.entity.OrderHistory;

/**
 * One product line of the order, as display strings: unit price, line total, MRP and the discount
 * off the MRP in percent ("0" when there is none).
 */
public class ProductItem implements SummaryItem {
    private String name;
    private String price;
    private String totalPrice;
    private String discount;
    private String mrp;
    private String quantity;
    private String imageUrl;

    public ProductItem(String name, String price, String totalPrice, String discount, String mrp,
                       String quantity, String imageUrl) {
        this.name = name;
        this.price = price;
        this.totalPrice = totalPrice;
        this.discount = discount;
        this.mrp = mrp;
        this.quantity = quantity;
        this.imageUrl = imageUrl;
    }

    public static ProductItem fromItem(OrderHistory.Item item) {
        double discount = item.getMrp() > 0 ? (item.getMrp() - item.getUnitPrice()) * 100 / item.getMrp() : 0;
        return new ProductItem(
                item.getName(),
                FormatUtils.formatPrice(item.getUnitPrice()),
                FormatUtils.formatPrice(item.getPrice()),
                FormatUtils.formatPrice(discount),
                FormatUtils.formatPrice(item.getMrp()),
                FormatUtils.formatPrice(item.getQuantity()),
                item.getImage()
        );
    }

    public String getName() {
        return name;
    }

    public String getPrice() {
        return price;
    }

    public String getTotalPrice() {
        return totalPrice;
    }

    public String getDiscount() {
        return discount;
    }

    public String getMrp() {
        return mrp;
    }

    public String getQuantity() {
        return quantity;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
