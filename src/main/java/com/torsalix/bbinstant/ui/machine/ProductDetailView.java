/*
 * Builds the product detail panel for one tray: bindTray fills name, images, dietary icon and buy
 * button, and returns the root view for the caller to show. While attached, the panel listens to
 * ConnectionStateBus and disables the buy button whenever a state reports not connected. That
 * listener never re-enables it, so only a later bindTray call can. The subscription is created in
 * the constructor, disposed on detach and recreated on the next attach.
 */
package com.torsalix.bbinstant.ui.machine;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.kwik1.R;
import com.torsalix.bbinstant.socket.ConnectionStateBus;
import com.torsalix.bbinstant.connection.state.ConnectionState;
import com.torsalix.bbinstant.core.machine.entity.Product;
import com.torsalix.bbinstant.core.machine.entity.Tray;
import com.torsalix.bbinstant.util.FormatUtils;
import com.squareup.picasso.Picasso;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

public class ProductDetailView {

    private TextView nameText;
    private ImageView productImage;
    private ImageView bannerImage;
    private ImageView dietaryIcon;
    private TextView discountText;
    private ImageView closeButton;
    private Button buyButton;
    private View rootView;
    private Disposable stateSubscription;
    private final Consumer<ConnectionState> stateConsumer = s -> {
        if(!s.isConnected()){
            buyButton.setEnabled(false);
        }
    };

    public ProductDetailView(Context context) {
        // Disable buying as soon as the connection is lost
        stateSubscription = ConnectionStateBus.getInstance().getStates().subscribe(stateConsumer);
        rootView = LayoutInflater.from(context).inflate(R.layout.layout_product_detail, null);
        nameText = rootView.findViewById(R.id.text_name);
        discountText = rootView.findViewById(R.id.text_discount);
        buyButton = rootView.findViewById(R.id.btn_buy);
        dietaryIcon = rootView.findViewById(R.id.iv_dieatry);
        productImage = rootView.findViewById(R.id.image);
        bannerImage = rootView.findViewById(R.id.iv_banner);
        closeButton = rootView.findViewById(R.id.iv_close);

        discountText.setVisibility(View.GONE);
        dietaryIcon.setVisibility(View.GONE);

        // The constructor's subscription is still live at the first attach, so no second one is
        // made; after a detach has disposed it, the next attach subscribes again.
        rootView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                if (stateSubscription == null || stateSubscription.isDisposed()) {
                    stateSubscription = ConnectionStateBus.getInstance().getStates().subscribe(stateConsumer);
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                if (stateSubscription != null) {
                    stateSubscription.dispose();
                }
            }
        });
    }

    public View bindTray(Tray tray, boolean buyEnabled) {
        nameText.setText(tray.getProduct().getName());
        Picasso.get().load(tray.getProduct().getImage()).into(productImage);
        Picasso.get().load(tray.getProduct().getLabelImage()).into(bannerImage);

        int dietaryIconRes = getDietaryIconRes(tray.getProduct());
        // getDietaryIconRes returns -1 for any dietary type other than veg or non-veg
        // (case-insensitive), which leaves the icon at its current visibility, GONE after the
        // constructor.
        if (-1 != dietaryIconRes) {
            dietaryIcon.setImageResource(dietaryIconRes);
            dietaryIcon.setVisibility(View.VISIBLE);
        }

        updateBuyButton(tray, buyEnabled);

        return rootView;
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
     * A quantity below 1 per FormatUtils.parseIntOrMin always disables the button as SOLD OUT,
     * whatever buyEnabled says; only stocked trays consult buyEnabled for enabled state and color.
     */
    private void updateBuyButton(Tray tray, boolean buyEnabled) {
        if (FormatUtils.parseIntOrMin(tray.getQuantity()) < 1) {
            buyButton.setText("SOLD OUT");
            buyButton.setEnabled(false);
            buyButton.setTextColor(buyButton.getResources().getColor(R.color.primary_text_color));
        } else {
            if (tray.getProduct().getDiscountPercentage() > 0) {
                // Double.parseDouble throws NumberFormatException if the master price or price
                // string is not numeric, and NullPointerException if it is null.
                String masterPrice = FormatUtils.formatPrice(Double.parseDouble(tray.getProduct().getMasterPrice()));
                String price = FormatUtils.formatPrice(Double.parseDouble(tray.getProduct().getPrice()));
                // The strikethrough covers indices 0 to masterPrice.length(), so only the old
                // price is struck; a 6-character masterPrice strikes characters 0 to 5 and leaves
                // the two spaces and "BUY price" plain.
                SpannableStringBuilder ssBuilder = new SpannableStringBuilder(masterPrice + "  " + "BUY " + price);
                StrikethroughSpan strikethroughSpan = new StrikethroughSpan();
                ssBuilder.setSpan(strikethroughSpan, 0, masterPrice.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                buyButton.setText(ssBuilder);
                // Shows the percentage and a % sign, then OFF on a second line.
                discountText.setText(tray.getProduct().getDiscountPercentage() + "%" + "\n" + "OFF");
                discountText.setVisibility(View.VISIBLE);
            } else {
                buyButton.setText("BUY " + FormatUtils.formatPrice(Double.parseDouble(tray.getProduct().getPrice())));
            }
            if (buyEnabled) {
                buyButton.setEnabled(true);
                buyButton.setTextColor(buyButton.getResources().getColor(R.color.white));
            } else {
                buyButton.setEnabled(false);
                buyButton.setTextColor(buyButton.getResources().getColor(R.color.primary_text_color));
            }
        }
    }

    /**
     * Exposed so the caller can attach its own click handlers; this class sets none on the buy or
     * close buttons.
     */
    public Button getBuyButton() {
        return buyButton;
    }

    public ImageView getCloseButton() {
        return closeButton;
    }
}
