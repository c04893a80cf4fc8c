/*
 * A RecyclerView adapter that shows a mixed list of payment rows: headers, wallets, several kinds
 * of other payment options and a due amount. getItemViewType maps each item's runtime class to an
 * int code, and onCreateViewHolder maps that code to a holder class and layout. Each holder's bind
 * fills its views and stores the item as the row's tag, which click handlers read back and pass to
 * the one OnItemClickListener. Holders form an inheritance chain in which each subclass's bind
 * runs its parent's first and then changes visibility. setItems replaces the list, addItem
 * prepends a due row, and updatePayment swaps a matching item in place.
 */
package com.torsalix.bbinstant.ui.payments.list.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.kwik1.R;
import com.torsalix.bbinstant.util.FormatUtils;
import com.torsalix.bbinstant.ui.payments.list.items.DueItem;
import com.torsalix.bbinstant.ui.payments.list.items.HeaderItem;
import com.torsalix.bbinstant.ui.payments.list.items.OtherPaymentItem;
import com.torsalix.bbinstant.ui.payments.list.items.PaymentListItem;

import java.util.ArrayList;
import java.util.List;

public class PaymentsAdapter extends RecyclerView.Adapter<PaymentsAdapter.BaseViewHolder> {

    /**
     * Backing list; setItems stores the caller's list itself, so later outside changes to it show
     * up only after a notify call.
     */
    private List<PaymentListItem> items = new ArrayList<>();
    /**
     * Read at click time, not when holders are built, so setting it after rows exist still works;
     * while null, clicks are ignored.
     */
    private OnItemClickListener listener;

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        holder.bind(items.get(position));
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Inserting at index 0 puts the due row above every other row; notifyDataSetChanged then
     * rebinds the whole list.
     */
    public void addItem(DueItem item) {
        items.add(0, item);
        notifyDataSetChanged();
    }

    /**
     * Scans for the first PaymentUpdate with the same id and replaces only that one. For example,
     * with [header, id 5, id 7] and an update for id 7, index 2 is replaced and
     * notifyItemChanged(2) runs; with no match nothing changes and nothing is notified.
     */
    public void updatePayment(PaymentListItem.PaymentUpdate item) {
        int index = -1;
        for (int i = 0; i < getItems().size(); i++) {
            if ((getItems().get(i) instanceof PaymentListItem.PaymentUpdate) && (item.getId() == ((PaymentListItem.PaymentUpdate) getItems().get(i)).getId())) {
                index = i;
                getItems().set(i, item);
                break;
            }
        }
        if (index > -1) {
            notifyItemChanged(index);
        }
    }

