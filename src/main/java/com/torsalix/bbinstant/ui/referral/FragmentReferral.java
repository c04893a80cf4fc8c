package com.torsalix.bbinstant.ui.referral;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.kwik1.R;
import com.torsalix.bbinstant.storage.UserCache;
import com.torsalix.bbinstant.ui.NavigationFragment;

/**
 * Drawer entry for referrals; shows the signed-in user's referral code.
 */
public class FragmentReferral extends NavigationFragment {

    @Override
    public int getMenuItemId() {
        return R.id.nav_referral;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_referral, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        updateTitle(getString(R.string.nav_referral));
        TextView codeText = view.findViewById(R.id.text_referral_code);
        codeText.setText(UserCache.getInstance().getUser().getUser().getReferralCode());
    }
}
