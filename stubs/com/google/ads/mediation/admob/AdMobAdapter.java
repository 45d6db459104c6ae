package com.google.ads.mediation.admob;

/**
 * Stand-in for the AdMob mediation adapter, which no registry here serves: the app uses only the
 * class, as the key of its extras in an ad request.
 */
public class AdMobAdapter {
}
