// Stand-in for the vivo union SDK, written for this build (not the real one).
package com.vivo.unionsdk.open;

public class OrderResultInfo {
    private final String cpOrderNumber;

    public OrderResultInfo(String cpOrderNumber) {
        this.cpOrderNumber = cpOrderNumber;
    }

    public String getCpOrderNumber() {
        return cpOrderNumber;
    }
}
