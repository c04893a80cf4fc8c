/*
 * Renders the flat wallet history list built by the presenter, with one row layout per kind of
 * item. getItemViewType maps each item's class to a number from 1 to 5, and onCreateViewHolder
 * inflates the matching layout and holder. onBindViewHolder then calls that holder's bind, which
 * casts the item back to the class that picked the type. Pending and failed rows share one layout
 * and, on tap, open a BalloonPopup built by buildPopup and anchored to the row's status icon. The
 * list is replaced wholesale by setItems, which redraws every row.
 */
package com.torsalix.bbinstant.ui.wallet_history;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.kwik1.R;
import com.torsalix.bbinstant.common.PopupManager;
import com.torsalix.bbinstant.util.DateUtils;
import com.torsalix.bbinstant.util.FormatUtils;
import com.torsalix.bbinstant.ui.wallet_history.entities.WalletHistoryBaseModel;
import com.torsalix.bbinstant.ui.wallet_history.entities.WalletHistoryCreditModel;
import com.torsalix.bbinstant.ui.wallet_history.entities.WalletHistoryDebitModel;
import com.torsalix.bbinstant.ui.wallet_history.entities.WalletHistoryExtraModel;
import com.torsalix.bbinstant.ui.wallet_history.entities.WalletHistoryGenericModel;
import com.torsalix.bbinstant.ui.wallet_history.entities.WalletHistoryHeaderModel;
import com.torsalix.bbinstant.ui.wallet_history.entities.WalletHistoryItem;
import com.torsalix.bbinstant.tooltip.BalloonPopup;

import java.util.ArrayList;

public class WalletHistoryAdapter extends RecyclerView.Adapter<WalletHistoryAdapter.WalletHistoryViewHolder> {

    /**
     * The activity's context, used for inflating rows and reading strings and colors.
     */
    private Context context;
    private ArrayList<WalletHistoryItem> items;

    /**
     * Base for every row holder, so onBindViewHolder can call bind without knowing the row kind.
     * Each subclass casts the item to the model class that getItemViewType matched.
     */
    abstract class WalletHistoryViewHolder extends RecyclerView.ViewHolder {
        WalletHistoryViewHolder(View itemView) {
            super(itemView);
        }

        abstract void bind(WalletHistoryItem item);
    }

    class HeaderViewHolder extends WalletHistoryViewHolder {

        TextView timeStampText;

        HeaderViewHolder(View itemView) {
            super(itemView);
            timeStampText = itemView.findViewById(R.id.tvTimeStamp);
        }

        /**
         * Shows the header's timestamp, which is the walletDetails key set by the presenter,
         * through DateUtils.formatRelativeDate.
         */
        void bind(WalletHistoryItem item) {
            WalletHistoryHeaderModel model = (WalletHistoryHeaderModel) item;
            timeStampText.setText(DateUtils.formatRelativeDate(model.getTimeStamp()));
        }
    }

    class CreditViewHolder extends WalletHistoryViewHolder {

        TextView amountText;
        TextView closingBalanceText;
        TextView referenceText;
        TextView timeText;
        TextView tagText;
        ImageView typeIcon;

        CreditViewHolder(View itemView) {
            super(itemView);
            amountText = itemView.findViewById(R.id.tvCreditAmt);
            tagText = itemView.findViewById(R.id.tvTag);
            referenceText = itemView.findViewById(R.id.tvReference);
            timeText = itemView.findViewById(R.id.tvTransactionTime);
            closingBalanceText = itemView.findViewById(R.id.tvClosingBalance);
            typeIcon = itemView.findViewById(R.id.ivTransactionType);
        }

        void bind(WalletHistoryItem item) {
            // For type 2 the item is always a WalletHistoryCreditModel, because getItemViewType
            // gives 2 only to instances of that class.
            WalletHistoryBaseModel model = (WalletHistoryCreditModel) item;
            // The amount is the credit prefix string followed by the raw integer, so 250 gives the
            // prefix plus "250". Unlike the closing balance, it is not passed through
            // formatRupeeAmount.
            String amount = context.getResources().getString(R.string.credit_amt_prefix) + model.getTransactionAmt();
            amountText.setText(amount);
            typeIcon.setImageResource(R.drawable.ic_wallet_credit);
            String closingBalance = context.getString(R.string.prefix_closing_balance)
                    + FormatUtils.formatRupeeAmount(context, model.getClosingBalance());

            timeText.setText(DateUtils.formatTime(model.getTransactionTime()));
            closingBalanceText.setText(closingBalance);
            tagText.setText("Credited");

            // Holders are recycled, so the reference view is set to GONE explicitly when there is
            // no reference. Otherwise a row bound earlier with a reference would keep showing it.
            if (model.getReference() != null) {
                referenceText.setVisibility(View.VISIBLE);
                referenceText.setText(model.getReference());
            } else {
                referenceText.setVisibility(View.GONE);
            }
        }
    }

    class DebitViewHolder extends WalletHistoryViewHolder {

        TextView amountText;
        TextView closingBalanceText;
        TextView referenceText;
        TextView timeText;
        TextView tagText;
        ImageView typeIcon;

