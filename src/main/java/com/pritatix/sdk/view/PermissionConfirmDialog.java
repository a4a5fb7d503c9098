/*
 * Holds the settings for a two-button permission explanation dialog. The setters store the title,
 * message, button labels and listener, and show builds a fresh AlertDialog from their current
 * values. Setters must run before show, because later changes do not reach a dialog already on
 * screen. Back presses and outside taps cannot close it, so the user leaves only through one of
 * the two buttons.
 */
package com.pritatix.sdk.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 权限说明弹窗：同意 / 取消两个按钮，不可取消
 */
public class PermissionConfirmDialog {
    private final Context mContext;
    private String mTitle;
    private String mMsg;
    private String mAgreeText;
    private String mCancelText;
    /**
     * Optional. With no listener set, either button simply closes the dialog.
     */
    private PermissionTipListener mListener;

    public interface PermissionTipListener {
        void confirm();

        void cancel();
    }

    public PermissionConfirmDialog(Context context) {
        mContext = context;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setMsg(String msg) {
        mMsg = msg;
    }

    public void setAgreeText(String agreeText) {
        mAgreeText = agreeText;
    }

    public void setCancelText(String cancelText) {
        mCancelText = cancelText;
    }

    public void setListener(PermissionTipListener listener) {
        mListener = listener;
    }

    /**
     * Each call builds and shows a new dialog, so calling show twice puts two on screen.
     */
    public void show() {
        new AlertDialog.Builder(mContext)
                .setTitle(mTitle)
                .setMessage(mMsg)
                .setCancelable(false)
                .setPositiveButton(mAgreeText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (mListener != null) {
                            mListener.confirm();
                        }
                    }
                })
                .setNegativeButton(mCancelText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (mListener != null) {
                            mListener.cancel();
                        }
                    }
                }).show();
    }
}
