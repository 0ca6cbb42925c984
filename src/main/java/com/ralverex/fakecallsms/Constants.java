/*
 * Holds the ad unit ids for the banner and full-screen ads as public constants.
 */
package com.ralverex.fakecallsms;

import android.app.Activity;

public class Constants extends Activity {
    public static final String BANNER_ADS_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
    public static final String FULL_SCREEN_ADS_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";

}
