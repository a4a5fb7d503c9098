// Stand-in for the vivo ads SDK, written for this build (not the real one).
package com.vivo.mobilead.unified.interstitial;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.VivoAdError;
import com.vivo.mobilead.unified.base.callback.MediaListener;

public class UnifiedVivoInterstitialAd {
    private final Handler mMain = new Handler(Looper.getMainLooper());
    private final AdParams mParams;
    private final UnifiedVivoInterstitialAdListener mListener;
    private MediaListener mMediaListener;

    public UnifiedVivoInterstitialAd(Activity activity, AdParams params, UnifiedVivoInterstitialAdListener listener) {
        mParams = params;
        mListener = listener;
    }

    public void setMediaListener(MediaListener mediaListener) {
        mMediaListener = mediaListener;
    }

    public void loadAd() {
        mMain.post(new Runnable() {
            @Override
            public void run() {
                // Ready or failed depends here only on whether the position id is empty, with no
                // ad request, unlike the vivo SDK, which fetches the ad from its servers.
                if (mParams == null || TextUtils.isEmpty(mParams.getPositionId())) {
                    mListener.onAdFailed(new VivoAdError(402, "position id is empty"));
                } else {
                    mListener.onAdReady();
                }
            }
        });
    }

    public void loadVideoAd() {
        loadAd();
    }

    /** Image ad: show, then close. */
    public void showAd() {
        mMain.post(new Runnable() {
            @Override
            public void run() {
                mListener.onAdShow();
                mListener.onAdClose();
            }
        });
    }

    /** Video ad: cached, show, start, completion, close. */
    public void showVideoAd(Activity activity) {
        mMain.post(new Runnable() {
            @Override
            public void run() {
                MediaListener media = mMediaListener;
                if (media != null) media.onVideoCached();
                mListener.onAdShow();
                if (media != null) media.onVideoStart();
                if (media != null) media.onVideoCompletion();
                mListener.onAdClose();
            }
        });
    }
}
