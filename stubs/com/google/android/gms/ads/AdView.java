package com.google.android.gms.ads;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.ads.mediation.admob.AdMobAdapter;

/**
 * Stand-in for the mobile ads SDK's banner, which no registry here serves and no ad service
 * fills: loadAd shows a plain placeholder that says whether the request asked for
 * non-personalized ads ("npa" = "1" in the AdMob adapter's extras).
 */
public class AdView extends FrameLayout {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
        Bundle extras = request.getNetworkExtrasBundle(AdMobAdapter.class);
        boolean nonPersonalized = extras != null && "1".equals(extras.getString("npa"));
        TextView placeholder = new TextView(getContext());
        placeholder.setText(nonPersonalized ? "Ad (non-personalized)" : "Ad (personalized)");
        removeAllViews();
        addView(placeholder);
    }
}
