/*
 * Static helpers that build and show dialogs on the given context: an indeterminate progress
 * dialog with its dismissal, an alert with one OK button, and a two-button decision alert. The
 * caller keeps the ProgressDialog that showProgress returns and later passes it to
 * dismissProgress.
 */
package com.dralador.mobile.android.common;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.dralador.mobile.android.R;

/**
 * Progress and alert dialogs used across the screens.
 */
public class DialogUtil {

    public static ProgressDialog showProgress(Context Ctx, String Title, String Message) {
        // Indeterminate and not cancelable, so the back button does not close it; it stays until
        // it is dismissed in code.
        return ProgressDialog.show(Ctx, Title, Message, true, false);
    }

    /**
     * Safe to call with null or an already dismissed dialog.
     */
    public static void dismissProgress(ProgressDialog Progress) {
        if (Progress != null && Progress.isShowing()) {
            Progress.dismiss();
        }
    }

    public static void messageAlert(Context Ctx, String Title, String Message) {
        // The OK button has no listener, so it only closes the alert.
        new AlertDialog.Builder(Ctx)
                .setTitle(Title)
                .setMessage(Message)
                .setPositiveButton(R.string.dialog_btn_ok, null)
                .show();
    }

    /**
     * The negative button only closes the dialog.
     */
    public static void decisionAlert(Context Ctx, String Title, String Message,
                                     DialogInterface.OnClickListener OnPositive,
                                     String PositiveText, String NegativeText) {
        new AlertDialog.Builder(Ctx)
                .setTitle(Title)
                .setMessage(Message)
                .setPositiveButton(PositiveText, OnPositive)
                .setNegativeButton(NegativeText, null)
                .show();
    }
}
