/*
 * Builds a custom OTP input: one EditText holds the real text, while a row of TextView cells, one
 * per OTP position, shows it character by character. Attributes are read first, because the cells'
 * count, size, spacing, colors and text size come from them; then the otp_view layout is inflated
 * and the cells are built. A TextWatcher on the EditText keeps the cells in sync and notifies the
 * OtpCompletionListener when the text reaches otpLength.
 */
package com.torsalix.bbinstant.ui.login.otpview;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.kwik1.R;

import java.util.ArrayList;
import java.util.List;

public class OtpViewLayout extends LinearLayout {

    private int itemWidth;
    private int itemHeight;
    private int itemCornerRadius;
    private int itemSpacing;
    private int otpLength;
    private float textSize;
    private ColorStateList borderColor;
    private ColorStateList textColor;
    private int borderWidth;
    private EditText editText;
    private OtpCompletionListener completionListener;

    /**
     * One cell per OTP position, in display order; each index matches a character position in the
     * EditText.
     */
    List<TextView> itemViews = new ArrayList<>();

    public OtpViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // readAttributes must run before inflateLayout, because setupViews uses otpLength and the
        // sizes it reads.
        readAttributes(context, attrs, 0);
        inflateLayout(context);
    }

    public OtpViewLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs, defStyleAttr);
        inflateLayout(context);
    }

    private void inflateLayout(Context context) {
        // Inflated with a null root and then added with addView, so the inflated layout becomes a
        // child of this view.
        View rootView = inflate(context, R.layout.otp_view, null);
        setupViews(rootView, context);
        addView(rootView);
    }

    private void readAttributes(Context context,
                                AttributeSet attrs,
                                int defStyleAttr) {
        // The OtpLayout_* indices refer to positions in R.styleable.OtpLayout.
        TypedArray attributes = context.getTheme().obtainStyledAttributes(
                attrs, R.styleable.OtpLayout, defStyleAttr, 0);
        Resources res = getResources();
        attributes.getInt(R.styleable.OtpLayout_otpViewType, 0);
        // Defaults to 4 positions. Dimension defaults such as 70f and 68f are used as raw pixels,
        // and textSize is later applied in pixels too.
        otpLength = attributes.getInt(R.styleable.OtpLayout_otpLength, 4);
        itemHeight = (int) attributes.getDimension(R.styleable.OtpLayout_otpItemHeight, 70f);
        itemWidth = (int) attributes.getDimension(R.styleable.OtpLayout_otpItemWidth, 68f);
        itemSpacing = attributes.getDimensionPixelSize(R.styleable.OtpLayout_otpItemSpacing,
                res.getDimensionPixelSize(R.dimen.otp_view_item_spacing));
        itemCornerRadius = (int) attributes.getDimension(R.styleable.OtpLayout_otpItemRadius, 0f);
        borderWidth = (int) attributes.getDimension(R.styleable.OtpLayout_otpLineWidth,
                res.getDimensionPixelSize(R.dimen.otp_view_item_line_width));
        textSize = attributes.getDimension(R.styleable.OtpLayout_otpTextSize, 18f);
        // Either color list is null when its attribute is unset; in that case the text color keeps
        // the TextView default.
        borderColor = attributes.getColorStateList(R.styleable.OtpLayout_otpLineColor);
        textColor = attributes.getColorStateList(R.styleable.OtpLayout_otpTextColor);
        attributes.recycle();
    }

    private void setupViews(View rootView, Context context) {
        editText = rootView.findViewById(R.id.edit);
        // The length filter keeps the text no longer than otpLength, which the watcher relies on
        // when indexing itemViews.
        setEditTextMaxLength(otpLength);
        LinearLayout txtLayoutWrapper = rootView.findViewById(R.id.txtLayout);
        for (int i = 0; i < otpLength; i++) {
            TextView textView = new TextView(context);
            textView.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemWidth, itemHeight);
            params.setMargins(itemSpacing, 0, itemSpacing, 0);
            if (textColor != null)
                textView.setTextColor(textColor);
            textView.setLayoutParams(params);
            // Cell backgrounds are only applied from API 21 up; earlier versions keep the default
            // background.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
                textView.setBackground(createItemBackground(Color.WHITE));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            itemViews.add(textView);
            txtLayoutWrapper.addView(textView);
        }

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Writes each current character into its cell; cells past the end are cleared in
                // afterTextChanged.
                for (int i = 0; i < s.length(); i++) {
                    itemViews.get(i).setText(s.charAt(i) + "");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // With otpLength 4, text "12" clears cells 2 and 3, and text "1234" fills all four
                // cells and calls the listener with "1234". The listener fires again on any later
                // change that leaves the length at otpLength.
                if (s.length() < otpLength) {
                    for (int i = s.length(); i < otpLength; i++) {
                        itemViews.get(i).setText("");
                    }
                }
                if (s.length() == otpLength) {
                    if (completionListener != null)
                        completionListener.onOtpCompleted(s.toString());
                }
            }
        });
    }

    public GradientDrawable createItemBackground(int backgroundColor) {
        GradientDrawable background = new GradientDrawable();
        background.setShape(GradientDrawable.RECTANGLE);
        // Eight values, an x and a y radius for each of the four corners, all set to the same
        // radius.
        background.setCornerRadii(new float[]{itemCornerRadius, itemCornerRadius, itemCornerRadius, itemCornerRadius, itemCornerRadius,
                itemCornerRadius, itemCornerRadius, itemCornerRadius});
        background.setColor(backgroundColor);
        // Setting a stroke from a ColorStateList needs API 21.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            background.setStroke(borderWidth, borderColor);
        }
        return background;
    }

    public void requestInputFocus() {
        editText.requestFocus();
    }

    /**
     * Clearing the text triggers the watcher, which empties every cell.
     */
    public void clearText() {
        editText.setText("");
    }

    public String getText() {
        return editText.getText().toString();
    }

    /**
     * Replaces all existing input filters. The length should not exceed otpLength, since the
     * watcher indexes one cell per character.
     */
    public void setEditTextMaxLength(int length) {
        InputFilter[] filterArray = new InputFilter[1];
        filterArray[0] = new InputFilter.LengthFilter(length);
        editText.setFilters(filterArray);
    }

    public void setOnOtpCompletionListener(OtpCompletionListener listener) {
        completionListener = listener;
    }

}
