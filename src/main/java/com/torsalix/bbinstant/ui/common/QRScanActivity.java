/*
 * Hosts a full-screen ZXing barcode scanner. onCreate builds a CaptureManager over the
 * DecoratedBarcodeView, configures it from the launching intent and any saved state, and starts
 * decoding. The lifecycle callbacks forward to the CaptureManager so the scanner follows the
 * activity, and key presses reach the barcode view first.
 */
package com.torsalix.bbinstant.ui.common;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;

import com.app.kwik1.R;
import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

public class QRScanActivity extends Activity {

  private DecoratedBarcodeView barcodeView;
  private CaptureManager capture;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.qrscanner_layout);

    barcodeView = findViewById(R.id.zxing_barcode_scanner);

    capture = new CaptureManager(this, barcodeView);
    capture.initializeFromIntent(getIntent(), savedInstanceState);
    capture.decode();
  }

  @Override protected void onDestroy() {
    super.onDestroy();
    capture.onDestroy();
  }

  @Override protected void onPause() {
    super.onPause();
    capture.onPause();
  }

  @Override protected void onResume() {
    super.onResume();
    capture.onResume();
  }

  @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Default key handling runs only when the barcode view does not consume the key.
    return barcodeView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
  }

  @Override protected void onStop() {
    super.onStop();
  }

  @Override protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Lets the CaptureManager write its state into the bundle that initializeFromIntent receives
    // again on recreation.
    capture.onSaveInstanceState(outState);
  }
}
