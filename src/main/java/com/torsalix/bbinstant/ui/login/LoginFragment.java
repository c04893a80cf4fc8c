/*
 * Collects a phone number, asks LoginPresenter to request an OTP, and opens the OTP screen when
 * the presenter reports loading state 3. The presenter and CompositeDisposable are made once in
 * onCreate. Views, the click handler, the terms text and the text-change subscription are wired in
 * onViewCreated, and the subscription is cleared in onDestroyView. While resumed, a global-layout
 * listener estimates whether the soft keyboard is up and shrinks or restores the logo to match.
 * The login button is enabled only while the input holds exactly ten non-space characters.
 */
package com.torsalix.bbinstant.ui.login;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.app.kwik1.R;
import com.torsalix.bbinstant.common.UrlConstants;
import com.torsalix.bbinstant.util.KeyboardUtils;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;

import io.reactivex.disposables.CompositeDisposable;

public class LoginFragment extends ParentFragment implements LoginView {

    /**
     * Created once per fragment in onCreate and cleared, not disposed, in onDestroyView, so the
     * same container can accept the new subscription when the view is created again.
     */
    private CompositeDisposable disposables;

    private View loadingScreen;
    private View contentView;
    private TextInputEditText phoneInput;
    private MaterialButton loginButton;
    private LoginPresenter loginPresenter;
    private TextView privacyText;
    private ImageView logoImage;
    private ProgressBar progressBar;
    private ViewTreeObserver.OnGlobalLayoutListener keyboardLayoutListener;

    /**
     * Animates both axes from their current values to the target over 250 ms; it runs on every
     * layout pass, and when the logo is already at the target nothing visibly changes.
     */
    private void animateLogoScale(float scale) {

        ObjectAnimator animatorX = ObjectAnimator.ofFloat(logoImage, "scaleX", scale);
        ObjectAnimator animatorY = ObjectAnimator.ofFloat(logoImage, "scaleY", scale);

        animatorX.setDuration(250);
        animatorY.setDuration(250);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animatorX, animatorY);

