/*
 * RecyclerView adapter that shows a fixed number of tray slots in one of two modes. In
 * MODE_PRODUCTS each slot within the tray list shows a product with its price, stock and status;
 * in MODE_PLACEHOLDER every slot uses a generic tap-to-open-the-door card. Because getItemViewType
 * returns the current mode for every position, setMode switches the holder class for all rows.
 * Clicks reach the registered OnItemClickListener with the Tray that bind stored as the row's tag.
 * The shared buyEnabled flag decides whether the buy text may fire that listener.
 */
package com.torsalix.bbinstant.ui.machine;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.kwik1.R;
import com.torsalix.bbinstant.core.machine.entity.Product;
import com.torsalix.bbinstant.core.machine.entity.Tray;
import com.torsalix.bbinstant.util.FormatUtils;
import com.squareup.picasso.Picasso;

import java.util.List;

public class TrayAdapter extends RecyclerView.Adapter<TrayAdapter.ProductViewHolder> {

    /**
     * Also used as view type ids; setMode accepts only these two values.
     */
    public static int MODE_PRODUCTS = 2;
    public static int MODE_PLACEHOLDER = 1;
    private List<Tray> trays;
    private boolean buyEnabled;
    /**
     * Slot count reported to RecyclerView, independent of trays.size(); slots past the list are
     * hidden in onBindViewHolder.
     */
    private int itemCount;
    private OnItemClickListener itemClickListener;
    private int mode;

    public TrayAdapter(List<Tray> trays, int itemCount) {
        this.trays = trays;
        this.itemCount = itemCount;
        mode = MODE_PRODUCTS;
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(View itemView, Tray tray);
    }

    @Override
    public int getItemViewType(int position) {
        return mode;
    }

