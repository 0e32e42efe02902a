/*
 * Stand-in for the ad library's manager. There is no ad server: no banner, sticky, interstitial
 * or action is ever shown. Native ads and the rewarded placement exist only when a test's own
 * call hands them in (setNativeAds, setPlacement); reset() forgets them.
 */
package com.kovacnicaCmsLibrary;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.kovacnicaCmsLibrary.models.CmsAd;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Set;

public class CmsManager {

    static final String BANNER = "banner";

    private static final LinkedHashMap<String, ArrayList<CmsAd>> nativeAds = new LinkedHashMap<>();
    private static final LinkedHashMap<String, Boolean> placements = new LinkedHashMap<>();

    public static void setNativeAds(String name, ArrayList<CmsAd> ads) {
        nativeAds.put(name, ads);
    }

    /** Makes the placement ready; showing it then succeeds or fails as given. */
    public static void setPlacement(String name, boolean showSucceeds) {
        placements.put(name, showSucceeds);
    }

    public static void reset() {
        nativeAds.clear();
        placements.clear();
    }

    static Set<String> nativeAdNames() {
        return nativeAds.keySet();
    }

    public static ArrayList<CmsAd> getNativeAds(Activity activity, String name) {
        ArrayList<CmsAd> ads = nativeAds.get(name);
        return ads == null ? new ArrayList<CmsAd>() : new ArrayList<CmsAd>(ads);
    }

    public static ViewGroup getBanner(Activity activity, String name) {
        return null;
    }

    public static ViewGroup getSticky(Activity activity, String name) {
        return null;
    }

    public static void loadSticky(Activity activity, String name) {
    }

    public static boolean isAdShowing() {
        return false;
    }

    public static boolean showInterstitial(Activity activity, String name) {
        return false;
    }

    public static boolean showAction(Activity activity, String name) {
        return false;
    }

    public static boolean isPlacementReady(Context context, String name) {
        return placements.containsKey(name);
    }

    public static boolean showPlacement(Context context, String name) {
        return Boolean.TRUE.equals(placements.get(name));
    }
}
