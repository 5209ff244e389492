package io.almetec.android.sdk.main.util;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.ContextThemeWrapper;

import io.almetec.android.sdk.R;

/**
 * Builds and shows the SDK's dialogs. The dialog shown last is kept, so dismissDialog() can close
 * it from anywhere, for example when a lost connection comes back.
 */
public class AlertDialogUtility {

    private static AlertDialog alertDialog;

    /**
     * Two buttons; not cancelable, so one of them has to close it.
     */
    public static void showAlertDialog(final Context context, String title, String msg,
                                       String btnPositive, DialogInterface.OnClickListener positiveHandler,
                                       String btnNegative, DialogInterface.OnClickListener negativeHandler) {
        show(builder(context, title, msg)
                .setPositiveButton(btnPositive, positiveHandler)
                .setNegativeButton(btnNegative, negativeHandler));
    }

    /**
     * Three buttons; neither the back key nor a touch outside closes it.
     */
    public static void showAlertDialog(final Context context, String title, String msg,
                                       String btnPositive, DialogInterface.OnClickListener positiveHandler,
                                       String btnNegative, DialogInterface.OnClickListener negativeHandler,
                                       String btnNeutral, DialogInterface.OnClickListener neutralHandler) {
        show(builder(context, title, msg)
                .setPositiveButton(btnPositive, positiveHandler)
                .setNegativeButton(btnNegative, negativeHandler)
                .setNeutralButton(btnNeutral, neutralHandler));
    }

    /**
     * A message with one OK button; back or a touch outside also closes it.
     */
    public static void showAlertDialogMessage(final Context context, String title, String msg) {
        dismissDialog();
        alertDialog = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.Theme_AppCompat_Light_Dialog_Alert))
                .setTitle(title).setMessage(msg).setCancelable(true)
                .setPositiveButton(context.getString(R.string.ok), (dialog, which) -> dialog.dismiss())
                .create();
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.show();
    }

    /**
     * Closes the dialog shown last, if it is still showing.
     */
    public static void dismissDialog() {
        if (alertDialog != null) {
            if (alertDialog.isShowing()) {
                try {
                    alertDialog.dismiss();
                } catch (IllegalArgumentException e) {
                    // its window is already gone with its activity
                }
            }
            alertDialog = null;
        }
    }

    private static AlertDialog.Builder builder(Context context, String title, String msg) {
        return new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.Theme_AppCompat_Light_Dialog_Alert))
                .setTitle(title).setMessage(msg).setCancelable(false);
    }

    private static void show(AlertDialog.Builder builder) {
        dismissDialog();
        alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }
}
