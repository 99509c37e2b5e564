// Stand-in for the ad SDK's banner AdView: ads can't be had here. Once loaded, on the main
// thread, it shows a plain placeholder with the word Ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

public class AdView extends TextView {
    private String adUnitId;

    public AdView(Context context) {
        super(context);
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd(AdRequest request) {
        post(new Runnable() {
            public void run() {
                setText("Ad");
                setBackgroundColor(Color.LTGRAY);
                setTextColor(Color.BLACK);
            }
        });
    }
}
