/*
 * Marker interface with no members in the location search package.
 */
package com.torsalix.bbinstant.ui.location_search;

public interface SearchResultMarker {

}
