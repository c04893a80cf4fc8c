/*
 * Stand-in for the payment-page SDK's services object that HyperFragment.getDortarixServices() returns (the
 * SDK's AAR is not served by any registry). It holds no state, so reset() has nothing to drop.
 */
package in.dortarix.hypersdk.core;

public class DortarixServices {

    public void reset() {
    }
}
