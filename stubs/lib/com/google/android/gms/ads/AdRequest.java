package com.google.android.gms.ads;

/**
 * Stand-in for Google's ad request; built by new AdRequest.Builder().build().
 */
public class AdRequest {

    public static class Builder {
        /**
         * Always builds an empty request; the SDK's Builder also takes options such as
         * addTestDevice.
         */
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
