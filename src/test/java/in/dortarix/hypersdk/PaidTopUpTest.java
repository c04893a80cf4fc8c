package in.dortarix.hypersdk;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.torsalix.bbinstant.Harness;
import com.torsalix.bbinstant.PaymentsTest;
import com.torsalix.bbinstant.ui.payments.wallet.WalletActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** A credit wallet top-up that the payment page (its HyperFragment stand-in, set here in test code) reports charged. */
@RunWith(RobolectricTestRunner.class)
public class PaidTopUpTest {
    @Before
    public void setUp() throws Exception {
        Harness.reset();
        PaymentsTest.beforeEach();
        HyperFragment.stubStatus = "charged";
    }

    @After
    public void tearDown() {
        HyperFragment.stubStatus = null;
    }

    @Test
    public void addMoneyPaidCreditsWallet() throws Exception {
        WalletActivity wallet = PaymentsTest.addMoney("100");
        PaymentsTest.shows(wallet, "Success");
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(wallet).getResultCode());
        PaymentsTest.listShowsBalance(wallet, "\u20b9100.0");
    }
}
