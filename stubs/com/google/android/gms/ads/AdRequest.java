package com.google.android.gms.ads;

import android.os.Bundle;

import com.google.ads.mediation.admob.AdMobAdapter;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the mobile ads SDK's ad request, which no registry here serves: it only keeps the
 * extras bundle given for each network adapter class, for the ad stand-ins to read.
 */
public class AdRequest {

    private final Map<Class<?>, Bundle> networkExtras;

    private AdRequest(Map<Class<?>, Bundle> networkExtras) {
        this.networkExtras = networkExtras;
    }

    /** Whether the AdMob adapter's extras ask for non-personalized ads ("npa" = "1"). */
    boolean isNonPersonalized() {
        Bundle extras = networkExtras.get(AdMobAdapter.class);
        return extras != null && "1".equals(extras.getString("npa"));
    }

    public static class Builder {

        private final Map<Class<?>, Bundle> networkExtras = new HashMap<>();

        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle extras) {
            networkExtras.put(adapterClass, extras);
            return this;
        }

        public AdRequest build() {
            return new AdRequest(new HashMap<>(networkExtras));
        }
    }
}
