/*
 * Callbacks a presenter uses on a login screen: integer loading states, messages and a Context.
 */
package com.torsalix.bbinstant.ui.login;

import android.content.Context;

public interface LoginView {

    void setLoadingState(int state);

    void showMessage(String message);

    Context getContext();
}
