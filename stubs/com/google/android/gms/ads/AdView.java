/*
 * Stand-in for the ad service's banner view: the real ads package is not served here. It is an
 * empty view; loadAd never loads an ad, so the slot stays blank.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest adRequest) {
    }
}
