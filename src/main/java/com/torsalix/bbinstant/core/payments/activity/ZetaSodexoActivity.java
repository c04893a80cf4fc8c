/*
 * Runs the Sodexo meal-card web flow in one of two modes, chosen by the payload-type extra:
 * registration with a mobile number, or TPIN debit with an amount. onCreate builds the repository
 * and WebView, fetches a start URL from the repository and loads it behind a progress dialog. The
 * WebView client watches redirects. The decoded "q" parameter of a success URL is sent once to
 * verifyOtp or acknowledgeTransaction, whose Boolean result becomes RESULT_OK or RESULT_CANCELED.
 * Failure URLs and request errors cancel. Callers read the outcome in onActivityResult under
 * request code 2645 or 2646.
 */
package com.torsalix.bbinstant.core.payments.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.app.kwik1.R;
import com.torsalix.bbinstant.core.payments.repository.ZetaSodexoPaymentRepository;
import com.torsalix.bbinstant.rx.RxUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class ZetaSodexoActivity extends AppCompatActivity {

    private static final String PAYLOAD_TYPE_REG = "ZETA_SDXO_PAYLOAD_TYPE_REG";
    private static final String PAYLOAD_TYPE_TPIN = "ZETA_SDXO_PAYLOAD_TYPE_TPIN";

    /**
     * These keys must equal the literal strings used by the static start methods. Changing one
     * side without the other loses the extras.
     */
    private final String PAYLOAD_TYPE_KEY = "ZETA_SDXO_PAYLOAD_TYPE";
    private final String MOBILE_NUMBER_KEY = "ZETA_SDXO_MOBILE_NUMBER";
    private final String PRICE_TO_DEBIT = "ZETA_SDXO_PRICE_TO_DEBIT";

    private String payloadType;
    private double priceToDebit;

    private WebViewClient webViewClient;
    private WebView webView;

    private ZetaSodexoPaymentRepository repository;
    private ProgressDialog progressDialog;

    /**
     * Launches with request code 2646. The caller gets RESULT_OK only when the acknowledged
     * transaction returns true.
     */
    public static void startTpinFlow(Activity activity, double payableValue) {
        Intent intent = new Intent(activity, ZetaSodexoActivity.class);
        intent.putExtra("ZETA_SDXO_PAYLOAD_TYPE", PAYLOAD_TYPE_TPIN);
        intent.putExtra("ZETA_SDXO_PRICE_TO_DEBIT", payableValue);
        activity.startActivityForResult(intent, 2646);
    }

    /**
     * Launches with request code 2645. The mobile number is read back in fetchRegistrationUrl.
     */
    public static void startRegistrationFlow(Activity activity, String localMobileNumber) {
        Intent intent = new Intent(activity, ZetaSodexoActivity.class);
        intent.putExtra("ZETA_SDXO_PAYLOAD_TYPE", PAYLOAD_TYPE_REG);
        intent.putExtra("ZETA_SDXO_MOBILE_NUMBER", localMobileNumber);
        activity.startActivityForResult(intent, 2645);
    }

    private boolean isFailureUrl(String url) {
        if (payloadType.equals(PAYLOAD_TYPE_REG)) {
        }
        return url.contains("FAILURE") || url.contains("failure");
    }

    /**
     * Failure is checked only when this returns false, so a URL containing both markers counts as
     * success.
     */
    private boolean isSuccessUrl(String url) {
        if (payloadType.equals(PAYLOAD_TYPE_REG)) {

        }
        return url.contains("SUCCESS") || url.contains("success");
    }

    private void loadPage(String url) {
        webView.loadUrl(url);
    }

    /**
     * Any other payload type does nothing here.
     */
    private void routeResult(String data) {
        if (payloadType.equals(PAYLOAD_TYPE_REG)) {
            submitRegistration(data);
        } else if (payloadType.equals(PAYLOAD_TYPE_TPIN)) {
            submitTpin(data);
        }
    }

    private void submitRegistration(String data) {
        repository
                .verifyOtp(data)
                .compose(RxUtils.observableComputationToMain())
                .subscribe(result -> {
                    setResult(result ? RESULT_OK : RESULT_CANCELED);
                    finish();
                }, error -> {
                    setResult(RESULT_CANCELED);
                    finish();
                });
    }

    /**
     * retry(2L) resubscribes to the acknowledge call up to twice after an error before the error
     * handler cancels.
     */
    private void submitTpin(String data) {
        repository
                .acknowledgeTransaction(data)
                .retry(2L)
                .compose(RxUtils.observableComputationToMain())
                .subscribe(result -> {
                            if (result) {
                                setResult(RESULT_OK);
                                finish();
                            } else {
                                setResult(RESULT_CANCELED);
                                finish();
                            }
                        }

                        , error -> {
                            setResult(RESULT_CANCELED);
                            finish();
                        });
    }

    /**
     * Skipped once the activity is finishing. Any exception from dismiss is ignored, so a late
     * page-finished callback cannot crash the screen.
     */
    private void dismissProgress() {
        if (isFinishing()) return;
        try {
            progressDialog.dismiss();
        } catch (Exception e) {

        }
    }

    private void setupWebView() {
        webViewClient = new WebViewClient() {
            // The flag lives on this client instance. After the first success with data is routed,
            // later success redirects are still intercepted but not submitted again.
            boolean hasHandled = false;

            @Override
            public void onPageFinished(WebView view, String url) {
                dismissProgress();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, final String url) {
                if (isSuccessUrl(url)) {
                    String data = null;
                    Uri uri = Uri.parse(url);
                    try {
                        // getQueryParameter already returns a decoded value, and URLDecoder
                        // decodes it once more. For example, %252B in the URL becomes %2B and then
                        // +, and a plus sign becomes a space.
                        String query = uri.getQueryParameter("q");
                        if (query != null) {
                            data = URLDecoder.decode(query, "UTF-8");
                        }
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                    // A success URL without a "q" value falls through to return false. It loads
                    // normally and no result is set.
                    if (data != null) {
                        if (!hasHandled) {
                            hasHandled = true;
                            routeResult(data);
                        }
                        return true;
                    }
                } else if (isFailureUrl(url)) {
                    // The activity finishes, but false is still returned, so the WebView may start
                    // loading the failure page.
                    setResult(RESULT_CANCELED);
                    finish();
                }
                return false;
            }

        };
        // The WebView is looked up here, so setupWebView must run after setContentView.
        webView = findViewById(R.id.sodexo_webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(webViewClient);
    }

    private void fetchRegistrationUrl() {
        // getExtras is not null-checked here. This method is reached only when payloadType came
        // from the extras, so they exist.
        String localMobileNumber = getIntent().getExtras().getString(MOBILE_NUMBER_KEY);
        repository
                .getRegistrationPayload(localMobileNumber)
                .compose(RxUtils.observableComputationToMain())
                .subscribe(jsonObject -> {
                            progressDialog.dismiss();
                            // If redirectUserTo is missing, nothing loads and no result is set.
                            // The dialog is gone, and the screen stays on an empty WebView.
                            if (jsonObject != null && jsonObject.has("redirectUserTo") && jsonObject.get("redirectUserTo") != null) {
                                loadPage(jsonObject.get("redirectUserTo").getAsString());
                            }
                        },
                        throwable -> {
                            progressDialog.dismiss();
                            setResult(RESULT_CANCELED);
                            finish();
                        }
                );

        progressDialog.show();
    }

    private void fetchTpinUrl() {
        // The string emitted by debit is loaded as the page URL. A null or empty string cancels
        // the flow.
        repository.debit(priceToDebit)
                .compose(RxUtils.observableComputationToMain())
                .subscribe(data -> {
                    progressDialog.dismiss();
                    if (!TextUtils.isEmpty(data)) {
                        loadPage(data);
                    } else {
                        setResult(RESULT_CANCELED);
                        finish();
                    }
                }, error -> {
                    progressDialog.dismiss();
                    setResult(RESULT_CANCELED);
                    finish();
                });

        progressDialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.repository = new ZetaSodexoPaymentRepository();

        setContentView(R.layout.activity_sodexo);
        setTitle("Sodexo Meal Card");

        setupWebView();
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please wait..");

        // Defaulting to "" keeps the equals calls from failing when the extra is absent. With no
        // known type, nothing is fetched.
        payloadType = "";
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().getString(PAYLOAD_TYPE_KEY) != null) {
            payloadType = getIntent().getExtras().getString(PAYLOAD_TYPE_KEY);
        }

        // getDouble returns 0 for a missing key, so a missing amount and an amount of 0 both leave
        // priceToDebit at 0.0.
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().getDouble(PRICE_TO_DEBIT) != 0) {
            priceToDebit = getIntent().getExtras().getDouble(PRICE_TO_DEBIT);
        }

        if (payloadType.equals(PAYLOAD_TYPE_REG)) {
            fetchRegistrationUrl();
        } else if (payloadType.equals(PAYLOAD_TYPE_TPIN)) {
            fetchTpinUrl();
        }
    }

}
