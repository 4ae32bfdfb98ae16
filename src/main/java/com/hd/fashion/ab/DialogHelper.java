/*
 * Builds and shows the app's AlertDialogs, each through a context themed by
 * AppUtils.getThemedContext. Every show method replaces the static dialog reference with the new
 * dialog, and dismissDialog closes and forgets that one. Button handlers finish the activity, open
 * the app's settings page or open the store page. The stored dialog is only replaced by the next
 * show call, which must run on the UI thread like any dialog.
 */
package com.hd.fashion.ab;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;

import com.hd.fashion.ah.AppLinkHelper;
import com.hd.fashion.ah.AppUtils;
import com.hd.fashion.nameart.dpandstatus.R;

/**
 * The app's alert dialogs. The methods are static; screens may also call them through an
 * instance. The dialog shown last is kept so dismissDialog can close it.
 */
public class DialogHelper {

    /**
     * Holds only the newest dialog: after two show calls, dismissDialog closes the second, and the
     * first stays open until the user closes it.
     */
    private static AlertDialog dialog;

    public DialogHelper() {
    }

    /** Title, message and OK. With finishActivity, OK also finishes the activity. */
    public static void showAlert(final Context context, String title, String message, final boolean finishActivity) {
        // When finishActivity is true the dialog cannot be cancelled, so back or an outside tap
        // cannot close it; OK is then the only way out, and OK also ends the activity.
        dialog = new AlertDialog.Builder(AppUtils.getThemedContext(context))
                .setTitle(title)
                .setMessage(message)
                .setCancelable(!finishActivity)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialogInterface.dismiss();
                        // Finishing needs an Activity; with any other Context, OK only closes the
                        // dialog.
                        if (finishActivity && context instanceof Activity) {
                            ((Activity) context).finish();
                        }
                    }
                })
                .show();
    }

    /** A message with OK. */
    public static void showMessage(Context context, String message) {
        // A null listener makes OK just close the dialog.
        dialog = new AlertDialog.Builder(AppUtils.getThemedContext(context))
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /** Explains the storage permission and offers the app's settings page. */
    public static void showPermissionDialog(final Activity activity) {
        dialog = new AlertDialog.Builder(AppUtils.getThemedContext(activity))
                .setTitle(R.string.title_permission)
                .setMessage(R.string.msg_permission_storage)
                .setPositiveButton(R.string.label_settings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // The "package:" URI built from this app's package name opens this app's
                        // own details page, where the user can grant the permission; nothing here
                        // checks the permission again afterwards.
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.getPackageName(), null));
                        activity.startActivity(intent);
                    }
                })
                .setNegativeButton(R.string.btn_cancel, null)
                .show();
    }

    /** Tells that an update is required and opens the app's store page. */
    public static void showUpdateDialog(final Activity activity) {
        // Not cancellable, so back and outside taps are ignored, and Update is the only button.
        dialog = new AlertDialog.Builder(AppUtils.getThemedContext(activity))
                .setTitle(R.string.title_update)
                .setMessage(R.string.msg_update_required)
                .setCancelable(false)
                .setPositiveButton(R.string.btn_update, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        AppLinkHelper.openPlayStore(activity, activity.getPackageName());
                    }
                })
                .show();
    }

    /** Closes the dialog shown last, if it is still open. */
    public static void dismissDialog() {
        // isShowing guards against dismissing a dialog the user already closed.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // The reference is cleared in every case, so a second call does nothing.
        dialog = null;
    }
}
