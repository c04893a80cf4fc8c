/*
 * Stand-in for the payment-page SDK's in.dortarix.hypersdk.HyperFragment (the SDK's AAR is not served by any
 * registry). It shows no payment page and takes no payment: once started in its host, or on back, it reports
 * RESULT_CANCELED with a "payload" extra {"status":"cancelled","order_id":<the order_id argument>}. Only a
 * test in this package can make it answer otherwise, through stubStatus.
 */
package in.dortarix.hypersdk;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import org.json.JSONException;
import org.json.JSONObject;

import in.dortarix.hypersdk.core.DortarixCallback;
import in.dortarix.hypersdk.core.DortarixServices;

public class HyperFragment extends Fragment {

    /**
     * Test-only: set from a test class in this package to answer RESULT_OK with this status.
     */
    static String stubStatus = null;

    private final DortarixServices services = new DortarixServices();
    private DortarixCallback callback;

    public void setDortarixCallback(DortarixCallback callback) {
        this.callback = callback;
    }

    public void setActivity(Activity activity) {
    }

    /**
     * Pre-start inside another activity: nothing to load.
     */
    public void start(Activity activity) {
    }

    public DortarixServices getDortarixServices() {
        return services;
    }

    public void onBackPressed() {
        answer(null);
    }

    @Override
    public void onStart() {
        super.onStart();
        answer(stubStatus);
    }

    private void answer(String status) {
        if (callback == null) {
            return;
        }
        JSONObject payload = new JSONObject();
        try {
            payload.put("status", status != null ? status : "cancelled");
            payload.put("order_id", getArguments() != null ? getArguments().getString("order_id", "") : "");
        } catch (JSONException ignored) {
        }
        callback.onResult(0, status != null ? Activity.RESULT_OK : Activity.RESULT_CANCELED,
                new Intent().putExtra("payload", payload.toString()));
    }
}
