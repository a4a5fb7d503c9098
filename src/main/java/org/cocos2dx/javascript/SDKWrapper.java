package org.cocos2dx.javascript;

import android.content.Context;

/**
 * Keeps the application context for the static helpers that JavaScript calls (CocosUtils).
 */
public class SDKWrapper {

    private static final SDKWrapper INSTANCE = new SDKWrapper();
    private Context mContext;

    public static SDKWrapper getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        mContext = context.getApplicationContext();
    }

    public Context getContext() {
        return mContext;
    }
}
