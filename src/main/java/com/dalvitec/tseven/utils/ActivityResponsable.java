/*
 * Contract for the UI feedback a screen offers: short toast messages, a single progress dialog
 * that can be shown, re-labelled and dismissed, and alert dialogs with two buttons.
 */
package com.dalvitec.tseven.utils;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

public interface ActivityResponsable {
    public void toast(String msg, int length);

    /**
     * When cancelable is true, cancelListener runs if the user dismisses the dialog; DownLoadUtils
     * uses this to stop a running download.
     */
    public void showProgressDialog(String message, boolean cancelable,DialogInterface.OnCancelListener cancelListener);
    public void showProgressDialog(String message);

    /**
     * Changes the text of the progress dialog that is already showing; DownLoadUtils calls it on
     * each download event.
     */
    public void setProgressDialogContent(String message);

    public void dismissProgressDialog();

    /**
     * 警告窗口
    */
	public void alert(String msg, String title, String positiveText, OnClickListener positiveListener,String negativeText,OnClickListener negativeListener);
	/**
	 * Same as the alert above, with a flag for whether the dialog can be dismissed without
	 * pressing either button.
	 */
	public void alert(String msg, String title, String positiveText, OnClickListener positiveListener,String negativeText,OnClickListener negativeListener, Boolean cancelable);
}
