/*
 * Screen operations the flow controller needs: switch view state, show snackbars, move between
 * pages, reach the step fragments and start activities. LinkPaymentActivity implements it;
 * startActivity is matched by the activity's own inherited method.
 */
package com.torsalix.bbinstant.core.payments.activity.link;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.google.android.material.snackbar.Snackbar;

public interface LinkPaymentView {
    public void setViewState(int state);
    public void showSnackbar(Snackbar snackbar);
    void goToPage(int index);
    LinkPaymentActivity.StepPagerAdapter getPagerAdapter();
    public Context getContext();
    public View getPagerView();
    void startActivity(Intent intent, Bundle options);
}
