// Stand-in for the vivo push SDK, written for this build (not the real one).
package com.vivo.push.util;

public class VivoPushException extends Exception {
    public VivoPushException(String msg) {
        super(msg);
    }
}
