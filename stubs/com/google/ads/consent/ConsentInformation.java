package com.google.ads.consent;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.regex.Pattern;

/**
 * Stand-in for the consent SDK, which no registry here serves: one per app, keeping the consent
 * status in SharedPreferences, UNKNOWN until chosen. With no location server here, the location
 * counts as unknown, so in or near the EEA, unless a test sets it.
 */
public class ConsentInformation {

    private static final Pattern PUBLISHER_ID = Pattern.compile("pub-\\d{16}");
    private static final String STATUS_KEY = "consent_status";
    private static ConsentInformation instance;

    private final Context context;
    private final SharedPreferences preferences;
    private boolean locationInEeaOrUnknown = true;

    private ConsentInformation(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences("consent", Context.MODE_PRIVATE);
    }

    public static synchronized ConsentInformation getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new ConsentInformation(app);
        }
        return instance;
    }

    /** Answers with the stored status, or fails when no publisher id is well formed. */
    public void requestConsentInfoUpdate(String[] publisherIds, ConsentInfoUpdateListener listener) {
        for (String publisherId : publisherIds) {
            if (publisherId != null && PUBLISHER_ID.matcher(publisherId).matches()) {
                listener.onConsentInfoUpdated(getConsentStatus());
                return;
            }
        }
        listener.onFailedToUpdateConsentInfo("No well-formed publisher id");
    }

    ConsentStatus getConsentStatus() {
        return ConsentStatus.valueOf(preferences.getString(STATUS_KEY, ConsentStatus.UNKNOWN.name()));
    }

    public void setConsentStatus(ConsentStatus consentStatus) {
        preferences.edit().putString(STATUS_KEY, consentStatus.name()).apply();
    }

    public boolean isRequestLocationInEeaOrUnknown() {
        return locationInEeaOrUnknown;
    }

    public void setLocationInEeaOrUnknown(boolean locationInEeaOrUnknown) {
        this.locationInEeaOrUnknown = locationInEeaOrUnknown;
    }
}
