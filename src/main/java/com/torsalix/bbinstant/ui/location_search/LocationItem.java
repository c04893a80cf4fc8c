/*
 * Row type for the adapter: SectionHeader rows are headers, others are cast to Location.
 */
package com.torsalix.bbinstant.ui.location_search;

public interface LocationItem {

}
