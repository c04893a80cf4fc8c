/*
 * Empty presenter type; it declares no methods for callers to use.
 */
package com.torsalix.bbinstant.ui.order.summary;

public interface SummaryPresenterBase {
}
