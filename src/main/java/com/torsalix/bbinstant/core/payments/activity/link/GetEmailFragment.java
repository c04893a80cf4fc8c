/*
 * Collects an email address for the link flow: the user types the part before the domain, picks an
 * employer domain from a spinner, and on Continue the fragment joins the two, validates the result
 * and hands it to the host activity's submitContact. The spinner is backed by EmployerAdapter,
 * which starts empty and is filled only when setEmployers is called. Each time the view is created
 * or the page becomes visible, the root view is handed to the activity's attachEmailView so the
 * controller works against the current layout.
 */
package com.torsalix.bbinstant.core.payments.activity.link;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.app.kwik1.R;
import com.torsalix.bbinstant.core.payments.entity.Employer;
import com.torsalix.bbinstant.util.FormatUtils;

import java.util.ArrayList;
import java.util.List;

public class GetEmailFragment extends Fragment {

    protected View rootView;
    protected Button continueButton;
    protected EditText emailInput;
    protected Spinner emailSpinner;
    protected ImageView logo;
    protected TextView descriptionText;
    protected EmployerAdapter employerAdapter;
    protected LinkPaymentActivity activity;

    /**
     * Checks the view id, so the listener reacts only to the Continue button.
     */
    private View.OnClickListener continueListener = v -> {
        if(v.getId() == R.id.btn_continue) {
            submitEmail();
        }
    };

    private void submitEmail() {
        // Nothing is submitted if no employer is selected, for example
        // before setEmployers has filled the spinner.
        Employer.EmployerItem selected = (Employer.EmployerItem) emailSpinner.getSelectedItem();
        if(selected == null) {
            return;
        }
        String email = emailInput.getText().toString().concat(selected.getDomain());
        if(FormatUtils.isValidEmail(email)) {
            // The employer id is added only after validation, on a second line, so submitContact
            // receives "address\nemployerId" rather than a bare address.
            email +="\n"+selected.getEmployerId();
            activity.submitContact(email);
        } else {
            emailInput.setError("Enter a valid Email");
        }
    }

    /**
     * Requires onCreateView to have run first, because employerAdapter is created there and is
     * null before.
     */
    public void setEmployers(Employer employers) {
        employerAdapter.setItems(employers.getList());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires the host to be LinkPaymentActivity; any other host throws
        // ClassCastException here.
        activity = (LinkPaymentActivity)getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_get_email, container, false );
        activity = (LinkPaymentActivity)getActivity();

        continueButton = rootView.findViewById(R.id.btn_continue);
        emailInput = rootView.findViewById(R.id.et_phone);
        descriptionText = rootView.findViewById(R.id.text_description);
        emailSpinner = rootView.findViewById(R.id.spinner);
        logo = rootView.findViewById(R.id.logo);
        // paymentInfo is read from the activity, so the activity's onCreate must have set it
        // before this view is created.
        logo.setImageResource(activity.paymentInfo.getLogoResId());
        descriptionText.setText(rootView
                .getContext()
                .getString(R.string.link_payment_description,
                        activity.paymentInfo.getDisplayName()));

        continueButton.setOnClickListener(this.continueListener);

        employerAdapter = new EmployerAdapter();
        emailSpinner.setAdapter(employerAdapter);
        // Registers this layout with the controller as soon as it exists.
        activity.attachEmailView(rootView);

        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Re-registers the view whenever this page becomes visible; the null check skips hints
        // that arrive before the fragment is attached.
        if(isVisibleToUser && activity != null){
            activity.attachEmailView(rootView);
        }
    }

    /**
     * Spinner adapter whose rows are bold TextViews built in code, each showing one employer's
     * domain.
     */
    public static class EmployerAdapter extends BaseAdapter {

        private List<Employer.EmployerItem> items;

        public EmployerAdapter() {
            items = new ArrayList<>();
        }

        public void setItems(List<Employer.EmployerItem> items) {
            // Keeps the caller's list itself, not a copy, and refreshes the spinner; a null list
            // would make getCount throw.
            this.items = items;
            notifyDataSetChanged();
        }

        private View createItemView(Context context) {
            TextView view = new TextView(context);
            view.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT)
            );
            // Padding is in pixels, while setTextSize(float) on the next line is in scaled pixels.
            view.setPadding(30, 15, 30, 15);
            view.setTextSize(12);
            view.setTextColor(context.getResources().getColor(R.color.primary_text_color_dark));
            view.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            view.setTypeface(view.getTypeface(), Typeface.BOLD);
            return view;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; rows are told apart by position alone.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView txt;
            // Recycled rows are reused as they are, relying on them having been built by
            // createItemView.
            if (convertView == null) {
                convertView = this.createItemView(parent.getContext());
                txt = (TextView) convertView;
            } else {
                txt = (TextView) convertView;
            }
            txt.setText(items.get(position).getDomain());
            return txt;
        }
    }
}
