package com.torsalix.bbinstant.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.app.kwik1.R;
import com.torsalix.bbinstant.Harness;
import com.torsalix.bbinstant.storage.SharedPrefs;
import com.torsalix.bbinstant.storage.UserCache;
import com.torsalix.bbinstant.ui.login.LoginActivity;
import com.torsalix.bbinstant.ui.machine.MachineFragment;
import com.torsalix.bbinstant.ui.referral.ReferralVerificationDialog;
import com.torsalix.bbinstant.ui.showcase.ShowCaseActivity;
import com.torsalix.bbinstant.ui.walkthrough.OnBoardingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** The first-run walkthrough, the demo pages, the showcase overlay of the machine screen and the referral screens. */
@RunWith(RobolectricTestRunner.class)
public class IntroTest {
    @Before
    public void setUp() throws Exception {
        Harness.reset();
    }

    @Test
    public void onboardingShowsGoOnLastPageThenLogin() throws Exception {
        OnBoardingActivity onboarding = Robolectric.buildActivity(OnBoardingActivity.class).setup().get();
        ViewPager pager = onboarding.findViewById(R.id.view_pager);
        assertEquals(5, pager.getAdapter().getCount());
        assertEquals(View.VISIBLE, onboarding.findViewById(R.id.btnSkip).getVisibility());
        pager.setCurrentItem(4);
        assertEquals("Pick your favourite snacks instantly", ((TextView) onboarding.findViewById(R.id.txtOnBoardingTitle)).getText());
        assertEquals(View.VISIBLE, onboarding.findViewById(R.id.layoutGo).getVisibility());
        assertEquals(View.INVISIBLE, onboarding.findViewById(R.id.btnSkip).getVisibility());
        onboarding.findViewById(R.id.btnGo).performClick();
        assertEquals(LoginActivity.class.getName(), Harness.nextStarted(onboarding).getComponent().getClassName());
        assertTrue(onboarding.isFinishing());
        assertTrue(SharedPrefs.getInstance().getBoolean("walkThroughShown"));
    }

    @Test
    public void demoPagesEndWithGotIt() throws Exception {
        ShowCaseActivity demo = Robolectric.buildActivity(ShowCaseActivity.class).setup().get();
        ViewPager pager = demo.findViewById(R.id.view_pager);
        assertEquals(3, pager.getAdapter().getCount());
        pager.setCurrentItem(2);
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        java.util.List<androidx.fragment.app.Fragment> pages = demo.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager().getFragments();
        View gotIt = pages.get(pages.size() - 1).getView().findViewById(R.id.btnGotIt);
        assertEquals(View.VISIBLE, gotIt.getVisibility());
        gotIt.performClick();
        assertTrue(demo.isFinishing());
    }

    @Test
    public void showcaseOverlayThenReferralThenMachineScreen() throws Exception {
        Harness.signIn("9876500040");
        Bundle extras = new Bundle();
        extras.putString("deeplink", "machineFragment");
        extras.putString("action", "showcase");
        BBInstantActivity main = Robolectric.buildActivity(BBInstantActivity.class,
                new Intent().putExtra("extras", extras)).setup().visible().get();
        View gotIt = Harness.await(() -> {
            View view = main.getWindow().getDecorView().findViewById(R.id.gotit_text);
            return view != null && view.getParent() != null && view.hasOnClickListeners() ? view : null;
        });
        gotIt.performClick();
        // The server's user is not referral verified.
        ReferralVerificationDialog dialog = Harness.await(() -> (ReferralVerificationDialog)
                main.currentFragment().getChildFragmentManager().findFragmentByTag(""));
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Harness.await(() -> main.currentFragment() instanceof MachineFragment);
    }

    @Test
    public void referralShowsUsersCode() throws Exception {
        Harness.signIn("9876500041");
        BBInstantActivity main = Harness.openFromDrawer(R.id.nav_referral);
        assertEquals(UserCache.getInstance().getUser().getUser().getReferralCode(),
                ((TextView) main.findViewById(R.id.text_referral_code)).getText().toString());
    }
}
