/*
 * Small stateless helpers for app version lookup, number parsing and formatting, coloured text
 * spans, string cleanup, rupee labels and input validation. The rupee helpers read the symbol from
 * string resources, one through the caller's Context and one through the App singleton.
 */
package com.torsalix.bbinstant.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Patterns;

import com.app.kwik1.R;
import com.torsalix.bbinstant.App;

import java.math.RoundingMode;
import java.text.DecimalFormat;

public class FormatUtils {

    /**
     * Returns "0.0" when context is null or the package lookup fails.
     */
    public static String getAppVersion(Context context) {
        String version = "0.0";
        if (context == null) {
            return version;
        }

        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        } catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * CEILING rounds toward positive infinity, at most two decimals, with trailing zeros dropped:
     * 12.341 gives "12.35", 12.0 gives "12", and -1.239 gives "-1.23".
     */
    public static String formatPrice(double price) {
        DecimalFormat df = new DecimalFormat("#.##");
        df.setRoundingMode(RoundingMode.CEILING);
        return df.format(price);
    }

    /**
     * Any exception yields defaultValue, including a null string, "12.5" or a value beyond int
     * range such as "3000000000".
     */
    public static int parseIntOrDefault(String intString, int defaultValue) {
        int result;
        try {
            result = Integer.parseInt(intString);
        } catch (Exception e) {
            result = defaultValue;
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Integer.MIN_VALUE marks failure, so the input "-2147483648" cannot be told apart from bad
     * input.
     */
    public static int parseIntOrMin(String intString) {
        return parseIntOrDefault(intString, Integer.MIN_VALUE);
    }

    /**
     * Colours only the first occurrence of subText. subText must occur in text, since a missing
     * match gives start -1, which setSpan rejects.
     */
    public static SpannableString highlightText(String text, String subText, int color) {
        int startIndex = text.indexOf(subText);
        int endIndex = startIndex + subText.length();

        SpannableString spannableString = new SpannableString(text);
        ForegroundColorSpan foregroundSpan = new ForegroundColorSpan(color);
        spannableString.setSpan(foregroundSpan, startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spannableString;
    }

    public static String replaceEscapedNewlines(String string) {
        if (string == null) {
            return "";
        }

        // The regex matches a literal backslash followed by n, turning that two-character sequence
        // into a real newline.
        return string.replaceAll("\\\\n", "\n");
    }

    public static String formatRupeeAmount(Context context, int point) {
        return context.getResources().getString(R.string.rupee_symbol) + point;
    }

    public static String formatRupeeText(String text) {
        return App.getInstance().getResources().getString(R.string.rupee_symbol) + text;
    }

    /**
     * Uses exact, case-sensitive equality, and returns false when no values are given.
     */
    public static boolean matchesAny(String path, String... values) {
        for (String value: values) {
            if (path.equals(value))
                return true;
        }
        return false;
    }

    /**
     * Null or empty input is rejected before Android's PHONE pattern is tried.
     */
    public static boolean isValidPhone(CharSequence input) {
        return !TextUtils.isEmpty(input) && Patterns.PHONE.matcher(input).matches();
    }

    public static boolean isValidEmail(CharSequence input) {
        if (input == null)
            return false;

        return Patterns.EMAIL_ADDRESS.matcher(input).matches();
    }
}
