/*
 * Takes the four-character OTP for a phone number passed in through arguments and sends it to
 * LoginPresenter for verification. It also offers a resend action and a link back to the number
 * entry screen. The number is read in onCreate; onViewCreated builds a fresh CompositeDisposable
 * and presenter, then wires clicks, the completion listener and keyboard focus. Verify stays
 * disabled until the completion listener reports exactly four characters and is disabled again
 * while a request runs. It comes back after five seconds or when the presenter reports state 0.
 * The window pans for the keyboard while this screen exists and goes back to resizing in
 * onDestroy.
 */
package com.torsalix.bbinstant.ui.login;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.app.kwik1.R;
import com.torsalix.bbinstant.util.KeyboardUtils;
import com.torsalix.bbinstant.ui.login.otpview.OtpViewLayout;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;

import io.reactivex.disposables.CompositeDisposable;

import java.util.concurrent.TimeUnit;

public class LoginOtpFragment extends ParentFragment implements LoginView {
    private OtpViewLayout otpView;
    private TextView editNumberText;
    private MaterialButton resendButton;
    private MaterialButton verifyButton;
    /**
     * Set only from the PHONE_NUMBER argument, so the fragment must be created with newInstance
     * for resend and verify to get a number.
     */
    private String phoneNumber;
    private CompositeDisposable disposables;
    private LoginPresenter presenter;
    private ProgressBar progressBar;
    private View loadingContent;

    private void bindViews(View view) {
        View loadingScreen = view.findViewById(R.id.loading_screen);
        loadingContent = view.findViewById(R.id.content);
        verifyButton = view.findViewById(R.id.btn_verify);
        resendButton = view.findViewById(R.id.btn_resend_otp);
        otpView = view.findViewById(R.id.otpView);
        editNumberText = view.findViewById(R.id.txtEditNumber);
        progressBar = view.findViewById(R.id.progressBar);
    }

    private void updateVerifyButton(String otp) {
        // Example: null or "123" disables verify; "1234" enables it. onViewCreated calls this with
        // null so the button starts disabled.
        if (otp == null || otp.length() != 4) {
            verifyButton.setEnabled(false);
        }else{
            verifyButton.setEnabled(true);
        }
    }



    /**
     * The number travels in the arguments bundle, so it survives fragment recreation.
     */
    public static LoginOtpFragment newInstance(String phoneNumber) {
        LoginOtpFragment fragment = new LoginOtpFragment();
        Bundle args = new Bundle();
        args.putString("PHONE_NUMBER", phoneNumber);
        fragment.setArguments(args);
        return fragment;
    }

    private String readOtp() {
        return otpView.getText().trim();
    }

    private void readPhoneArgument() {
        if (getArguments() != null) {
            phoneNumber = getArguments().getString("PHONE_NUMBER");
        }
    }


    private void goBack() {
        KeyboardUtils.hideKeyboard(requireActivity());
        // Pops the back stack entry added by the number screen, returning to it with the keyboard
        // hidden first.
        requireFragmentManager().popBackStack();
    }
    private void listenOtpCompletion(){
        otpView.setOnOtpCompletionListener(this::updateVerifyButton);
    }

    private void bindClicks() {
        // RxView click subscriptions live in disposables and are dropped with the view.
        disposables.add(com.jakewharton.rxbinding2.view.RxView.clicks(resendButton).subscribe(e -> resendOtp()));
        disposables.add(com.jakewharton.rxbinding2.view.RxView.clicks(verifyButton).subscribe(e -> verifyOtp()));
        disposables.add(com.jakewharton.rxbinding2.view.RxView.clicks(editNumberText).subscribe(e -> goBack()));
    }

    private void enableVerify() {
        verifyButton.setEnabled(true);
    }


    private void resendOtp() {
        KeyboardUtils.hideKeyboard(requireActivity());
        // The old code is cleared and progress shown before resending; spaces are stripped from
        // the stored number.
        otpView.clearText();
        progressBar.setVisibility(View.VISIBLE);
        presenter.sendOtp(phoneNumber.replace(" ",""));

    }

    private void createPresenter() {
        presenter = new LoginPresenterImpl(this);
    }
    private void resetOtpInput(){
        otpView.requestInputFocus();
        KeyboardUtils.toggleKeyboard(requireActivity());
    }
    private void verifyOtp() {
        KeyboardUtils.hideKeyboard(requireActivity());
        progressBar.setVisibility(View.VISIBLE);
        String otp = readOtp();
        presenter.verifyOtp(otp, phoneNumber);
        verifyButton.setEnabled(false);
        // Verify is locked for five seconds after each attempt. The timer runs off the main thread
        // and re-enables the button on the main thread, and disposal with the view keeps it from
        // touching a destroyed button. State 0 from the presenter may enable it sooner.
        disposables.add(io.reactivex.Completable.timer(5, TimeUnit.SECONDS)
                .subscribeOn(io.reactivex.schedulers.Schedulers.newThread())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(this::enableVerify));

    }


    @Override
    public void setLoadingState(int state) {
        // 1 disables verify and shows progress; 0 enables verify and hides progress whatever the
        // code's length. Other values, including the 3 used by the number screen, are ignored.
        switch (state) {
            case 1: {
                verifyButton.setEnabled(false);
                progressBar.setVisibility(View.VISIBLE);
            }
            break;
            case 0: {
                verifyButton.setEnabled(true);
                progressBar.setVisibility(View.GONE);
            }
            break;

        }

    }

    public void showSnackbar(Snackbar snackbar) {
        snackbar.show();
    }

    @Override
    public void showMessage(String message) {
        showSnackbar(Snackbar.make(loadingContent, message, BaseTransientBottomBar.LENGTH_SHORT));
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Pan mode is set here and restored to resize in onDestroy, so the keyboard shifts this
        // screen instead of resizing it.
        requireActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        return inflater.inflate(R.layout.fragment_login_otp
                , container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        requireActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Cleared both here and in onDestroyView; clearing an already empty container does
        // nothing.
        disposables.clear();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        disposables.clear();
    }

    @Override
    public void onPause() {
        super.onPause();
        KeyboardUtils.hideKeyboard(requireActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Created per view, unlike in LoginFragment, so clearing in onDestroyView leaves nothing
        // to carry over.
        disposables = new CompositeDisposable();
        createPresenter();
        bindViews(view);
        bindClicks();
        listenOtpCompletion();
        resetOtpInput();
        updateVerifyButton(null);
        KeyboardUtils.toggleKeyboard(requireActivity());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readPhoneArgument();
    }

}
