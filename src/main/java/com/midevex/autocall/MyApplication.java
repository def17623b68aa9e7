/*
 * Process-wide startup that registers Crashlytics with Fabric and initializes the Mobile Ads SDK
 * with the app id before any activity creates its banner.
 */
package com.midevex.autocall;

import android.app.Application;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.MobileAds;

import io.fabric.sdk.android.Fabric;

public class MyApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        Fabric.with(this, new Crashlytics());
        MobileAds.initialize(getApplicationContext(), getString(R.string.app_id));
    }
}
