// Stand-in for the vivo ads SDK, written for this build (not the real one).
package com.vivo.mobilead.model;

public class VAdConfig {
    private String mediaId;
    private boolean debug;
    private VCustomController customController;

    public String getMediaId() { return mediaId; }

    public static class Builder {
        private final VAdConfig config = new VAdConfig();

        public Builder setMediaId(String v) { config.mediaId = v; return this; }
        public Builder setDebug(boolean v) { config.debug = v; return this; }
        public Builder setCustomController(VCustomController v) { config.customController = v; return this; }

        public VAdConfig build() { return config; }
    }
}
