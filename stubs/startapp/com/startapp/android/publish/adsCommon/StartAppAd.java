/*
 * Stand-in for the StartApp ad SDK's StartAppAd (an ad service, not rebuilt here): it shows no
 * splash, no interstitial and no ad, and only logs that an ad was asked for.
 */
package com.startapp.android.publish.adsCommon;

import android.content.Context;
import android.util.Log;

public class StartAppAd {

    public static void disableSplash() {
    }

    public static void disableAutoInterstitial() {
    }

    public static void showAd(Context context) {
        Log.i("StartAppAd", "ad requested for app id " + StartAppSDK.appId + "; this stand-in shows none");
    }
}
