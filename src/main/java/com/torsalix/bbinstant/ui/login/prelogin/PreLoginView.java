/*
 * Gives a presenter the context it uses to build dialogs and request permissions.
 */
package com.torsalix.bbinstant.ui.login.prelogin;

import android.content.Context;

public interface PreLoginView {
  Context getContext();
}
