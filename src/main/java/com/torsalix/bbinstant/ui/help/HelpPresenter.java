/*
 * Carries out the help actions with Android intents and the Kapchat SDK. It holds the order id
 * used in email subjects, which is either passed in or filled in later by an asynchronous
 * last-order fetch. It also holds a ChatCallback that must be set before a chat login can fail.
 * The phone number comes from SettingsCache, the email address and chat keys from string
 * resources, and the chat client id from UserCache.
 */
package com.torsalix.bbinstant.ui.help;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.solnebex.kapchatsdk.KapchatHelper;
import com.app.kwik1.R;
import com.torsalix.bbinstant.App;
import com.torsalix.bbinstant.rx.RxUtils;
import com.torsalix.bbinstant.storage.SettingsCache;
import com.torsalix.bbinstant.storage.UserCache;
import com.torsalix.bbinstant.ui.order.history.repository.OrderHistoryRepository;

import io.reactivex.disposables.CompositeDisposable;

public class HelpPresenter implements HelpActions {

  private String orderId;
  private CompositeDisposable disposables = new CompositeDisposable();
  private ChatCallback callback;

  protected HelpPresenter() {
    // orderId stays null until this fetch emits, so an email sent before then, or after a fetch
    // error, has no subject.
    disposables.add(
        new OrderHistoryRepository().fetchLastOrder()
            .compose(RxUtils.observableComputationToMain())
            .subscribe(orderHistory -> orderId = orderHistory.getId(),
                Throwable::printStackTrace)
    );
  }

  protected HelpPresenter(String orderId) {
    this.orderId = orderId;
  }

  private void launchKapchat(Context context) {
    String clientId = UserCache.getInstance().getUser().getUser().getClientId();
    KapchatHelper.login(context, clientId,
        App.getInstance().getAppContext().getString(R.string.kapchat_support_key),
        App.getInstance().getAppContext().getString(R.string.kapchat_encription_key),
        result -> {
          // The result is compared lowercased, so "SUCCESS" or "Success" also opens the chat. Any
          // other result reports false through callback.
          if ("success".equals(result.toLowerCase())) {
            KapchatHelper.openChat(context);
          } else {
            callback.onChatStatus(false);
          }
        });
  }

  @Override
  public void sendEmail(Context context) {
    String supportEmail =
        App.getInstance().getAppContext().getString(R.string.help_support_email);
    String subject = "";
    if (orderId != null && !orderId.isEmpty()) {
      // For orderId "A17" the subject is "Regarding my last order, ID [A17]"; otherwise it stays
      // empty.
      subject = "Regarding my last order, ID [" + orderId + "]";
    }
    // If the support address in resources is empty, the tap does nothing.
    if (!supportEmail.isEmpty()) {
      Intent intent = new Intent(Intent.ACTION_SENDTO);
      intent.setData(Uri.parse("mailto:" + supportEmail + "?subject=" + subject));
      context.startActivity(Intent.createChooser(intent, "Select App"));
    }
  }

  protected void setCallback(ChatCallback callback) {
    this.callback = callback;
  }

  @Override
  public void openVideoInstructions(Context context) {
    context.startActivity(new Intent(context, VideoInstructionActivity.class));
  }

  @Override
  public void dialSupport(Context context) {
    String helpPhoneNo = "";
    if (SettingsCache.getInstance().getSettings() != null) {
      helpPhoneNo = SettingsCache.getInstance().getSettings().getHelpPhoneNo();
    }
    // ACTION_DIAL only fills in the dialer, so no call permission is needed. With no cached
    // settings, the dialer opens with an empty number.
    Intent intent = new Intent(Intent.ACTION_DIAL);
    intent.setData(Uri.parse("tel:" + helpPhoneNo));
    context.startActivity(intent);
  }

  @Override
  public void openKapchat(Context context) {
    launchKapchat(context);
  }

  @Override
  public void openFaq(Context context) {
    context.startActivity(new Intent(context, FAQsActivity.class));
  }
}
