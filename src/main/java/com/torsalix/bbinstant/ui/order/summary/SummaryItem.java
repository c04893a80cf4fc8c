/*
 * Marks every row type the summary adapter shows; it declares no methods.
 */
package com.torsalix.bbinstant.ui.order.summary;

public interface SummaryItem {

}