    public void setItems(List<PaymentListItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * The subtypes nested in OtherPaymentItem are tested before the plain OtherPaymentItem check,
     * because any of them that is also an OtherPaymentItem would otherwise get code 2. Items
     * matching none, such as headers, fall to 0. For example, a LinkItem yields 4 and is shown by
     * LinkViewHolder.
     */
    @Override
    public int getItemViewType(int position) {
        if (items.get(position) instanceof OtherPaymentItem.WalletItem) {
            return 1;
        } else if (items.get(position) instanceof OtherPaymentItem.PreselectedItem) {
            return 6;
        } else if (items.get(position) instanceof OtherPaymentItem.ActionItem) {
            return 3;
        } else if (items.get(position) instanceof OtherPaymentItem.DisabledItem) {
            return 5;
        } else if (items.get(position) instanceof OtherPaymentItem.LinkItem) {
            return 4;
        } else if (items.get(position) instanceof OtherPaymentItem) {
            return 2;
        } else if (items.get(position) instanceof DueItem) {
            return 7;
        }
        return 0;
    }

    /**
     * Codes here must match those from getItemViewType. Codes 2 to 6 share one layout and differ
     * only in holder class, so each holder must find the same view ids; an unknown code returns
     * null.
     */
    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 0:
                return new HeaderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_payment_header_item, parent, false));
            case 1:
                return new WalletViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_payment_wallet_item, parent, false));
            case 2:
                return new OtherViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_payment_other_item_, parent, false));
            case 3:
                return new ActionViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_payment_other_item_, parent, false));
            case 4:
                return new LinkViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_payment_other_item_, parent, false));
            case 5:
                return new DisabledViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_payment_other_item_, parent, false));
            case 6:
                return new PreselectedViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_payment_other_item_, parent, false));
            case 7:
                return new DueViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_due_payment_adapter_item, parent, false));
            default:
                return null;
        }
    }

    /**
     * Returns the live list rather than a copy, so changes made through it need a notify call, as
     * updatePayment does.
     */
    public List<PaymentListItem> getItems() {
        return items;
    }

    /**
     * bind stores the item as the row tag, and subclass click handlers read that tag when tapped,
     * so a recycled row always reports the item it currently shows.
     */
    public class BaseViewHolder extends RecyclerView.ViewHolder {

        public BaseViewHolder(View view) {
            super(view);
        }

        public void bind(PaymentListItem item) {
            itemView.setTag(item);
        }

        // Passing true disables the given views.
        public void setViewsDisabled(boolean disabled, View... views) {
            for (View v : views) {
                v.setEnabled(!disabled);
            }
        }

        /**
         * Hidden views become GONE rather than INVISIBLE, so they take no space in the row.
         */
        public void setViewsHidden(boolean hide, View... views) {
            for (View v : views) {
                if (hide) {
                    v.setVisibility(View.GONE);
                } else {
                    v.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    public class HeaderViewHolder extends BaseViewHolder {
        TextView headerText;

        public HeaderViewHolder(View view) {
            super(view);
            headerText = view.findViewById(R.id.text_header);
        }

        @Override
        public void bind(PaymentListItem item) {
            // Code 0 is the fallback for every item not matched in getItemViewType, so this cast
            // expects such items to be HeaderItems.
            HeaderItem headerItem = (HeaderItem) item;
            headerText.setText(headerItem.getTitle());
        }
    }

    /**
     * The checkbox and the wallet layout both forward clicks with the tagged item, and the clicked
     * view is passed along so the listener can tell the two apart.
     */
    public class WalletViewHolder extends BaseViewHolder {
        private TextView paymentNameText, paymentAmountText, offerText;
        private ImageView logoView;
        private CheckBox checkBox;
        private LinearLayout rechargePendingLayout, walletLayout;

        public WalletViewHolder(View view) {
            super(view);
            paymentNameText = view.findViewById(R.id.text_payment_name);
            paymentAmountText = view.findViewById(R.id.text_payment_amount);
            offerText = view.findViewById(R.id.text_offer);
            logoView = view.findViewById(R.id.logo);
            checkBox = view.findViewById(R.id.checkbox);
            rechargePendingLayout = view.findViewById(R.id.rl_payment_recharge_pending);
            walletLayout = view.findViewById(R.id.ll_paymen_wallet);
            checkBox.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onItemClick(v, (OtherPaymentItem) view.getTag());
                }
            });

            walletLayout.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onItemClick(v, (PaymentListItem) view.getTag());
                }
            });
        }

        @Override
        public void bind(PaymentListItem item) {
            super.bind(item);
            OtherPaymentItem.WalletItem walletItem = (OtherPaymentItem.WalletItem) item;
            paymentNameText.setText(walletItem.getName());
            // The text is the rupee_symbol string followed by getAmount(); for example, a symbol
            // "S" and an amount "150" give "S150".
            paymentAmountText.setText(paymentAmountText.getContext().getResources().getString(R.string.rupee_symbol).concat(walletItem.getAmount()));
            offerText.setText(walletItem.getOffer());
            // Exactly one of the offer text and the recharge-pending layout is visible, chosen by
            // the pending flag.
            if (walletItem.isRechargePending()) {
                offerText.setVisibility(View.GONE);
                rechargePendingLayout.setVisibility(View.VISIBLE);
            } else {
                offerText.setVisibility(View.VISIBLE);
                rechargePendingLayout.setVisibility(View.GONE);
            }
            logoView.setImageResource(walletItem.getLogoResId());
            checkBox.setChecked(walletItem.isChecked());
            // A row that can't be selected keeps its checkbox visible and its checked state, but
            // the box ignores taps and is drawn at half opacity.
            checkBox.setClickable(walletItem.isSelectable());
            checkBox.setAlpha(walletItem.isSelectable() ? 1.0f : 0.5f);
        }
    }

    /**
     * Serves type 2 rows directly and is the base for the other option holders.
     */
    public class OtherViewHolder extends BaseViewHolder {
        protected TextView paymentNameText, paymentAmountText, linkButton, offerText, errorText;
        protected ImageView errorIcon, logoView;
        protected LinearLayout errorLayout;
        protected CheckBox checkBox;

        public OtherViewHolder(View view) {
            super(view);
            paymentNameText = view.findViewById(R.id.text_payment_name);
            paymentAmountText = view.findViewById(R.id.text_payment_amount);
            linkButton = view.findViewById(R.id.btn_link);
            offerText = view.findViewById(R.id.text_offer);
            errorText = view.findViewById(R.id.error_text);
            errorIcon = view.findViewById(R.id.errorIcon);
            logoView = view.findViewById(R.id.logo);
            errorLayout = view.findViewById(R.id.layout_error);
            checkBox = view.findViewById(R.id.checkbox);
        }

        @Override
        public void bind(PaymentListItem item) {
            super.bind(item);
            OtherPaymentItem otherItem = (OtherPaymentItem) item;
            setViewsHidden(true, offerText, errorLayout, paymentAmountText, linkButton);
            setViewsDisabled(true, checkBox);
            logoView.setImageResource(otherItem.getLogoResId());
            paymentNameText.setText(otherItem.getName());
            checkBox.setChecked(false);
        }
    }

    /**
     * A tap anywhere on the row performs a click on the link button, so both paths reach the
     * listener through one handler with the button as the view.
     */
    public class LinkViewHolder extends OtherViewHolder {

        public LinkViewHolder(View view) {
            super(view);
            view.setOnClickListener(v -> linkButton.performClick());
            linkButton.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onItemClick(v, (PaymentListItem) view.getTag());
                }
            });
        }

        @Override
        public void bind(PaymentListItem item) {
            super.bind(item);
            setViewsHidden(false, linkButton);
            setViewsHidden(true, paymentAmountText, errorLayout);

            OtherPaymentItem.LinkItem linkItem = (OtherPaymentItem.LinkItem) item;

            // The offer text is shown only when the item's offer is non-empty.
            setViewsHidden(linkItem.getOffer().isEmpty(), offerText);
            offerText.setText(linkItem.getOffer());
        }
    }

    /**
     * Both a checkbox tap and a row tap forward the tagged item to the listener.
     */
    public class ActionViewHolder extends OtherViewHolder {

        public ActionViewHolder(View view) {
            super(view);
            checkBox.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onItemClick(v, (PaymentListItem) view.getTag());
                }
            });
            view.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onItemClick(v, (OtherPaymentItem) view.getTag());
                }
            });
        }

        @Override
        public void bind(PaymentListItem item) {
            super.bind(item);
            setViewsHidden(true, linkButton, errorLayout);
            OtherPaymentItem.ActionItem actionItem = (OtherPaymentItem.ActionItem) item;

            // The amount text is always set but shown only when isAmountShown() is true.
            setViewsHidden(!actionItem.isAmountShown(), paymentAmountText);
            setViewsHidden(actionItem.getOffer().isEmpty(), offerText);
            // Re-enables the checkbox that OtherViewHolder.bind disabled.
            setViewsDisabled(false, checkBox);
            paymentAmountText.setText(paymentAmountText.getContext().getResources().getString(R.string.rupee_symbol).concat(actionItem.getAmount()));
            offerText.setText(actionItem.getOffer());
        }
    }

    /**
     * Inherits the action row's click handlers, so a row tap still reaches the listener.
     */
    public class PreselectedViewHolder extends ActionViewHolder {

        public PreselectedViewHolder(View view) {
            super(view);
        }

        @Override
        public void bind(PaymentListItem item) {
            super.bind(item);
            // The base bind unchecked the box, so it is checked again after super.bind.
            checkBox.setChecked(true);
            // The checkbox is disabled, so a preselected row shows a fixed
            // checked box.
            setViewsDisabled(true, checkBox);
        }
    }

    /**
     * Built on the link holder's layout and binding, then changed to show an error instead of a
     * link.
     */
    public class DisabledViewHolder extends LinkViewHolder {

        public DisabledViewHolder(View view) {
            super(view);
            // Removing the row listener stops row taps from triggering the link click set up by
            // LinkViewHolder.
            view.setOnClickListener(null);
            // The dimming is set once here, not in bind, because this holder only ever shows
            // disabled rows, so the alpha stays across rebinds.
            logoView.setAlpha(0.5f);
            paymentNameText.setAlpha(0.5f);
        }

        @Override
        public void bind(PaymentListItem item) {
            super.bind(item);
            // Shows the error layout with the item's icon and text, and hides the link and offer
            // that LinkViewHolder.bind may have shown.
            setViewsHidden(false, errorLayout);
            setViewsHidden(true, linkButton, offerText);
            OtherPaymentItem.DisabledItem disabledItem = (OtherPaymentItem.DisabledItem) item;
            errorIcon.setImageResource(disabledItem.getErrorIconResId());
            errorText.setText(disabledItem.getErrorText());
        }
    }

    public class DueViewHolder extends BaseViewHolder {

        private TextView dueAmountText;

        public DueViewHolder(View view) {
            super(view);
            dueAmountText = view.findViewById(R.id.text_due_amount);
        }

        @Override
        public void bind(PaymentListItem item) {
            super.bind(item);
            // getAmount() is cast to int and then formatted by FormatUtils with the row's context.
            dueAmountText.setText(FormatUtils.formatRupeeAmount(itemView.getContext(), (int) ((DueItem) item).getAmount()));
        }
    }

    /**
     * Receives the view that was tapped (checkbox, wallet layout, link button or row) and the item
     * tagged on that row.
     */
    public interface OnItemClickListener {

        void onItemClick(View view, PaymentListItem item);
    }
}
