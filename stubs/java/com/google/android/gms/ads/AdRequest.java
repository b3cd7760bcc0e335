/*
 * Stand-in for Google Mobile Ads (no ad service here): a request for an ad.
 */
package com.google.android.gms.ads;

public final class AdRequest {

    /** The error code the stand-in reports: there is no ad to serve. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
