// Stand-in for a second ad network's video options (com.qq.e.ads.cfg; no registry serves it): the
// app hands them to a feed-ad request as an extra, which the ad-SDK stand-in's blank placeholder
// does not use.
package com.qq.e.ads.cfg;

public final class VideoOption {
    private VideoOption() {
    }

    public static final class Builder {
        public Builder setAutoPlayMuted(boolean autoPlayMuted) {
            return this;
        }

        public Builder setAutoPlayPolicy(int autoPlayPolicy) {
            return this;
        }

        public VideoOption build() {
            return new VideoOption();
        }
    }
}
