/*
 * Hosts the login flow in a single container: it turns off autofill for the whole window on
 * Android 8.0 and later, sets the container layout, and places the pre-login screen in it on first
 * creation.
 */
package com.torsalix.bbinstant.ui.login;

import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.app.kwik1.R;
import com.torsalix.bbinstant.ui.login.prelogin.PreLoginFragment;

public class LoginActivity extends AppCompatActivity {


    private void disableAutofill() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getWindow().getDecorView().setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS);
        }
    }

    private void showPreLoginFragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.container, PreLoginFragment.newInstance());
        transaction.commit();
    }



    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        disableAutofill();
        setContentView(R.layout.fragment_container);
        // Only on a fresh start; after recreation the fragment manager restores the fragment
        // already in the container, and replacing it again would discard that restored screen.
        if (savedInstanceState == null)
            showPreLoginFragment();
    }
}
