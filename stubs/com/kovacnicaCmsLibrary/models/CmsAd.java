/*
 * Stand-in for the ad library's native ad: a title, a call to action and one image URL that
 * serves every image format. Registering a view does nothing, and there is no must view or
 * attribution view.
 */
package com.kovacnicaCmsLibrary.models;

import android.app.Activity;
import android.content.Context;
import android.view.View;

public class CmsAd {

    private final String title;
    private final String callToAction;
    private final String imageUrl;

    public CmsAd(String title, String callToAction, String imageUrl) {
        this.title = title;
        this.callToAction = callToAction;
        this.imageUrl = imageUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getCallToAction() {
        return callToAction;
    }

    public String getButtonText() {
        return callToAction;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getIconUrl() {
        return imageUrl;
    }

    public String getVerticalImageUrl() {
        return imageUrl;
    }

    public String getHorizontalImageUrl() {
        return imageUrl;
    }

    public String getGifUrl() {
        return imageUrl;
    }

    public String getCustomCreative1Url() {
        return imageUrl;
    }

    public String getCustomCreative2Url() {
        return imageUrl;
    }

    public void registerView(Activity activity, View view) {
    }

    public View getMustView(Context context) {
        return null;
    }

    public View getAttributionView(Context context) {
        return null;
    }
}
