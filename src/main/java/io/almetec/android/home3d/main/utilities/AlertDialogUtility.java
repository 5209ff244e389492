/*
 * Static helpers that build and show AppCompat AlertDialogs, each wrapping the caller's context in
 * a dialog theme before building. The variants differ in four ways: plain or custom-made title,
 * how many buttons they have, whether back presses and outside taps can close the dialog, and
 * whether the shown dialog is returned. The three-button and Wi-Fi variants report clicks through
 * OnConfirmDialogButtonClickListener; the rest take raw DialogInterface listeners.
 * showAlertDialogMessage runs its text through codeMessage, which swaps known all-uppercase server
 * codes for localized strings, and keeps the dialog in the static field.
 */
package io.almetec.android.home3d.main.utilities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TextView;

import io.almetec.android.home3d.R;
import io.almetec.android.home3d.main.AlmeTecApplication;

public class AlertDialogUtility {

  /**
   * Assigned only by showAlertDialogMessage, so it holds the most recent message dialog; each call
   * overwrites it.
   */
  private static AlertDialog alertDialog;

    /**
     * Cancelable is left at the builder default (true), so back or an outside tap can close this
     * dialog without either handler running.
     */
    public static void showCustomAlertDialog(final Context context, String title, String msg, String btnPositive, DialogInterface.OnClickListener positivehandler,
     String btnNegative, DialogInterface.OnClickListener negativehandler) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(new ContextThemeWrapper(context,R.style.AppDialogTheme));
        alertDialog.setTitle(title).setMessage(msg).setPositiveButton(btnPositive, positivehandler).setNegativeButton(btnNegative, negativehandler);
        alertDialog.show();
    }

  /**
   * Builds its own centered, padded black TextViews for title and message instead of using the
   * theme's title and message styles.
   */
  public static void showAlertDialog(final Context context, String title, String msg, String btnPositive, DialogInterface.OnClickListener positivehandler,
                                     String btnNegative, DialogInterface.OnClickListener negativehandler) {


      TextView titleView = new TextView(context);
      titleView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
      titleView.setText(title);
      titleView.setPadding(10, 30, 10, 20);
      titleView.setTextSize(18);
      titleView.setTypeface(null, Typeface.BOLD);
      titleView.setTextColor(context.getResources().getColor(R.color.black));

      TextView myMsg = new TextView(context);
      myMsg.setPadding(20,10,20,10);
      myMsg.setTextSize(16);
      myMsg.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
      myMsg.setTextColor(context.getResources().getColor(R.color.black));
      myMsg.setText(msg);

    // setCancelable(false) means only the two buttons can close this variant.
    AlertDialog.Builder alertDialog = new AlertDialog.Builder(new ContextThemeWrapper(context,R.style.AppDialogTheme));
    alertDialog.setCustomTitle(titleView).setView(myMsg).setCancelable(false).setPositiveButton(btnPositive, positivehandler).setNegativeButton(btnNegative, negativehandler);
    alertDialog.show();
  }


  /**
   * Single-button, non-cancelable variant that uses the AppCompat light alert theme instead of
   * AppDialogTheme.
   */
  public static void showAlertDialog(final Context context, String title, String msg, String btnPositive, DialogInterface.OnClickListener positivehandler) {
    AlertDialog.Builder alertDialog = new AlertDialog.Builder(new ContextThemeWrapper(context,R.style.Theme_AppCompat_Light_Dialog_Alert));
    alertDialog.setTitle(title).setMessage(msg).setCancelable(false).setPositiveButton(btnPositive, positivehandler);
    alertDialog.show();
  }

    public static void showAlertDialogWifiIssue(final Context context, String title, String msg, OnConfirmDialogButtonClickListener callBack) {
        // One listener serves both buttons and switches on the button id. Positive opens the
        // system Wi-Fi settings screen and then calls onPositiveButtonClick; negative dismisses
        // and then calls onNegativeButtonClick; onNeutralButtonClick is never called from here.
        DialogInterface.OnClickListener positivehandler = (dialog, button) -> {
            switch (button) {
                case DialogInterface.BUTTON_POSITIVE:
                    Intent loginIntent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                    context.startActivity(loginIntent);
                    callBack.onPositiveButtonClick();
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    dialog.dismiss();
                    callBack.onNegativeButtonClick();
                    break;
            }
        };

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(new ContextThemeWrapper(context,R.style.AppDialogTheme));
        // The button labels come from string resources, so callers supply only the title and
        // message.
        alertDialog.setTitle(title).setMessage(msg).setPositiveButton(context.getString(R.string.dialog_settings_btn), positivehandler)
                .setNegativeButton(context.getString(R.string.dialog_negative_btn), positivehandler);

        alertDialog.show();
    }

    /**
     * Each of the three buttons calls its matching callback method first and dismisses second. The
     * shown dialog is returned so the caller can close it from outside.
     */
    public static AlertDialog showConfirmAlertDialog(final Context context, String title, String msg, String btnPositive, String btnNeutral, String btnNegative, OnConfirmDialogButtonClickListener callBack){

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(new ContextThemeWrapper(context,R.style.AppDialogTheme));
        alertDialog.setTitle(title).setMessage(msg).setPositiveButton(btnPositive, (dialog, which) -> {
            callBack.onPositiveButtonClick();
            dialog.dismiss();
        }).setNeutralButton(btnNeutral,(dialog, which) ->{
            callBack.onNeutralButtonClick();
            dialog.dismiss();}).setNegativeButton(btnNegative,(dialog, which) ->
        {   callBack.onNegativeButtonClick();
            dialog.dismiss();});
        // show() both creates and displays the dialog, returning the instance that is handed back.
        AlertDialog confirmDialog = alertDialog.show();

        return confirmDialog;
    }

    /**
     * The positive button forwards to the supplied listener with the dialog and the
     * BUTTON_POSITIVE id; the negative button only dismisses.
     */
    public static AlertDialog showConfirmAlertDialog(final Context context, String title, String msg, String btnPositive, String btnNegative, DialogInterface.OnClickListener negativeListener){

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(new ContextThemeWrapper(context,R.style.AppDialogTheme));
        alertDialog.setTitle(title).setMessage(msg).setPositiveButton(btnPositive, (dialog, which) -> {
            negativeListener.onClick(dialog, which);
            dialog.dismiss();
        }).setNegativeButton(btnNegative,(dialog, which) ->
        { dialog.dismiss();});

        AlertDialog confirmDialog = alertDialog.show();


        return confirmDialog;
    }

    public static void showAlertDialog(final Context context, String title, String msg, String btnPositive, DialogInterface.OnClickListener positivehandler,
                                     String btnNegative, DialogInterface.OnClickListener negativehandler,String btnNeutral, DialogInterface.OnClickListener neutralHandler) {
        // create() is called before show() so setCanceledOnTouchOutside can be applied to the
        // dialog itself. With setCancelable(false), neither back nor outside taps close it.
        AlertDialog alertDialog = new AlertDialog.Builder(new ContextThemeWrapper(context,R.style.Theme_AppCompat_Light_Dialog_Alert))
                .setTitle(title).setMessage(msg).setCancelable(false).setPositiveButton(btnPositive, positivehandler)
                .setNegativeButton(btnNegative, negativehandler).setNeutralButton(btnNeutral, neutralHandler).create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    public static void showCancelableAlertDialog(final Context context, String title, String msg, String btnPositive, DialogInterface.OnClickListener positivehandler,
                                       String btnNegative, DialogInterface.OnClickListener negativehandler,String btnNeutral, DialogInterface.OnClickListener neutralHandler) {
        // Same three-button layout as above, but back and outside taps both close it without
        // calling any button handler.
        AlertDialog alertDialog = new AlertDialog.Builder(new ContextThemeWrapper(context,R.style.Theme_AppCompat_Light_Dialog_Alert))
                .setTitle(title).setMessage(msg).setCancelable(true).setPositiveButton(btnPositive, positivehandler)
                .setNegativeButton(btnNegative, negativehandler).setNeutralButton(btnNeutral, neutralHandler).create();
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.show();
    }


  public static void showAlertDialogMessage(final Context context, String title, String msg) {
      // The switch matches only BUTTON_NEGATIVE, which this one-button dialog never sends. A
      // positive tap therefore does nothing here, and the dialog closes through AlertDialog's
      // default dismissal.
      DialogInterface.OnClickListener handler = (dialog, button) -> {
          switch (button) {

              case DialogInterface.BUTTON_NEGATIVE:
                  dialog.dismiss();
                  break;
          }
      };

      alertDialog = new AlertDialog.Builder(new ContextThemeWrapper(context,R.style.Theme_AppCompat_Light_Dialog_Alert))
          .setTitle(title).setMessage(codeMessage(msg, context))
          .setCancelable(true).setPositiveButton(context.getString(R.string.dialog_positive_btn), handler)
              .create();
      alertDialog.setCanceledOnTouchOutside(true);
      alertDialog.show();
  }

    /**
     * Returns null for null input, a localized string for a recognized code, and otherwise the
     * message unchanged.
     */
    private static String codeMessage(String msg, Context context) {
        if (msg == null) {
            return null;
        }
        // Text counts as a code only if uppercasing leaves it unchanged and it has no spaces. For
        // example, "NOT_CONFIRMED" qualifies, while "Not confirmed" is returned as is. An
        // uppercase code not listed below also falls through unchanged.
        if ((msg.equals(msg.toUpperCase())) && !msg.contains(" ")) {

            if ("USER_NOT_FOUND".equals(msg)) {
                return context.getString(R.string.MESSAGE_USER_NOT_FOUND);
            } else if ("INVALID_CREDENTIALS".equals(msg)) {
                // The boolean "LOGIN_ACTIVITY_TYPE" in the application's myDB store picks which of
                // two credential messages is shown.
                if(AlmeTecApplication.getInstance().myDB().getBoolean("LOGIN_ACTIVITY_TYPE"))
                    return context.getString(R.string.MESSAGE_INVALID_CREDENTIAL_HANBANG);
                else
                    return context.getString(R.string.MESSAGE_INVALID_CREDENTIAL);

            } else if ("NOT_CONFIRMED".equals(msg)) {
                return context.getString(R.string.MESSAGE_NOT_CONFIRMED);
            } else if ("MAX_ACTIVE_PROJECT_EXCEEDED".equals(msg)) {
                return context.getString(R.string.MESSAGE_MAX_ACTIVE_PROJECT_EXCEEDED);
            } else if ("MAX_PROJECT_CREATION_EXCEEDED".equals(msg)) {
                // Maps to the same string as MAX_ACTIVE_PROJECT_EXCEEDED.
                return context.getString(R.string.MESSAGE_MAX_ACTIVE_PROJECT_EXCEEDED);
            } else if ("VALIDATION_FAILED".equals(msg)) {
                return context.getString(R.string.VALIDATION_FAILED);
            }else if ("PASSWORD_INCORRECT".equals(msg)) {
                return context.getString(R.string.PASSWORD_INCORRECT);
            }else if ("INTERNAL_SERVER_ERROR".equals(msg)) {
                return context.getString(R.string.message_internal_server_error);
            }

        }
        return msg;
    }

    /**
     * Implementers must supply all three methods, even when a given dialog can trigger only some
     * of them.
     */
    public interface OnConfirmDialogButtonClickListener {
        void onPositiveButtonClick();
        void onNeutralButtonClick();
        void onNegativeButtonClick();
    }

}
