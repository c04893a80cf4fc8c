package com.torsalix.bbinstant.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import com.app.kwik1.R;
import com.torsalix.bbinstant.Harness;
import com.torsalix.bbinstant.storage.SharedPrefs;
import com.torsalix.bbinstant.ui.feedback.NewFeedbackActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The feedback screen from the drawer: rate, comment, submit or skip, leave, and the store prompt. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {
    private static int users;
    private ActivityController<NewFeedbackActivity> controller;
    private NewFeedbackActivity feedback;

    @Before
    public void setUp() throws Exception {
        Harness.reset();
        Harness.signIn("98765000" + (30 + users++));
        BBInstantActivity main = Harness.openFromDrawer(R.id.nav_feedback);
        controller = Robolectric.buildActivity(NewFeedbackActivity.class, Harness.nextStarted(main)).setup();
        feedback = controller.get();
    }

    private void rate(int star) {
        feedback.findViewById(star).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    private void comment(String text) {
        ((EditText) feedback.findViewById(R.id.etComment)).setText(text);
    }

    private DialogFragment dialog(String tag) throws InterruptedException {
        return Harness.await(() -> (DialogFragment) feedback.getSupportFragmentManager().findFragmentByTag(tag));
    }

    @Test
    public void happyRatingIsPostedThenStoreRatingOffered() throws Exception {
        rate(R.id.ivSuperHappy);
        assertEquals(View.VISIBLE, feedback.findViewById(R.id.rlFooter).getVisibility());
        comment("Fresh and quick");
        feedback.findViewById(R.id.tvSubmit).performClick();
        dialog("playStoreRatingFragment").getView().findViewById(R.id.tvRateNow).performClick();
        assertEquals("market://details?id=" + feedback.getPackageName(), Harness.nextStarted(feedback).getDataString());
        assertTrue(SharedPrefs.getInstance().getBoolean("hasUserPressedRateNow"));
        // Back from the store, the screen closes.
        controller.pause().resume();
        assertTrue(feedback.isFinishing());
    }

    @Test
    public void lowRatingOrSkipClosesWithoutStorePrompt() throws Exception {
        rate(R.id.ivSad);
        feedback.findViewById(R.id.tvSubmit).performClick();
        Harness.await(feedback::isFinishing);
        assertNull(feedback.getSupportFragmentManager().findFragmentByTag("playStoreRatingFragment"));
        setUp();
        feedback.findViewById(R.id.tvSkip).performClick();
        Harness.await(feedback::isFinishing);
    }

    @Test
    public void leavingWithCommentAsksFirst() throws Exception {
        rate(R.id.ivAngry);
        comment("Door was stuck");
        feedback.onBackPressed();
        dialog("exitDialogFragment").getView().findViewById(R.id.tvStay).performClick();
        assertFalse(feedback.isFinishing());
        feedback.onBackPressed();
        dialog("exitDialogFragment").getView().findViewById(R.id.tvLeave).performClick();
        assertTrue(feedback.isFinishing());
    }

    @Test
    public void blankCommentLeavesAtOnce() {
        rate(R.id.ivHappy);
        comment("   ");
        feedback.onBackPressed();
        assertTrue(feedback.isFinishing());
        assertNull(feedback.getSupportFragmentManager().findFragmentByTag("exitDialogFragment"));
    }
}
