package com.torsalix.bbinstant.ui.payments.wallet;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.material.snackbar.Snackbar;

/**
 * The screen a BaseWalletOption draws into: sections 0 balance, 1 amount, 2 offers, 3 buttons.
 */
public interface WalletHost {
    /**
     * 1 shows the loading screen, 0 hides it.
     */
    void setLoadingState(int state);

    WalletActivity.Section getSection(int index);

    Context getContext();

    void showSnackbar(Snackbar snackbar);

    void startActivity(Intent intent);

    void startActivity(Intent intent, Bundle options);

    void startActivityForResult(Intent intent, int requestCode);
}