        DebitViewHolder(View itemView) {
            super(itemView);
            amountText = itemView.findViewById(R.id.tvDebitAmt);
            tagText = itemView.findViewById(R.id.tvTag);
            referenceText = itemView.findViewById(R.id.tvReference);
            timeText = itemView.findViewById(R.id.tvTransactionTime);
            closingBalanceText = itemView.findViewById(R.id.tvClosingBalance);
            typeIcon = itemView.findViewById(R.id.ivTransactionType);
        }

        void bind(WalletHistoryItem item) {
            // Works like the credit row except for the debit prefix, icon and tag. Type 3 is given
            // only to WalletHistoryDebitModel items that are not also WalletHistoryExtraModel.
            WalletHistoryBaseModel model = (WalletHistoryDebitModel) item;
            String amount = context.getResources().getString(R.string.debit_amt_prefix) + model.getTransactionAmt();
            amountText.setText(amount);
            typeIcon.setImageResource(R.drawable.ic_wallet_debited);
            String closingBalance = context.getString(R.string.prefix_closing_balance)
                    + FormatUtils.formatRupeeAmount(context, model.getClosingBalance());

            timeText.setText(DateUtils.formatTime(model.getTransactionTime()));
            closingBalanceText.setText(closingBalance);
            tagText.setText("Debited");

            if (model.getReference() != null) {
                referenceText.setVisibility(View.VISIBLE);
                referenceText.setText(model.getReference());
            } else {
                referenceText.setVisibility(View.GONE);
            }
        }
    }

    class PendingViewHolder extends WalletHistoryViewHolder {

        TextView amountText;
        TextView closingBalanceText;
        TextView referenceText;
        TextView timeText;
        TextView tagText;
        ImageView typeIcon;
        ImageView pendingIcon;
        RelativeLayout container;

        PendingViewHolder(View itemView) {
            super(itemView);
            amountText = itemView.findViewById(R.id.tvPendingAmt);
            tagText = itemView.findViewById(R.id.tvTag);
            referenceText = itemView.findViewById(R.id.tvReference);
            timeText = itemView.findViewById(R.id.tvTransactionTime);
            closingBalanceText = itemView.findViewById(R.id.tvClosingBalance);
            typeIcon = itemView.findViewById(R.id.ivTransactionType);
            pendingIcon = itemView.findViewById(R.id.iv_wallet_pending);
            container = itemView.findViewById(R.id.rl_wallet_dynamic);
        }

        @Override
        void bind(WalletHistoryItem item) {
            // Type 4 comes from WalletHistoryExtraModel, which the presenter creates for Pending
            // rows. The amount is shown as the bare number with no prefix.
            WalletHistoryBaseModel model = (WalletHistoryExtraModel) item;
            String amount = String.valueOf(model.getTransactionAmt());
            amountText.setText(amount);
            typeIcon.setImageResource(R.drawable.ic_wallet_pending);
            String closingBalance = context.getString(R.string.prefix_closing_balance)
                    + FormatUtils.formatRupeeAmount(context, model.getClosingBalance());

            timeText.setText(DateUtils.formatTime(model.getTransactionTime()));
            closingBalanceText.setText(closingBalance);
            tagText.setText("Pending");

            // Context.getColor exists only from API 23. On older devices the tag keeps the
            // layout's default color.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                tagText.setTextColor(context.getColor(R.color.bb_wallet_pending));

            if (model.getReference() != null) {
                referenceText.setVisibility(View.VISIBLE);
                referenceText.setText(model.getReference());
            } else {
                referenceText.setVisibility(View.GONE);
            }
            // Each bind replaces the row's click listener, and every tap builds a new popup
            // anchored at the pending icon.
            pendingIcon.setVisibility(View.VISIBLE);
            container.setOnClickListener(v -> {
                BalloonPopup popup = buildPopup("Recharge Pending", context.getString(R.string.lbl_wallet_pending_rusk), container.findViewById(R.id.iv_wallet_pending));
                popup.show();
            });
        }
    }

    class FailedViewHolder extends WalletHistoryViewHolder {

        TextView amountText;
        TextView closingBalanceText;
        TextView referenceText;
        TextView timeText;
        TextView tagText;
        ImageView typeIcon;
        ImageView pendingIcon;
        RelativeLayout container;

        FailedViewHolder(View itemView) {
            super(itemView);
            amountText = itemView.findViewById(R.id.tvPendingAmt);
            tagText = itemView.findViewById(R.id.tvTag);
            referenceText = itemView.findViewById(R.id.tvReference);
            timeText = itemView.findViewById(R.id.tvTransactionTime);
            closingBalanceText = itemView.findViewById(R.id.tvClosingBalance);
            typeIcon = itemView.findViewById(R.id.ivTransactionType);
            pendingIcon = itemView.findViewById(R.id.iv_wallet_pending);
            container = itemView.findViewById(R.id.rl_wallet_dynamic);
        }

