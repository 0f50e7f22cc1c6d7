/*
 * Wraps ProgressDialog with a static show helper that builds the dialog with the device-default
 * light theme and shows it. Any exception is caught, printed and turned into a null return, so
 * callers must check for null.
 */
package com.dalnoren.wangliao.view;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 进度条对话框
 */
public class MyProgressDialog extends ProgressDialog {
    public MyProgressDialog(Context context) {
        super(context);
    }

    public MyProgressDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * 显示进度条对话框，失败时返回null
     */
    public static MyProgressDialog show(Context context,String message, boolean indeterminate,boolean cancelable) {
        MyProgressDialog dialog = null;
        try {
            dialog = new MyProgressDialog(context,ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
            dialog.setMessage(message);
            dialog.setIndeterminate(indeterminate);
            dialog.setCancelable(cancelable);
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return dialog;
    }
}
