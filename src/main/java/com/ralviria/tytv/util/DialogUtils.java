/*
 * Shows non-cancelable AlertDialogs with fixed Chinese button labels; each button calls the
 * matching listener method, then dismisses the dialog.
 */
package com.ralviria.tytv.util;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.ralviria.tytv.listener.DialogButtonClickListener;
import com.ralviria.tytv.listener.DialogButtonNoCancelClickListener;

public class DialogUtils {
    public static void showAlertDialog(Context context, String msg, final DialogButtonClickListener buttonClickListener) {
        // With setCancelable(false), the back key and outside taps do not close the dialog, so the
        // user leaves it only through a button, and each button calls the listener.
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setMessage(msg).setCancelable(false);

        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                // The listener runs before dismiss, so it executes while the dialog is still
                // showing.
                buttonClickListener.onConfirm();
                dialog.dismiss();
            }
        });

        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {


            public void onClick(DialogInterface dialog, int which) {
                buttonClickListener.onCancel();
                dialog.dismiss();
            }
        });
        builder.create().show();
    }
    /**
     * Single-button variant: only the confirm button, and so only onConfirm, can close the dialog.
     */
    public  static  void showAlertDialogNoCancel(Context context, String msg, final DialogButtonNoCancelClickListener buttonClickListener){
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setMessage(msg).setCancelable(false);

        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                buttonClickListener.onConfirm();
                dialog.dismiss();
            }
        });
      builder.create().show();
    }

}
