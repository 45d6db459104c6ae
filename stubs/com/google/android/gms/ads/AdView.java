package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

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
        TextView placeholder = new TextView(getContext());
        placeholder.setText(request.isNonPersonalized() ? "Ad (non-personalized)" : "Ad (personalized)");
        removeAllViews();
        addView(placeholder);
    }
}
