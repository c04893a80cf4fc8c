/*
 * Shows the end-of-order screen: the product list through InvoiceItemAdapter, the total price, any
 * outstanding wallet credit, a message that depends on whether items were picked, and a five-icon
 * feedback rating form. newInstance packs the inputs into arguments, and onCreateView reads them
 * back before building the views. onViewCreated attaches touch listeners to the rating icons. A
 * touch sets selectedRating, which gates the submit button, and submitFeedback sends that rating
 * with the comment and the order id from setSelectedOption.
 */
package com.torsalix.bbinstant.ui.invoice;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.kwik1.R;
import com.torsalix.bbinstant.App;
import com.torsalix.bbinstant.core.machine.entity.Product;
import com.torsalix.bbinstant.payments.model.Kwik24Wallet;
import com.torsalix.bbinstant.payments.model.PaymentType;
import com.torsalix.bbinstant.payments.model.WalletManager;
import com.torsalix.bbinstant.rx.RxUtils;
import com.torsalix.bbinstant.ui.NavigationFragment;
import com.torsalix.bbinstant.ui.feedback.repository.FeedbackRepository;
import com.torsalix.bbinstant.ui.help.HelpFragment;
import com.torsalix.bbinstant.ui.machine.SelectedOption;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;

public class OrderSummaryFragment extends NavigationFragment implements View.OnClickListener, RatingBar.OnRatingBarChangeListener, View.OnTouchListener {
    ArrayList<Product> products = new ArrayList<>();
    String priceText;
    TextView olderSummaryText1, olderSummaryText2, olderSummaryText3;
    RelativeLayout unpaidBalanceLayout;
    TextView viewOrderText, unpaidBalanceText;
    /**
     * Read from the KWIK24CREDIT wallet handler in onCreateView. A positive value shows the unpaid
     * balance row.
     */
    private double walletCredit;

    /**
     * Set through setSelectedOption. When it or its value is null, feedback is sent with an empty
     * order id.
     */
    private SelectedOption orderIdHolder;

    LinearLayout containerLayout;
    RatingBar appRatingBar;
    EditText commentsInput;
    Button submitFeedbackButton;
    View feedbackLayout;
    /**
     * Read from the arguments in onCreateView and also handed to InvoiceItemAdapter as its
     * showPrices flag.
     */
    Boolean isItemPicked;
    private Context context;

    /**
     * Stores the inputs under the keys that onCreateView reads back: tempProducts, price,
     * totalQtyPicked and isItemPicked.
     */
    public static OrderSummaryFragment newInstance(ArrayList<Product> products, String price, String totalQtyPicked, Boolean isItemPicked) {
        OrderSummaryFragment fragment = new OrderSummaryFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("tempProducts", products);
        bundle.putString("price", price);
        bundle.putString("totalQtyPicked", totalQtyPicked);
        bundle.putBoolean("isItemPicked", isItemPicked);
        fragment.setArguments(bundle);
        return fragment;
    }

    public OrderSummaryFragment() {
    }

    /**
     * selectedIcon is the icon currently scaled up, and selectedRating is its value from 1 to 5,
     * or 0 before any icon is touched.
     */
    private ImageView superAngryIcon, angryIcon, sadIcon, happyIcon, superHappyIcon, selectedIcon;
    private int selectedRating;

    private void setupViewOrderClick(FragmentActivity context) {
        viewOrderText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Click is consumed without any action.
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fragment_order_summary,container,false);
        if(getArguments()!=null)
        {
            // The handler returned for KWIK24CREDIT is cast to Kwik24Wallet, so WalletManager must
            // return that type for this payment type.
            walletCredit = ((Kwik24Wallet) WalletManager.getInstance().getHandler(PaymentType.KWIK24CREDIT)).getAmount();
            products = (ArrayList<Product>) getArguments().getSerializable("tempProducts");
            priceText = getArguments().getString("price");
            // A missing price becomes "0" so that the total text and the Integer.parseInt call
            // below still receive a number.
            if(priceText==null)
                priceText= Integer.toString(0);
            String totalQtyPicked = getArguments().getString("totalQtyPicked");
            isItemPicked = getArguments().getBoolean("isItemPicked");
        }