        animatorSet.start();

    }

    private void bindViews(View view) {
        loadingScreen = view.findViewById(R.id.loading_screen);
        contentView = view.findViewById(R.id.content);
        privacyText = view.findViewById(R.id.text_privacy);
        phoneInput = view.findViewById(R.id.edit_phone_number);
        TextView loadingMessage = loadingScreen.findViewById(R.id.text_loading);
        progressBar = view.findViewById(R.id.progressBar);
        logoImage = view.findViewById(R.id.imgLogo);
        loginButton = view.findViewById(R.id.btnRegisterLogin);
        loginButton.setOnClickListener(v -> onLoginClicked());
        androidx.core.view.ViewCompat.setTransitionName(view.findViewById(R.id.layoutProvider), "sharedLayout");
        showTermsText();
        observePhoneInput();
    }

    private void openOtpScreen() {
        // Prefixes +91 and strips spaces, e.g. 98765 43210 becomes +919876543210.
        String phone = "+91" + phoneInput.getText().toString();
        FragmentTransaction transaction = requireActivity().getSupportFragmentManager().beginTransaction();
        // add rather than replace keeps this fragment underneath, and the back stack entry lets
        // back or popBackStack return to it.
        transaction.add(R.id.container, LoginOtpFragment.newInstance(phone.replace(" ", "")));
        transaction.addToBackStack(LoginOtpFragment.class.getSimpleName());
        transaction.commit();
    }

    private void disableLoginButton() {
        // Tint and enabled state change together so the button looks disabled whenever it is.
        loginButton.setBackgroundTintList(androidx.core.content.ContextCompat.getColorStateList(requireActivity(), R.color.offwhite));
        loginButton.setEnabled(false);
    }


    private void enableLoginButton() {
        loginButton.setBackgroundTintList(androidx.core.content.ContextCompat.getColorStateList(requireActivity(), R.color.white));
        loginButton.setEnabled(true);
    }


    public static LoginFragment newInstance() {
        return new LoginFragment();
    }

    /**
     * A new listener is added on every onResume and removed again in onPause.
     */
    private void listenKeyboardLayout() {
        // Treats the keyboard as shown when more than a third of the root height lies outside the
        // visible frame. Example: root 1920 px and a visible frame of 1100 px give 820 > 640, so
        // scale 0.7; a visible frame of 1800 px gives 120, so scale 1.
        keyboardLayoutListener = () -> {
            Rect rect = new Rect();
            contentView.getWindowVisibleDisplayFrame(rect);

            int screenHeight = contentView.getRootView().getHeight();
            int keypadHeight = screenHeight - (rect.bottom - rect.top);
            boolean isKeypadVisible = keypadHeight > screenHeight / 3;
            float scale = (isKeypadVisible ? 0.7f : 1f);
            animateLogoScale(scale);
        };
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(keyboardLayoutListener);
    }

    private void observePhoneInput() {
        // The subscription is kept in disposables so onDestroyView can drop it along with the
        // view.
        disposables.add(com.jakewharton.rxbinding2.widget.RxTextView.textChanges(phoneInput).subscribe(e -> {
            // The button is enabled only at exactly 10 characters; typed spaces do not count toward
            // that length.
            if (e.toString().replace(" ", "").length() == 10) {
                enableLoginButton();
            } else {
                disableLoginButton();
            }
        }));
    }

    /**
     * The empty check applies to the raw text; otherwise spaces are stripped before the number
     * goes to the presenter, without the +91 prefix that is added later for the OTP screen.
     */
    private void onLoginClicked() {
        String phoneNumber = phoneInput.getText().toString();

        if (phoneNumber.isEmpty()) {
            KeyboardUtils.hideKeyboard(requireActivity());
            showMessage("Phone number is empty");
        } else {
            loginPresenter.requestOtp(phoneNumber.replace(" ",""));
        }
    }

    private void showTermsText() {
        // Builds HTML with two links, each formed from UrlConstants.baseUrl plus a path from
        // string resources; LinkMovementMethod makes the anchors tappable.
        String termsText = "By Signing in you are agreeing to the " + getResources().getString(R.string.app_name) + " <a href='" +
                UrlConstants.baseUrl + getResources().getString(R.string.login_tos) + "'><b>Terms of Service</b></a>  and <a href='" +
                UrlConstants.baseUrl + getResources().getString(R.string.login_privacy) + "'><b>Privacy Policy</b></a> ";

        Spanned privacyPolicy = Html.fromHtml(termsText);
        privacyText.setMovementMethod(LinkMovementMethod.getInstance());
        privacyText.setText(privacyPolicy);
    }


    @Override
    public void setLoadingState(int state) {
        // State 1 shows progress, 3 hides it and opens the OTP screen, 0 hides it; any other value
        // does nothing.
        switch (state) {

            case 1: {
                progressBar.setVisibility(View.VISIBLE);
            }
            break;
            case 3: {
                progressBar.setVisibility(View.GONE);
                openOtpScreen();
            }
            break;
            case 0: {
                progressBar.setVisibility(View.GONE);
            }

        }

    }

    public void showSnackbar(Snackbar snackbar) {
        snackbar.show();
    }

    @Override
    public void showMessage(String message) {
        // Anchored to contentView, so it must only be called after bindViews has run.
        showSnackbar(Snackbar.make(contentView, message, BaseTransientBottomBar.LENGTH_SHORT));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loginPresenter = new LoginPresenterImpl(this);
        disposables = new CompositeDisposable();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_login, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        listenKeyboardLayout();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removes the exact instance stored by listenKeyboardLayout, so onResume must have stored
        // the listener field first.
        contentView.getViewTreeObserver().removeOnGlobalLayoutListener(keyboardLayoutListener);
    }

    @Override
    public void onDestroyView() {
        disposables.clear();
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
    }
}
