// Stand-in for the vivo ads SDK, written for this build (not the real one).
package com.vivo.mobilead.model;

public class VLocation {
}
