// Stand-in for the vivo union SDK, written for this build (not the real one).
package com.vivo.unionsdk.open;

public interface VivoExitCallback {
    void onExitCancel();

    void onExitConfirm();
}