        RelativeLayout listLayout = v.findViewById(R.id.rl_rv_alert);
        listLayout.setVisibility(View.VISIBLE);
        TextView totalAmountText=v.findViewById(R.id.tv_totalAmntCheckout);
        Button closeButton=v.findViewById(R.id.ib_alertclose);
        Button helpButton = v.findViewById(R.id.btn_help);
        olderSummaryText1 = v.findViewById(R.id.tv_older_summary_text1);
        olderSummaryText2 = v.findViewById(R.id.tv_older_summary_text2);
        olderSummaryText3 = v.findViewById(R.id.tv_older_summary_text3);
        unpaidBalanceLayout = v.findViewById(R.id.rl_order_sum_prev_unpaid);
        viewOrderText = v.findViewById(R.id.tv_order_sum_prev_unpaid_view_order);
        unpaidBalanceText = v.findViewById(R.id.tv_order_sum_prev_unpaid_bal);
        TextView listText=v.findViewById(R.id.tv_listText);
        RecyclerView productRecycler=v.findViewById(R.id.rv_alert);
        productRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        productRecycler.setAdapter(new InvoiceItemAdapter(getActivity(),products,isItemPicked));
        String rupeeSymbol = App.getInstance().getAppContext().getString(R.string.rupee_symbol);
        // For example, a price of "120" reads "Total Amount  " followed by the rupee symbol and
        // 120.
        totalAmountText.setText("Total Amount  "+rupeeSymbol+""+priceText);
        // When nothing was picked, this text is replaced in the branch below.
        olderSummaryText2.setText(getString(R.string.order_completion_text)+priceText);
        containerLayout = v.findViewById(R.id.container_layout);
        superAngryIcon = v.findViewById(R.id.ivSuperAngry);
        angryIcon = v.findViewById(R.id.ivAngry);
        sadIcon = v.findViewById(R.id.ivSad);
        happyIcon = v.findViewById(R.id.ivHappy);
        superHappyIcon = v.findViewById(R.id.ivSuperHappy);

        // The refund line names the selected payment type and fills the older_summary_refund_text3
        // format with the price both as a string and as an int. For that reason priceText must
        // hold a whole number here.
        if(!isItemPicked){
            olderSummaryText1.setText("Incomplete Purchase!");
            olderSummaryText2.setText("Looks like you changed your mind and did not pick up any item.");
            String refundable = "Your "+WalletManager.getInstance().getSelectedType().getDisplayName()+" ";
            olderSummaryText3.setText(refundable+String.format(getString(R.string.older_summary_refund_text3),""+priceText, Integer.parseInt(priceText)));
        }
        else
            olderSummaryText3.setVisibility(View.GONE);

        // The credit uses the double's default text, so 25.5 appears as "₹ 25.5".
        if (this.walletCredit > 0.00) {

            unpaidBalanceLayout.setVisibility(View.VISIBLE);
            unpaidBalanceText.setText("₹ " + walletCredit);
        } else {
            unpaidBalanceLayout.setVisibility(View.GONE);
        }
        closeButton.setOnClickListener(this);
        helpButton.setOnClickListener(this);
        // Taps on the background container or the feedback area reach onClick, which hides the
        // keyboard.
        containerLayout.setOnClickListener(this);
        // feedback layout components
        feedbackLayout = v.findViewById(R.id.include_feedback_layout);
        appRatingBar = feedbackLayout.findViewById(R.id.ratingBar_app);
        commentsInput = feedbackLayout.findViewById(R.id.enter_comments);
        submitFeedbackButton = feedbackLayout.findViewById(R.id.submit_feedback);

