/*
 * Renders the summary rows in a RecyclerView by mapping each row type to its own layout and view
 * holder: header captions, purchase details, product lines and a price-details card whose
 * transaction list expands on tap. getItemViewType and onCreateViewHolder must agree on the
 * numeric codes, and each holder's bind casts the row to the type its code stands for. The report
 * button forwards to a listener set from outside. Transaction rows are not RecyclerView items;
 * they are inflated into the price card's container on every bind.
 */
package com.torsalix.bbinstant.ui.order.summary;

import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.kwik1.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class SummaryAdapter extends RecyclerView.Adapter<SummaryAdapter.SummaryViewHolder> {
    /**
     * Starts empty so the count works before any rows arrive. setItems replaces this reference
     * rather than copying the list.
     */
    private List<SummaryItem> items = new ArrayList<>();
    /**
     * May stay null; the report click checks for that before calling it.
     */
    private OnReportClickListener reportListener;

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(SummaryAdapter.SummaryViewHolder holder, int position) {
        holder.bind(items.get(position));
        holder.itemView.setTag(position);
    }

    public void setReportListener(OnReportClickListener listener) {
        this.reportListener = listener;
    }

    public void setItems(List<SummaryItem> items) {
        this.items = items;
        // The whole list is redrawn, since no finer-grained change notification is given.
        notifyDataSetChanged();
    }

    /**
     * Codes are 1 for purchase details, 2 for product and 3 for price details. Any other row,
     * headers included, gets 0 and the header holder, whose bind casts to HeaderItem. A new row
     * type therefore needs its own code here and in onCreateViewHolder.
     */
    @Override
    public int getItemViewType(int position) {
        if (items.get(position) instanceof OrderInfoItem) {
            return 1;
        }
        if (items.get(position) instanceof ProductItem) {
            return 2;
        }
        if (items.get(position) instanceof PriceDetailsItem) {
            return 3;
        }
        return 0;
    }

    @Override
    public SummaryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Must mirror the codes from getItemViewType; unknown codes fall through to the header
        // layout below. Views are inflated without attaching, because RecyclerView attaches them
        // itself.
        switch(viewType) {
            case 1: return new OrderInfoViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_os_purchase_details, parent, false));
            case 2: return new ProductViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_os_product, parent, false));
            case 3: return new PriceDetailsViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_os_price_details, parent, false));
        }
        return new HeaderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_order_summary_header, parent, false));
    }

    public abstract class SummaryViewHolder extends RecyclerView.ViewHolder {
        SummaryViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * Hidden views use GONE so they take no space in the layout.
         */
        protected void setHidden(View view, boolean hidden) {
            view.setVisibility(hidden ? View.GONE : View.VISIBLE);
        }

        /**
         * Runs on every rebind of a recycled holder, so each view state it changes must be set for
         * both outcomes.
         */
        public abstract void bind(SummaryItem item);
    }

    public class HeaderViewHolder extends SummaryAdapter.SummaryViewHolder {
        TextView headerText;

        HeaderViewHolder(View itemView) {
            super(itemView);
            headerText = itemView.findViewById(R.id.header_tv);
        }

        @Override
        public void bind(SummaryItem item) {
            final HeaderItem headerItem = (HeaderItem) item;
            headerText.setText(headerItem.getText());
        }
    }

    public class ProductViewHolder extends SummaryViewHolder {
        TextView productNameText;
        TextView priceText;
        TextView totalPriceText;
        TextView quantityText;
        TextView mrpText;
        TextView discountText;
        ImageView productImage;

        ProductViewHolder(View itemView) {
            super(itemView);
            productNameText = itemView.findViewById(R.id.text_product_name);
            priceText = itemView.findViewById(R.id.text_price);
            totalPriceText = itemView.findViewById(R.id.text_tot_price);
            quantityText = itemView.findViewById(R.id.text_qty);
            mrpText = itemView.findViewById(R.id.text_mrp);
            discountText = itemView.findViewById(R.id.text_discount);
            productImage = itemView.findViewById(R.id.iv_product);

            // The list price is struck through once here, because the paint flag stays set across
            // rebinds.
            mrpText.setPaintFlags(mrpText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        }

        @Override
        public void bind(SummaryItem item) {
            final ProductItem product = (ProductItem) item;
            productNameText.setText(product.getName());
            // Prices from the row are prefixed with the currency string resource.
            priceText.setText(itemView.getContext().getResources().getString(R.string.rupee_symbol)
                    .concat(product.getPrice()));
            totalPriceText.setText(itemView.getContext().getResources().getString(R.string.rupee_symbol)
                    .concat(product.getTotalPrice()));
            // The discount is shown as a percentage by appending a percent sign.
            discountText.setText(product.getDiscount().concat("%"));
            mrpText.setText(itemView.getContext().getResources().getString(R.string.rupee_symbol)
                    .concat(product.getMrp()));
            quantityText.setText(product.getQuantity());
            // Picasso loads the image asynchronously into the view.
            Picasso.get().load(product.getImageUrl())
                    .into(productImage);

            // A discount string of exactly "0" hides both the struck list price and the
            // percentage; any other string, even "0.0", shows them. Both outcomes set visibility,
            // so a recycled holder is always reset.
            setHidden(mrpText, "0".equalsIgnoreCase(product.getDiscount()));
            setHidden(discountText, "0".equalsIgnoreCase(product.getDiscount()));
        }
    }

    public class PriceDetailsViewHolder extends SummaryViewHolder {
        TextView subTotalText;
        TextView offerDiscountText;
        TextView amountPaidText;
        ImageView infoIcon;
        TextView dueAmountText;
        LinearLayout transactionsContainer;
        /**
         * The icon's starting rotation from the layout is taken as the collapsed angle; the
         * expanded angle is 180 degrees less.
         */
        float collapsedRotation;

        PriceDetailsViewHolder(View itemView) {
            super(itemView);
            subTotalText = itemView.findViewById(R.id.text_sub_total);
            offerDiscountText = itemView.findViewById(R.id.text_offer_discount);
            amountPaidText = itemView.findViewById(R.id.text_amt_paid);
            infoIcon = itemView.findViewById(R.id.iv_info);
            dueAmountText = itemView.findViewById(R.id.text_due_amount);
            transactionsContainer = itemView.findViewById(R.id.transactions_container);
            collapsedRotation = infoIcon.getRotation();

            // The whole card is the tap target for expanding and collapsing the transactions.
            itemView.setOnClickListener(v -> {
                toggleTransactions();
            });
        }

        // Expands or collapses the transaction list, then scrolls the list so the change stays visible.
        private void toggleTransactions() {
            // bind hides the icon when there are no transactions, so taps on such a card do
            // nothing.
            if (infoIcon.getVisibility() != View.VISIBLE) {
                return;
            }

            if (transactionsContainer.getVisibility() == View.VISIBLE) {
                // Collapse: shrink the container vertically, and set it GONE only when the
                // animation ends so the shrink stays visible. Then scroll this card back into
                // view.
                transactionsContainer.animate()
                        .scaleY(0f)
                        .setDuration(200)
                        .withEndAction(
                                () -> {
                                    transactionsContainer.setVisibility(View.GONE);
                                    // Walks three parents up from the container to reach the
                                    // RecyclerView. This cast depends on how deeply the
                                    // price-details layout nests the container.
                                    final RecyclerView recyclerView = (RecyclerView) transactionsContainer.getParent()
                                            .getParent().getParent();
                                    // Posting waits for the layout pass that follows the
                                    // visibility change before scrolling.
                                    recyclerView.post(
                                            () -> {
                                                // By the time this runs, the holder may be detached
                                                // or its row removed; in that case no scroll is
                                                // made.
                                                if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                                                    recyclerView.smoothScrollToPosition(getAdapterPosition());
                                                }
                                            });
                                }
                        );
                // Icon turns to a fixed angle for each state, so rapid taps keep the two in step.
                infoIcon.animate()
                        .rotation(collapsedRotation)
                        .setDuration(200)
                        .start();
                return;
            }
            // Expand: the container is made visible before it scales back to full height, so the
            // growth can be seen.
            transactionsContainer.setVisibility(View.VISIBLE);
            transactionsContainer.animate()
                    .scaleY(1f)
                    .setDuration(200);
            // The scroll starts when the icon rotation ends, which takes the same 200 ms as the
            // scale animation.
            infoIcon.animate()
                    .rotation(collapsedRotation - 180)
                    .setDuration(200)
                    .withEndAction(
                            () -> {
                                final RecyclerView recyclerView = (RecyclerView) transactionsContainer.getParent()
                                        .getParent()
                                        .getParent();
                                recyclerView.post(
                                        () -> {
                                            if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                                                recyclerView.smoothScrollToPosition(getAdapterPosition());
                                            }
                                        });
                            }
                    );
        }

        /**
         * Clears the bottom margin of the last transaction row's inner container view, so the list
         * ends flush with the card. Rows lacking that view are left as they are. The cast expects
         * margin layout parameters on that view.
         */
        private void removeLastMargin() {
            if (this.transactionsContainer.getChildCount() > 0) {
                final View lastChild = this.transactionsContainer.getChildAt(
                        this.transactionsContainer.getChildCount() - 1
                );
                if (lastChild != null) {
                    final View container = lastChild.findViewById(R.id.container);
                    if (container != null) {
                        final ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) container.getLayoutParams();
                        params.bottomMargin = 0;
                        container.setLayoutParams(params);
                        container.requestLayout();
                    }
                }
            }
        }

        @Override
        public void bind(SummaryItem item) {
            final PriceDetailsItem priceDetailsItem = (PriceDetailsItem) item;
            subTotalText.setText(itemView.getContext().getResources().getString(R.string.rupee_symbol)
                    .concat(priceDetailsItem.getTotal()));
            // The discount line shows a leading minus before the currency sign.
            offerDiscountText.setText("- ".concat(itemView.getContext().getResources().getString(R.string.rupee_symbol))
                    .concat(priceDetailsItem.getDiscount()));
            amountPaidText.setText(itemView.getContext().getResources().getString(R.string.rupee_symbol)
                    .concat(priceDetailsItem.getPaid()));
            dueAmountText.setText(itemView.getContext().getResources().getString(R.string.rupee_symbol)
                    .concat(priceDetailsItem.getBalance()));

            // The expand icon appears only when there is at least one transaction, and its
            // visibility also gates toggling.
            setHidden(this.infoIcon, priceDetailsItem.getTransactions().size() == 0);
            // The due-amount row (the text's parent) is hidden when the formatted balance is
            // exactly "0".
            setHidden((View) this.dueAmountText.getParent(), "0".equalsIgnoreCase(priceDetailsItem.getBalance()));

            // Old rows are cleared because this holder may be reused for a different card. Each
            // new row is inflated without attaching, bound, and then added.
            this.transactionsContainer.removeAllViews();
            for (TransactionItem transaction: priceDetailsItem.getTransactions()) {
                final View rowView = LayoutInflater.from(
                        this.itemView.getContext()).inflate(
                                R.layout.item_os_transactions, this.transactionsContainer,
                        false);
                // TransactionViewHolder is a plain helper, not a RecyclerView holder; it fills the
                // row once and is then dropped.
                new TransactionViewHolder(rowView).bind(transaction);
                this.transactionsContainer.addView(rowView);
            }

            // Every bind starts collapsed. Any running icon animation is cancelled before the
            // rotation is reset, so a pending rotation cannot override the reset.
            this.transactionsContainer.setVisibility(View.GONE);
            this.infoIcon.animate().cancel();
            this.infoIcon.setRotation(collapsedRotation);
            // Runs after all rows are added, so the last child is the final transaction.
            removeLastMargin();
        }
    }

    public class OrderInfoViewHolder extends SummaryViewHolder {
        TextView dateTimeText;
        TextView locationText;
        TextView orderIdText;
        TextView reportButton;

        OrderInfoViewHolder(View itemView) {
            super(itemView);
            dateTimeText = itemView.findViewById(R.id.text_date_time);
            locationText = itemView.findViewById(R.id.text_location);
            orderIdText = itemView.findViewById(R.id.text_order_id);
            reportButton = itemView.findViewById(R.id.btn_report);

            reportButton.setOnClickListener((v) -> {
                onReportClicked();
            });
        }

        private void onReportClicked() {
            // The listener is read at click time, so one set after this holder was created still
            // applies.
            if (reportListener != null) {
                reportListener.onReportClick();
            }
        }

        @Override
        public void bind(SummaryItem item) {
            OrderInfoItem orderInfo = (OrderInfoItem) item;
            dateTimeText.setText(orderInfo.getDate());
            locationText.setText(orderInfo.getLocation());
            orderIdText.setText(orderInfo.getOrderId());
        }
    }

    /**
     * Fills one inflated transaction row. bind accepts any row but casts it to TransactionItem.
     */
    public class TransactionViewHolder {
        View itemView;
        TextView transactionId;
        TextView date;
        TextView amountPaid;
        TextView paymentInfo;

        TransactionViewHolder(View itemView) {
            this.itemView = itemView;
            transactionId = itemView.findViewById(R.id.text_transaction_id);
            date = itemView.findViewById(R.id.text_date_time);
            amountPaid = itemView.findViewById(R.id.text_amt_paid);
            paymentInfo = itemView.findViewById(R.id.text_payment_info);
        }

        public void bind(SummaryItem item) {
            final TransactionItem transaction = (TransactionItem) item;
            transactionId.setText(transaction.getTransactionNo());
            date.setText(transaction.getDate());
            amountPaid.setText(itemView.getContext().getResources().getString(R.string.rupee_symbol)
                    .concat(transaction.getAmountPaid()));
            paymentInfo.setText(transaction.getPaymentDetails());
        }
    }

    /**
     * The screen implements this callback to react to the report button.
     */
    interface OnReportClickListener {
        void onReportClick();
    }
}
