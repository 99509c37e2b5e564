// Stand-in for the ad SDK's AdListener: ads can't be had here.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }
}
