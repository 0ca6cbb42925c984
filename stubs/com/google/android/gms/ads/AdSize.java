/*
 * Stand-in for the ad service's AdSize: the real ads package is not served here. BANNER names the
 * banner slot; no ad fills it.
 */
package com.google.android.gms.ads;

public class AdSize {

    public static final AdSize BANNER = new AdSize();

    private AdSize() {
    }
}
