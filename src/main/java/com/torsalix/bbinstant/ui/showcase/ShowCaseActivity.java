package com.torsalix.bbinstant.ui.showcase;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.app.kwik1.R;

/**
 * Demo pages started by MachineFragment for request 1111; ShowCaseFragment fills the screen and
 * its last page's button finishes the activity.
 */
public class ShowCaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_container);
        if (savedInstanceState == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.container, ShowCaseFragment.newInstance());
            transaction.commit();
        }
    }
}
