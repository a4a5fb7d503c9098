// Stand-in for the vivo ads SDK, written for this build (not the real one).
package com.vivo.mobilead.unified.reward;

import com.vivo.mobilead.unified.base.VivoAdError;

public interface UnifiedVivoRewardVideoAdListener {
    void onAdReady();

    void onAdFailed(VivoAdError error);

    void onAdClick();

    void onAdShow();

    void onAdClose();

    void onRewardVerify();
}
