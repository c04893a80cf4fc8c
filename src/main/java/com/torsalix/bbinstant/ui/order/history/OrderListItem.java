/*
 * Common type for history rows. The adapter tells orders from headers by checking for
 * OrderProductItem.
 */
package com.torsalix.bbinstant.ui.order.history;

public interface OrderListItem {
}
