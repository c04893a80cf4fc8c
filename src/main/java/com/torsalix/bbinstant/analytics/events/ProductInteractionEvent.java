/*
 * Builds product-interaction events for buy-now clicks, product-info clicks and a detected low
 * balance. Each public event extends the private ProductEventBase, whose constructor runs first
 * and puts the six product fields. The event's own constructor then adds its context and machine
 * id, sets eventName and calls buildData. buildData appends event_name and event_group
 * "product_interaction" and attaches the map as data.
 */
package com.torsalix.bbinstant.analytics.events;

import java.util.LinkedHashMap;
import java.util.Map;

import com.torsalix.bbinstant.analytics.enums.EventGroup;

public class ProductInteractionEvent extends BaseEvent {
    protected Map<String, Object> data = new LinkedHashMap<>();
    protected String eventName;

    public enum ProductScreenContext {
        PRODUCT_INFO, PRODUCT_LIST
    }

    /**
     * Private, so only nested classes can extend it.
     */
    private ProductInteractionEvent() {
    }

    protected void buildData() {
        this.data.put("event_name", eventName);
        this.data.put("event_group", EventGroup.PRODUCT_INTERACTION.toString().toLowerCase());
        subject.add("data", data);
    }

    /**
     * Key order for BuyNowClickEvent: sku_id, sku_name, container_name, tray_name, mrp, sp,
     * inpage_context, machine_id, event_name "buy_now_click", event_group.
     */
    public static class BuyNowClickEvent extends ProductEventBase {
        public BuyNowClickEvent(String machineId, ProductScreenContext screenContext, String skuId, String skuName, String containerName, String trayName, String mrp, String sp) {
            super(skuId, skuName, containerName, trayName, mrp, sp);
            this.eventName = "buy_now_click";
            // PRODUCT_LIST becomes "product_list"; a null screen context throws.
            this.data.put("inpage_context", screenContext.toString().toLowerCase());
            this.data.put("machine_id", machineId);
            buildData();
        }
    }

    public static class ProductInfoClickEvent extends ProductEventBase {
        public ProductInfoClickEvent(String machineId, ProductScreenContext screenContext, String skuId, String skuName, String containerName, String trayName, String mrp, String sp) {
            super(skuId, skuName, containerName, trayName, mrp, sp);
            this.eventName = "product_info_click";
            this.data.put("inpage_context", screenContext.toString().toLowerCase());
            this.data.put("machine_id", machineId);
            buildData();
        }
    }

    /**
     * Same shape as the click events, but with no screen context key.
     */
    public static class LowBalanceEvent extends ProductEventBase {
        public LowBalanceEvent(String machineId, String skuId, String skuName, String containerName, String trayName, String mrp, String sp) {
            super(skuId, skuName, containerName, trayName, mrp, sp);
            this.eventName = "low_balance_detected";
            this.data.put("machine_id", machineId);
            buildData();
        }
    }

    private static class ProductEventBase extends ProductInteractionEvent {
        /**
         * mrp and sp are kept as the strings passed, not parsed as numbers.
         */
        public ProductEventBase(String skuId, String skuName, String containerName, String trayName, String mrp, String sp) {
            this.data.put("sku_id", skuId);
            this.data.put("sku_name", skuName);
            this.data.put("container_name", containerName);
            this.data.put("tray_name", trayName);
            this.data.put("mrp", mrp);
            this.data.put("sp", sp);
        }
    }
}
