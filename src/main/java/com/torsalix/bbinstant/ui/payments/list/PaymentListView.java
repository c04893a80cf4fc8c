/*
 * Operations the presenter uses to drive the payments screen: switching between the data, error
 * and loading states by int, showing snackbars on a parent view, reaching the list adapter, and
 * getting a context and starting activities for results.
 */
package com.torsalix.bbinstant.ui.payments.list;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.torsalix.bbinstant.ui.payments.list.adapter.PaymentsAdapter;
import com.google.android.material.snackbar.Snackbar;

public interface PaymentListView {
    void setViewState(int state);

    void showSnackbar(Snackbar snackbar);

    View getSnackbarParent();

    PaymentsAdapter getAdapter();

    Context getContext();

    void startActivityForResult(Intent intent, int requestCode);
}
