// Stand-in for the game platform SDK's dialogs: one progress dialog and OK alerts over the current activity.
package com.ixrorio.hsp.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;

public class DialogManager {
    private static ProgressDialog progressDialog;

    public static void showProgressDialog(final boolean cancelable) {
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog == null) {
                    progressDialog = ProgressDialog.show(ResourceUtil.getActivity(), null, "Please wait", true, cancelable);
                }
            }
        });
    }

    public static void closeProgressDialog() {
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }
        });
    }

    public static void showAlertDialogWithOkButton(final String message, final DialogInterface.OnClickListener listener) {
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(ResourceUtil.getActivity())
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok, listener)
                    .show();
            }
        });
    }
}
