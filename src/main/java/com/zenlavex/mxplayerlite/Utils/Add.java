/*
 * Shared, process-wide mutable state for ad pacing: counters, lower and upper bounds and boolean
 * flags are public static fields, so every caller reads and writes the same values. Two helpers
 * report connectivity and draw a random number within a range.
 */
package com.zenlavex.mxplayerlite.Utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.Random;

public class Add {
    public static int start = 0;
    public static int startn = 0;
    public static int startns = 0;
    public static int startnsp = 0;

    public static int ad = 0;
    public static int ad2 = 0;
    public static int ad3 = 0;
    public static int ad4 = 0;
    public static int ad5 = 0;

    public static int low = 4;
    public static int lown = 2;
    public static int lowns = 2;
    public static int lownsp = 2;

    public static int high = 4;
    public static int highn = 4;
    public static int highns = 4;
    public static int highnsp = 4;

    public static boolean flag1 = true;
    public static boolean flag2 = true;
    public static boolean flag3 = true;
    public static boolean flag4 = true;

    public static boolean idFlag = true;
    public static  boolean backFlag = true;
    public static  boolean vdFlag = true;
    /**
     * Returns false when there is no active network, or when the active network is not connected.
     */
    public static boolean isInternet(Context context){
        NetworkInfo  activeNetwork = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    /**
     * Returns a uniform integer in [min, max] inclusive: with min 2 and max 4, nextInt(3) yields 0
     * to 2, plus 2 gives 2 to 4. If max is below min the bound is not positive and Random throws
     * IllegalArgumentException.
     */
    public static int avgVal(int min, int max){
        return new Random().nextInt(max - min + 1) + min;
    }
}
