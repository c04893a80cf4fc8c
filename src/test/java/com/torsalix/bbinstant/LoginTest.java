package com.torsalix.bbinstant;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.app.kwik1.R;
import com.torsalix.bbinstant.storage.ClientCredentials;
import com.torsalix.bbinstant.storage.LocationCache;
import com.torsalix.bbinstant.storage.UserCache;
import com.torsalix.bbinstant.ui.BBInstantActivity;
import com.torsalix.bbinstant.ui.login.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

/** Login with phone and OTP, from LoginActivity's first screen to the main screen, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private LoginActivity activity;
    private AlertDialog notice;

    @Before
    public void setUp() throws Exception {
        Harness.reset();
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        notice = (AlertDialog) ShadowDialog.getLatestDialog();
        notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        activity.findViewById(R.id.btnRegisterLogin).performClick();
        Harness.await(() -> activity.findViewById(R.id.edit_phone_number));
    }

    private void enterPhone(String phone) throws Exception {
        ((EditText) activity.findViewById(R.id.edit_phone_number)).setText(phone);
    }

    /** The next screen the login started, past the permission request that the notice made. */
    private String nextScreen() throws Exception {
        Intent next = Harness.nextStarted(activity);
        while (next.getComponent() == null) {
            next = Harness.nextStarted(activity);
        }
        return next.getComponent().getClassName();
    }

    /** The text of the snackbar the screen shows. */
    private String snackbar() throws Exception {
        TextView text = Harness.await(() -> activity.findViewById(com.google.android.material.R.id.snackbar_text));
        return text.getText().toString();
    }

    /** Requests the OTP for the phone and waits for the OTP screen. */
    private EditText requestOtp(String phone) throws Exception {
        enterPhone(phone);
        activity.findViewById(R.id.btnRegisterLogin).performClick();
        return Harness.await(() -> activity.findViewById(R.id.edit));
    }

    @Test
    public void phoneAndOtpLogIntoMainScreen() throws Exception {
        EditText otp = requestOtp("9876500011");
        otp.setText(Harness.server.lastOtp("9876500011"));
        activity.findViewById(R.id.btn_verify).performClick();
        assertEquals(BBInstantActivity.class.getName(), nextScreen());
        assertTrue(activity.isFinishing());
        assertEquals("9876500011", UserCache.getInstance().getUser().getUser().getPhoneNo());
        assertNotNull(ClientCredentials.getInstance().getToken());
        assertFalse(LocationCache.getInstance().getAllLocations().isEmpty());
    }

    @Test
    public void loginWithAKnownLocationCachesTheLocationsNearIt() throws Exception {
        Shadows.shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(12.9352);
        here.setLongitude(77.6245);
        Shadows.shadowOf(activity.getSystemService(LocationManager.class)).simulateLocation(here);
        requestOtp("9876500015").setText(Harness.server.lastOtp("9876500015"));
        activity.findViewById(R.id.btn_verify).performClick();
        assertEquals(BBInstantActivity.class.getName(), nextScreen());
        assertEquals("L2", LocationCache.getInstance().getAllLocations().get(0).getId());
    }

    @Test
    public void permissionNoticeAsksOnceForContactsAndLocation() throws Exception {
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_CONTACTS}, Shadows.shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        Robolectric.buildActivity(LoginActivity.class).setup();
        assertSame(notice, ShadowDialog.getLatestDialog());
    }

    @Test
    public void loginNeedsTenCharactersAndTheBackendTenDigits() throws Exception {
        View login = activity.findViewById(R.id.btnRegisterLogin);
        enterPhone("987650001");
        assertFalse(login.isEnabled());
        enterPhone("9876500012");
        assertTrue(login.isEnabled());
        // A space does not count toward the ten; the nine digits, sent anyway, are refused.
        enterPhone("98765 0001");
        assertFalse(login.isEnabled());
        login.performClick();
        assertEquals("OTP could not be sent. Please try again", snackbar());
        assertNull(activity.findViewById(R.id.otpView));
    }

    @Test
    public void emptyOrWrongOtpIsRefused() throws Exception {
        EditText otp = requestOtp("9876500013");
        View verify = activity.findViewById(R.id.btn_verify);
        assertFalse(verify.isEnabled());
        String right = Harness.server.lastOtp("9876500013");
        otp.setText(right.equals("0000") ? "1111" : "0000");
        assertTrue(verify.isEnabled());
        verify.performClick();
        assertEquals("Invalid OTP", snackbar());
        assertFalse(activity.isFinishing());
        assertNull(UserCache.getInstance().getUser());
    }

    @Test
    public void resendKeepsTheOtpAndEditNumberGoesBack() throws Exception {
        requestOtp("9876500014");
        String first = Harness.server.lastOtp("9876500014");
        activity.findViewById(R.id.btn_resend_otp).performClick();
        assertEquals("OTP sent successfully", snackbar());
        assertEquals(first, Harness.server.lastOtp("9876500014"));
        activity.findViewById(R.id.txtEditNumber).performClick();
        Harness.await(() -> activity.findViewById(R.id.otpView) == null);
        assertEquals("9876500014", ((EditText) activity.findViewById(R.id.edit_phone_number)).getText().toString());
    }
}
