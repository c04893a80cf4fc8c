/*
 * Wraps InputMethodManager to show, hide or toggle the soft keyboard for an Activity or a given
 * view.
 */
package com.torsalix.bbinstant.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class KeyboardUtils {

    public static void hideKeyboard(Activity context) {
        InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);

        View currentView = context.getCurrentFocus();
        // With nothing focused, a fresh View not attached to any window supplies the token, which
        // is then null.
        View view = (currentView == null) ? new View(context) : currentView;

        inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void showKeyboard(Context context, View currentView) {
        // Focus is requested first so the input method has a focused view to serve; SHOW_IMPLICIT
        // makes the request a hint.
        currentView.requestFocus();

        InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.showSoftInput(currentView, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void toggleKeyboard(Activity context) {
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
        // SHOW_FORCED toggles the keyboard whatever currently has focus.
        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }
}
