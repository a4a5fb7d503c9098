package com.pritatix.sdk.dialog;

import android.app.Activity;
import android.os.Build;

import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps open dialogs in push order. Only the last one is meant to be visible; the ones below it
 * are hidden but kept.
 */
public class DialogStack {
    //双重判断单例创建
    private volatile static DialogStack _instance;
    //Dialog栈
    private List<IDialog> dialogStack = new ArrayList<>();

    private DialogStack() {
    }

    /**
     * Double-checked locking. The volatile field makes the second null check see a fully built
     * instance.
     */
    public static  DialogStack getInstance(){
        if (_instance == null){
            synchronized (DialogStack.class){
                if (_instance == null){
                    _instance =  new DialogStack();
                }
            }
        }
        return _instance;
    }

    /**
     * push方法
     * @param dialog dialog对象
     */
    public synchronized void push(IDialog dialog , Activity activity) {

        if (activity == null) {
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "DialogStack push传入的activity为空");
            return;
        }

        // API 17版本后，可以更合理的判断Activity是否被销毁
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed()){
            return;
        }

        if (dialog == null){
            return;
        }

        // The stack is changed inside this runnable, which runs later on the UI thread under the
        // same lock. The duplicate check (equals()) therefore happens here too, and an empty stack
        // skips it.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                synchronized (DialogStack.this) {
                    int size = dialogStack.size();
                    //先获取队列中的Dialog，然后隐藏
                    if (size > 0) {

                        if (dialogStack.contains(dialog)){
                            BaseUtil.logErrorMsg(ConstantUtil.TAG, "弹窗栈中已有相同的弹窗，无法添加");
                            return;
                        }

                        IDialog dialogFirst = dialogStack.get(size - 1);
                        // Hide the current top before the new dialog is shown, so only one is visible.
                        dialogFirst.hide();
                    }
                    //打开dialog
                    dialogStack.add(dialog);
                    dialog.show();
                }
            }
        });

    }

    /**
     * pop方法
     * @return 弹出的dialog
     */
    public synchronized IDialog pop(Activity activity) {

        if (activity == null) {
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "DialogStack pop传入的activity为空");
            return null;
        }

        // API 17版本后，可以更合理的判断Activity是否被销毁
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed()){
            return null;
        }

        int size = dialogStack.size();
        if (size < 1){
            return null;
        }
        // Removed right away under the lock so the caller gets the dialog back. Dismissing it and
        // showing the one beneath happen later on the UI thread, under the lock again.
        final IDialog dialog = dialogStack.remove(size - 1);

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                synchronized (DialogStack.this) {
                    dialog.dismiss();
                    int size = dialogStack.size();
                    //弹出顶部的dialog，回到前一个dialog
                    if (size > 0) {
                        IDialog dialogFirst = dialogStack.get(size - 1);
                        dialogFirst.display();
                    }
                }
            }
        });

        return dialog;
    }

    /**
     *
     * @return 返回dialog是否在顶部
     */
    public synchronized boolean isShow(IDialog iDialog,Activity activity){
        if (iDialog == null){
            return false;
        }

        // API 17版本后，可以更合理的判断Activity是否被销毁
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed()){
            return false;
        }

        int size = dialogStack.size();
        if (size < 1){
            return false;
        }
        IDialog  dialog = dialogStack.get(size - 1);
        // Reference comparison, unlike the equals() check in push.
        return dialog == iDialog;
    }

    /**
     * 清空所有dialog
     */
    public synchronized void clear(){
        // Dismisses from top to bottom on the calling thread. A dialog whose dismiss throws is
        // still removed, and the loop goes on with the ones below it.
        while (dialogStack.size() > 0){
            try {
                dialogStack.remove(dialogStack.size() - 1).dismiss();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Activity重新可见时，隐藏栈顶以下的dialog
     */
    public synchronized void onStart(Activity activity) {

        if (activity == null) {
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "DialogStack onStart传入的activity为空");
            return;
        }

        // API 17版本后，可以更合理的判断Activity是否被销毁
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed()){
            return;
        }

        // The size and each dialog are captured now. Every dialog except the top gets its own
        // UI-thread hide.
        final int size = dialogStack.size();
        if (size > 1){
            for (int i = 0; i < size -1 ; i++){
                final IDialog  dialog = dialogStack.get(i);

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //隐藏底部所有的dialog
                        dialog.hide();
                    }
                });
            }
        }
    }

    public synchronized List<IDialog> getStack(){
        if (_instance == null || dialogStack == null){
            return new ArrayList<>();
        }
        // Returns the live list, so changes made by the caller change the stack.
        return dialogStack;
    }
}
