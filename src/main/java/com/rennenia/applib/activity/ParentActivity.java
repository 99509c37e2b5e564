/*
 * Base activity for the app's screens. When a subclass calls setContentView, a banner for the
 * subclass's ad unit is laid over the bottom of the layout unless the ADS_REMOVED preference is
 * true, and removeBanner takes it off again. onStart logs a screen-start line under the Analytics
 * tag only after setAnalytics(true).
 */
package com.rennenia.applib.activity;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public abstract class ParentActivity extends Activity {

    /** Preference that a paid purchase of the ad-block item sets. */
    protected static final String ADS_REMOVED = "ADS_REMOVED";
    private boolean analytics;
    /**
     * Null when the preference suppressed the banner or after removeBanner, which relies on the
     * null to make a second call a no-op.
     */
    private AdView adView;

    protected abstract String getAdMobUnitID();

    protected void setAnalytics(boolean analytics) {
        this.analytics = analytics;
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (analytics) {
            Log.i("Analytics", "Screen started: " + getClass().getSimpleName());
        }
    }

    /**
     * The banner goes under each screen's layout, unless ads were removed.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        if (!PreferenceManager.getDefaultSharedPreferences(this).getBoolean(ADS_REMOVED, false)) {
            adView = new AdView(this);
            adView.setAdUnitId(getAdMobUnitID());
            // addContentView adds the banner beside the inflated layout in the content frame, so
            // Gravity.BOTTOM lays it over the layout's bottom edge instead of pushing the layout
            // up.
            addContentView(adView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
            adView.loadAd(new AdRequest.Builder().build());
        }
    }

    protected void removeBanner() {
        if (adView != null) {
            ((ViewGroup) adView.getParent()).removeView(adView);
            adView = null;
        }
    }
}
