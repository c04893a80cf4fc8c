/*
 * Process-wide holder of one enabled flag that pushes each change to a single optional listener.
 */
package com.torsalix.bbinstant.core.payments.model;

public class PaymentStateManager {
    private static PaymentStateManager instance;
    private boolean enabled = false;
    private StateListener listener = null;

    private PaymentStateManager() { }

    public static PaymentStateManager getInstance() {
        // The instance is created on the first call; after clearInstance the next call builds a
        // fresh one with the flag false and no listener.
        if(instance == null)
            instance = new PaymentStateManager();
        return instance;
    }

    public static void clearInstance() {
        instance = null;
    }

    public void setListener(StateListener listener) {
        this.listener = listener;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;

        // The listener is called on every set, even when the value has not changed.
        if(listener != null)
            listener.onStateChanged(this.isEnabled());
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public interface StateListener {
        void onStateChanged(boolean enabled);
    }
}
