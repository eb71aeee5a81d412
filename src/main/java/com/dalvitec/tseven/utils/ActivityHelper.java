/*
 * Gives an Activity shared UI helpers: toasts, one reusable progress dialog and two-button alerts.
 * The progress dialog is created on the first show and then kept, so each show call rewrites its
 * message, cancel rules and cancel listener. dismiss acts only while the dialog is showing.
 */
package com.dalvitec.tseven.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.widget.Toast;

/**
 * 弹窗、提示、进度框
 */
public class ActivityHelper implements ActivityResponsable {
    private Activity mActivity;
    private ProgressDialog mProgressDialog;

    public ActivityHelper(Activity activity) {
        mActivity = activity;
    }

    @Override
    public void toast(String msg, int length) {
        Toast.makeText(mActivity, msg, length).show();
    }

    @Override
    public void showProgressDialog(String message) {
        // Defaults: back cannot cancel the dialog and there is no cancel listener.
        showProgressDialog(message, false, null);
    }

    @Override
    public void showProgressDialog(String message, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mActivity);
        }
        mProgressDialog.setMessage(message);
        mProgressDialog.setCancelable(cancelable);
        // An outside touch never cancels the dialog, even when cancelable is true; only back can.
        mProgressDialog.setCanceledOnTouchOutside(false);
        // Passing null clears a listener left over from an earlier call.
        mProgressDialog.setOnCancelListener(cancelListener);
        mProgressDialog.show();
    }

    @Override
    public void setProgressDialogContent(String message) {
        // Does nothing before the first show.
        if (mProgressDialog != null) {
            mProgressDialog.setMessage(message);
        }
    }

    @Override
    public void dismissProgressDialog() {
        // Repeated calls, or calls before any show, do nothing.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    public void alert(String title, String msg, String positiveText, OnClickListener positiveListener, String negativeText, OnClickListener negativeListener) {
        // Defaults to letting an outside touch close the alert.
        alert(title, msg, positiveText, positiveListener, negativeText, negativeListener, true);
    }

    @Override
    public void alert(String title, String msg, String positiveText, OnClickListener positiveListener, String negativeText, OnClickListener negativeListener, Boolean isCanceledOnTouchOutside) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity).setTitle(title).setMessage(msg);
        // A null button text leaves that button out, so two nulls give an alert with only the
        // message.
        if (positiveText != null) {
            builder.setPositiveButton(positiveText, positiveListener);
        }
        if (negativeText != null) {
            builder.setNegativeButton(negativeText, negativeListener);
        }
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(isCanceledOnTouchOutside);
        dialog.show();
    }
}
