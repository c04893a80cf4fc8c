/*
 * Reports to the help screen whether starting a support chat succeeded.
 */
package com.torsalix.bbinstant.ui.help;

public interface ChatCallback {

  void onChatStatus(boolean success);
}
