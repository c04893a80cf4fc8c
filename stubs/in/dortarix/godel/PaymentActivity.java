/*
 * Stand-in for the payment-page SDK's in.dortarix.godel.PaymentActivity (the SDK's AAR is not served by any
 * registry): the SDK's HyperActivity, which runs the payment in its HyperFragment (a stand-in that takes no
 * payment), with the SDK's warm-up.
 */
package in.dortarix.godel;

import android.app.Activity;

import in.dortarix.hypersdk.HyperActivity;

public class PaymentActivity extends HyperActivity {

    /**
     * Warms the SDK up for a client id; the stand-in has nothing to fetch.
     */
    public static void preFetch(Activity activity, String clientId) {
    }
}
