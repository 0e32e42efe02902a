/*
 * Stand-in for the ad library's helper that hands out the native ads CmsManager holds.
 */
package com.kovacnicaCmsLibrary;

import android.app.Activity;

import com.kovacnicaCmsLibrary.models.CmsAd;

import java.util.ArrayList;

public class CmsUtils {

    public static ArrayList<CmsAd> getAds(Activity activity, String name) {
        return CmsManager.getNativeAds(activity, name);
    }
}
