/*
 * Builds and keeps up to date the payments list shown by a PaymentListView. loadPaymentTypes
 * fetches the available types, and showPaymentTypes lays out the headers, the credit wallet row
 * and sorted placeholder rows. loadBalanceDetails then subscribes per type, so each emission
 * replaces that type's row in the adapter. Offer data arrives on a separate stream, and
 * refreshOfferTexts patches its texts into rows already present. The link and wallet screens are
 * started for results with codes 22 and 23, and a successful link makes the linked type the
 * default.
 */
package com.torsalix.bbinstant.ui.payments.list;

import static android.app.Activity.RESULT_OK;
import static com.torsalix.bbinstant.payments.model.PaymentType.KWIK24CREDIT;

import android.content.Intent;
import android.os.Bundle;

import com.app.kwik1.R;
import com.torsalix.bbinstant.wallet.error.BalanceSyncException;
import com.torsalix.bbinstant.payments.model.BalanceSource;
import com.torsalix.bbinstant.payments.model.Kwik24Wallet;
import com.torsalix.bbinstant.payments.model.PaymentHandler;
import com.torsalix.bbinstant.payments.model.PaymentType;
import com.torsalix.bbinstant.payments.model.WalletManager;
import com.torsalix.bbinstant.rx.RxUtils;
import com.torsalix.bbinstant.storage.LocationCache;
import com.torsalix.bbinstant.util.ConnectivityUtils;
import com.torsalix.bbinstant.core.location.entity.Location;
import com.torsalix.bbinstant.core.offers.OfferRepository;
import com.torsalix.bbinstant.core.offers.entity.OfferData;
import com.torsalix.bbinstant.core.payments.activity.link.LinkPaymentActivity;
import com.torsalix.bbinstant.core.payments.entity.AvailableTypes;
import com.torsalix.bbinstant.core.payments.repository.ResultCallback;
import com.torsalix.bbinstant.ui.payments.list.items.DueItem;
import com.torsalix.bbinstant.ui.payments.list.items.HeaderItem;
import com.torsalix.bbinstant.ui.payments.list.items.OtherPaymentItem;
import com.torsalix.bbinstant.ui.payments.list.items.PaymentListItem;
import com.torsalix.bbinstant.ui.payments.wallet.WalletActivity;
import com.google.android.material.snackbar.Snackbar;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PaymentListPresenterImpl implements PaymentListPresenter {
  private OfferData offerData;
  private PaymentListView view;
  private List<ResultCallback> callbacks = new ArrayList<>();
  private final CompositeDisposable handlerDisposables = new CompositeDisposable();
  /**
   * Holds the type most recently passed to setDefaultPayment, so a failure message can name the
   * requested type rather than the unchanged selected one.
   */
  private PaymentType requestedDefaultType;

  public PaymentListPresenterImpl(PaymentListView view) {
    this.view = view;
    // This offers subscription is not stored in handlerDisposables, so reloads never cancel it.
    // Its errors are only printed.
    OfferRepository.getInstance()
        .getDefaultOffers()
        .compose(RxUtils.observableComputationToMain())
        .subscribe(
            offerData -> {
              this.offerData = offerData;
              refreshOfferTexts();
            },
            Throwable::printStackTrace);
  }

  /**
   * The wallet is shown as enabled when the handler is authorized or when credit is already the
   * selected default. The balance is passed as its string form.
   */
  private OtherPaymentItem.WalletItem buildCreditWalletItem(Kwik24Wallet handler) {
    return new OtherPaymentItem.WalletItem(
        handler.getBalanceInfo().getPaymentType(),
        String.valueOf(handler.getBalanceInfo().getBalance()),
        getRechargeOfferText(),
        handler.isAuthorized() || WalletManager.getInstance().getSelectedType() == KWIK24CREDIT,
        handler.isBlocked());
  }

  /**
   * Uses the message of the sync exception as the row's text, next to a yellow alert icon.
   */
  private OtherPaymentItem buildErrorItem(BalanceSyncException e) {
    return new OtherPaymentItem.DisabledItem(e.getPaymentType(), R.drawable.ic_alert_yellow,
        e.getMessage());
  }

  /**
   * Returns the main text of the first offer listed under the type's key. It returns "" when
   * offers have not loaded yet, the map lacks the key, the list is empty or its first entry is
   * null. For example, a list of [null, offer] still gives "".
   */
  private String getOfferText(PaymentType paymentType) {
    String offerText = "";
    if (offerData == null || offerData.paymentOffers() == null) {
      return offerText;
    }
    List<OfferData.PaymentOffer> paymentOffers = offerData
        .paymentOffers().get(paymentType.getKey());
    if (paymentOffers != null && paymentOffers.size() > 0 && paymentOffers.get(0) != null) {
      offerText = paymentOffers.get(0).getMainText();
    }
    return offerText;
  }

  private void addAmountDueItem(double amountDue) {
    // An amount of zero or less adds no due row.
    if (amountDue <= 0) {
      return;
    }
    view.getAdapter().addItem(new DueItem(amountDue));
  }

  /**
   * Builds rows in this order: primary header, credit wallet row from the summary totals, then an
   * optional secondary header and the secondary placeholders.
   */
  private void showPaymentTypes(AvailableTypes result) {
    // data state
    view.setViewState(0);
    List<PaymentListItem> items = new ArrayList<>();
    items.add(new HeaderItem("PRIMARY WALLET"));
    items.add(new OtherPaymentItem.WalletItem(KWIK24CREDIT,
        String.valueOf(result.getKwik24CreditAvailable()),
        "",
        result.isWalletEnable(),
        false));
    List<OtherPaymentItem> ecrItems = new ArrayList<>();
    for (AvailableTypes.Type item : result.getBalanceDetails()) {
      // Credit is skipped here because it already has its own wallet row above, and keys that
      // fromKey cannot map are dropped.
      if (PaymentType.fromKey(item.getType()) == KWIK24CREDIT) {
        continue;
      }
      if(PaymentType.fromKey(item.getType())== null) continue;
      ecrItems.add(OtherPaymentItem.create(PaymentType.fromKey(item.getType())));
    }
    // The secondary header appears only if at least one mapped, non-credit type exists.
    if (ecrItems.size() > 0) {
      items.add(new HeaderItem("SECONDARY WALLETS"));
    }
    // Sorts by PaymentType declaration order, not by the order the server listed the types.
    Collections.sort(ecrItems, new BalanceComparator());
    items.addAll(ecrItems);
    view.getAdapter().setItems(items);
    // The due row goes in first after setItems; each loaded item then replaces the placeholder row
    // of its type.
    addAmountDueItem(result.getAmountDue());
    loadBalanceDetails(result);
  }

  /**
   * Builds a disabled row whose text is "You are not eligible to use " followed by the type's
   * display name.
   */
  private OtherPaymentItem buildIneligibleItem(PaymentType paymentType) {
    return new OtherPaymentItem.DisabledItem(
        paymentType,
        R.drawable.ic_alert_yellow,
        "You are not eligible to use ".concat(paymentType.getDisplayName()));
  }

  private OtherPaymentItem buildPaymentItem(PaymentHandler handler) {
    // Credit becomes a wallet item, marked selectable only when credit is not the default type.
    if (handler.getBalanceInfo().getPaymentType() == KWIK24CREDIT) {
      OtherPaymentItem.WalletItem wallet = buildCreditWalletItem((Kwik24Wallet) handler);
      wallet
          .setSelectable(WalletManager.getInstance().getSelectedType() != KWIK24CREDIT);
      return wallet;
    }
    // Types that are both registered and authenticated show their balance and offer text. They
    // appear as a preselected row when they match the current default, and otherwise as an action
    // row.
    if (handler.getBalanceInfo().isRegistered() && handler.getBalanceInfo().isAuthenticated()) {
      if (WalletManager.getInstance().getSelectedType().equals(handler.getBalanceInfo().getPaymentType())) {
        return new OtherPaymentItem.PreselectedItem(
                  handler.getBalanceInfo().getPaymentType(),
                  String.valueOf(handler.getBalanceInfo().getBalance()),
                  getOfferText(handler.getBalanceInfo().getPaymentType()),
                  handler.isAvailable());
      }
        return new OtherPaymentItem.ActionItem(
                  handler.getBalanceInfo().getPaymentType(),
                  String.valueOf(handler.getBalanceInfo().getBalance()),
                  getOfferText(handler.getBalanceInfo().getPaymentType()),
                  handler.isAvailable());
    }

    // Any other type gets a link row carrying only its offer text.
    return new OtherPaymentItem.LinkItem(handler.getBalanceInfo().getPaymentType(),
        getOfferText(handler.getBalanceInfo().getPaymentType()));
  }

    /**
     * Returns the first recharge offer's main text, or "" when there are no offers or that text is
     * null.
     */
    private String getRechargeOfferText() {
        if (offerData == null
                || offerData.getRechargeOffers() == null
                || offerData.getRechargeOffers().size() <= 0
                || offerData.getRechargeOffers().get(0).getMainText() == null) {
            return "";
        }
        return offerData.getRechargeOffers().get(0).getMainText();
    }

  /**
   * Acts only when "deeplink" is exactly "link" and "paymentType" maps to a known type. In that
   * case it opens the link screen straight away.
   */
  private void handleDeepLink(Bundle args) {
    final String deeplink = args.getString("deeplink");
    if (!"link".equals(deeplink)) {
      return;
    }
    String paymentType = args.getString("paymentType");
    if (paymentType == null) {
      return;
    }
    PaymentType type = PaymentType.fromKey(paymentType);
    if (type == null) {
      return;
    }
    startLinkPayment(type);
  }

  private void loadBalanceDetails(AvailableTypes data) {
    // ECR types first go through an eligibility check. All other known types observe their handler
    // directly, and unknown keys produce no request.
    for (AvailableTypes.Type type : data.getBalanceDetails()) {
      PaymentType paymentType = PaymentType.fromKey(type.getType());
      if (paymentType == null) {
        continue;
      }
      if (type.isEcr()) {
        loadEcrItem(paymentType);
        continue;
      }
      loadPaymentItem(paymentType);
    }
  }

  /**
   * On success the message uses the selected type after the call; on failure it names the type
   * that was requested.
   */
  private void showDefaultResult(boolean isSuccess) {
    String defaultText = WalletManager.getInstance().getSelectedType().getDisplayName();
    String failedText = requestedDefaultType != null
        ? requestedDefaultType.getDisplayName() : defaultText;
    String text = isSuccess
        ? defaultText.concat(" has been set default")
        : "Failed to set ".concat(failedText).concat(" as default");

    view.showSnackbar(
        Snackbar.make(
            view.getSnackbarParent(),
            text,
            Snackbar.LENGTH_SHORT)
    );
    // Reloads after both success and failure, so the rows reflect whichever type is now the
    // default.
    loadPaymentTypes();
  }

  ResultCallback<OfferData> resultCallback = new ResultCallback<OfferData>() {
    @Override
    public void onSuccess(OfferData result) {
      offerData = result;
      refreshOfferTexts();
    }

    @Override
    public void onError(Throwable e) {

    }
  };

  /**
   * Recomputes the texts on rows already in the adapter. Link and action rows get their per-type
   * offer text, and wallet rows get the first recharge offer text.
   */
  private void refreshOfferTexts() {
    for (PaymentListItem item : view.getAdapter().getItems()) {
      if (item instanceof OtherPaymentItem.LinkItem) {
        OtherPaymentItem.LinkItem linkItem = (OtherPaymentItem.LinkItem) item;
        linkItem.setOfferText(getOfferText(linkItem.getPaymentType()));
        continue;
      }
      if (item instanceof OtherPaymentItem.ActionItem) {
        OtherPaymentItem.ActionItem actionItem = (OtherPaymentItem.ActionItem) item;
        actionItem.setOfferText(getOfferText(actionItem.getPaymentType()));

      }
      if(item instanceof OtherPaymentItem.WalletItem){
        OtherPaymentItem.WalletItem walletItem=(OtherPaymentItem.WalletItem)item;
        walletItem.setRechargeText(getRechargeOfferText());
      }
    }
  }

  /**
   * Request code 22 pairs with handleActivityResult. The type key travels in the "data" extra and
   * is read back from the same extra on return.
   */
  private void startLinkPayment(PaymentType type) {
    Intent intent = new Intent(view.getContext(), LinkPaymentActivity.class);
    intent.putExtra("data", type.getKey());
    view.startActivityForResult(intent, 22);
  }

  /**
   * The boolean emitted by selectType decides the message, and an error is reported the same way
   * as false.
   */
  private void setDefaultPayment(PaymentType type) {
    requestedDefaultType = type;
    WalletManager.getInstance()
        .selectType(type)
        .compose(RxUtils.observableComputationToMain())
        .subscribe(
            b -> showDefaultResult(b), e -> showDefaultResult(false));
  }

  /**
   * updatePayment replaces the row whose payment type matches the item.
   */
  private void addItem(OtherPaymentItem item) {
    view.getAdapter().updatePayment(item);
  }

  /**
   * Each emission replaces the type's row; a sync error puts a disabled row there, other errors are dropped.
   */
  private void loadPaymentItem(PaymentType type) {
    handlerDisposables.add(WalletManager.getInstance()
        .observeHandler(type)
        .compose(RxUtils.observableComputationToMain())
        .subscribe(
            handler -> addItem(buildPaymentItem(handler)),
            throwable -> {
              if (throwable instanceof BalanceSyncException) {
                addItem(buildErrorItem((BalanceSyncException) throwable));
              }
            }));
  }

  /**
   * Only handlers that are BalanceSource go through an eligibility check, and any other handler
   * leaves its placeholder row untouched. An eligible emission starts a handler subscription for
   * the emitted type. Each such emission adds one more disposable to handlerDisposables.
   */
  private void loadEcrItem(PaymentType type) {
    PaymentHandler handler = WalletManager.getInstance().getHandler(type);
    if (!(handler instanceof BalanceSource)) {
      return;
    }
    handlerDisposables.add(((BalanceSource) handler)
        .observeBalance()
        .compose(RxUtils.observableComputationToMain())
        .subscribe(
            pair -> {
              boolean isEligible = pair.second;
              PaymentType paymentType = pair.first;
              if (isEligible) {
                loadPaymentItem(paymentType);
              } else {
                addItem(buildIneligibleItem(paymentType));
              }
            },
            throwable -> {
              if (throwable instanceof BalanceSyncException) {
                addItem(buildErrorItem((BalanceSyncException) throwable));
              }
            }));
  }

  @Override
  public void loadPaymentTypes() {
    // When offline, switches to the error state without making any request.
    if (!ConnectivityUtils.isConnected()) {
      // error state
      view.setViewState(1);
      return;
    }

    // loading state
    view.setViewState(2);
    // The list is emptied and the balance subscriptions are cancelled before fetching, so late
    // emissions from a previous load cannot write rows into the new list.
    view.getAdapter().getItems().clear();
    handlerDisposables.clear();
      Location location = null;
      // Uses the first entry in the recent locations list. Without one, the location-free
      // getAvailableTypes is used. Both paths share the same success and error handling, and
      // neither fetch subscription is added to handlerDisposables.
      if (LocationCache.getInstance().getRecentLocations().size() > 0) {
        location = LocationCache.getInstance().getRecentLocations().get(0);
      }

      Observable<AvailableTypes> observable = null;

      Consumer<AvailableTypes> successHandler = null;

      Consumer<Throwable> errorHandler = null;
      if (location == null) {
        observable = WalletManager.getInstance().getAvailableTypes().compose(RxUtils.observableComputationToMain());
        successHandler = types -> showPaymentTypes(types);
        errorHandler =
                e -> {
                  view.setViewState(1);
                };
      } else {
        observable =
                WalletManager.getInstance()
                        .fetchAvailableTypes(location.getId())
                        .compose(RxUtils.observableComputationToMain());
        successHandler = (result) -> showPaymentTypes(result);
        errorHandler =
                e -> {
                  view.setViewState(1);
                };
      }
      observable.subscribe(successHandler, errorHandler);

  }

  @Override
  public void handleActivityResult(int requestCode, int resultCode, Intent data) {
    // A successful link (22) makes the linked type the default. A successful link or a successful
    // return from wallet details (23) then reloads, and unknown codes return before reaching the
    // reload. After a successful link this gives two reloads, because showDefaultResult also
    // reloads.
    switch (requestCode) {
      case 22:
        if (resultCode == RESULT_OK) {
          setDefaultPayment(PaymentType.fromKey(data.getStringExtra("data")));
        }
        break;

      case 23:
        break;
      default:
        return;
    }
    if (resultCode == RESULT_OK) {
      loadPaymentTypes();
    }
  }

  @Override
  public void handleArguments(Bundle arguments) {
    // A fragment created without arguments skips deep-link handling.
    if (arguments == null) {
      return;
    }
    handleDeepLink(arguments);
  }

  @Override
  public void linkPayment(OtherPaymentItem item) {
    startLinkPayment(item.getPaymentType());
  }

  @Override
  public void setWalletEnabled(boolean isChecked) {
    ((Kwik24Wallet) WalletManager.getInstance().getHandler(KWIK24CREDIT))
            .syncEnabled(isChecked)
            .compose(RxUtils.observableComputationToMain())
            .subscribe(
                    success -> {
                      String message = "";
                      if (success) {
                        String action = isChecked ? "enable" : "disable";
                        message = "Wallet has been " + action + "d";
                        view.showSnackbar(Snackbar.make(view.getSnackbarParent(), message, Snackbar.LENGTH_SHORT));
                      } else {
                        String action = isChecked ? "enable" : "disable";
                        message = "Failed to " + action + " wallet";
                        view.showSnackbar(Snackbar.make(view.getSnackbarParent(), message, Snackbar.LENGTH_SHORT));
                      }
                    },
                    throwable -> {
                      String action = isChecked ? "enable" : "disable";
                      String message = "Failed to " + action + " wallet";
                      view.showSnackbar(Snackbar.make(view.getSnackbarParent(), message, Snackbar.LENGTH_SHORT));
                    });
  }

  @Override
  public void setDefaultPayment(OtherPaymentItem item) {
    // When the tapped type is already the default, only a snackbar is shown and selectType is
    // never called.
    if(item.getPaymentType()== WalletManager.getInstance().getSelectedType()){
      view.showSnackbar(Snackbar.make(view.getSnackbarParent(),item.getPaymentType().getDisplayName()+
              " is already set to default",Snackbar.LENGTH_SHORT));
      return;
    }
    setDefaultPayment(item.getPaymentType());
  }

  @Override
  public void openWalletDetails(OtherPaymentItem item) {
    Intent intent = new Intent(view.getContext(), WalletActivity.class);
    intent.putExtra("data", item.getPaymentType().getKey());
    // Request code 23 causes a reload when the wallet screen returns RESULT_OK.
    view.startActivityForResult(intent, 23);
  }

  /**
   * Orders rows by enum ordinal. Subtraction cannot overflow because ordinals are small and
   * non-negative. For example, ordinals 3 and 1 compare as 2, so the type with ordinal 1 sorts
   * first.
   */
  private class BalanceComparator implements Comparator<PaymentListItem.PaymentUpdate> {

    @Override
    public int compare(
        PaymentListItem.PaymentUpdate p1,
        PaymentListItem.PaymentUpdate p2) {

      return p1.getPaymentType().ordinal() - p2.getPaymentType().ordinal();
    }
  }
}
