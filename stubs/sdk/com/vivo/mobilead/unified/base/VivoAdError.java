// Stand-in for the vivo ads SDK, written for this build (not the real one).
package com.vivo.mobilead.unified.base;

public class VivoAdError {
    private final int code;
    private final String msg;

    public VivoAdError(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    @Override
    public String toString() {
        return "VivoAdError{code=" + code + ", msg='" + msg + "'}";
    }
}
