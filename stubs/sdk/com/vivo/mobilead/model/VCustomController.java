// Stand-in for the vivo ads SDK, written for this build (not the real one).
package com.vivo.mobilead.model;

public abstract class VCustomController {
    public abstract boolean isCanUseLocation();

    public abstract VLocation getLocation();

    public abstract boolean isCanUseWifiState();

    public abstract boolean isCanUseApplist();

    public abstract String getImei();

    public abstract boolean isCanUseWriteExternal();

    public abstract boolean isCanUsePhoneState();

    public abstract boolean isCanPersonalRecommend();
}
