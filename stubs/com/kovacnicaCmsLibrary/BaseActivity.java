/*
 * Stand-in for the ad library's base activity (the ad service is not to be had here). It shows no
 * ads: once created and resumed it tells the activity onLoaded() and onBannerFailed(), and reports
 * native ads only for the names a test handed to CmsManager.setNativeAds.
 */
package com.kovacnicaCmsLibrary;

import android.app.Activity;

public class BaseActivity extends Activity {

    private boolean loaded;

    @Override
    protected void onResume() {
        super.onResume();
        if (loaded)
            return;
        loaded = true;
        onLoaded();
        onBannerFailed(CmsManager.BANNER);
        for (String name : CmsManager.nativeAdNames()) {
            onCmsDataLoaded(name);
            onNativeLoaded(name);
            onNativeAdsLoaded(name);
        }
    }

    public void onLoaded() {
    }

    public void onBannerLoaded(String name) {
    }

    public void onBannerFailed(String name) {
    }

    public void onStickyReady(String name) {
    }

    public void onStickyLoaded(String name) {
    }

    public void onAdOpened(String name) {
    }

    public void onAdClosed(String name) {
    }

    public void onCmsDataLoaded(String name) {
    }

    public void onNativeLoaded(String name) {
    }

    public void onNativeAdsLoaded(String name) {
    }
}
