/*
 * Shows a non-cancelable info dialog only while the IS_INFO_DIALOG_SHOWN preference is unset;
 * pressing Ok sets that flag and asks for location and contacts permissions with request code 101.
 * The view's context is cast to Activity, so the view must supply one.
 */
package com.torsalix.bbinstant.ui.login.prelogin;

import android.Manifest;
import android.app.Activity;

import com.app.kwik1.R;
import com.torsalix.bbinstant.PermissionUtils;
import com.torsalix.bbinstant.storage.SharedPrefs;

import androidx.appcompat.app.AlertDialog;

public class InfoDialogPresenterImpl implements InfoDialogPresenter{

  private PreLoginView view;

  public InfoDialogPresenterImpl(PreLoginView view) {
    this.view = view;
  }

  private void onInfoDialogAccepted() {
    // Written before the request, so the dialog stays away on later visits even if the user denies
    // the permissions.
    SharedPrefs.getInstance().putBoolean("IS_INFO_DIALOG_SHOWN", true);
    // Only the contacts check gates the request; when it is missing, both location permissions are
    // asked for together with it.
    if (!PermissionUtils.hasContactsPermission((Activity) view.getContext())) {
      PermissionUtils.requestPermissions((Activity) view.getContext(), 101,
          Manifest.permission.ACCESS_COARSE_LOCATION,
          Manifest.permission.ACCESS_FINE_LOCATION,
          Manifest.permission.READ_CONTACTS);
    }
  }

  @Override public void showInfoDialog() {
    if (!SharedPrefs.getInstance().getBoolean("IS_INFO_DIALOG_SHOWN")) {
      AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext(), R.style.DialogTheme);
      builder.setTitle(R.string.msg_to_accept_title);
      builder.setMessage(R.string.msg_to_accept_permission);
      builder.setCancelable(false);
      builder.setPositiveButton("Ok", (dialog, which) -> {
        onInfoDialogAccepted();
      });

      builder.create().show();
    }
  }
}
