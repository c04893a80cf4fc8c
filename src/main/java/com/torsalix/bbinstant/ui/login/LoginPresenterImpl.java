/*
 * Drives the phone-number login flow for a LoginView: requesting or resending an OTP, then
 * verifying it and taking the user to the main screen. Verification is a chain of calls, each
 * started from the previous call's success handler: register the user with device and profile
 * details, request an access token with the returned client credentials, fetch settings, fetch
 * locations, cache them and launch BBInstantActivity. Every subscription goes into one
 * CompositeDisposable. An error in any verification step ends in handleOtpError, which resets the
 * loading state and shows a message chosen by HTTP status.
 */
package com.torsalix.bbinstant.ui.login;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.google.gson.JsonObject;

import com.app.kwik1.R;
import com.torsalix.bbinstant.analytics.tracking.ScreenTracking;
import com.torsalix.bbinstant.rx.RxUtils;
import com.torsalix.bbinstant.storage.ClientCredentials;
import com.torsalix.bbinstant.storage.LocationCache;
import com.torsalix.bbinstant.storage.SettingsCache;
import com.torsalix.bbinstant.storage.UserCache;
import com.torsalix.bbinstant.util.FormatUtils;
import com.torsalix.bbinstant.util.LocationTracker;
import com.torsalix.bbinstant.core.auth.AuthEntity;
import com.torsalix.bbinstant.core.auth.AuthRepository;
import com.torsalix.bbinstant.core.location.repository.LocationRepository;
import com.torsalix.bbinstant.core.settings.SettingEntity;
import com.torsalix.bbinstant.core.settings.api.SettingsRepository;
import com.torsalix.bbinstant.analytics.events.OnBoardingEvent;
import com.torsalix.bbinstant.analytics.events.ScreenViewEvent;
import com.torsalix.bbinstant.ui.BBInstantActivity;
import com.torsalix.bbinstant.ui.login.repository.LoginRepository;
import com.torsalix.bbinstant.ui.login.repository.entity.UserEntity;
import com.torsalix.bbinstant.ui.login.request.ResendOtpRequest;

import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.List;

public class LoginPresenterImpl implements LoginPresenter {

    private static final String TAG = "v";
    private LoginRepository loginRepository;
    private AuthRepository authRepository;
    private SettingsRepository settingsRepository;
    private LocationRepository locationRepository;
    /**
     * Collects every subscription this presenter starts, across all steps of the login chain.
     */
    private io.reactivex.disposables.CompositeDisposable disposables;
    /**
     * Bearer header built once from the long_live_token string resource. It is used to request and
     * resend OTPs, before any user token exists.
     */
    private String authHeader;
    private LoginView view;

    protected LoginPresenterImpl(LoginView view) {
        this.view = view;
        this.loginRepository = new LoginRepository();
        this.authRepository = new AuthRepository();
        this.settingsRepository = new SettingsRepository();
        this.locationRepository = new LocationRepository();
        disposables = new io.reactivex.disposables.CompositeDisposable();
        // Calls view.getContext() during construction, so the view must already have a usable
        // context when the presenter is created.
        authHeader = "Bearer " + this.view.getContext().getString(R.string.long_live_token);
    }