        // event listeners
        submitFeedbackButton.setOnClickListener(this);
        appRatingBar.setOnRatingBarChangeListener(this);
        feedbackLayout.setOnClickListener(this);
        setupViewOrderClick(getActivity());
        return v;
    }

    /**
     * Starts a 300 ms scale-up to 1.5 times on the icon and records it as selectedIcon, so that
     * the next selection can shrink it back.
     */
    private void animateHighlight(View view) {
        view.animate()
                .scaleX(1.5f)
                .scaleY(1.5f)
                .setDuration(300);
        selectedIcon = (ImageView)view;
    }

    /**
     * Scales the icon back to normal size. A null view means nothing is highlighted yet, as on the
     * first touch.
     */
    private void clearHighlight(View view) {
        if(view!=null) {
            view.animate()
                    .scaleX(1f)
                    .scaleY(1f)
                    .setDuration(300);
            selectedIcon = null;
        }
    }

    /**
     * onTouch consumes every event of a gesture, so the same icon can report many times. This
     * check keeps a repeated rating from restarting the animations and the submit-state update.
     */
    private void selectRatingIfChanged(View view, int rating) {
        if (selectedRating != rating) {
            selectRating(view,rating);
        }
    }
    /**
     * The clear must run before animateHighlight. clearHighlight sets selectedIcon to null, so in
     * the reverse order the new icon would be shrunk and dropped.
     */
    private void selectRating(View view, int rating) {
        clearHighlight(selectedIcon);
        animateHighlight(view);
        selectedRating = rating;
        updateSubmitState();
    }

    /**
     * A Snackbar anchored on the unpaid balance row signals the send. The same selectedRating is
     * passed as both of the first two arguments, followed by the comment text, false and the order
     * id.
     */
    private void submitFeedback() {
        Snackbar.make(unpaidBalanceLayout, "Sending feedback", Snackbar.LENGTH_SHORT).show();
        String orderId;

        if (orderIdHolder != null && orderIdHolder.getValue() != null) {
            orderId = orderIdHolder.getValue();
        }
        else {
            orderId = "";
        }

        new FeedbackRepository().submitFeedbackWithOrder(
            this.selectedRating,
            this.selectedRating,
            this.commentsInput.getText().toString(),
            false,
            orderId
        )
        .compose(RxUtils.observableComputationToMain())
        .subscribe(
            response -> {
                hideKeyboard();
                // Only a successful response closes the screen. A failed response or an error only
                // shows a toast and leaves the rating and comment in place so the user can submit
                // again.
                if (response.isSuccessful()) {
                    Toast
                        .makeText(context, "Thanks for your feedback", Toast.LENGTH_SHORT)
                        .show();
                    popBackStack();
                }
                else {
                    Toast
                        .makeText(context, "Error posting feedback", Toast.LENGTH_SHORT)
                        .show();
                }
                
            },
            error -> {
                Toast
                    .makeText(context, "Error posting feedback", Toast.LENGTH_SHORT)
                    .show();
            }
        );

    }

    /**
     * The button is enabled only after a rating from 1 to 5 has been chosen. onViewCreated calls
     * this while selectedRating is still 0, so the form starts disabled. Colour changes are
     * skipped when there is no activity or it is finishing, because they need the activity's
     * resources.
     */
    private void updateSubmitState() {
        hideKeyboard();
        if (selectedRating > 0) {
            submitFeedbackButton.setClickable(true);
            submitFeedbackButton.setEnabled(true);
            if (getActivity() != null && !getActivity().isFinishing()) {
                submitFeedbackButton.setBackgroundColor(getActivity().getResources().getColor(R.color.yellow));
            }
        } else {
            if (getActivity() != null && !getActivity().isFinishing()) {
                submitFeedbackButton.setBackgroundColor(getActivity().getResources().getColor(R.color.light_grey));
            }
            submitFeedbackButton.setClickable(false);
            submitFeedbackButton.setEnabled(false);
        }
    }

    /**
     * The submit state depends only on selectedRating from the icons, not on this bar's rating
     * value, so moving the bar alone does not enable submission.
     */
    @Override
    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
        updateSubmitState();
    }

    /**
     * Each icon fills its own star and every star before it and empties the ones after. For
     * example, touching ivSad fills the first three stars and sets the rating to 3. Returning true
     * consumes the whole gesture, so this runs for each touch event on an icon.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()) {
            case R.id.ivSuperAngry:
                superAngryIcon.setImageResource(R.drawable.ic_selected_rating_star);
                angryIcon.setImageResource(R.drawable.ic_not_selected_rating_star);
                sadIcon.setImageResource(R.drawable.ic_not_selected_rating_star);
                happyIcon.setImageResource(R.drawable.ic_not_selected_rating_star);
                superHappyIcon.setImageResource(R.drawable.ic_not_selected_rating_star);
                selectRatingIfChanged(superAngryIcon,1);
                break;
            case R.id.ivAngry:
                superAngryIcon.setImageResource(R.drawable.ic_selected_rating_star);
                angryIcon.setImageResource(R.drawable.ic_selected_rating_star);
                sadIcon.setImageResource(R.drawable.ic_not_selected_rating_star);
                happyIcon.setImageResource(R.drawable.ic_not_selected_rating_star);
                superHappyIcon.setImageResource(R.drawable.ic_not_selected_rating_star);
                selectRatingIfChanged(angryIcon,2);
                break;
            case R.id.ivSad:
                superAngryIcon.setImageResource(R.drawable.ic_selected_rating_star);
                angryIcon.setImageResource(R.drawable.ic_selected_rating_star);
                sadIcon.setImageResource(R.drawable.ic_selected_rating_star);
                happyIcon.setImageResource(R.drawable.ic_not_selected_rating_star);
                superHappyIcon.setImageResource(R.drawable.ic_not_selected_rating_star);
                selectRatingIfChanged(sadIcon,3);
                break;
            case R.id.ivHappy:
                superAngryIcon.setImageResource(R.drawable.ic_selected_rating_star);
                angryIcon.setImageResource(R.drawable.ic_selected_rating_star);
                sadIcon.setImageResource(R.drawable.ic_selected_rating_star);
                happyIcon.setImageResource(R.drawable.ic_selected_rating_star);
                superHappyIcon.setImageResource(R.drawable.ic_not_selected_rating_star);
                selectRatingIfChanged(happyIcon,4);
                break;
            case R.id.ivSuperHappy:
                superAngryIcon.setImageResource(R.drawable.ic_selected_rating_star);
                angryIcon.setImageResource(R.drawable.ic_selected_rating_star);
                sadIcon.setImageResource(R.drawable.ic_selected_rating_star);
                happyIcon.setImageResource(R.drawable.ic_selected_rating_star);
                superHappyIcon.setImageResource(R.drawable.ic_selected_rating_star);
                selectRatingIfChanged(superHappyIcon,5);
                break;
        }
        return true;
    }

    /**
     * Runs after onCreateView, so the icon fields are already set when the listeners are attached.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        updateSubmitState();

        superAngryIcon.setOnTouchListener(this);
        angryIcon.setOnTouchListener(this);
        sadIcon.setOnTouchListener(this);
        happyIcon.setOnTouchListener(this);
        superHappyIcon.setOnTouchListener(this);
    }

    @Override
    public void onClick(View v) {
        // Both container ids only hide the keyboard, so tapping outside the comment field
        // dismisses it.
        switch (v.getId()) {
            case R.id.ib_alertclose:
                popBackStack();
                break;
            case R.id.btn_help:
                navigateTo(HelpFragment.newInstance(null));
                break;
            case R.id.container_layout:
            case R.id.feedback_container_layout:
                hideKeyboard();
                break;
            case R.id.submit_feedback:
                submitFeedback();
                break;
            
        }
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for the toasts shown from submitFeedback's response and error callbacks.
        this.context = context;
    }

    @Override
    public boolean hidesToolbar() {
        return true;
    }
    /**
     * Must be called before submitFeedback for a non-empty order id to be sent.
     */
    public void setSelectedOption(SelectedOption orderIdHolder) {
        this.orderIdHolder = orderIdHolder;
    }

    /**
     * Hides the soft keyboard through the window token of the focused view. Nothing happens when
     * the fragment has no activity or no view has focus.
     */
    public void hideKeyboard() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            View view = activity.getCurrentFocus();
            if (view != null) {
                InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }
}
