/*
 * Hosts the multi-step link flow as a pager whose swiping is turned off, so pages change only
 * through goToPage and back navigation. The payment type comes from the intent extra "data", and
 * LinkPaymentHandler.forPaymentMethod supplies a controller that decides how many pages exist and
 * which step fragment each position shows. Step fragments call the protected methods here, which
 * forward to the controller; the controller in turn drives the screen through the LinkPaymentView
 * methods, such as switching between pager and loading screen or moving to a page.
 */
package com.torsalix.bbinstant.core.payments.activity.link;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.app.kwik1.R;
import com.torsalix.bbinstant.payments.model.PaymentType;
import com.torsalix.bbinstant.ui.widgets.Pager;
import com.google.android.material.snackbar.Snackbar;

import java.util.HashMap;

public class LinkPaymentActivity extends AppCompatActivity implements LinkPaymentView {

    protected StepPagerAdapter pagerAdapter;
    protected Pager pager;
    protected PaymentType paymentInfo;
    protected View loadingScreen;
    protected PaymentFlowController controller;

    @Override
    public void setViewState(int state) {
        switch (state) {
            case 2:
                pager.setVisibility(View.VISIBLE);
                loadingScreen.setVisibility(View.GONE);
                break;
            case 3:
                loadingScreen.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void showSnackbar(Snackbar snackbar) {
        snackbar.show();
    }

    @Override
    public void goToPage(int index) {
        // The index is a pager position, which the controller maps to a step key; it is not itself
        // a step key.
        pager.setCurrentItem(index);
    }

    protected void attachEmailView(View view) {
        // Called from fragment onCreateView, so the controller must already exist; onCreate
        // creates it before the adapter is set.
        controller.attachEmailView(view);
    }

    protected void attachNumberView(View view) {
        controller.attachNumberView(view);
    }

    protected void attachOtpView(View view) {
        controller.attachOtpView(view);
    }

    @Override
    public StepPagerAdapter getPagerAdapter() {
        return pagerAdapter;
    }

    protected void submitContact(String contact) {
        controller.submitContact(contact);
    }

    protected void resendOtp(String phone) {
        controller.resendOtp(phone);
    }

    @Override
    public Context getContext() {
        return LinkPaymentActivity.this;
    }

    @Override
    public View getPagerView() {
        return pager;
    }

    protected void submitOtp(String otp) {
        controller.submitOtp(otp);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are passed to the controller after the default handling.
        controller.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Back steps one page back with animation; only on the first page does it fall through to
        // the default back behaviour. The toolbar arrow is routed here too.
        if(pager.getCurrentItem() > 0) {
            pager.setCurrentItem(pager.getCurrentItem() - 1, true);
        } else {
           super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_link_payment);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(true);
            toolbar.setNavigationOnClickListener(view -> onBackPressed());
        }
        paymentInfo = PaymentType.fromKey(getIntent().getStringExtra("data"));
        pager = findViewById(R.id.content);
        // With a limit of 1, neighbouring pages are built while hidden and register their views
        // then; the fragments re-register in setUserVisibleHint so the visible page's view is the
        // last one attached.
        pager.setOffscreenPageLimit(1);
        loadingScreen = findViewById(R.id.loading_screen);

        // The controller must exist before the adapter is set, because getCount and getItem call into it
        // straight away.
        controller = LinkPaymentHandler.forPaymentMethod(this, paymentInfo);

        // With swiping off, the user cannot skip a step by dragging.
        pager.setSwipeEnabled(false);

        pagerAdapter = new StepPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(pagerAdapter);

        this.setTitle("Link ".concat(paymentInfo.getDisplayName()));
    }

    /**
     * Builds all three step fragments once and keeps them by step key, so positions can be
     * reordered or reduced by the controller without creating new fragments.
     */
    protected class StepPagerAdapter extends FragmentPagerAdapter {

        private HashMap<Integer, Fragment> fragments;

        public StepPagerAdapter(FragmentManager manager) {
            super(manager);
            fragments = new HashMap<>();
            // Keys 0, 1 and 2 are the step keys that controller.getFragmentKey returns.
            fragments.put(0, new GetNumberFragment());
            fragments.put(1, new OtpFragment());
            fragments.put(2, new GetEmailFragment());
        }

        // The controller maps the page position to the step key
        @Override
        public Fragment getItem(int position) {
            // A key outside 0 to 2 yields null from the map.
            return fragments.get(controller.getFragmentKey(position));
        }

        /**
         * Looks up by step key, not by pager position.
         */
        public Fragment getFragment(int stepKey) {
            return fragments.get(stepKey);
        }

        @Override
        public int getCount() {
            return controller.getPageCount();
        }
    }
}
