// Stand-in for the vivo push SDK, written for this build (not the real one).
package com.vivo.push;

public interface IPushActionListener {
    void onStateChanged(int state);
}
