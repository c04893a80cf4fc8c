/*
 * Help-screen actions; each starts its screen, chat or external app from the given Context.
 */
package com.torsalix.bbinstant.ui.help;

import android.content.Context;

public interface HelpActions {

  void sendEmail(Context context);

  void openVideoInstructions(Context context);

  void dialSupport(Context context);

  void openKapchat(Context context);

  void openFaq(Context context);
}
