/*
 * Adds a clear icon at the end of an AppCompat edit text that empties the text when tapped. The
 * icon and its listeners are set up only when XML attributes supply a drawable and do not turn it
 * off. A text watcher and a focus listener decide when the icon shows, setClearIconVisibility
 * draws or removes it and records a flag, and the touch listener reads that flag to decide whether
 * a press clears the text and calls the optional callback.
 */
package com.torsalix.bbinstant.ui.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;

import com.torsalix.bbinstant.R;

public class ClearableEditText extends androidx.appcompat.widget.AppCompatEditText {
    /**
     * Built from code there are no attributes, so no icon or listeners are set up and the view
     * acts as a plain edit text.
     */
    public ClearableEditText(Context context) {
        super(context);
        applyAttributes(null);
    }

    public ClearableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(attrs);
    }

    public ClearableEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyAttributes(attrs);
    }

    private TextClearCallback clearCallback;

    private Drawable clearIcon;
    private boolean clearIconVisible;

    private void applyAttributes(AttributeSet attributeSet) {
        if(null != attributeSet) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attributeSet, R.styleable.ClearableEditText);
            // index 0: clear icon drawable, index 1: whether the icon may be shown
            if (typedArray.hasValue(0)) {
                clearIcon = typedArray.getDrawable(R.styleable.ClearableEditText_clearIconDrawable);
                boolean show = typedArray.getBoolean(R.styleable.ClearableEditText_clearIconEnabled, true);
                if (clearIcon != null && show) {
                    // Starting hidden also removes any compound drawables set from XML, since
                    // setClearIconVisibility sets all four sides at once.
                    setClearIconVisibility(View.INVISIBLE);
                    setupTextWatcher();
                    setupTouchListener();
                    setupFocusListener();
                }
            }
            typedArray.recycle();
        }
    }

    /**
     * A view keeps a single focus listener, so a later setOnFocusChangeListener call from outside
     * replaces this one and the icon stops following focus.
     */
    private void setupFocusListener(){
        setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Gaining focus with empty or whitespace-only text leaves the icon hidden.
                    if (TextUtils.isEmpty(getText()) || TextUtils.getTrimmedLength(getText()) == 0) {
                        return;
                    }
                    ClearableEditText.this.setClearIconVisibility(View.VISIBLE);
                } else {
                    ClearableEditText.this.setClearIconVisibility(View.INVISIBLE);
                }
            }
        });
    }

    private void setupTextWatcher(){
        this.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Shows whenever the text has a non-whitespace character, even without focus: "
                // a" shows the icon, "   " hides it.
                ClearableEditText.this.setClearIconVisibility(s.toString().trim().length() > 0
                        ? View.VISIBLE
                        : View.INVISIBLE);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void setupTouchListener(){
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(!ClearableEditText.this.clearIconVisible)
                    return false;
                if(event.getAction() == MotionEvent.ACTION_DOWN){
                    // The hit area is the strip right of width minus right padding minus icon
                    // width: with width 400, padding 16 and a 48px icon, a press at any x above
                    // 336 clears.
                    if(event.getX()>ClearableEditText.this.getWidth()-getPaddingRight()-clearIcon.getIntrinsicWidth()){
                        // Emptying the text fires the watcher, which hides the icon again before
                        // the callback runs.
                        setText("");
                        if(null != clearCallback){
                            clearCallback.onClear(v);
                        }
                       // Returning true consumes the press, so the edit text's own touch handling
                       // does not see it.
                       return true;
                    }
                }
                return false;
            }
        });
    }

    /**
     * Replaces all four compound drawables, so only the end icon is ever drawn; clearIconVisible
     * mirrors what is shown.
     */
    private void setClearIconVisibility(int visibility) {
        if (visibility == View.VISIBLE) {
            clearIconVisible = true;
            setCompoundDrawablesWithIntrinsicBounds(null, null, clearIcon, null);
        } else {
            clearIconVisible = false;
            setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
    }

    public void setTextClearCallBack(TextClearCallback textClearCallBack) {
        this.clearCallback = textClearCallBack;
    }

    public interface TextClearCallback {
        void onClear(View view);
    }
}
