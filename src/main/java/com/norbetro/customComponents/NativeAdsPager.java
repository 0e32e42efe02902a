/*
 * Pages through a list of CmsAd objects inside one inflated view. setup stores the layout, the
 * registration view and the colours, and must come before setAds. setAds inflates the view on
 * first use and shows the first ad. start posts nextAdRunnable, which advances the index, redraws
 * through showAd and reposts itself every PAGE_MILLIS while running. stop clears the flag and the
 * queued post.
 */
package com.norbetro.customComponents;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.kovacnicaCmsLibrary.models.CmsAd;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.princess.memory.game.R;

import java.util.ArrayList;

/**
 * Shows one native ad at a time (image, title and call to action, registered on its registration
 * view) and moves to the next ad every PAGE_MILLIS between start() and stop().
 */
public class NativeAdsPager extends RelativeLayout {

    public enum IconStyle {
        LOGO
    }

    static final int PAGE_MILLIS = 5000;

    Activity activity;
    int registrationViewId;
    int layoutResId;
    boolean preloadNext;
    int titleColor;
    int buttonTextColor;
    int adTextColor;

    ArrayList<CmsAd> ads;
    int currentAd;
    boolean running = false;
    View adView;

    Runnable nextAdRunnable = new Runnable() {
        @Override
        public void run() {
            // With no ads the runnable returns without reposting, which ends the paging chain.
            // start must then be called again after setAds to resume it.
            if (!running || ads == null || ads.size() == 0)
                return;
            // Wraps around: with 3 ads, index 2 goes back to 0.
            currentAd = (currentAd + 1) % ads.size();
            showAd();
            postDelayed(this, PAGE_MILLIS);
        }
    };

    public NativeAdsPager(Context context) {
        super(context);
    }

    public NativeAdsPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * A registration view id or layout of 0 takes the defaults of native_item_home.
     */
    public void setup(Activity activity, int registrationViewId, IconStyle iconStyle, int layoutResId, boolean preloadNext, int titleColor, int buttonTextColor, int adTextColor) {
        this.activity = activity;
        this.registrationViewId = registrationViewId == 0 ? R.id.viewForRegistration : registrationViewId;
        // A layout id of 0 or below falls back to the default, whereas only exactly 0 does so for
        // the registration view id.
        this.layoutResId = layoutResId <= 0 ? R.layout.native_item_home : layoutResId;
        this.preloadNext = preloadNext;
        this.titleColor = titleColor;
        this.buttonTextColor = buttonTextColor;
        this.adTextColor = adTextColor;
    }

    public void setAds(Activity activity, ArrayList<CmsAd> ads) {
        this.activity = activity;
        this.ads = ads;
        // The index restarts at 0 even when the new list is empty. The view then keeps showing its
        // old ad.
        currentAd = 0;
        if (ads == null || ads.size() == 0)
            return;
        if (adView == null) {
            // Inflated once against this layout for its parameters, without being attached by the
            // inflater, and reused by every later showAd.
            adView = LayoutInflater.from(getContext()).inflate(layoutResId, this, false);
            addView(adView);
        }
        showAd();
    }

    void showAd() {
        // Requires a non-empty ads list and an inflated adView. Both hold on every path that calls
        // this.
        CmsAd ad = ads.get(currentAd);
        TextView title = (TextView) adView.findViewById(R.id.txtNativeAdTitle);
        title.setText(ad.getTitle());
        title.setTextColor(titleColor);
        TextView button = (TextView) adView.findViewById(R.id.txtNativeAdButtonTitle);
        button.setText(ad.getCallToAction());
        button.setTextColor(buttonTextColor);
        TextView adText = (TextView) adView.findViewById(R.id.txtAdText);
        if (adText != null)
            adText.setTextColor(adTextColor);
        ImageLoader.getInstance().displayImage(ad.getIconUrl(), (ImageView) adView.findViewById(R.id.imgNativeAd));
        if (preloadNext)
            ImageLoader.getInstance().loadImage(ads.get((currentAd + 1) % ads.size()).getIconUrl(), null);
        ad.registerView(activity, adView.findViewById(registrationViewId));
    }

    public void start() {
        running = true;
        // Removing first stops repeated start calls from queuing two chains, which would page
        // twice as often.
        removeCallbacks(nextAdRunnable);
        postDelayed(nextAdRunnable, PAGE_MILLIS);
    }

    public void stop() {
        running = false;
        removeCallbacks(nextAdRunnable);
    }
}
