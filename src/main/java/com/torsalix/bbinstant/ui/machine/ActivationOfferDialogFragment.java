/*
 * Full-screen dialog listing the activation offers passed in the arguments as an OfferData under
 * offerList. onCreateView binds the views and fills the location terms line from the most recent
 * cached location when one exists. It then copies the offers into the list shared with
 * OfferRowAdapter and writes a summary with the total amount and the offer count. show adds the
 * dialog through a back-stack transaction and logs, rather than throws, when the transaction is
 * refused.
 */
package com.torsalix.bbinstant.ui.machine;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.kwik1.R;
import com.torsalix.bbinstant.storage.LocationCache;
import com.torsalix.bbinstant.core.location.entity.Location;
import com.torsalix.bbinstant.core.offers.entity.OfferData;

import java.util.ArrayList;

public class ActivationOfferDialogFragment extends DialogFragment implements View.OnClickListener {
    TextView offerText;
    TextView termsLocation;
    ArrayList<OfferData.ActivationDetail> offers;
    LinearLayout closeButton;
    RecyclerView offerRecycler;
    OfferRowAdapter adapter;



    private void bindViews(View rootView){
        closeButton = rootView.findViewById(R.id.dialog_closeBtn);
        ImageView offerLayout = rootView.findViewById(R.id.offer_layout);
        offerText = rootView.findViewById(R.id.offer_text);
        termsLocation = rootView.findViewById(R.id.offer_tc_location);
        offerRecycler = rootView.findViewById(R.id.offer_table_rv);
        // The adapter keeps this same list, so later additions here appear once the adapter is
        // notified.
        offers = new ArrayList<>();
        adapter = new OfferRowAdapter(offers,getContext());

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        offerRecycler.setLayoutManager(mLayoutManager);
        offerRecycler.setItemAnimator(new DefaultItemAnimator());
        offerRecycler.setAdapter(adapter);
        closeButton.setOnClickListener(this);

    }

    private void loadOffers(){
        // Assumes the arguments hold an OfferData under offerList, and needs bindViews to have run
        // first.
        OfferData offerData = (OfferData) getArguments().getSerializable("offerList");

        offers.addAll(offerData.getActivationDetails());
        adapter.notifyDataSetChanged();
        // Every active detail writes the same text, so the summary is set when at least one detail
        // is active and otherwise stays as inflated. The count includes rows the adapter hides for
        // non-positive amounts.
        for(OfferData.ActivationDetail detail : offerData.getActivationDetails()){
            if(detail.getActive()){
                offerText.setText(getString(R.string.get_offer,
                        getText(R.string.rupee_symbol),
                        String.valueOf(totalAmount()),
                        String.valueOf(offers.size())));
            }
        }
    }

    /**
     * Reads offers, so it must follow the addAll in loadOffers. It sums all amounts as doubles and
     * truncates once at the end, so 10.5 and 20.75 give 31.25, shown as 31.
     */
    private int totalAmount(){
        double amount = 0;
        for(int i = 0;i < offers.size(); i++){
            amount += offers.get(i).getAmount();
        }
        return (int)amount;
    }


    @Override
    public void onClick(View v) {
        if(v == closeButton){
            getDialog().dismiss();
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.layout_offer_dialog,container,false);
        bindViews(rootView);
        // bindViews must come first because it sets termsLocation as well as the list and adapter
        // that loadOffers fills.
        if (LocationCache.getInstance().getRecentLocations().isEmpty() == false) {
            termsLocation.setText(getString(R.string.offer_tc_location, ((Location) LocationCache.getInstance().getRecentLocations().get(0)).getName()));
        }
        loadOffers();
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            int width = WindowManager.LayoutParams.MATCH_PARENT;
            int height = WindowManager.LayoutParams.MATCH_PARENT;
            // Stretches the window to fill the screen and clears its background, so only the
            // inflated layout draws.
            dialog.getWindow().setLayout(width, height);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        }
    }

    @Override
    public void show(FragmentManager fragmentManager, String tag) {
        try {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(this, tag);
            // A back press pops this transaction and removes the dialog.
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        }
        catch (IllegalStateException exception){
            Log.e("IllegalStateException","Exception",exception);
        }
    }
}
