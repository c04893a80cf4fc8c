/*
 * Stand-in for the payment-page SDK's in.dortarix.godel.PaymentActivity (the SDK's AAR is not served by any
 * registry). A billing service that takes no payment: started with the payment extras, it finishes at once with
 * RESULT_CANCELED and a "payload" extra {"status":"cancelled","order_id":<the order_id extra>}. Only a test in
 * this package can make it answer otherwise, through stubStatus.
 */
package in.dortarix.godel;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentActivity extends Activity {

    /**
     * Test-only: set from a test class in this package to answer RESULT_OK with this status.
     */
    static String stubStatus = null;

    /**
     * Warms the SDK up for a client id; the stand-in has nothing to fetch.
     */
    public static void preFetch(Activity activity, String clientId) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String orderId = getIntent().getStringExtra("order_id");
        JSONObject payload = new JSONObject();
        try {
            payload.put("status", stubStatus != null ? stubStatus : "cancelled");
            payload.put("order_id", orderId != null ? orderId : "");
        } catch (JSONException ignored) {
        }
        setResult(stubStatus != null ? RESULT_OK : RESULT_CANCELED,
                new Intent().putExtra("payload", payload.toString()));
        finish();
    }
}
