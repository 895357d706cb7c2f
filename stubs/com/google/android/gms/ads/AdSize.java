package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads banner size (the ads SDK is not served here).
 */
public class AdSize {

    public static final AdSize SMART_BANNER = new AdSize();

    private AdSize() {
    }
}
