/*
 * Actions the payments screen asks of its presenter: loading the list, handling launch arguments
 * and returned activity results, and responding to row taps for linking, toggling the wallet,
 * choosing a default and opening details.
 */
package com.torsalix.bbinstant.ui.payments.list;

import android.content.Intent;
import android.os.Bundle;

import com.torsalix.bbinstant.ui.payments.list.items.OtherPaymentItem;

public interface PaymentListPresenter {
  void loadPaymentTypes();

  void handleActivityResult(int requestCode, int resultCode, Intent data);

  void handleArguments(Bundle arguments);

  void linkPayment(OtherPaymentItem item);

  void setWalletEnabled(boolean isChecked);

  void setDefaultPayment(OtherPaymentItem item);

  void openWalletDetails(OtherPaymentItem item);
}
