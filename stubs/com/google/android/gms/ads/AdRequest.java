// Stand-in for Google Mobile Ads' AdRequest: no network; see README.
package com.google.android.gms.ads;

/**
 * A request for an ad. The stand-in sends no request, so the builder's settings are not kept.
 * Failed loads report ERROR_CODE_NO_FILL.
 */
public class AdRequest {
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static class Builder {

        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public Builder tagForChildDirectedTreatment(boolean childDirected) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
