/*
 * Drives the camera flash as a steady torch or as an SOS blink on a background thread, and hosts a
 * navigation drawer, a launcher for the colour light screen, and the ad and billing settings the
 * parent class asks for. The camera is opened in onCreate and onStart, and released on back, on
 * stop while the light is off, and on destroy. hasFlash records whether the device reports a flash
 * and whether torch mode is supported, and that choice selects how turnOnFlash and turnOffFlash
 * work. The power toggle starts either a steady light or an SosSignal thread according to isTorch.
 * The torch and SOS buttons switch mode, interrupting the running thread. camera, params,
 * isFlashOn and thread are shared by the UI thread and the SOS thread.
 */
package com.rennenia.flashlight;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.rennenia.applib.activity.ParentMainActivity;
import com.rennenia.applib.logic.AppsForYouConfig;
import com.rennenia.applib.logic.BillingConfig;
import com.rennenia.applib.logic.Settings;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.IOException;

public class MainActivity extends ParentMainActivity implements SurfaceHolder.Callback{
        
    private DrawerLayout drawerLayout;
    /**
     * Intent extra key that LightActivity reads; its value is a colour name or "warn".
     */
    public final static String CLICKED_BUTTON = "com.example.myfirstapp.BUTTON";
    private ListView drawerList;
    private String[] menuItems;
    private SurfaceHolder mHolder;
    private boolean hasFlash;
    private boolean hasTorchMode;
    private boolean isTorch; // true: torch standard, false: sos signal
    /**
     * Set by the power listener; while true, onStop keeps the camera, and a mode switch relights
     * in the new mode.
     */
    private boolean isOn; 
    private Camera camera; 
    /**
     * Last SosSignal thread started, kept after it ends; interrupting a finished thread has no
     * effect.
     */
    private Thread thread;
    /**
     * Last parameters read from the camera; the flash methods need it non-null and re-read it
     * before changing the flash mode.
     */
    private Parameters params;
	private InterstitialAd interstitial;
	/**
	 * Torch-mode state only, so repeated turnOnFlash or turnOffFlash calls do nothing when the
	 * state already matches.
	 */
	private boolean isFlashOn;

    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, 119);
		setContentView(R.layout.drawer_layout);
		initDrawer();
		initButtons();
		// The camera is opened before hasFlash because hasFlash reads its parameters; if opening
		// fails, camera stays null, the calls there throw and are caught, and hasTorchMode stays
		// false.
		getCamera();
		hasFlash();
	}

	@Override
	protected void onStart(){
		setAnalytics(true);
	    super.onStart();
	    //standard + init camera
	    SurfaceView preview = (SurfaceView) findViewById(R.id.preview);
	    mHolder = preview.getHolder();     
	    mHolder.addCallback(this);
	    // Reopens the camera if onStop released it (getCamera does nothing while one is held),
	    // then binds it to the preview; a null camera throws a NullPointerException, which the
	    // RuntimeException catch takes.
	    getCamera();
	    try {
            camera.setPreviewDisplay(mHolder);
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
        }
	}

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        //standard + release camera
        if(thread != null) { thread.interrupt(); }
        releaseCamera();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Other apps may use the camera while the light is off; onStart opens it again.
        if(!isOn) {
            releaseCamera();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A destroy without back (rotation) also ends SOS and gives the camera back.
        if(thread != null) { thread.interrupt(); try { thread.join(); } catch (InterruptedException e) {} }
        releaseCamera();
    }
	
    private void initButtons() {
        ToggleButton torch = (ToggleButton) findViewById(R.id.torch_button);
        ToggleButton sos = (ToggleButton) findViewById(R.id.sos_button);
        ToggleButton power = (ToggleButton) findViewById(R.id.power_button);
        // Starts in torch mode; onTorch and onSOS keep the two mode buttons mutually exclusive.
        isTorch = true;
        torch.setChecked(true);
        sos.setChecked(false);
        power.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                try
                {
                    // Without a flash, even a checked toggle takes the else branch, so the light
                    // is turned off and isOn stays false.
                    if(isChecked && hasFlash)
                    {
                        if(isTorch) {
                            turnOnFlash();
                        } else {
                            // The SOS loop runs on this thread until interrupted, so the flash
                            // methods are then called off the UI thread.
                            thread = new Thread(new SosSignal());
                            thread.start();
                        }
                        // An interstitial load starts only when Settings.countingTrigger returns
                        // true for key INTERSITIAL with 2.
                        if(Settings.countingTrigger(MainActivity.this, "INTERSITIAL", 2)){
                        initIntersitial();
                        }
                        isOn = true;
                    }
                    else
                    {
                        // The interrupt ends the SOS loop at its next wait, which throws
                        // InterruptedException. join waits for that, so that SOS can't relight it.
                        if(thread != null) {
                            thread.interrupt();
                            thread.join();
                        }
                        turnOffFlash();
                        isOn = false;
                    }
                }
                catch (Exception e){
                }
            } 
        });
    }

    private void initDrawer(){
        menuItems = getResources().getStringArray(R.array.menu_items);
        drawerLayout = (DrawerLayout)findViewById(R.id.drawer_layout);
        drawerList = (ListView)findViewById(R.id.left_drawer);

        LayoutInflater inflater = getLayoutInflater();
        // Inflated against drawerList for layout parameters but not attached, then added as
        // non-selectable header and footer.
        ViewGroup header = (ViewGroup)inflater.inflate(R.layout.header, drawerList, false);
        ViewGroup footer = (ViewGroup)inflater.inflate(R.layout.footer, drawerList, false);

        // The header takes list position 0, so the first menu item arrives in onItemClick as
        // position 1.
        drawerList.addHeaderView(header, null, false);
        drawerList.addFooterView(footer, null, false);

        drawerList.setAdapter(new ArrayAdapter<String>(this,
                R.layout.list_item_layout, menuItems));
        // Set the list's click listener
        drawerList.setOnItemClickListener(new DrawerItemClickListener());
    }
    
    private class DrawerItemClickListener implements ListView.OnItemClickListener {
	    @Override
	    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	    	selectItem(position);
	    }
	}
    
    private void showAboutUs() {
        
        View dialoglayout = getLayoutInflater().inflate(R.layout.about_us_layout, null);
        PackageInfo pInfo;
        try {
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            // Joins the label, versionName and an integer resource, e.g. label "Version",
            // versionName "2.1" and applib_version 5 give "Version 2.1.5".
            String ver = getString(R.string.applib_version_nr)+" "+pInfo.versionName+"."+getResources().getInteger(R.integer.applib_version);
            ((TextView)dialoglayout.findViewById(R.id.version)).setText(ver);
        } catch (NameNotFoundException e) {
            // If the package lookup fails, the version view keeps the layout's own text.
            e.printStackTrace();
        }
        
        Dialog dialog = new Dialog(MainActivity.this, android.R.style.Theme_Dialog);
        // A transparent window background leaves only the inflated layout visible; back or a touch
        // outside closes the dialog.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(dialoglayout);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }
  
	@SuppressWarnings("deprecation")
    private void hasFlash() {     
	    hasFlash = getApplicationContext().getPackageManager()
	            .hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
        // Stays false when the camera can't be read, torch mode is missing, or the device reports
        // no flash.
        hasTorchMode = false;
        try {
            params = camera.getParameters();
        } catch (Exception exc) {
            exc.printStackTrace();
        }
        
	    if(hasFlash) {
	        try {
	            // getSupportedFlashModes can return null; the resulting exception is caught and
	            // torch mode stays off.
	            hasTorchMode = params.getSupportedFlashModes().contains(Parameters.FLASH_MODE_TORCH);
	        } catch (Exception exc) {
	            exc.printStackTrace();
	        }
	        // Give the camera a dummy preview surface to draw on.
	        try {
	            camera.setPreviewTexture(new SurfaceTexture(0)); 
	        }
	        catch (Exception exc) {
	            exc.printStackTrace();
	        }
	    }
        // The OK button has an empty handler, so pressing it only dismisses the alert.
        if(!hasFlash) {
	        AlertDialog alert = new AlertDialog.Builder(MainActivity.this)
	            .create();
	        alert.setTitle(getString(R.string.error));
	        alert.setMessage(getString(R.string.no_flash_prompt));
	        alert.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) {
	            }
	        });
	        alert.show();
	    }
	}    

    private void selectItem(int pos){

        // Positions 1 to 4 are the menu items after the header; other positions do nothing, but
        // the drawer closes for every click.
        if(pos==1){
            showAboutUs();
        }
        if(pos==2){
            otherApps();
        }
        if(pos==3){
            share();
        }
        if(pos==4){
            buyAdblock();
        }
        drawerLayout.closeDrawer(Gravity.LEFT);
    }
    
    public void showMenu(View v) {
        drawerLayout.openDrawer(Gravity.LEFT);
    }
    
    public void like(View view){
        fblike();
    }
    
    public void onTorch(View v) 
    {
        // A click toggles the ToggleButton itself, so setChecked(true) at the end undoes an
        // uncheck when torch mode is already active.
        ToggleButton torch = (ToggleButton) findViewById(R.id.torch_button);
        ToggleButton sos = (ToggleButton) findViewById(R.id.sos_button);
        if(!isTorch) {
            sos.setChecked(false);
            isTorch = true;
            // Waiting for the SOS thread to end before turnOnFlash keeps its last turnOffFlash
            // from putting out the new steady light.
            if(thread != null){ thread.interrupt(); try { thread.join(); } catch (InterruptedException e) {} }
            if(isOn) { turnOnFlash(); }
        }
        torch.setChecked(true);
    }
    
    public void onSOS(View v) 
    {
        ToggleButton torch = (ToggleButton) findViewById(R.id.torch_button);
        ToggleButton sos = (ToggleButton) findViewById(R.id.sos_button);
        if(isTorch) {
            torch.setChecked(false);
            isTorch = false;
            // With the power off no thread starts here; the power listener starts SOS later
            // because isTorch is now false.
            if(isOn) {
                // The earlier thread is interrupted but not joined before the new one starts.
                if(thread != null) { thread.interrupt(); }
                thread = new Thread(new SosSignal());               
                thread.start();
            }
        }
        sos.setChecked(true);
    }
    
    private void getCamera() {
        // Opens a camera only when none is held; on failure the exception is dropped and camera
        // stays null or unusable, which later calls catch.
        if (camera == null) {
            try {
                camera = Camera.open();
                params = camera.getParameters();
            } catch (RuntimeException e) {
            }
        }
    }
    
    private void releaseCamera() {
        if (camera != null) {
            camera.release();
            // Nulling the field after release lets getCamera open a fresh camera next time.
            camera = null;
        }
    }
    
    private void turnOffFlash()
    {
        if(hasTorchMode)
        {
            // Turns torch mode off by setting FLASH_MODE_OFF on freshly read parameters and
            // stopping the preview; it acts only if the light is recorded as on.
            if (isFlashOn && camera != null && params != null) {
                try {
                    params = camera.getParameters();
                    params.setFlashMode(Parameters.FLASH_MODE_OFF);
                    camera.setParameters(params);
                    camera.stopPreview();
                    isFlashOn = false;
                } catch (Exception exc) {
                    exc.printStackTrace();
                }
            }
        }
        else {
            // Without torch mode the flash is turned off by releasing the camera
            releaseCamera();
        }
    }
    
    @SuppressWarnings("deprecation")
    private void turnOnFlash()
    {
        if(hasTorchMode)
        {
            // Torch mode: FLASH_MODE_TORCH is applied and the preview started; the isFlashOn check
            // makes a second call a no-op.
            if (!isFlashOn && camera != null && params != null) {
                try {
                    params = camera.getParameters();
                    params.setFlashMode(Parameters.FLASH_MODE_TORCH);
                    camera.setParameters(params);
                    camera.startPreview();
                    isFlashOn = true;                    
                } catch (Exception exc) {
                    exc.printStackTrace();
                }
            }
        }
        else {
            // Without torch mode: reopens the camera (turnOffFlash releases it in this mode), sets
            // FLASH_MODE_ON, starts an autofocus with an empty callback and the preview, then sets
            // the mode back to OFF; isFlashOn is not changed here.
            try {
                getCamera();
                params = camera.getParameters();
                params.setFlashMode(Parameters.FLASH_MODE_ON);
                camera.setParameters(params);
                camera.autoFocus(new Camera.AutoFocusCallback() {
                    @Override
                    public void onAutoFocus(boolean success, Camera camera) {
                    }
                });
                camera.startPreview();
                params = camera.getParameters();
                params.setFlashMode(Parameters.FLASH_MODE_OFF);
                camera.setParameters(params);
            } catch (Exception exc) {
                exc.printStackTrace();
            }
        }
    }
    
    /**
     * run holds this runnable's own monitor so wait(ms) may be called; nothing notifies it, so
     * each wait is an interruptible pause of that length.
     */
    class SosSignal implements Runnable {
        @Override
        public void run() {
            synchronized(this) {
                sosOn();
            }
        }

        private void sosOn() {
            try {
                // One cycle lasts 24500 ms: dots 3 × (1000 + 1000) = 6000, dashes 3 × (2500 +
                // 1000) = 10500, dots again 6000, then a 2000 pause.
                while(true){
                    dots();
                    dashes();
                    dots();
                    wait(2000);
                }
            }
            catch (InterruptedException e) {
            }
        }
        private void dots() throws InterruptedException {
            for(int i=0; i<3; i++){
                turnOnFlash();
                wait(1000);
                turnOffFlash();
                wait(1000);
            }
        }
        private void dashes() throws InterruptedException {
            for(int i=0; i<3; i++){
                turnOnFlash();
                wait(2500);
                turnOffFlash();
                wait(1000);
            }
        }
    }
    
    /**
     * Each colour button puts its colour name under CLICKED_BUTTON; LightActivity looks that name
     * up as a color resource, and "warn" selects the blinking light.
     */
    public void displayLight(View v){
        Intent intent = new Intent(this, LightActivity.class);
        if (v.getId() == R.id.orange_button) {
        intent.putExtra(CLICKED_BUTTON, "orange");
        }
        if (v.getId() == R.id.green_button) {
            intent.putExtra(CLICKED_BUTTON, "green");
            }
        if (v.getId() == R.id.blue_button) {
            intent.putExtra(CLICKED_BUTTON, "blue");
            }
        if (v.getId() == R.id.red_button) {
            intent.putExtra(CLICKED_BUTTON, "red");
            }
        if (v.getId() == R.id.darkblue_button) {
            intent.putExtra(CLICKED_BUTTON, "darkblue");
            }
        if (v.getId() == R.id.yellow_button) {
            intent.putExtra(CLICKED_BUTTON, "yellow");
            }
        if (v.getId() == R.id.white_button) {
            intent.putExtra(CLICKED_BUTTON, "white");
            }
        if (v.getId() == R.id.warn_button) {
            intent.putExtra(CLICKED_BUTTON, "warn");
            }
        startActivity(intent);
    }
    
    /**
     * Creates a new interstitial each time, starts loading it, and shows it from onAdLoaded
     * through displayInterstitial.
     */
    private void initIntersitial(){
        interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId(getIntersitialAdMobUnitID());

        // Create ad request.
        AdRequest adRequest = new AdRequest.Builder().build();

        // Begin loading your interstitial.
        interstitial.loadAd(adRequest);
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
    protected String appName() {
        return getResources().getString(R.string.app_name);
    }

    @Override
    protected String getGooglePlayLink() {
        return getResources().getString(R.string.httpLink);
    }

    @Override
    protected String getMarketLink() {
        return getResources().getString(R.string.marketLink);
    }

    @Override
    protected int getAppIconID() {
        // getIdentifier returns 0 if no drawable named ico exists.
        return getResources().getIdentifier("ico", "drawable", getPackageName());
    }

    @Override
    protected AppsForYouConfig getAppsForYouConfig() {
        // The four arrays match by index: entry i of names, links, icons and descriptions describe
        // the same app, with two apps in each.
        return new AppsForYouConfig() {

            @Override
            public String[] getAppsNames() {
                return new String[]{
                        MainActivity.this.getString(R.string.alert_free_apps_app_name1),
                        MainActivity.this.getString(R.string.alert_free_apps_app_name2)};
            }

            @Override
            public String[] getAppsLinks() {
                return new String[]{
                        MainActivity.this.getString(R.string.alert_free_apps_app_link1),
                        MainActivity.this.getString(R.string.alert_free_apps_app_link2)};
            }

            @Override
            public int[] getAppsIconIDs() {
                return new int[]{
                        R.drawable.tie_tie,
                        R.drawable.bubble_level};
            }

            @Override
            public String[] getAppsDescriptions() {
                return new String[]{
                        MainActivity.this.getString(R.string.alert_free_apps_app_description1),
                        MainActivity.this.getString(R.string.alert_free_apps_app_description2)};
            }

        };


    }

    @Override
    protected String getAdMobUnitID() {
        return getString(R.string.adMobId);
    }

    protected String getIntersitialAdMobUnitID() {
        return getString(R.string.intersitialAdMobID);
    }

    @Override
    public BillingConfig getBillingConfig() {
        return new BillingConfig() {
            @Override
            public String getPublicKey() {
                // The key and SKU are read from string resources on every call rather than stored.
                return MainActivity.this.getResources().getString(R.string.publicKey);
            }

            @Override
            public String getAdBlockSKU() {
                return MainActivity.this.getResources().getString(R.string.adBlockSKU);
            }
        };
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Keeps the new holder and binds the camera to it; a null camera's NullPointerException is
        // caught as a RuntimeException.
        mHolder = holder;
        try {
            camera.setPreviewDisplay(mHolder);
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Any surface change stops the preview and drops the stored holder; stopPreview on a null
        // camera throws and is caught.
        try { camera.stopPreview(); } catch (Exception exc) {exc.printStackTrace();}
        mHolder = null;
    } 

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {} 
}
