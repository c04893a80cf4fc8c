/*
 * Fetches the wallet history from Kwik24Repository and turns the JSON body into the balance plus a
 * flat list for the view. loadHistory shows progress, subscribes to the repository call, parses
 * the body with parseJson and hands the object to parseWallet, which builds header and transaction
 * models. Every outcome goes through one of three helpers that hide progress before calling the
 * view, and each helper checks that the view is set. A body that is not a JSON object is reported
 * as error 500.
 */
package com.torsalix.bbinstant.ui.wallet_history;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import com.torsalix.bbinstant.rx.RxUtils;
import com.torsalix.bbinstant.core.payments.repository.Kwik24Repository;
import com.torsalix.bbinstant.ui.wallet_history.entities.WalletHistoryBaseModel;
import com.torsalix.bbinstant.ui.wallet_history.entities.WalletHistoryCreditModel;
import com.torsalix.bbinstant.ui.wallet_history.entities.WalletHistoryDebitModel;
import com.torsalix.bbinstant.ui.wallet_history.entities.WalletHistoryExtraModel;
import com.torsalix.bbinstant.ui.wallet_history.entities.WalletHistoryGenericModel;
import com.torsalix.bbinstant.ui.wallet_history.entities.WalletHistoryHeaderModel;
import com.torsalix.bbinstant.ui.wallet_history.entities.WalletHistoryItem;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

public class WalletHistoryPresenter implements WalletHistoryPresenterContract{

    private final String TAG = WalletHistoryPresenter.class.getSimpleName();
    /**
     * Set once in the constructor, and every use of it is guarded by a null check.
     */
    private WalletHistoryView view;
    private Kwik24Repository repository;

    WalletHistoryPresenter(WalletHistoryView view) {
        this.view = view;
        repository = new Kwik24Repository();
    }

    /**
     * Returns null instead of throwing when the body is not valid JSON or its top level is not an
     * object, such as a JSON array. loadHistory turns that null into error 500.
     */
    private JsonObject parseJson(String body) {
        JsonObject json = null;
        try {
            json = new JsonParser().parse(body).getAsJsonObject();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Each helper hides progress first, so the spinner goes away with whichever outcome is shown.
     */
    private void showEmptyState() {
        if (view != null) {
            view.hideProgress();
            view.showEmptyState();
        }
    }

    private void showError(int errorCode) {
        if (view != null) {
            view.hideProgress();
            view.showError(errorCode);
        }
    }

    private void showHistory(int balance, ArrayList<WalletHistoryItem> list) {
        if (view != null) {
            view.hideProgress();
            view.showHistory(balance, list);
        }
    }

    /**
     * Turns the response into a list: one header per walletDetails key, followed by that key's
     * transactions in array order. If walletDetails is missing, the empty state is shown.
     */
    private void parseWallet(JsonObject json) {
        // availableBalance is read without a presence check. It reaches the view only through
        // showHistory.
        int balance = json.get("availableBalance").getAsInt();
        String bl = "available balance : " + balance;
        JsonObject walletDetails = json.getAsJsonObject("walletDetails");

        // An absent walletDetails and an empty one both lead to the empty state, and in both cases
        // the balance is not passed on.
        if (walletDetails != null) {
            Set<Map.Entry<String, JsonElement>> details = walletDetails.entrySet();

            if (!details.isEmpty()) {
                ArrayList<WalletHistoryItem> list = new ArrayList<>();
                // Headers follow the order in which the parsed object yields its keys. For
                // example, {"d1":[CR 100, DR 40], "d2":[]} gives [header d1, credit 100, debit 40,
                // header d2]. A day with an empty array still gets its header.
                for (Map.Entry<String, JsonElement> day : details) {
                    String date = "date : " + day.getKey();
                    String transactions = "transactions : " + day.getValue().getAsJsonArray();

                    WalletHistoryHeaderModel header = new WalletHistoryHeaderModel();
                    header.setTimeStamp(day.getKey());
                    list.add(header);

                    JsonArray historyList = day.getValue().getAsJsonArray();
                    for (int i = 0; i < historyList.size(); i++) {
                        WalletHistoryBaseModel model;
                        JsonObject row = historyList.get(i).getAsJsonObject();
                        // type, amount, closingBalance, transactionTime and transactionDate are
                        // read without presence checks. tag and reference stay null when their key
                        // is absent.
                        String type = row.get("type").getAsString();
                        int amount = row.get("amount").getAsInt();
                        int closingBalance = row.get("closingBalance").getAsInt();
                        String time = row.get("transactionTime").getAsString();
                        String transactionDate = row.get("transactionDate").getAsString();

                        String tag = null;
                        if (row.get("tag") != null)
                            tag = row.get("tag").getAsString();

                        String reference = null;
                        if (row.get("reference") != null)
                            reference = row.get("reference").getAsString();

                        // CR and DR must match case exactly, while Pending and Failed match in any
                        // case. A row whose type matches none of the four adds no item, but its
                        // day header is already in the list.
                        if (type.equals("CR")) {
                            model = new WalletHistoryCreditModel();
                            model.setTransactionAmt(amount);
                            model.setClosingBalance(closingBalance);
                            model.setTransactionTime(time);
                            model.setTransactionDate(transactionDate);
                            model.setReference(reference);
                            model.setTag(tag);
                            list.add(model);
                        } else if (type.equals("DR")) {
                            model = new WalletHistoryDebitModel();
                            model.setTransactionAmt(amount);
                            model.setClosingBalance(closingBalance);
                            model.setTransactionTime(time);
                            model.setTransactionDate(transactionDate);
                            model.setReference(reference);
                            model.setTag(tag);
                            list.add(model);
                        } else if (type.equalsIgnoreCase("Pending")) {
                            model = new WalletHistoryExtraModel();
                            model.setTransactionAmt(amount);
                            model.setClosingBalance(closingBalance);
                            model.setTransactionTime(time);
                            model.setTransactionDate(transactionDate);
                            model.setReference(reference);
                            model.setTag(tag);
                            list.add(model);
                        } else if (type.equalsIgnoreCase("Failed")) {
                            model = new WalletHistoryGenericModel();
                            model.setTransactionAmt(amount);
                            model.setClosingBalance(closingBalance);
                            model.setTransactionTime(time);
                            model.setTransactionDate(transactionDate);
                            model.setReference(reference);
                            model.setTag(tag);
                            list.add(model);
                        }
                    }
                }
                // Reached even when every row was skipped, so the list may hold only headers.
                showHistory(balance, list);
            } else {
                showEmptyState();
            }
        } else {
            showEmptyState();
        }
    }

    /**
     * The context argument is not used. Progress is shown before the request; a response where isSuccessful()
     * is false is shown as error 603.
     */
    public void loadHistory(Context context) {

        // Progress is shown before subscribing, so it is visible for the whole request.
        if (view != null) view.showProgress();

        repository.getWalletHistory()
                .compose(RxUtils.observableComputationToMain())
                .subscribe(response -> {
                    if (response.isSuccessful()) {
                        JsonObject json = parseJson(response.body());
                        if (json != null) {
                            parseWallet(json);
                        } else {
                            showError(500);
                        }
                    } else {
                        showError(603);
                    }
                }, throwable -> showError(603) );
    }
}
