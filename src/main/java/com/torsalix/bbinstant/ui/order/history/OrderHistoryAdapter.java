/*
 * RecyclerView adapter that renders one flat list mixing date headers and order rows.
 * getItemViewType maps each item to 0 for a header, 1 for a normal order, and 2 for an order whose
 * type is "due" in any letter case; onCreateViewHolder builds the matching holder. Each bound item
 * is also stored as its row's tag. Product holders read that tag in their click handlers to report
 * the clicked order to the OrderActionListener.
 */
package com.torsalix.bbinstant.ui.order.history;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.kwik1.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class OrderHistoryAdapter extends RecyclerView.Adapter<OrderHistoryAdapter.OrderViewHolder> {

    /**
     * Replaced as a whole by setItems. It starts empty, so the list shows no rows before the first
     * load.
     */
    private List<OrderListItem> items = new ArrayList<>();
    private OrderActionListener listener;

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // For example, an order of type "DUE" gives 2, type "paid" gives 1, and an OrderDateHeader
        // gives 0.
        if (items.get(position) instanceof OrderProductItem) {
            if ("due".equalsIgnoreCase(((OrderProductItem) items.get(position)).getType())) {
                return 2;
            }
            return 1;
        }
        return 0;
    }

    @Override
    public OrderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // Types 1 and 2 share one product layout and differ only in how the holder binds it. Any
        // other type falls back to the date header layout.
        switch (viewType) {
            case 1:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_order_history_product, parent, false);
                return new ProductViewHolder(view);
            case 2:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_order_history_product, parent, false);
                return new DueProductViewHolder(view);

            case 0:
            default:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_order_history_date, parent, false);
                return new DateHeaderViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(OrderViewHolder holder, int position) {
        holder.bind(items.get(position));
        // Click listeners are attached once in the holder constructor, so the tag must be
        // refreshed on every bind to point at the order currently shown after recycling.
        holder.itemView.setTag(items.get(position));
    }

    public void setOnItemClickListener(OrderActionListener orderClickListener) {
        this.listener = orderClickListener;
    }

    public void setItems(List<OrderListItem> items) {
        // Keeps the caller's list itself, not a copy, and redraws every row.
        this.items = items;
        notifyDataSetChanged();
    }

    public static abstract class OrderViewHolder extends RecyclerView.ViewHolder {

        OrderViewHolder(View v) {
            super(v);
        }

        public abstract void bind(OrderListItem item);

        // true hides the view (GONE), false shows it
        protected void setViewHidden(View view, boolean hidden) {
            view.setVisibility(hidden ? View.GONE : View.VISIBLE);
        }
    }

    public static class DateHeaderViewHolder extends OrderViewHolder {

        TextView dateText;

        DateHeaderViewHolder(View v) {
            super(v);

            dateText = v.findViewById(R.id.text_date_time);
        }

        @Override
        public void bind(OrderListItem item) {
            // The cast holds because only non-OrderProductItem items get type 0.
            dateText.setText(((OrderDateHeader) item).getDate());
        }
    }

    /**
     * Binds due-type orders into the product layout. It hides the name and extra text and shows a
     * fixed due icon instead of a loaded image, but still applies status styling. RecyclerView
     * reuses holders only within their view type, so these hidden views never need to be shown
     * again.
     */
    public class DueProductViewHolder extends ProductViewHolder {

        DueProductViewHolder(View v) {
            super(v);
        }

        @Override
        public void bind(OrderListItem item) {
            OrderProductItem order = (OrderProductItem) item;
            setViewHidden(moreText, true);
            setViewHidden(productName, true);
            productImage.setImageResource(R.drawable.ic_order_due);
            priceText.setText(itemView.getContext().getResources().getString(R.string.rupee_symbol).concat(order.getPrice()));
            orderIdText.setText(order.getOrderId());
            statusText.setText(order.getStatus());
            updateStatus(order.getStatus());
        }
    }

    /**
     * Holder for a normal order row. The constructor finds the views and attaches click handlers
     * once; bind fills in text, visibility and image for whichever order is currently bound.
     */
    public class ProductViewHolder extends OrderViewHolder {

        TextView productName;
        TextView orderIdText;
        TextView priceText;
        TextView moreText;
        TextView statusText;
        ImageView productImage;
        ImageView statusInfoIcon;


        ProductViewHolder(View v) {
            super(v);
            productName = v.findViewById(R.id.text_product_name);
            priceText = v.findViewById(R.id.text_price);
            orderIdText = v.findViewById(R.id.text_order_id);
            moreText = v.findViewById(R.id.text_more);
            statusText = v.findViewById(R.id.text_status);
            productImage = v.findViewById(R.id.iv_product);
            statusInfoIcon = v.findViewById(R.id.iv_status_info);

            // Tapping either the info icon or the status text asks for the status popup, anchored
            // at the tapped view. The order is read from the row's tag, which onBindViewHolder
            // sets.
            statusInfoIcon.setOnClickListener(v2 -> {
                if (listener != null) {
                    listener.onStatusInfoClick((OrderProductItem) v.getTag(), v2);
                }
            });

            statusText.setOnClickListener(v2 -> {
                if (listener != null) {
                    listener.onStatusInfoClick((OrderProductItem) v.getTag(), v2);
                }
            });

            // A tap anywhere else on the row reports a plain order click.
            v.setOnClickListener(v2 -> {
                if (listener != null) {
                    listener.onOrderClick((OrderProductItem) v.getTag());
                }
            });
        }

        @Override
        public void bind(OrderListItem item) {
            OrderProductItem order = (OrderProductItem) item;
            productName.setText(order.getProductName());
            priceText.setText(itemView.getContext().getResources().getString(R.string.rupee_symbol).concat(order.getPrice()));
            orderIdText.setText(order.getOrderId());
            moreText.setText(order.getMoreText());
            // The extra line is hidden when its text is empty. This relies on getMoreText
            // returning a non-null string.
            setViewHidden(moreText, order.getMoreText().isEmpty());
            statusText.setText(order.getStatus());
            updateStatus(order.getStatus());

            // Picasso loads the image asynchronously into the reused ImageView and replaces any
            // earlier request aimed at the same view.
            Picasso.get().load(order.getImageUrl()).into(productImage);
        }

        /**
         * Status matching ignores case. "Due Pending" shows a red info icon and red text,
         * "Incomplete Purchase" a yellow icon and yellow text; any other status hides the icon and
         * uses the primary colour. Every branch sets both icon visibility and text colour, so a
         * recycled holder never keeps the previous row's styling.
         */
        protected void updateStatus(String status) {
            if ("Due Pending".equalsIgnoreCase(status)) {
                statusInfoIcon.setImageResource(R.drawable.ic_information_red);
                statusText.setTextColor(itemView.getContext().getResources().getColor(R.color.red));
                setViewHidden(statusInfoIcon, false);
            } else if ("Incomplete Purchase".equalsIgnoreCase(status)) {
                statusInfoIcon.setImageResource(R.drawable.ic_information_yellow);
                statusText.setTextColor(itemView.getContext().getResources().getColor(R.color.yellow));
                setViewHidden(statusInfoIcon, false);
            } else {
                setViewHidden(statusInfoIcon, true);
                statusText.setTextColor(itemView.getContext().getResources().getColor(R.color.colorPrimary));
            }
        }
    }

    /**
     * Implemented by HistoryFragment, which forwards both callbacks to its presenter.
     */
    interface OrderActionListener {
        void onOrderClick(OrderProductItem order);

        void onStatusInfoClick(OrderProductItem order, View anchor);
    }
}
