// Stand-in for the Cocos2d-x engine, written for this build (not the real one).
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxActivity extends Activity {
    /** No GL thread here: runs on the UI thread. */
    public void runOnGLThread(Runnable runnable) {
        runOnUiThread(runnable);
    }
}
