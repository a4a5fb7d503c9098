package com.pritatix.sdk;

import android.content.DialogInterface;
import android.os.Process;

class ConfigResultRunnable implements DialogInterface.OnClickListener{
    final Runnable runnable;
    ConfigResultRunnable(Runnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Process.killProcess(Process.myPid());
    }
}
