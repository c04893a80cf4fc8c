package server;

import static org.junit.Assert.assertEquals;

import com.torsalix.bbinstant.Harness;
import com.torsalix.bbinstant.PaymentsTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A Sodexo checkout whose debit the card issuer (the backend stand-in, marked here in test code) confirms paid. */
@RunWith(RobolectricTestRunner.class)
public class SodexoPaidTest {
    @Before
    public void setUp() throws Exception {
        Harness.reset();
        PaymentsTest.beforeEach();
    }

    @Test
    public void sodexoCheckoutPaid() throws Exception {
        assertEquals(true, PaymentsTest.sodexoCheckout("success", Harness.server::markPaid));
    }
}
