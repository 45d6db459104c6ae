package com.google.ads.consent;

/** Stand-in for the consent SDK, which no registry here serves: the user's ad consent. */
public enum ConsentStatus {
    UNKNOWN,
    NON_PERSONALIZED,
    PERSONALIZED
}
