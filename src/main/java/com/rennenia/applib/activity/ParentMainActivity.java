/*
 * Base for the main screen, holding the menu actions a subclass wires up: a rate prompt on every
 * n-th start, an other-apps list dialog, a share chooser, the ad-block purchase and a Facebook
 * share link. Subclasses supply names, links, the icon and two config objects through the abstract
 * getters, and the link-opening actions all go through openLink. Starts are counted for the rate
 * prompt only when a subclass calls the two-argument onCreate, which is not the framework
 * override.
 */
package com.rennenia.applib.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.android.vending.billing.IabHelper;
import com.rennenia.applib.logic.AppsForYouConfig;
import com.rennenia.applib.logic.BillingConfig;
import com.rennenia.applib.logic.Settings;

public abstract class ParentMainActivity extends ParentActivity {

    /**
     * Every n-th start brings up the rate prompt.
     */
    protected void onCreate(Bundle savedInstanceState, int n) {
        super.onCreate(savedInstanceState);
        // countingTrigger stores the start count under RATE and fires when it is a multiple of n,
        // so with n = 3 the 3rd, 6th and 9th starts prompt.
        if (Settings.countingTrigger(this, "RATE", n)) {
            new AlertDialog.Builder(this)
                    .setIcon(getAppIconID())
                    .setTitle(appName())
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            openLink(getMarketLink());
                        }
                    })
                    .show();
        }
    }

    protected abstract String appName();

    protected abstract String getGooglePlayLink();

    protected abstract String getMarketLink();

    protected abstract int getAppIconID();

    protected abstract AppsForYouConfig getAppsForYouConfig();

    public abstract BillingConfig getBillingConfig();

    /**
     * ACTION_VIEW with the parsed URI lets the system choose which app opens the link.
     */
    private void openLink(String link) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
    }

    protected void otherApps() {
        final AppsForYouConfig apps = getAppsForYouConfig();
        // The adapter gets the names array, so the list length comes from getAppsNames, and the
        // descriptions, icon IDs and links are indexed by the same position, so they must be at
        // least as long.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_1, apps.getAppsNames()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The simple_list_item_1 row is a TextView, so the cast holds. Its text becomes
                // the name and description on two lines, with the app icon drawn at its left.
                TextView view = (TextView) super.getView(position, convertView, parent);
                view.setText(apps.getAppsNames()[position] + "\n" + apps.getAppsDescriptions()[position]);
                view.setCompoundDrawablesWithIntrinsicBounds(apps.getAppsIconIDs()[position], 0, 0, 0);
                return view;
            }
        };
        new AlertDialog.Builder(this)
                .setAdapter(adapter, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        openLink(apps.getAppsLinks()[which]);
                    }
                })
                .show();
    }

    protected void share() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, appName());
        intent.putExtra(Intent.EXTRA_TEXT, getGooglePlayLink());
        // A null title leaves the chooser's title to the system.
        startActivity(Intent.createChooser(intent, null));
    }

    /**
     * A paid purchase removes the banner, now and on later starts.
     */
    protected void buyAdblock() {
        // The result arrives through the listener. Only a paid result writes ADS_REMOVED, which
        // setContentView checks on every later layout, and calls removeBanner to take away the
        // banner shown now.
        BillingConfig billing = getBillingConfig();
        new IabHelper(this, billing.getPublicKey()).launchPurchaseFlow(billing.getAdBlockSKU(),
                new IabHelper.OnIabPurchaseFinishedListener() {
                    public void onIabPurchaseFinished(boolean paid) {
                        if (paid) {
                            PreferenceManager.getDefaultSharedPreferences(ParentMainActivity.this)
                                    .edit().putBoolean(ADS_REMOVED, true).apply();
                            removeBanner();
                        }
                    }
                });
    }

    protected void fblike() {
        // Uri.encode escapes the whole link so it forms one query value. For example, ':' becomes
        // %3A and '/' becomes %2F.
        openLink("https://www.facebook.com/sharer/sharer.php?u=" + Uri.encode(getGooglePlayLink()));
    }
}
