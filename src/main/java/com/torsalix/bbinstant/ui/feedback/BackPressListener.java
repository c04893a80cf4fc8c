/*
 * Callback fired when a watched view catches a Back press.
 */
package com.torsalix.bbinstant.ui.feedback;

public interface BackPressListener {
  void onBackPressed();
}
