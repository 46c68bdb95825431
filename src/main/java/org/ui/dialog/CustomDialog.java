/*
 * Shows the app's alert and progress dialogs through one shared instance. Each method builds a
 * SweetAlertDialog from string resources and shows it at once. Only the loading dialog is kept in
 * a field, so showLoadingDialog and closeLoadingDialog must be paired on that shared instance;
 * every other dialog is shown and then left to its own buttons. Callers pass a Context to build
 * each dialog, and the question dialogs also take a listener that runs only after the dialog has
 * been cancelled.
 */
package org.ui.dialog;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.vpn.secure.fast.R;

import org.norvevia.OnlinController;
import org.taldevex.OneButtonListener;
import org.taldevex.TwoButtonListener;

public class CustomDialog {

    /**
     * Created lazily by getInstance and then reused, so the loadingDialog field below is shared by
     * every caller.
     */
    private static CustomDialog instance = null;

    /**
     * The one progress dialog this class tracks; it is null before the first showLoadingDialog and
     * after closeLoadingDialog has dismissed it.
     */
    private SweetAlertDialog loadingDialog = null;

    private CustomDialog() {

    }

    public static CustomDialog getInstance() {
        if (null == instance) {
            instance = new CustomDialog();
        }
        return instance;
    }

    public void showLoadingDialog(Context context) {
        // A still-showing earlier dialog is dismissed before the field is overwritten; otherwise
        // it would stay on screen with no reference left to close it.
        if (null != loadingDialog && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        loadingDialog = new SweetAlertDialog(context , SweetAlertDialog.PROGRESS_TYPE);
        loadingDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        loadingDialog.setTitleText("Loading");
        // Not cancelable, so a back press or an outside tap cannot remove it; only
        // closeLoadingDialog or a later showLoadingDialog call takes it down.
        loadingDialog.setCancelable(false);
        loadingDialog.show();
    }

    public void closeLoadingDialog() {
        // Does nothing when no dialog exists or it is no longer showing, and in that case the
        // reference is kept rather than cleared.
        if (null != loadingDialog && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    public void showNetError(Context context) {
        SweetAlertDialog pDialog = new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE);
        pDialog.setTitleText(context.getString(R.string.net_not_connected));
        pDialog.setContentText(context.getString(R.string.please_try_again));
        pDialog.setConfirmText(context.getString(R.string.ok));
        // Only the confirm button is configured, and it just closes the dialog with animation.
        pDialog.setConfirmClickListener(dialog -> {
            dialog.dismissWithAnimation();
        });
        pDialog.show();
    }

    public void showConnectDialog(Context context, OneButtonListener listener) {
        new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                .setTitleText(context.getString(R.string.vpn_is_connecting))
                .setContentText(context.getString(R.string.to_disconnect))
                .setCancelText(context.getString(R.string.cancel))
                .setConfirmText(context.getString(R.string.disconnect_label))
                .showCancelButton(true)
                .setConfirmClickListener(sDialog -> {
                    // The dialog is cancelled before the listener's clickConfirm runs; the cancel
                    // button below only closes it and never reaches the listener.
                    sDialog.cancel();
                    listener.clickConfirm();
                })
                .setCancelClickListener(sDialog -> {
                    sDialog.cancel();
                })
                .show();
    }

    public void appUpdate(Context context) {
        // The confirm handler opens the store listing for this package and does not dismiss the
        // dialog itself.
        new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE)
                .setTitleText(context.getString(cn.pedant.SweetAlert.R.string.app_name))
                .setContentText("Google play has the latest version of the app, go to download the latest version")
                .setConfirmText(context.getString(R.string.ok))
                .setConfirmClickListener(sDialog -> {
                    final String appPackageName = context.getPackageName();
                    try {
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                    } catch (ActivityNotFoundException anfe) {
                        // No market app installed, fall back to the web store page
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                    }

                })
                .show();
    }

    /**
     * Unlike the other question dialogs, both buttons reach the listener: confirm, labelled
     * change_country, calls clickConfirm, and cancel, labelled smart_connect, calls clickCancel,
     * each after the dialog is cancelled.
     */
    public void showConnectFailDialog(Context context, TwoButtonListener listener) {
        new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                .setTitleText(context.getString(R.string.server_is_busy))
                .setContentText(context.getString(R.string.try_other))
                .setCancelText(context.getString(R.string.smart_connect))
                .setConfirmText(context.getString(R.string.change_country))
                .showCancelButton(true)
                .setConfirmClickListener(sDialog -> {
                    sDialog.cancel();
                    listener.clickConfirm();
                })
                .setCancelClickListener(sDialog -> {
                    sDialog.cancel();
                    listener.clickCancel();
                })
                .show();
    }

    /**
     * Confirm, labelled with the add_30mins string, cancels the dialog and then calls
     * clickConfirm; cancel only closes it.
     */
    public void showNoTimeDialog(Context context, OneButtonListener listener) {
        new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                .setTitleText(context.getString(R.string.watch_a_video))
                .setContentText(context.getString(R.string.mins_free_time))
                .setCancelText(context.getString(R.string.cancel))
                .setConfirmText(context.getString(R.string.add_30mins))
                .showCancelButton(true)
                .setConfirmClickListener(sDialog -> {
                    sDialog.cancel();
                    listener.clickConfirm();
                })
                .setCancelClickListener(sDialog -> {
                    sDialog.cancel();
                })
                .show();
    }

    /**
     * Informational only: the confirm button closes the dialog and no listener is involved.
     */
    public void showVideoNotReadyDialog(Context context) {
        new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                .setTitleText(context.getString(R.string.video_not_loaded))
                .setContentText(context.getString(R.string.wait_a_moment))
                .setConfirmText(context.getString(R.string.ok))
                .showCancelButton(true)
                .setConfirmClickListener(sDialog -> {
                    sDialog.cancel();
                })
                .show();
    }

    public void showVideoFailAddTimeDialog(Context context) {
        // getNo_loaded_time is divided by 60 with integer division before being formatted into
        // get_minutes, so 150 gives 2 and any value under 60 gives 0.
        int showMins = OnlinController.getInstance().moudle.getNo_loaded_time() / 60;
        new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                .setTitleText(context.getString(R.string.video_not_loaded))
                .setContentText(String.format(context.getString(R.string.get_minutes), showMins))
                .setConfirmText(context.getString(R.string.ok))
                .showCancelButton(true)
                .setConfirmClickListener(sDialog -> {
                    sDialog.cancel();
                })
                .show();
    }

    public void showChinaUserDialog(Context context) {
    }

    /**
     * Has a title but no content text; confirm cancels the dialog and then calls clickConfirm,
     * while cancel only closes it.
     */
    public void showPingDialog(Context context, OneButtonListener listener) {
        new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                .setTitleText(context.getString(R.string.disconnect))
                .setCancelText(context.getString(R.string.cancel))
                .setConfirmText(context.getString(R.string.ok))
                .showCancelButton(true)
                .setConfirmClickListener(sDialog -> {
                    sDialog.cancel();
                    listener.clickConfirm();
                })
                .setCancelClickListener(sDialog -> {
                    sDialog.cancel();
                })
                .show();
    }
    /**
     * Confirm cancels the dialog and then calls clickConfirm; no cancel listener is set here.
     */
    public void showVideoDialog(Context context, OneButtonListener listener) {
        new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                .setTitleText(context.getString(R.string.watch_video))
                .setContentText(context.getString(R.string.watch_video_detail))
                .setConfirmText(context.getString(R.string.ok))
                .showCancelButton(true)
                .setConfirmClickListener(sDialog -> {
                    sDialog.cancel();
                    listener.clickConfirm();
                })
                .show();
    }
}
