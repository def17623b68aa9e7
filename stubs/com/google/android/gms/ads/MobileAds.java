// Stand-in for the ad service's MobileAds (not served here): starts nothing.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    /**
     * Does nothing here, while the real initialize starts the Mobile Ads SDK for the given
     * application id.
     */
    public static void initialize(Context context, String applicationId) {
    }
}
