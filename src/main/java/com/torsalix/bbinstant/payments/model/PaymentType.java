/*
 * Lists the seven supported payment methods and maps each to its server key, display name and logo
 * drawable. fromKey and getKey are exact inverses over these constants, so fromKey(t.getKey())
 * returns t for each t.
 */
package com.torsalix.bbinstant.payments.model;

import com.app.kwik1.R;

public enum PaymentType {
    KWIK24CREDIT, PAYTM, ZETASODEXO, SIMPL, LAZYPAY, EMPLOYER, ZETA;

    /**
     * Matching is exact and case-sensitive: "paytm" gives PAYTM, while "Paytm" or any unknown key
     * gives null, and a null key throws NullPointerException from the String switch.
     */
    public static PaymentType fromKey(String key) {
        switch (key) {
            case "kwik24credit":
                return KWIK24CREDIT;
            case "paytm":
                return PAYTM;
            case "simpl":
                return SIMPL;
            case "lazypay":
                return LAZYPAY;
            case "zetasodexo":
                return ZETASODEXO;
            // The key "employerwallet" differs from the lower-cased constant name EMPLOYER, so
            // name() cannot stand in for getKey.
            case "employerwallet":
                return EMPLOYER;
            case "zeta":
                return ZETA;
            default:
                return null;
        }
    }

    /**
     * Display text is not derived from the key; for example ZETASODEXO shows "Sodexo" and EMPLOYER
     * shows "Employer Wallet".
     */
    public String getDisplayName() {
        switch (this) {
            case KWIK24CREDIT:
                return "bbinstant";
            case PAYTM:
                return "Paytm";
            case SIMPL:
                return "Simpl";
            case LAZYPAY:
                return "LazyPay";
            case ZETASODEXO:
                return "Sodexo";
            case EMPLOYER:
                return "Employer Wallet";
            case ZETA:
                return "Zeta";
        }
        return null;
    }

    public String getKey() {
        switch (this) {
            case KWIK24CREDIT:
                return "kwik24credit";
            case PAYTM:
                return "paytm";
            case SIMPL:
                return "simpl";
            case LAZYPAY:
                return "lazypay";
            case ZETASODEXO:
                return "zetasodexo";
            case EMPLOYER:
                return "employerwallet";
            case ZETA:
                return "zeta";
        }
        return null;
    }

    public int getLogoResId() {
        switch (this) {
            case KWIK24CREDIT:
                return R.drawable.icon_wallet;
            case PAYTM:
                return R.drawable.icon_paytm;
            case SIMPL:
                return R.drawable.icon_simpl;
            case LAZYPAY:
                return R.drawable.icon_lazypay;
            case ZETASODEXO:
                return R.drawable.icon_sodexo;
            case EMPLOYER:
                return R.drawable.icon_employer_wallet;
            case ZETA:
                return R.drawable.icon_zeta;
        }
        return -1;
    }
}
