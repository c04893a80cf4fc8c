/*
 * Stand-in for the payment-page SDK's in.dortarix.hypersdk.core.DortarixCallback (the SDK's AAR is not served
 * by any registry): how a HyperFragment hands its result to its host.
 */
package in.dortarix.hypersdk.core;

import android.content.Intent;

public interface DortarixCallback {

    void onResult(int requestCode, int resultCode, Intent data);
}
