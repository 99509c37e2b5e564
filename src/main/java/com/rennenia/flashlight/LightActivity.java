/*
 * Shows a full-screen colour picked on the main screen, or a blinking warning light. onCreate sets
 * the layout and reads the extra stored under MainActivity.CLICKED_BUTTON. A colour name is
 * resolved by name as a color resource and used as the background. "warn" instead shows a
 * background drawable and starts a Handler loop that swaps two drawables every second until
 * onDestroy removes it. Leaving by back may start an interstitial ad load, which shows itself from
 * its listener once loaded.
 */
package com.rennenia.flashlight;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.rennenia.applib.activity.ParentActivity;
import com.rennenia.applib.logic.Settings;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class LightActivity extends ParentActivity {
	
	private InterstitialAd interstitial;
	private RelativeLayout lightLayout;
	private ImageView warnImage;
	private Handler handler = new Handler();
	private static final long INTERVAL = 1000;
	boolean isWarn;
	private int idWarn1;
	private int idWarn2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    setContentView(R.layout.activity_light);
		super.onCreate(savedInstanceState);
		setBackgroundColor();
	}

	private void setBackgroundColor() {
		// Both warning drawables are looked up by name at runtime; getIdentifier gives 0 when no
		// drawable of that name exists.
		idWarn1 = getResources().getIdentifier("w1", "drawable",getApplicationContext().getPackageName());
		idWarn2 = getResources().getIdentifier("w2", "drawable",getApplicationContext().getPackageName());
		
		Intent intent = getIntent();
	    String color = intent.getStringExtra(MainActivity.CLICKED_BUTTON);
	    warnImage = (ImageView) findViewById(R.id.warnImage);
	    
	    lightLayout = (RelativeLayout) findViewById(R.id.light_layout);
	    // Any value other than "warn" (case ignored) is taken as a color resource name, so "red"
	    // resolves the id of the color named red.
	    if(!color.equalsIgnoreCase("warn")){
	    int idColor = getResources().getIdentifier(color, "color", getPackageName());
	    lightLayout.setBackgroundResource(idColor);
	    }
	    else{
	    	lightLayout.setBackgroundResource(R.drawable.bg);
			warnImage.setVisibility(View.VISIBLE);
			warnLights();
	    }
	}
	
	public void back(View v){
		onBackPressed();
	}
	/**
	 * Toggles on isWarn: true shows w2 and sets false, the next tick shows w1 and sets true, and
	 * each run reposts itself, so the image alternates every INTERVAL (1000 ms) until the callback
	 * is removed.
	 */
	final Runnable runnable = new Runnable() {

	      public void run() {
	        
	    	  if(isWarn){
	    		  warnImage.setImageResource(idWarn2);
	    		  isWarn = false;
	    	  }else{
	    		  warnImage.setImageResource(idWarn1);
	    		  isWarn = true;
	    	  }
		handler.postDelayed(this, INTERVAL);
	        
	      }
	   };
	
	private void warnLights(){
		// Starting with isWarn true makes the first tick, one second later, switch to w2.
		isWarn = true;
		handler.postDelayed(runnable, INTERVAL);
	}

	@Override
	protected void onDestroy() {
		// The runnable reposts itself forever, so without this removal it keeps running on the
		// handler after the activity is gone.
		handler.removeCallbacks(runnable);
		super.onDestroy();
	}
	
    private void initIntersitial(){
        interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId(getIntersitialAdMobUnitID());

        // Create ad request.
        AdRequest adRequest = new AdRequest.Builder().build();

        // Begin loading your interstitial.
        interstitial.loadAd(adRequest);
        // onAdLoaded calls displayInterstitial, which shows the ad only when isLoaded reports
        // true.
        interstitial.setAdListener(new AdListener() {
            // Code to be executed when an ad finishes loading.
            @Override
            public void onAdLoaded() {
                displayInterstitial();
            }
        });
    }

    public void displayInterstitial() {
        if (interstitial.isLoaded()) {
            interstitial.show();
        }
    }
	
	@Override
	protected void onStart(){
		setAnalytics(true);
		super.onStart();
	}
	
    @Override
    public void onBackPressed() {
        // The ad load starts only when Settings.countingTrigger returns true for key
        // BACK_INTERSITIAL with 3, and it begins before super.onBackPressed runs; the ad appears
        // later from its listener.
        if(Settings.countingTrigger(this, "BACK_INTERSITIAL", 3)){
            initIntersitial();
        }
        super.onBackPressed();
    }
    
    @Override
    protected String getAdMobUnitID() {
        return getString(R.string.adMobId);
    }
    protected String getIntersitialAdMobUnitID() {
        return getString(R.string.intersitialAdMobID);
    }
}
