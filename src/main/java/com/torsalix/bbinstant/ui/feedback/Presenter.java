/*
 * Marker interface for presenters; it declares no methods.
 */
package com.torsalix.bbinstant.ui.feedback;

public interface Presenter {
}
