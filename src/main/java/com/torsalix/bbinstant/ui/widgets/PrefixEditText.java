/*
 * Draws a fixed "+91 " prefix inside a Material text field and shifts the typed text right to make
 * room. onMeasure stores the prefix's text bounds widened by three spaces, getCompoundPaddingLeft
 * adds that width to the left padding, and onDraw paints the prefix at the unshifted padding on
 * the text baseline.
 */
package com.torsalix.bbinstant.ui.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;

import com.google.android.material.textfield.TextInputEditText;

public class PrefixEditText extends com.google.android.material.textfield.TextInputEditText {

    private String prefixText = "+91 ";

    private Rect prefixBounds = new Rect();

    public PrefixEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getCompoundPaddingLeft() {
        // The added width is 0 until the first measure.
        return super.getCompoundPaddingLeft() + prefixBounds.width();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawText(prefixText, super.getCompoundPaddingLeft(), getBaseline(), getPaint());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        getPaint().getTextBounds(prefixText, 0, prefixText.length(), prefixBounds);

        //leave some gap after prefix
        prefixBounds.right += getPaint().measureText("   ");

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

}
