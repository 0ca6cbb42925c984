/*
 * Stand-in for the ad service's AdRequest: the real ads package is not served here. It carries
 * nothing; no ad is ever fetched with it.
 */
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
