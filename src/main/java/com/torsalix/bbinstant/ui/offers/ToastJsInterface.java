/*
 * Object exposed to page JavaScript. Its annotated method shows a fixed short toast in the context
 * it was built with.
 */
package com.torsalix.bbinstant.ui.offers;

import android.content.Context;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

public class ToastJsInterface {

    private Context context;

    public ToastJsInterface(Context context) {
        this.context = context;
    }

    /**
     * Scripts can call only the methods that carry this annotation.
     */
    @JavascriptInterface
    public void toast() {
        Toast.makeText(context, "Tosty toast", Toast.LENGTH_SHORT).show();
    }
}
