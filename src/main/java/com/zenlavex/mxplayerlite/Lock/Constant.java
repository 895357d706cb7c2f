/*
 * Shared keys and storage paths for the lock screens, plus static helpers that fetch ad settings
 * and load native ads. getData copies ad identifiers from a Firebase Realtime Database node into
 * the "DATA" preferences. preparenative reads the "fb_native" id from there to create the shared
 * NativeAdsManager and a standalone NativeAd, and loadnative renders the manager's next ad into a
 * layout. The calls depend on that order: without getData the id read is "", and loadnative needs
 * manager to be set by preparenative, since its first line is outside the try.
 */
package com.zenlavex.mxplayerlite.Lock;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeAdView;
import com.facebook.ads.NativeAdsManager;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

public class Constant {

    public static final String unhideVideoName = "hdVideoStatus";
    public static final String hideVideoName = ".AHidden";
    /**
     * Both paths are built once, when the class loads, from the external storage root.
     */
    public static final String hideMy = Environment.getExternalStorageDirectory() + "/" + unhideVideoName;
    public static final String hideVideo = Environment.getExternalStorageDirectory() + "/" + hideVideoName;
    public static final String SECURITY_ANSWER = "SecurityAnswer";
    public static final String SECURITY_QUESTION = "SecurityQuestion";
    /**
     * Preference key under which ChangePassword reads and writes the lock password.
     */
    public static final String Password = "password";
    public static final String SHARED_PREFS = "APP_Calculatorlock";
    public static final String package_name = "package_name";
    public static String Sub_Url = "Apps/Get_App";
    public static String MainUrl = "http://app-backend.example/";
    public static String banner = "banner";
    public static String full = "full";
    public static String flag = "flag";

    public static String FLASH_MODE = "";
    /**
     * Static ad state shared by every caller; each preparenative call replaces manager and
     * nativeAd.
     */
    public static NativeAdsManager manager;
    public static NativeAd nativeAd;
    public static NativeAd nativeAd1;
    /**
     * Last rendered ad view, kept so the next loadnative call can remove it from the layout first.
     */
    public static View v;

    public static void getData(final Context activity) {


        // addValueEventListener keeps listening, so onDataChange runs on each change to the node,
        // and each getData call adds another listener.
        FirebaseDatabase.getInstance().getReference("videoplayer_mxplayer").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                String app_ids = "";

                String banner = "";

                String fb_native = "";
                String full = "";

                // The values found so far are written on every pass of the loop. After the last
                // child, all four keys hold the node's current values, and any key missing from
                // the node is stored as "".
                for (DataSnapshot items : dataSnapshot.getChildren()) {

                    if (items.getKey().equals(Constant.banner)) {
                        banner = items.getValue().toString();
                    } else if (items.getKey().equals(Constant.full)) {
                        full = items.getValue().toString();

                    } else if (items.getKey().equals("app_id")) {
                        app_ids = items.getValue().toString();

                    } else if (items.getKey().equals("fb_native")) {
                        fb_native = items.getValue().toString();
                    }
                    SharedPreferences preferences = activity.getSharedPreferences("DATA", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString(Constant.banner, banner);
                    editor.putString(Constant.full, full);
                    editor.putString("fb_native", fb_native);
                    editor.putString("app_id", app_ids);
                    // commit writes synchronously, so a preparenative call made after this returns
                    // sees the new "fb_native" value.
                    editor.commit();
                    Log.d("lllll", ">>>>" + app_ids + " " + fb_native + " ");
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    public static void preparenative(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("DATA", Context.MODE_PRIVATE);
        // The manager is asked for up to 500 ads for the stored placement id.
        manager = new NativeAdsManager(context, preferences.getString("fb_native", ""), 500);
        manager.setListener(new NativeAdsManager.Listener() {
            @Override
            public void onAdsLoaded() {
                try {
                    // nativeAd is also assigned after loadAds below, so it holds whichever
                    // assignment ran last.
                    nativeAd = manager.nextNativeAd();
                    nativeAd.setAdListener(new NativeAdListener() {
                        @Override
                        public void onError(Ad ad, AdError adError) {
                            Log.d("onError", ">>>" + adError.getErrorCode() + " " + adError.getErrorMessage());
                        }

                        @Override
                        public void onAdLoaded(Ad ad) {
                            Log.d("onAdLoaded", ">>>" + ad);

                        }

                        @Override
                        public void onAdClicked(Ad ad) {


                        }

                        @Override
                        public void onLoggingImpression(Ad ad) {

                        }

                        @Override
                        public void onMediaDownloaded(Ad ad) {

                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onAdError(AdError adError) {
            }
        });
        manager.loadAds();
        nativeAd = new NativeAd(context, preferences.getString("fb_native", ""));
        nativeAd.setAdListener(new NativeAdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                Log.d("onError", ">>>" + adError.getErrorCode() + " " + adError.getErrorMessage());

            }

            @Override
            public void onAdLoaded(Ad ad) {
                Log.d("onError", ">>>" + ad);

            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }

            @Override
            public void onMediaDownloaded(Ad ad) {

            }
        });
        nativeAd.loadAd();
    }

    public static void loadnative(Context context, LinearLayout layout) {
        // Calling this before preparenative leaves manager null, and the call throws here, outside
        // the try.
        nativeAd1 = manager.nextNativeAd();
        // removeViewInLayout drops the previous ad view without requesting a new layout pass;
        // addView below requests one.
        layout.removeViewInLayout(v);
        try {
            v = NativeAdView.render(context, nativeAd1, NativeAdView.Type.HEIGHT_300);
            layout.addView(v);

        } catch (NullPointerException e) {
            // A NullPointerException from rendering or adding is only logged, and v may still
            // reference the view that was just removed.
            e.printStackTrace();
        }
    }

}
