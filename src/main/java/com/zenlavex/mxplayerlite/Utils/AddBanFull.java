/*
 * Loads Google Mobile Ads interstitials and banners. One interstitial path reads an ad unit id
 * from the "DATA" shared preferences and shows the ad as soon as it loads. Another keeps one
 * static InterstitialAd that loadFullAD prepares, showLoadedFullAD displays, and which reloads
 * itself after each close. The counter methods increment the static counters in Add, and when a
 * count matches its threshold they reset it and start a preference-driven interstitial. The class
 * is also an AdListener whose overrides take no action.
 */
package com.zenlavex.mxplayerlite.Utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.zenlavex.mxplayerlite.R;

public class AddBanFull extends AdListener {

    private Context mContext;
    static InterstitialAd interstitialAd;
    static AdView adView;
    static Handler second;


    /**
     * Each call builds a new InterstitialAd from the "full" preference value, which is empty if
     * unset, and shows it from onAdLoaded. Nothing is kept, so a failed load only reaches the
     * empty failure callback.
     */
    public static void loadInterstitialAd(Context context) {
        SharedPreferences shared = context.getSharedPreferences("DATA", Context.MODE_PRIVATE);
        final AdRequest adRequest = new AdRequest.Builder().build();
        final InterstitialAd mInterstitialAd = new InterstitialAd(context);
        mInterstitialAd.setAdUnitId(shared.getString("full", ""));
        mInterstitialAd.loadAd(adRequest);
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdLoaded() {
                super.onAdLoaded();
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                }
            }

            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
            }
        });
    }

    /**
     * Clears and hides the container first, so it stays invisible until a banner actually loads; a
     * null container skips everything. The AdView is added only inside onAdLoaded, and a failure
     * to add is printed rather than thrown, yet the container is still made visible.
     */
    public static void LoadBannerAd(final LinearLayout layoutBanner, Context context) {

        if (layoutBanner != null) {
            layoutBanner.removeAllViews();
            layoutBanner.setVisibility(View.GONE);
            SharedPreferences shared = context.getSharedPreferences("DATA", Context.MODE_PRIVATE);
            final AdRequest adRequest = new AdRequest.Builder().build();
            final AdView mAdView = new AdView(context);
            mAdView.removeAllViews();
            mAdView.setAdSize(AdSize.SMART_BANNER);
            mAdView.setAdUnitId(shared.getString("banner", ""));

                if (mAdView.getAdSize() != null ||
                        mAdView.getAdUnitId() != null ) {
                    mAdView.loadAd(adRequest);
                }

            mAdView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    try {

                        layoutBanner.addView(mAdView);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Code to be executed when an ad finishes loading.
                    layoutBanner.setVisibility(View.VISIBLE);
                }
            });
        }

    }


    public static boolean isNetworkAvailable(Context context) {

        NetworkInfo activeNetworkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }


    /**
     * Precondition: loadFullAD must have run first, because interstitialAd starts null and is
     * dereferenced here. If no ad has loaded yet, the call returns without showing anything.
     */
    public static void showLoadedFullAD(Context context) {
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    public static void loadFullAD(Context context) {
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(context.getResources().getString(R.string.full_id));
        interstitialAd.loadAd(new AdRequest.Builder().build());
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Requesting a new ad on close keeps the static interstitial ready for the next
                // showLoadedFullAD.
                interstitialAd.loadAd(new AdRequest.Builder().build());

            }
        });

    }

    @Override
    public void onAdClosed() {

    }


    @Override
    public void onAdFailedToLoad(int errorCode) {


        switch (errorCode) {
            case AdRequest.ERROR_CODE_INTERNAL_ERROR:

                break;
            case AdRequest.ERROR_CODE_INVALID_REQUEST:

                break;
            case AdRequest.ERROR_CODE_NETWORK_ERROR:

                break;
            case AdRequest.ERROR_CODE_NO_FILL:

                break;
        }

    }

    @Override
    public void onAdLeftApplication() {

    }

    @Override
    public void onAdOpened() {

    }

    @Override
    public void onAdLoaded() {

    }



    /**
     * Fires on every Add.high-th call: with high at 4, calls one to three return false, and the
     * fourth resets Add.start to 0, starts an interstitial load and returns true.
     */
    public static boolean loadFullADByCounter(Context context) {
        Add.start++;
        if (Add.start == Add.high) {
            Add.start = 0;
            AddBanFull.loadInterstitialAd(context);

            return true;
        }
        return false;
    }

    public static boolean loadFullADByCounterNext(Context context) {
        Add.startn++;
        // Fires at Add.highn, or earlier when the count equals a fresh random draw in [lown,
        // highn]. With the defaults 2 and 4, count 1 never fires, counts 2 and 3 each fire with a
        // chance of one in three, and count 4 always fires.
        if (Add.startn == Add.highn || Add.startn == Add.avgVal(Add.lown, Add.highn)) {
            Add.startn = 0;
            AddBanFull.loadInterstitialAd(context);
            return true;
        }
        return false;
    }

    public static boolean loadFullADByCounterNextS(Context context) {
        Add.startns++;
        // The same random-or-ceiling pacing, driven by startns, lowns and highns.
        if (Add.startns == Add.highns || Add.startns == Add.avgVal(Add.lowns, Add.highns)) {
            Add.startns = 0;
            AddBanFull.loadInterstitialAd(context);
            return true;
        }
        return false;
    }

    public static boolean loadFullADByCounterNextPlay(Context context) {
        Add.startnsp++;
        // The same pacing again, driven by startnsp, lownsp and highnsp.
        if (Add.startnsp == Add.highnsp || Add.startnsp == Add.avgVal(Add.lownsp, Add.highnsp)) {
            Add.startnsp = 0;
            AddBanFull.loadInterstitialAd(context);
            return true;
        }
        return false;
    }
}
