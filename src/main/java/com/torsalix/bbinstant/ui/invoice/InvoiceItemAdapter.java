/*
 * Binds each Product of an invoice to one alert_item_row row showing its image, name, quantity,
 * unit price and discounted line total. When the product has a discount percentage, the row also
 * shows a struck-through original total, a saved amount and a percent-off badge.
 * onCreateViewHolder inflates the row and caches its child views in ItemViewHolder, and
 * onBindViewHolder fills them from the product at the given position. The showPrices flag is fixed
 * at construction and decides whether the saved amount shows and whether the not-picked layout is
 * hidden. Prices arrive as strings, are parsed on each bind and are shown as whole rupees.
 */
package com.torsalix.bbinstant.ui.invoice;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.kwik1.R;
import com.torsalix.bbinstant.App;
import com.torsalix.bbinstant.core.machine.entity.Product;
import com.torsalix.bbinstant.util.FormatUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class InvoiceItemAdapter extends RecyclerView.Adapter<InvoiceItemAdapter.ItemViewHolder> {

    /**
     * Each adapter instance keeps the list passed to its own constructor.
     */
    private ArrayList<Product> items;
    Context context;
    View rowView;
    ItemViewHolder lastHolder;
    /**
     * OrderSummaryFragment passes its isItemPicked flag here, so rows of a picked order show
     * prices and rows of an unpicked order show the not-picked layout.
     */
    boolean showPrices;

    public InvoiceItemAdapter(Context context, ArrayList<Product> items, boolean showPrices) {
        this.showPrices = showPrices;
        this.items = items;
        this.context = context;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated with attachToRoot false so the RecyclerView can add it itself.
        // rowView and lastHolder keep only the most recently created row.
        rowView = LayoutInflater.from(this.context).inflate(R.layout.alert_item_row, parent, false);
        lastHolder = new ItemViewHolder(rowView);
        return lastHolder;
    }

    /**
     * The -1 starting values mark a value as not read, and later checks compare against them. Each
     * view's text or visibility is set on every bind, including to empty or hidden, because a
     * recycled holder still carries whatever the previous product put there.
     */
    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        Product item = items.get(position);

        String itemName;
        String quantity;
        long percentOff;
        int checkoutQty = -1;
        float originalPrice = -1;
        float discountedPrice = -1;
        float originalTotal = -1;
        float discountedTotal = -1;
        float discountAmount = -1;

        Picasso.get().load(item.getImage()).into(holder.imageView);

        itemName = item.getName();
        holder.nameView.setText(itemName);

        // A missing discount percentage counts as no discount, so the else branch below hides the
        // badge, the original price and the saved amount.
        if(item.getDiscountPercentage() == null) {
            percentOff = 0;
        } else {
            percentOff = item.getDiscountPercentage();
        }

        // A failure leaves the values that were not yet read at -1
        try {
            checkoutQty = item.getCheckoutQty();
            discountedPrice = Float.parseFloat(item.getPrice());
            originalPrice = Float.parseFloat(item.getMasterPrice());
        }
        catch(Exception ex){
            String errorStr = "error is: " + ex.getLocalizedMessage();
        }
        // The ternary mixes an int and a String, so its result is an Object. String.valueOf gives
        // "3" for a quantity of 3 and "" when the quantity was never read.
        quantity = String.valueOf(checkoutQty != -1 ? checkoutQty : "");
        holder.quantityView.setText(quantity);

        // Totals are computed only when the quantity and both prices are positive. For example,
        // quantity 2, master price "50" and price "40" give originalTotal 100, discountedTotal 80
        // and discountAmount 20; otherwise all three stay -1.
        if (checkoutQty > 0 && originalPrice > 0 && discountedPrice > 0) {
            originalTotal = checkoutQty * originalPrice;
            discountedTotal = checkoutQty * discountedPrice;
            discountAmount = originalTotal - discountedTotal;
        }

        if (percentOff > 0) {
            holder.originalPriceView.setVisibility(View.VISIBLE);
            // The strike-through flag is OR-ed into the view's current paint flags so its other
            // flags are kept.
            holder.originalPriceView.setPaintFlags(holder.originalPriceView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            // If the totals were not computed, discountAmount and originalTotal are still -1 and
            // both fields are left empty.
            holder.savedAmountView.setText(originalTotal > -1 ? formatSavedAmount(discountAmount) : "");

            // The (int) cast truncates, so an original total of 99.9 shows as 99.
            holder.originalPriceView.setText(originalTotal > -1 ? FormatUtils.formatRupeeAmount(App.getInstance().getAppContext(), (int)originalTotal) : "");
            holder.discountBadgeView.setText(percentOff + "% OFF");
            holder.discountBadgeView.setVisibility(View.VISIBLE);
            // INVISIBLE rather than GONE keeps the saved amount's space in the row layout when
            // prices are hidden.
            if (this.showPrices) {
                holder.savedAmountView.setVisibility(View.VISIBLE);
            } else {
                holder.savedAmountView.setVisibility(View.INVISIBLE);
            }
        } else {
            holder.discountBadgeView.setVisibility(View.GONE);
            holder.originalPriceView.setVisibility(View.GONE);
            holder.savedAmountView.setVisibility(View.INVISIBLE);
        }

        if(this.showPrices) {
            holder.notPickedLayout.setVisibility(View.GONE);
        } else {
            holder.notPickedLayout.setVisibility(View.VISIBLE);
        }

        // costView shows the undiscounted unit price, while discountedPriceView shows quantity
        // times discounted price. With the example above they read 50 and 80.
        holder.costView.setText(originalPrice != -1 ? FormatUtils.formatRupeeAmount(App.getInstance().getAppContext(), (int)originalPrice) : "");
        holder.discountedPriceView.setText(discountedTotal > -1 ? FormatUtils.formatRupeeAmount(App.getInstance().getAppContext(), (int)discountedTotal) : "");
    }

    /**
     * Fills the format specifiers of the savedAmountByDiscount string resource with the discount
     * amount, truncated to whole rupees and formatted by FormatUtils.
     */
    private String formatSavedAmount(float discountAmount) {
        return (String.format(context.getResources().getString(R.string.savedAmountByDiscount), FormatUtils.formatRupeeAmount(App.getInstance().getAppContext(), (int)discountAmount)));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Looks up each child view once per created row so that binding does not repeat the
     * findViewById calls.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView nameView, costView, quantityView, originalPriceView, discountedPriceView, discountBadgeView, savedAmountView;
        ImageView imageView;
        LinearLayout notPickedLayout;

        public ItemViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_alertItemName);
            costView = itemView.findViewById(R.id.tv_alertItemCost);
            imageView = itemView.findViewById(R.id.iv_alertImage);
            quantityView = itemView.findViewById(R.id.tv_alertQuantity);

            originalPriceView = itemView.findViewById(R.id.tv_alerTotalPriceOriginal);
            discountedPriceView = itemView.findViewById(R.id.tv_alerTotalPriceDiscounted);
            savedAmountView = itemView.findViewById(R.id.savedAmount);

            discountBadgeView = itemView.findViewById(R.id.discountBadge);
            notPickedLayout = itemView.findViewById(R.id.ll_alert_item_row_not_picked);
        }

    }
}
