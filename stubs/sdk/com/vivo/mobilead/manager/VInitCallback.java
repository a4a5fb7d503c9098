// Stand-in for the vivo ads SDK, written for this build (not the real one).
package com.vivo.mobilead.manager;

import com.vivo.mobilead.unified.base.VivoAdError;

public interface VInitCallback {
    void suceess();

    void failed(VivoAdError error);
}
