// Stand-in for the vivo push SDK, written for this build (not the real one).
package com.vivo.push;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.vivo.push.util.VivoPushException;

public class PushClient {
    private static PushClient sInstance;
    private final Handler mMain = new Handler(Looper.getMainLooper());
    private boolean mInitialized;
    private String mAlias;

    public static synchronized PushClient getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PushClient();
        }
        return sInstance;
    }

    /**
     * This stub only sets the flag that turnOnPush reads; it never throws VivoPushException and
     * contacts no push server.
     */
    public void initialize() throws VivoPushException {
        mInitialized = true;
    }

    /** Answers 0 once initialize() ran. */
    public void turnOnPush(final IPushActionListener listener) {
        answer(listener, mInitialized ? 0 : 1);
    }

    public void bindAlias(String alias, IPushActionListener listener) {
        mAlias = alias;
        answer(listener, 0);
    }

    /** For tests: the last bound alias. */
    public String getAlias() {
        return mAlias;
    }

    private void answer(final IPushActionListener listener, final int state) {
        mMain.post(new Runnable() {
            @Override
            public void run() {
                listener.onStateChanged(state);
            }
        });
    }
}
