package com.google.ads.consent;

/** Stand-in for the consent SDK, which no registry here serves: the answer to a status update. */
public interface ConsentInfoUpdateListener {

    void onConsentInfoUpdated(ConsentStatus consentStatus);

    void onFailedToUpdateConsentInfo(String errorDescription);
}
