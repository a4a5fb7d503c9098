// Stand-in for the vivo union SDK, written for this build (not the real one).
package com.vivo.unionsdk.open;

public interface VivoAccountCallback {
    void onVivoAccountLogin(String userName, String openId, String accessToken);

    void onVivoAccountLogout(int code);

    void onVivoAccountLoginCancel();
}
