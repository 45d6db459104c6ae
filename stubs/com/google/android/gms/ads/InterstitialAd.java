package com.google.android.gms.ads;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

/**
 * Stand-in for the mobile ads SDK's interstitial, which no registry here serves and no ad service
 * fills: a load with an ad unit id makes it loaded, and show puts up a plain full-screen
 * placeholder, saying whether the last request asked for non-personalized ads, that the user closes
 * with back.
 */
public class InterstitialAd {

    private final Context context;
    private String adUnitId;
    private boolean loaded;
    private boolean nonPersonalized;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd(AdRequest request) {
        loaded = adUnitId != null && !adUnitId.isEmpty();
        nonPersonalized = request.isNonPersonalized();
    }

    public boolean isLoaded() {
        return loaded;
    }

    /** Each load is shown once. */
    public void show() {
        loaded = false;
        Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        TextView placeholder = new TextView(context);
        placeholder.setText((nonPersonalized ? "Ad (non-personalized)" : "Ad (personalized)")
                + ": press back to close");
        dialog.setContentView(placeholder);
        dialog.show();
    }
}
