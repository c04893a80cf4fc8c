package com.torsalix.bbinstant.ui.payments.wallet;

import android.content.Intent;

/**
 * What WalletActivity needs from the option it hosts.
 */
public interface WalletOption {
    /**
     * Results of the activities the option started through its host.
     */
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
