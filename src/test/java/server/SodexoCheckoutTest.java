package server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torsalix.bbinstant.Harness;
import com.torsalix.bbinstant.PaymentsTest;
import com.torsalix.bbinstant.wallet.error.PaymentException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A Sodexo checkout with a card its issuer (the backend stand-in, set here in test code) has loaded: the
 * debit confirmed paid, or left unpaid.
 */
@RunWith(RobolectricTestRunner.class)
public class SodexoCheckoutTest {
    @Before
    public void setUp() throws Exception {
        Harness.reset();
        PaymentsTest.beforeEach();
    }

    private static void loadCard() {
        Harness.server.setLinkBalance(PaymentsTest.phone, "zetasodexo", 100);
    }

    @Test
    public void sodexoCheckoutPaid() throws Exception {
        assertEquals(true, PaymentsTest.sodexoCheckout("success", SodexoCheckoutTest::loadCard, Harness.server::markPaid));
    }

    @Test
    public void sodexoCheckoutUnpaidIsCancelled() throws Exception {
        assertTrue(PaymentsTest.sodexoCheckout("failure", SodexoCheckoutTest::loadCard, id -> { })
                instanceof PaymentException.CancelledException);
    }
}
