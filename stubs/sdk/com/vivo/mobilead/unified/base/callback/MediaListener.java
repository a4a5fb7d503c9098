// Stand-in for the vivo ads SDK, written for this build (not the real one).
package com.vivo.mobilead.unified.base.callback;

import com.vivo.mobilead.unified.base.VivoAdError;

public interface MediaListener {
    void onVideoStart();

    void onVideoPause();

    void onVideoPlay();

    void onVideoError(VivoAdError error);

    void onVideoCompletion();

    void onVideoCached();
}
