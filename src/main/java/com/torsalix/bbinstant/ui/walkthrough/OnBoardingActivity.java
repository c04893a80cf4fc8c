package com.torsalix.bbinstant.ui.walkthrough;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.app.kwik1.R;

/**
 * First-launch walkthrough opened by the splash screen; OnBoardingFragment fills the screen and
 * moves on to login.
 */
public class OnBoardingActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_container);
        if (savedInstanceState == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.container, OnBoardingFragment.newInstance());
            transaction.commit();
        }
    }
}
