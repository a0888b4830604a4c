package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt here): an ad request, which
 * carries nothing because no ad is ever fetched.
 */
public class AdRequest {
    /** The SDK's code for "the request went through, but no ad was loaded". */
    public static final int ERROR_CODE_NO_FILL = 3;

    AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
