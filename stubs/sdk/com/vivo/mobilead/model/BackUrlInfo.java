// Stand-in for the vivo ads SDK, written for this build (not the real one).
package com.vivo.mobilead.model;

public class BackUrlInfo {
    private final String backUrl;
    private final String btnName;

    public BackUrlInfo(String backUrl, String btnName) {
        this.backUrl = backUrl;
        this.btnName = btnName;
    }
}
