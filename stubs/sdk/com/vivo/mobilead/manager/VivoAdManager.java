// Stand-in for the vivo ads SDK, written for this build (not the real one).
package com.vivo.mobilead.manager;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.vivo.mobilead.model.VAdConfig;
import com.vivo.mobilead.unified.base.VivoAdError;

public class VivoAdManager {
    private static final VivoAdManager INSTANCE = new VivoAdManager();

    public static VivoAdManager getInstance() {
        return INSTANCE;
    }

    public void init(Application application, final VAdConfig config, final VInitCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (config != null && !TextUtils.isEmpty(config.getMediaId())) {
                    callback.suceess();
                } else {
                    callback.failed(new VivoAdError(401, "media id is empty"));
                }
            }
        });
    }
}