    /**
     * Returns the first account of type "com.google", or null when there is none or the lookup
     * throws.
     */
    private Account findGoogleAccount(AccountManager accountManager) {
        try {
            Account[] gmailAccounts = accountManager.getAccountsByType("com.google");
            if (gmailAccounts.length > 0) {
                return gmailAccounts[0];
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Has three outcomes: the Google account name, "NA" when no such account exists, or null when
     * the lookup throws. validateOtp sends "NA" for both null and empty results.
     */
    private String getAccountEmail() {
        String email;
        try {
            AccountManager accountManager = AccountManager.get(view.getContext());
            Account googleAccount = findGoogleAccount(accountManager);
            if (googleAccount == null)
                return "NA";

            email = googleAccount.name;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return email;
    }

    /**
     * Step three of the verification chain: stores the access token in ClientCredentials before
     * fetching settings, so later requests can use it.
     */
    private void handleAuthEntity(AuthEntity authEntity) {
        ClientCredentials.getInstance().setToken(authEntity.getAccessToken());
        disposables.add(
                settingsRepository.fetchSettings()
                        .subscribeOn(Schedulers.computation())
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(this::handleSettings, this::handleOtpError)
        );
    }

    /**
     * Caches the settings, then picks the location request. With no last known fix it fetches all
     * locations; otherwise it fetches up to 4 near the fix's latitude and longitude. Both paths
     * finish in saveLocations.
     */
    private void handleSettings(SettingEntity setting) {
        SettingsCache.getInstance().saveSettings(setting);
        Location lastLocation = new LocationTracker(view.getContext()).fetchLocation();
        if (lastLocation == null) {
            disposables.add(
                    locationRepository.fetchLocations()
                            .subscribeOn(Schedulers.computation())
                            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                            .subscribe(this::saveLocations, this::handleOtpError)
            );
        } else {
            disposables.add(
                    locationRepository.fetchLimitedLocations(lastLocation.getLatitude(), lastLocation.getLongitude(), 4)
                            .subscribeOn(Schedulers.computation())
                            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                            .subscribe(this::saveLocations, this::handleOtpError)
            );
        }
    }

    /**
     * Step two: caches the user and its client secret, then builds a Basic header by
     * Base64-encoding "clientId:clientSecret". NO_WRAP keeps the encoded value on one line so the
     * header stays a single value. A null entity stops the chain without showing any message.
     */
    private void loginWithUser(UserEntity userEntity) {
        if (userEntity != null) {
            UserCache.getInstance().saveUser(userEntity);
            ClientCredentials.getInstance().setSecret(userEntity.getUser().getClientSecret());
            String credentials = Base64.encodeToString(
                    (userEntity.getUser().getClientId() + ":" + userEntity.getUser().getClientSecret()).getBytes(),
                    Base64.NO_WRAP
            );

            disposables.add(
                    authRepository.requestToken("Basic " + credentials)
                            .subscribeOn(Schedulers.computation())
                            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                            .subscribe(this::handleAuthEntity, this::handleOtpError)
            );
        }
    }

    /**
     * Resends an OTP over the channel given by type. Success and failure both reset the loading
     * state to 0, and an IOException is reported as no internet.
     */
    private void sendOtp(String mobileNo, final String type) {

        ScreenTracking.FilterEvents.trackEventAction(mobileNo, OnBoardingEvent.OnBoardingStep.OTP_RESEND);
        disposables.add(loginRepository.resendOtp(authHeader, buildOtpRequest(type), mobileNo)
                .compose(RxUtils.observableComputationToMain())
                .subscribe(resendOtp -> {
                            view.setLoadingState(0);
                            view.showMessage("OTP sent successfully");
                        },
                        throwable -> {
                            if (throwable instanceof IOException) {
                                view.setLoadingState(0);
                                view.showMessage("No internet. Please try again");
                            } else {
                                view.setLoadingState(0);
                                view.showMessage("OTP could not be sent. Please try again");
                            }
                        }
                ));
    }

    /**
     * Final step: caches the full list, then keeps only the first 4 as recent locations, so 10
     * results give entries 0 to 3. It then starts BBInstantActivity and finishes the current
     * screen, which requires the view's context to be an Activity.
     */
    private void saveLocations(List<com.torsalix.bbinstant.core.location.entity.Location> locations) {
        LocationCache.getInstance().saveAllLocations(locations);
        if (locations.size() > 4)
            locations = locations.subList(0, 4);
        LocationCache.getInstance().setRecentLocations(locations);
        Intent intent = new Intent(view.getContext(), BBInstantActivity.class);
        ScreenTracking.ScreenEvents.trackScreenView(LoginActivity.class.getName(), ScreenViewEvent.ScreenAction.LAUNCHER, ScreenViewEvent.ScreenState.ONLINE);
        view.getContext().startActivity(intent);
        ((Activity) view.getContext()).finish();
    }

    /**
     * Reads the device owner's profile display name. It returns "NA" if the query gives no cursor,
     * and null if the profile has no rows or the query throws. The finally block closes the cursor
     * on every path.
     */
    private String getProfileName() {
        Cursor cursor = null;
        try {
            cursor = view.getContext().getContentResolver().query(ContactsContract.Profile.CONTENT_URI, null, null, null, null);
            if (cursor == null) {
                return "NA";
            }
            int count = cursor.getCount();
            String displayName = null;
            if (count > 0) {
                cursor.getColumnNames();
                // Moves to the first row before reading, since a fresh cursor starts before the
                // first row.
                cursor.moveToFirst();
                displayName = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds
                        .Phone.DISPLAY_NAME));
            }

            return displayName;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Step one: builds the registration body {"user": {...}} from the profile name, account email,
     * app version, phone, OTP, app type and the device's Android ID, using "NA" for missing
     * values. It sets loading state 1 and registers. Success moves on to loginWithUser; failure is
     * tracked and handed to handleOtpError.
     */
    private void validateOtp(String otp, String mobileNumber) {

        ScreenTracking.FilterEvents.trackEventAction(mobileNumber, OnBoardingEvent.OnBoardingStep.OTP_VALIDATE);

        String token = "Bearer " + view.getContext().getString(R.string.long_live_token);
        JsonObject user = new JsonObject();
        String deviceId = Settings.Secure.getString(view.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        String name = getProfileName();
        String email = getAccountEmail();
        JsonObject json = new JsonObject();
        json.addProperty("firstName", TextUtils.isEmpty(name) ? "NA" : name);
        json.addProperty("lastName", "");
        // The app version string is the value sent under profilePicUrl.
        json.addProperty("profilePicUrl", FormatUtils.getAppVersion(view.getContext()));
        json.addProperty("phoneNo", mobileNumber);
        json.addProperty("otp", otp);
        json.addProperty("name", "");
        json.addProperty("dateOfBirth", "1970-01-01");
        json.addProperty("email", (TextUtils.isEmpty(email) ? "NA" : email));
        json.addProperty("appType", view.getContext().getString(R.string.app_type));
        // the Android ID is sent in the "imei" field
        json.addProperty("imei", (deviceId == null ? "NA" : deviceId));
        user.add("user", json);
        view.setLoadingState(1);
        disposables.add(
                loginRepository.registerUser(token, user)
                        .subscribeOn(Schedulers.computation())
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(
                                (userEntity) -> {
                                    ScreenTracking.FilterEvents.trackEventAction(mobileNumber, OnBoardingEvent.OnBoardingStep.OTP_VERIFIED);
                                    loginWithUser(userEntity);
                                }
                                , throwable -> {
                                    ScreenTracking.FilterEvents.trackEventAction(mobileNumber, OnBoardingEvent.OnBoardingStep.OTP_VERIFICATION_FAILED);
                                    handleOtpError(throwable);
                                }
                        )
        );
    }

    /**
     * Error sink for every step after registration as well, so a failed token, settings or
     * location fetch also shows one of these messages. A 403 shows the account-limit message, 401
     * and 400 show "Invalid OTP", and anything else shows a generic message.
     */
    private void handleOtpError(Throwable e) {
        view.setLoadingState(0);
        if (e instanceof retrofit2.HttpException) {
            retrofit2.HttpException httpException = (retrofit2.HttpException) e;
            if (httpException.code() == 403) {
                view.showMessage("Maximum Accounts limit reached for this Phone Number ");
            } else if (httpException.code() == 401 || httpException.code() == 400) {
                view.showMessage("Invalid OTP");
            } else {
                view.showMessage("Something went wrong");
            }
        } else {
            view.showMessage("Something went wrong");
        }
    }

    /**
     * Initial OTP request. retry(3) comes after the scheduler switch and resubscribes on error, so
     * the request is tried up to four times before the error handler runs. Success sets loading
     * state 3 rather than 0.
     */
    private void sendOtpRequest(String phone) {
        ScreenTracking.FilterEvents.trackEventAction(phone, OnBoardingEvent.OnBoardingStep.OTP_REQUEST);
        disposables.add(loginRepository.sendOtp(authHeader, phone)
                .compose(RxUtils.observableComputationToMain())
                .retry(3L)
                .subscribe(resendOtp -> {
                            view.setLoadingState(3);
                        },
                        throwable -> {
                            Log.e(TAG, "Send otp failed with error: " + throwable.getLocalizedMessage());
                            if (throwable instanceof IOException) {
                                view.setLoadingState(0);
                                view.showMessage("No internet. Please try again");
                            } else {
                                view.setLoadingState(0);
                                view.showMessage("OTP could not be sent. Please try again");
                            }
                        }
                ));
    }

    /**
     * Wraps the channel value in a ResendOtpRequest body.
     */
    private ResendOtpRequest buildOtpRequest(String type) {
        ResendOtpRequest request = new ResendOtpRequest();
        request.setChannel(type);
        return request;
    }

    /**
     * Requests a fresh OTP for the phone number.
     */
    @Override
    public void requestOtp(String phone) {
        view.setLoadingState(1);
        sendOtpRequest(phone);
    }

    /**
     * Resend entry point; always passes channel "1".
     */
    @Override
    public void sendOtp(String phone) {
        view.setLoadingState(1);
        sendOtp(phone, "1");
    }

    @Override
    public void verifyOtp(String otp, String mobileNumber) {
        view.setLoadingState(1);
        validateOtp(otp, mobileNumber);
    }
}
