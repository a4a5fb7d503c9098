// Stand-in for the vivo union SDK, written for this build (not the real one).
package com.vivo.unionsdk.open;

/** The pay result's order details; VivoSdkUser reads none of them. */
public class OrderResultInfo {
}
