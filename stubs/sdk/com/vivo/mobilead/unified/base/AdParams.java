// Stand-in for the vivo ads SDK, written for this build (not the real one).
package com.vivo.mobilead.unified.base;

import com.vivo.mobilead.model.BackUrlInfo;

public class AdParams {
    private final String positionId;
    private BackUrlInfo backUrlInfo;

    private AdParams(String positionId) {
        this.positionId = positionId;
    }

    public String getPositionId() { return positionId; }

    public static class Builder {
        private final AdParams params;

        public Builder(String positionId) {
            params = new AdParams(positionId);
        }

        public Builder setBackUrlInfo(BackUrlInfo info) { params.backUrlInfo = info; return this; }

        public AdParams build() { return params; }
    }
}