    @Override
    public ProductViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.product_item, parent, false);
        // Any view type other than MODE_PRODUCTS gets the placeholder holder, built on the same
        // product_item layout.
        if (viewType == MODE_PRODUCTS) {
            return new ProductViewHolder(itemView);
        } else {
            return new PlaceholderViewHolder(itemView);
        }
    }

    @Override
    public void onBindViewHolder(ProductViewHolder holder, int position) {

        if (mode == 0) {
            return;
        }

        // Slots beyond the known trays stay hidden
        if (position >= trays.size()) {
            holder.itemView.setVisibility(View.GONE);
            return;
        } else {
            // Example: itemCount 6 with 4 trays hides positions 4 and 5; a recycled holder is made
            // visible again here before binding. With an empty list every slot is hidden, in
            // either mode.
            holder.itemView.setVisibility(View.VISIBLE);
        }

        holder.bind(trays.get(position));
    }

    @Override
    public int getItemCount() {
        return itemCount;
    }

    /**
     * notifyDataSetChanged rebinds every row so each buy text picks up the new enabled state and
     * color.
     */
    public void setBuyEnabled(boolean enabled) {
        this.buyEnabled = enabled;
        notifyDataSetChanged();
    }

    /**
     * Fixed card reusing the product layout, with product views hidden, an overlay showing "No
     * Product list" on white, and 30-pixel margins set in code.
     */
    private class PlaceholderViewHolder extends ProductViewHolder {
        public PlaceholderViewHolder(View itemView) {
            super(itemView);
            ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(30, 30, 30, 30);
            itemView.setLayoutParams(layoutParams);
            // Clears the row-wide listener set by the ProductViewHolder constructor, so only the
            // buy text responds, and only while buyEnabled.
            itemView.setOnClickListener(null);
            buyNowText.setText("Tap to open the door and buy ");
            productImage.setVisibility(View.GONE);
            bannerImage.setVisibility(View.GONE);
            dietaryIcon.setVisibility(View.GONE);
            nameText.setVisibility(View.GONE);
            discountText.setVisibility(View.GONE);
            overlayContainer.setVisibility(View.VISIBLE);
            overlayText.setTextColor(overlayContainer.getContext().getResources().getColor(R.color.primary_text_color));
            overlayContainer.setBackgroundColor(overlayContainer.getContext().getResources().getColor(R.color.white));
            quantityText.setVisibility(View.GONE);
            overlayText.setText("No Product list");
        }

        @Override
        void bind(Tray tray) {
            itemView.setTag(tray);
            updateBuyButton(this, tray);
        }
    }

    public class ProductViewHolder extends RecyclerView.ViewHolder {

        ImageView productImage;
        ImageView dietaryIcon;
        ImageView bannerImage;
        TextView discountText;
        TextView overlayText;
        View overlayContainer;
        TextView quantityText;
        TextView nameText;
        TextView buyNowText;

        public ProductViewHolder(View itemView) {
            super(itemView);

            productImage = itemView.findViewById(R.id.iv_product);
            dietaryIcon = itemView.findViewById(R.id.iv_dieatry);
            bannerImage = itemView.findViewById(R.id.iv_banner);
            discountText = itemView.findViewById(R.id.text_discount);
            overlayText = itemView.findViewById(R.id.text_overlay);
            // The overlay's container is taken as the overlay text's direct parent, so the layout
            // must keep that nesting.
            overlayContainer = (View) overlayText.getParent();
            quantityText = itemView.findViewById(R.id.text_qty);
            nameText = itemView.findViewById(R.id.text_name);
            buyNowText = itemView.findViewById(R.id.text_buy_now);

            ((View) buyNowText.getParent()).setBackgroundColor(buyNowText.getContext().getResources().getColor(R.color.app_background));

            // The buy text fires only while buyEnabled; the whole row fires regardless, and both
            // ignore a row whose tag is not yet a Tray.
            buyNowText.setOnClickListener(v -> {
                if (itemClickListener != null && buyEnabled && itemView.getTag() instanceof Tray) {
                    itemClickListener.onItemClick(v, (Tray) itemView.getTag());
                }
            });

            itemView.setOnClickListener(v -> {
                if (itemClickListener != null && itemView.getTag() instanceof Tray) {
                    itemClickListener.onItemClick(v, (Tray) itemView.getTag());
                }
            });

        }

        void bind(Tray tray) {
            itemView.setTag(tray);

            Picasso.get().load(tray.getProduct().getImage()).into(productImage);
            Picasso.get().load(tray.getProduct().getLabelImage()).into(bannerImage);
            nameText.setText(tray.getProduct().getName());

            int dietaryIconRes = getDietaryIconRes(tray.getProduct());
            // The icon is cleared for an unknown dietary type, so a recycled view does not keep the
            // previous tray's icon.
            if (dietaryIconRes > -1) {
                dietaryIcon.setImageResource(dietaryIconRes);
            } else {
                dietaryIcon.setImageDrawable(null);
            }
            // Resets the optional views so a recycled holder loses the previous tray's overlay,
            // discount and stock count; updateBuyButton re-shows what this tray needs.
            overlayText.setVisibility(View.GONE);
            discountText.setVisibility(View.GONE);
            quantityText.setVisibility(View.GONE);
            overlayContainer.setVisibility(View.GONE);

            updateBuyButton(this, tray);
        }
    }

    private int getDietaryIconRes(Product product) {
        if ("veg".equalsIgnoreCase(product.getDietaryType())) {
            return R.drawable.ic_dietary_veg;
        } else if ("non-veg".equalsIgnoreCase(product.getDietaryType())) {
            return R.drawable.ic_dietary_nonveg;
        }

        return -1;
    }

    /**
     * Product rows have three outcomes. An ACTIVE or null status with stock shows the price and
     * returns early. A sold-out or non-ACTIVE tray falls through to the end, which disables the
     * buy text and shows the overlay with SOLD OUT or the status text. Placeholder rows only get
     * enabled state and color.
     */
    private void updateBuyButton(ProductViewHolder viewHolder, Tray tray) {
        if (viewHolder instanceof PlaceholderViewHolder) {
            if (buyEnabled) {
                viewHolder.buyNowText.setEnabled(true);
                viewHolder.buyNowText.setTextColor(viewHolder.itemView.getContext().getResources().getColor(R.color.colorPrimary));
            } else {
                viewHolder.buyNowText.setEnabled(false);
                viewHolder.buyNowText.setTextColor(viewHolder.itemView.getContext().getResources().getColor(R.color.secondary_text_color));
            }
            return;
        }
        if (tray.getContainerStatus() == null || tray.getContainerStatus().equals("ACTIVE")) {
            // Sold out: the price stays visible in the buy text, and the overlay label set here is
            // shown by the shared block at the end.
            if (FormatUtils.parseIntOrMin(tray.getQuantity()) < 1) {
                viewHolder.buyNowText.setText("SOLD OUT " + FormatUtils.formatPrice(Double.parseDouble(tray.getProduct().getPrice())));
                viewHolder.buyNowText.setTextColor(viewHolder.itemView.getContext().getResources().getColor(R.color.secondary_text_color));
                viewHolder.overlayText.setText("SOLD OUT");
            } else {
                if (tray.getProduct().getDiscountPercentage() > 0) {
                    String masterPrice;
                    String price;
                    masterPrice = FormatUtils.formatPrice(Double.parseDouble(tray.getProduct().getMasterPrice()));
                    price = FormatUtils.formatPrice(Double.parseDouble(tray.getProduct().getPrice()));
                    // Unlike the detail panel, master and sale prices are separated by a line
                    // break; the strikethrough still covers only the first masterPrice.length()
                    // characters.
                    SpannableStringBuilder ssBuilder = new SpannableStringBuilder(masterPrice + "\n" + "BUY " + price);
                    StrikethroughSpan strikethroughSpan = new StrikethroughSpan();
                    ssBuilder.setSpan(strikethroughSpan, 0, masterPrice.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    viewHolder.buyNowText.setText(ssBuilder);
                    viewHolder.discountText.setText(tray.getProduct().getDiscountPercentage() + "%" + "\n" + "OFF");
                    viewHolder.discountText.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.buyNowText.setText("BUY " + FormatUtils.formatPrice(Double.parseDouble(tray.getProduct().getPrice())));
                }

                // Stock of 3 or fewer shows the raw quantity string above "left", so "2" gives 2
                // then left; 4 or more hides the count.
                if (FormatUtils.parseIntOrMin(tray.getQuantity()) > 3) {
                    viewHolder.quantityText.setVisibility(View.GONE);
                } else {
                    viewHolder.quantityText.setVisibility(View.VISIBLE);
                    viewHolder.quantityText.setText(tray.getQuantity() + "\n" + "left");
                }

                if (buyEnabled) {
                    viewHolder.buyNowText.setEnabled(true);
                    viewHolder.buyNowText.setTextColor(viewHolder.itemView.getContext().getResources().getColor(R.color.colorPrimary));


                } else {
                    // Both branches leave the buy text enabled and differ only in color; the click
                    // listener's buyEnabled check is what blocks a purchase.
                    viewHolder.buyNowText.setEnabled(true);
                    viewHolder.buyNowText.setTextColor(viewHolder.itemView.getContext().getResources().getColor(R.color.secondary_text_color));
                }
                return;
            }
        } else {
            viewHolder.buyNowText.setText("BUY" + FormatUtils.formatPrice(Double.parseDouble(tray.getProduct().getPrice())));
            viewHolder.buyNowText.setTextColor(viewHolder.itemView.getContext().getResources().getColor(R.color.secondary_text_color));
            // The container status string itself becomes the overlay label.
            viewHolder.overlayText.setText(tray.getContainerStatus());
        }

        viewHolder.buyNowText.setEnabled(false);
        viewHolder.overlayText.setVisibility(View.VISIBLE);
        viewHolder.overlayContainer.setVisibility(View.VISIBLE);

    }

    /**
     * Rejects any other value with IllegalArgumentException; after a change getItemViewType
     * reports the new mode, so rows are rebound with the matching holder class.
     */
    public void setMode(int mode) {
        if (mode != MODE_PRODUCTS && mode != MODE_PLACEHOLDER) {
            throw new IllegalArgumentException("Invalid Adapter Mode!");
        }

        this.mode = mode;
        notifyDataSetChanged();
    }

    public boolean isBuyEnabled() {
        return buyEnabled;
    }
}
