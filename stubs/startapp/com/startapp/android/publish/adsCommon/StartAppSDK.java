/*
 * Stand-in for the StartApp ad SDK's StartAppSDK (an ad service, not rebuilt here): it keeps the
 * app id it is given and contacts no ad server.
 */
package com.startapp.android.publish.adsCommon;

import android.content.Context;

public class StartAppSDK {

    static String appId;

    /**
     * Ignores returnAds, which in StartApp's SDK turns return ads on or off.
     */
    public static void init(Context context, String appId, boolean returnAds) {
        StartAppSDK.appId = appId;
    }
}
