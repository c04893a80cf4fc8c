/*
 * Stand-in for the payment-page SDK's in.dortarix.hypersdk.HyperFragment (the SDK's AAR is not served by any
 * registry). It shows no payment page and takes no payment: once started in its host, or on back, it reports
 * RESULT_CANCELED with a "payload" extra {"status":"cancelled","order_id":<the order_id argument>}.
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

    private final DortarixServices services = new DortarixServices();
    private DortarixCallback callback;
    private Activity activity;

    public void setDortarixCallback(DortarixCallback callback) {
        this.callback = callback;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * Pre-start inside another activity: nothing to load.
     */
    public void start(Activity activity) {
        this.activity = activity;
    }

    public DortarixServices getDortarixServices() {
        return services;
    }

    public void onBackPressed() {
        answerCancelled();
    }

    @Override
    public void onStart() {
        super.onStart();
        answerCancelled();
    }

    private void answerCancelled() {
        if (callback == null) {
            return;
        }
        JSONObject payload = new JSONObject();
        try {
            payload.put("status", "cancelled");
            payload.put("order_id", getArguments() != null ? getArguments().getString("order_id", "") : "");
        } catch (JSONException ignored) {
        }
        callback.onResult(0, Activity.RESULT_CANCELED, new Intent().putExtra("payload", payload.toString()));
    }
}
