package com.pritatix.sdk.dialog;

/**
 * DialogStack 管理的弹窗
 */
public interface IDialog {
    void show();

    void hide();

    void dismiss();

    /** 重新显示被 hide 的弹窗 */
    void display();
}
