/*
 * Dialog button handler that ends the app: any click, whichever button was pressed, kills the
 * current process by its own pid.
 */
package com.pritatix.sdk;

import android.content.DialogInterface;
import android.os.Process;

class ConfigResultClickListener implements DialogInterface.OnClickListener{
    final Runnable runnable;
    ConfigResultClickListener(Runnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Process.killProcess(Process.myPid());
    }
}
