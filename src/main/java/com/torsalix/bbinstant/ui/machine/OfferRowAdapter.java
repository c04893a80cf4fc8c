/*
 * RecyclerView adapter drawing one row per activation offer from a list it shares with its caller,
 * so the caller's changes appear after a notify call. Rows with a positive amount are shown and
 * numbered from one. They are filled and blue when active, outlined in the primary color
 * otherwise, and faded when redeemed. Other rows are hidden but still counted by getItemCount.
 */
package com.torsalix.bbinstant.ui.machine;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.app.kwik1.R;
import com.torsalix.bbinstant.core.offers.entity.OfferData;

import java.util.ArrayList;

public class OfferRowAdapter extends RecyclerView.Adapter<OfferRowAdapter.OfferRowHolder> {
    ArrayList<OfferData.ActivationDetail> offers;
    Context context;

    public OfferRowAdapter(ArrayList<OfferData.ActivationDetail> offers,Context context){
        this.offers = offers;
        this.context = context;
    }

    @Override
    public OfferRowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activation_offer_row,parent,false);
        return new OfferRowHolder(view);
    }

    @Override
    public void onBindViewHolder(OfferRowHolder holder, int position) {
        OfferData.ActivationDetail offer = offers.get(position);
        // Visibility, background, colors and alpha are set in every branch because holders are
        // recycled and would otherwise keep a previous row's look.
        if(offer.getAmount() > 0){
            holder.offerLayout.setVisibility(View.VISIBLE);
            // Adds one to the transaction id before joining it to the label, so id 0 reads
            // Transaction 1.
            holder.offerNumber.setText("Transaction " + (offer.getTransactionId() + 1));
            holder.offerRate.setText(context.getText(R.string.rupee_symbol) + offer.getAmount().toString());
            if (offer.getActive()) {
                // setBackground exists only from API 16, so older versions use
                // setBackgroundDrawable.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    holder.offerLayout.setBackgroundDrawable(ContextCompat.getDrawable(context,R.drawable.offer_row_bg));
                } else {
                    holder.offerLayout.setBackground(ContextCompat.getDrawable(context,R.drawable.offer_row_bg));
                }
                holder.offerNumber.setTextColor(context.getResources().getColor(R.color.blue));
                holder.offerRate.setTextColor(context.getResources().getColor(R.color.blue));
            }
            else{
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    holder.offerLayout.setBackgroundDrawable(ContextCompat.getDrawable(context,R.drawable.offer_row_bg_outline));
                } else {
                    holder.offerLayout.setBackground(ContextCompat.getDrawable(context,R.drawable.offer_row_bg_outline));
                }
                holder.offerNumber.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                holder.offerRate.setTextColor(context.getResources().getColor(R.color.colorPrimary));
            }
            boolean hasRedeemed = offer.getHasRedeemed();
            // Redeemed rows fade to 30% opacity whatever their active state.
            if(hasRedeemed){
                holder.offerLayout.setAlpha(0.3f);
            }
            else{
                holder.offerLayout.setAlpha(1.0f);
            }
        }
        else{
            // Hides the inner layout only; the row item itself still exists and counts in
            // getItemCount.
            holder.offerLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return offers.size();
    }


    /**
     * Holds the three views looked up once per inflated row.
     */
    public class OfferRowHolder extends RecyclerView.ViewHolder {

        TextView offerRate;
        TextView offerNumber;
        LinearLayout offerLayout;
        public OfferRowHolder(View itemView) {
            super(itemView);
            offerNumber = itemView.findViewById(R.id.offerNumber);
            offerRate = itemView.findViewById(R.id.offerRate);
            offerLayout = itemView.findViewById(R.id.offer_layout_prent);
        }
    }
}
