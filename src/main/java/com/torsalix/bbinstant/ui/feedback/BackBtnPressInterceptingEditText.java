/*
 * An EditText that lets its owner catch the Back key before the input method sees it, so a screen
 * can react to Back while the keyboard is open. Only the key-up of Back is caught, and only once a
 * listener is set. Every other key passes through.
 */
package com.torsalix.bbinstant.ui.feedback;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import androidx.appcompat.widget.AppCompatEditText;

public class BackBtnPressInterceptingEditText extends AppCompatEditText {

  private BackPressListener backPressListener;

  public BackBtnPressInterceptingEditText(Context context) {
    super(context);
    applyAttributes(null);
  }

  public BackBtnPressInterceptingEditText(Context context, AttributeSet attrs) {
    super(context, attrs);
    applyAttributes(attrs);
  }

  public BackBtnPressInterceptingEditText(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    applyAttributes(attrs);
  }

  private void applyAttributes(AttributeSet attrs) {
  }

  /**
   * Returning true consumes the event so the input method never receives it; false keeps the
   * default handling.
   */
  @Override public boolean onKeyPreIme(int keyCode, KeyEvent event) {
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      if (event.getAction() == KeyEvent.ACTION_UP) {
        if (backPressListener != null) {
          backPressListener.onBackPressed();
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Passing null turns interception off again.
   */
  public void setBackPressInterceptListener(BackPressListener listener) {
    this.backPressListener = listener;
  }
}