        @Override
        void bind(WalletHistoryItem item) {
            // Type 5 is whatever matched none of the other checks. The presenter produces
            // WalletHistoryGenericModel for that case, from Failed rows, and that is the class
            // this cast expects.
            WalletHistoryBaseModel model = (WalletHistoryGenericModel) item;
            String amount = String.valueOf(model.getTransactionAmt());
            amountText.setText(amount);
            typeIcon.setImageResource(R.drawable.ic_wallet_pending);
            String closingBalance = context.getString(R.string.prefix_closing_balance)
                    + FormatUtils.formatRupeeAmount(context, model.getClosingBalance());

            timeText.setText(DateUtils.formatTime(model.getTransactionTime()));
            closingBalanceText.setText(closingBalance);
            // Reuses the pending layout, icon and tag color. Only the tag text and the popup text
            // differ from the pending row.
            tagText.setText("Failed");

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                tagText.setTextColor(context.getColor(R.color.bb_wallet_pending));

            if (model.getReference() != null) {
                referenceText.setVisibility(View.VISIBLE);
                referenceText.setText(model.getReference());
            } else {
                referenceText.setVisibility(View.GONE);
            }
            pendingIcon.setVisibility(View.VISIBLE);
            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BalloonPopup popup = buildPopup("Recharge Failed", context.getString(R.string.lbl_wallet_failed_rusk), container.findViewById(R.id.iv_wallet_pending));
                    popup.show();
                }
            });
        }
    }

    /**
     * The list is held by reference, not copied. The activity passes its own empty list here.
     */
    WalletHistoryAdapter(Context context, ArrayList<WalletHistoryItem> list) {
        this.context = context;
        this.items = list;
    }

    @Override
    public int getItemCount() {
        // A null list counts as no rows.
        return items == null ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(WalletHistoryViewHolder holder, int position) {
        // The position indexes the current list, and it stays in range because getItemCount
        // reports that same list's size.
        holder.bind(items.get(position));
    }

    /**
     * Swaps in the new list reference. notifyDataSetChanged makes RecyclerView rebind every
     * visible row against it.
     */
    public void setItems(ArrayList<WalletHistoryItem> list) {
        items = list;
        notifyDataSetChanged();
    }

    // View types: 1 header, 2 credit, 3 debit, 4 pending, 5 failed
    @Override
    public int getItemViewType(int position) {
        // The checks run in order, so Extra is tested before Debit and an item that is an instance
        // of both gets 4. Anything matching none of the first four gets 5. For example, [header,
        // CR, Pending, Failed] from the presenter yields 1, 2, 4, 5.
        WalletHistoryItem item = items.get(position);
        if (item instanceof WalletHistoryHeaderModel) {
            return 1;
        } else if (item instanceof WalletHistoryCreditModel) {
            return 2;
        } else if (item instanceof WalletHistoryExtraModel) {
            return 4;
        } else if (item instanceof WalletHistoryDebitModel) {
            return 3;
        } else {
            return 5;
        }
    }

    @Override
    public WalletHistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Types 4 and 5 inflate the same pending layout, so FailedViewHolder looks up the same
        // view ids. The default branch is not reached, since getItemViewType returns only 1 to 5.
        switch (viewType) {
            case 1:
                View headerView = LayoutInflater.from(context).inflate(R.layout.adapter_wallet_history_header_item, parent, false);
                return new HeaderViewHolder(headerView);
            case 2:
                View creditView = LayoutInflater.from(context).inflate(R.layout.adapter_wallet_history_credit_item, parent, false);
                return new CreditViewHolder(creditView);
            case 3:
                View debitView = LayoutInflater.from(context).inflate(R.layout.adapter_wallet_history_debit_item, parent, false);
                return new DebitViewHolder(debitView);
            case 4:
                View pendingView = LayoutInflater.from(context).inflate(R.layout.adapter_wallet_history_pending_item, parent, false);
                return new PendingViewHolder(pendingView);
            case 5:
                View failedView = LayoutInflater.from(context).inflate(R.layout.adapter_wallet_history_pending_item, parent, false);
                return new FailedViewHolder(failedView);
            default:
                return null;
        }
    }

    /**
     * Builds the popup but does not show it; callers call show. The content layout takes layout
     * parameters from the anchor's root view without being attached to it.
     */
    private BalloonPopup buildPopup(String title, String message, View view) {
        View layout = LayoutInflater.from(view.getContext()).inflate(R.layout.history_rusk_template_layout, (ViewGroup) view.getRootView(), false);
        TextView heading = layout.findViewById(R.id.text_heading);
        heading.setText(title);
        TextView content = layout.findViewById(R.id.text_content);
        content.setText(message);

        View cancelBtn = layout.findViewById(R.id.iv_cancel);
        // The cancel icon goes through PopupManager's shared instance and its dismissAll, not
        // through this popup object.
        cancelBtn.setOnClickListener(v -> PopupManager.getInstance().dismissAll());

        BalloonPopup popup = BalloonPopup.create(view.getContext(), BalloonPopup.BalloonStyle.CUSTOM);
        popup.setContentView(layout);
        popup.setAnchorView(view);
        popup.setCancelable(true);
        popup.setDuration(6000);
        popup.setBackgroundColor(view.getContext().getResources().getColor(R.color.primary_text_color_dark));
        return popup;
    }
}
