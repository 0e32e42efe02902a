/*
 * A view that shows a list of native ads one at a time, as an inflated ad card moved by scroll
 * animations while an image loader fetches each ad's picture. configure must run first: it sets up
 * the shared ImageLoader if needed, stores the format and colors, and derives from the layout
 * weights the share of the card the image takes. setAds stores the ads, collectImageUrls picks one
 * URL per ad by format, and loadImage finds the first image that loads, sizes the card from it,
 * and then builds the layout and the animation set. showAd and displayAd bind one ad and run the
 * animation, and each animation end moves on to the next ad, wrapping around the list. stop sets
 * paused, cancels the animation, hides the view and evicts the cached images, while resume only
 * clears paused.
 */
package com.norbetro.customComponents;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.kovacnicaCmsLibrary.customComponents.CMSAutoResizeTextView;
import com.kovacnicaCmsLibrary.models.CmsAd;
import com.kovacnicaCmsLibrary.util.CmsUtil;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.DefaultConfigurationFactory;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.princess.memory.game.R;

import java.io.File;
import java.util.ArrayList;

public class NativeAdsScroller extends RelativeLayout
{
    private boolean debugMode = false;

    private DisplayImageOptions imageOptions;
    private CacheMode cacheMode;
    private AdFormat adFormat;
    private boolean preloadNext = false;
    private Activity activity;

    private ArrayList<CmsAd> ads;
    private String[] imageUrls;
    private String adText;

    private View adView;
    private ScrollView scrollView;

    private AnimatorSet animatorSet;
    private int animationDuration = 4000;

    private ImageView adImage;
    private RelativeLayout mediaHolder;
    private ProgressBar loadingBar;

    private CMSAutoResizeTextView titleView;
    private CMSAutoResizeTextView buttonTitleView;
    private CMSAutoResizeTextView adTextView;
    private RelativeLayout adLabelHolder;

    private View registrationView;
    /**
     * Static, so the id is shared by every instance: configure on one scroller changes which view
     * the others look up in buildLayout.
     */
    static int registrationViewId;

    /**
     * Height of this view when buildLayout runs, used for the blank spacer above the card and for
     * one scroll target.
     */
    private int viewHeight;
    /**
     * Height of the ad card, set in loadImage from the scaled image height divided by
     * imageAspectRatio.
     */
    private int scrollRange;
    /**
     * Fraction of the card's height that the image holder takes, replaced in configure by the
     * layout's weights when they are present.
     */
    public float imageAspectRatio = 0.565f;
    int scaledImageHeight;

    /**
     * Makes sure only the first successful load builds the layout; stop resets it so a later load
     * can rebuild.
     */
    private boolean imageLoaded = false;

    public NativeAdsScroller(Context context)
    {
        super(context);
        init();
    }

    private int layoutResId;
    int titleColor;
    int buttonTextColor;
    int adTextColor;

    private LinearLayout contentLayout;
    private LinearLayout infoRow;

    public NativeAdsScroller(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        if (debugMode)
            setBackgroundColor(Color.GRAY);

        init();
    }

    private boolean paused = false;

    private void init()
    {
        if (debugMode)
            debugMode = !CmsUtil.isReleaseMode(getContext());

        registrationViewId = R.id.viewForRegistration;
        adText = "Ad";
    }

    public enum AdFormat
    {
        ICON,
        VERTICAL,
        HORIZONTAL,
        GIF,
        CUSTOM_CREATIVE1,
        CUSTOM_CREATIVE2
    }

    public enum CacheMode
    {
        DISABLE,
        MEMORY,
        INTERNAL_STORAGE
    }

    public void setAdText(String txt)
    {
        adText = txt;
    }

    /**
     * Uses the stored layoutResId, which is 0 until configure has run, so a first call falls back
     * to the default layout; the cache is on disk, images are horizontal, preloading is on and
     * each step lasts 4000 ms.
     */
    public void loadAds(int registrationViewId, int titleColor, int buttonTextColor, int adTextColor)
    {
        configure(CacheMode.INTERNAL_STORAGE, AdFormat.HORIZONTAL, registrationViewId, layoutResId, true, 4000, titleColor, buttonTextColor, adTextColor);
    }

    public void configure(CacheMode cacheMode, AdFormat format, int registrationViewId, int layoutResIdForView, boolean preloadNext, int duration, int titleColor, int buttonTextColor, int adTextColor)
    {
        // ImageLoader is a process-wide singleton, so only the first configure sets it up; that
        // call's cache mode alone decides whether a disk cache is attached.
        if (!ImageLoader.getInstance().isInited())
        {
            ImageLoaderConfiguration.Builder cb = new ImageLoaderConfiguration.Builder(getContext());
            cb.threadPoolSize(5);
            cb.denyCacheImageMultipleSizesInMemory();

            if (cacheMode == CacheMode.INTERNAL_STORAGE)
            {
                File cacheDir = StorageUtils.getCacheDirectory(getContext(), false);
                File individualCacheDir = StorageUtils.getIndividualCacheDirectory(getContext());
                cb.diskCache(new UnlimitedDiskCache(cacheDir, individualCacheDir, DefaultConfigurationFactory.createFileNameGenerator()));
            }

            if (!CmsUtil.isReleaseMode(getContext()))
                cb.writeDebugLogs();

            ImageLoader.getInstance().init(cb.build());
        }

        this.preloadNext = preloadNext;
        this.cacheMode = cacheMode;
        this.adFormat = format;

        this.titleColor = titleColor;
        this.buttonTextColor = buttonTextColor;
        this.adTextColor = adTextColor;

        NativeAdsScroller.registrationViewId = registrationViewId == 0 ? R.id.viewForRegistration : registrationViewId;

        this.layoutResId = layoutResIdForView <= 0 ? R.layout.native_ad_item_scroller : layoutResIdForView;

        // Inflated only to read weights: the image holder's weight divided by the root's weight
        // sum, e.g. 6 of 10 gives 0.6; if either view is missing or the sum is 0, the previous
        // ratio stays.
        View probeView = LayoutInflater.from(getContext()).inflate(this.layoutResId, null);
        RelativeLayout imgHolder = (RelativeLayout) probeView.findViewById(R.id.rlNativeAdImgHolder);
        LinearLayout itemRoot = (LinearLayout) probeView.findViewById(R.id.llNativeItemRoot);
        if (itemRoot != null && imgHolder != null)
        {
            float layoutSumWeight = itemRoot.getWeightSum();
            if (layoutSumWeight != 0)
            {
                float imgSumWeight = ((LinearLayout.LayoutParams) imgHolder.getLayoutParams()).weight;
                imageAspectRatio = imgSumWeight / layoutSumWeight;
            }
        }

        // Durations of 1000 ms or less become 4000, e.g. 800 gives 4000 and 1500 stays 1500.
        this.animationDuration = duration <= 1000 ? 4000 : duration;

        // Stays hidden until displayAd has an ad to show.
        this.setVisibility(View.INVISIBLE);

        // RGB_565 uses 2 bytes per pixel instead of 4; preloading decodes with whole-number
        // downsampling, and images are cached on disk only in INTERNAL_STORAGE, in memory only in
        // MEMORY, and not at all in DISABLE.
        imageOptions = (new DisplayImageOptions.Builder())
            .bitmapConfig(Bitmap.Config.RGB_565)
            .imageScaleType(preloadNext ? ImageScaleType.IN_SAMPLE_INT : ImageScaleType.EXACTLY)
            .cacheOnDisk(cacheMode == CacheMode.INTERNAL_STORAGE)
            .cacheInMemory(cacheMode == CacheMode.MEMORY)
            .build();

    }

    /**
     * Called from loadImage once scrollRange is known; it rebuilds the whole tree as a ScrollView
     * that holds a vertical column with a spacer of viewHeight and then the card of scrollRange,
     * e.g. 300 px and 1000 px give 1300 px in total.
     */
    public void buildLayout()
    {
        this.removeAllViews();

        viewHeight = getHeight();

        scrollView = new ScrollView(getContext());
        scrollView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, scrollRange + viewHeight));

        contentLayout = new LinearLayout(getContext());
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setLayoutParams(new FrameLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, scrollRange + viewHeight));

        // empty space above the ad, so the ad scrolls in from below
        View topOffset = new View(getContext());
        topOffset.setLayoutParams(new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, viewHeight));

        if (debugMode)
            topOffset.setBackgroundColor(Color.GREEN);

        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        adView = layoutInflater.inflate(layoutResId, null);

        adView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, scrollRange));

        contentLayout.addView(topOffset);
        contentLayout.addView(adView);
        scrollView.addView(contentLayout);

        this.addView(scrollView);

        adImage = (ImageView) adView.findViewById(R.id.imgNativeAd);
        registrationView = adView.findViewById(NativeAdsScroller.registrationViewId);
        // If the configured id is not in this layout, the default registration id is tried.
        if (registrationView == null)
            registrationView = adView.findViewById(R.id.viewForRegistration);     // default view id

        // A ViewGroup as the registration view only raises a warning, and only in non-release
        // builds; setup carries on either way.
        if (registrationView instanceof ViewGroup)
        {
            if (!CmsUtil.isReleaseMode(getContext()))
                showErrorToast("Greska - u setup() f-ji ne moze biti registrovan view tipa ViewGroup, ili upisi 0 ili registruj neki drugi view");
        }

        buttonTitleView = (CMSAutoResizeTextView) adView.findViewById(R.id.txtNativeAdButtonTitle);
        titleView = (CMSAutoResizeTextView) adView.findViewById(R.id.txtNativeAdTitle);

        // The ad label is built in code, and its text size is read from a dimension resource in
        // pixels.
        adTextView = new CMSAutoResizeTextView(getContext());
        adTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.nativeAdTextTxtSize));
        adTextView.setTextColor(adTextColor);
        adTextView.setText(adText);

        // The layout's own ad-text holder is hidden because infoRow supplies the label instead.
        if (adView.findViewById(R.id.llMustViewAdTextHolder) != null)
            adView.findViewById(R.id.llMustViewAdTextHolder).setVisibility(View.GONE);

        infoRow = new LinearLayout(getContext());
        // 1 dp rounded to pixels, e.g. 3 px at a density of 3.0.
        int p = dpToPx(1, getContext());
        infoRow.setPadding(p, p, p, p);
        infoRow.setOrientation(LinearLayout.HORIZONTAL);

        adLabelHolder = new RelativeLayout(getContext());
        int p1 = dpToPx(2, getContext());
        adLabelHolder.setPadding(p1, 0, p1, 0);

        RelativeLayout.LayoutParams lpTxt1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lpTxt1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lpTxt1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        adLabelHolder.setLayoutParams(lpTxt1);
        adLabelHolder.addView(adTextView);

        // mediaHolder gets each ad's attribution view in displayAd, and infoRow is attached to
        // this view there as well.
        mediaHolder = new RelativeLayout(getContext());
        infoRow.addView(mediaHolder);
        infoRow.addView(adLabelHolder);

        buttonTitleView.setTextColor(buttonTextColor);
        titleView.setTextColor(titleColor);

        loadingBar = (ProgressBar) adView.findViewById(R.id.pgLoading);
        if (loadingBar != null)
            loadingBar.setVisibility(INVISIBLE);

        scrollView.setHorizontalScrollBarEnabled(false);
        scrollView.setVerticalScrollBarEnabled(false);

        // Every touch is consumed, so the user cannot scroll the card; it moves only through the
        // animations.
        this.scrollView.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View view, MotionEvent event)
            {
                return true;
            }
        });

    }

    public void setAds(Activity activity, ArrayList<CmsAd> ads)
    {
        // Ignored while paused, so after stop an ad list is accepted only once resume has cleared
        // the flag.
        if (paused)
            return;

        this.activity = activity;
        if (ads == null || ads.size() <= 0)
            return;

        if (debugMode)
        {
            Toast.makeText(activity, "RefreshNative", Toast.LENGTH_SHORT).show();
            while (ads.size() > 3)
                ads.remove(0);
        }

        this.ads = ads;

        // Images load only while the activity is active; otherwise the ads are stored, but nothing
        // shows until setAds is called again.
        if (CmsUtil.isActivityActive(activity))
            collectImageUrls();
    }

    /**
     * Fills one URL per ad in list order, by the adFormat that configure set, which must therefore
     * run first.
     */
    private void collectImageUrls()
    {
        if (ads == null || ads.size() <= 0)
            return;

        imageUrls = new String[ads.size()];
        for (int i = 0; i < ads.size(); i++)
        {
            switch (adFormat)
            {
                case ICON:
                    imageUrls[i] = ads.get(i).getIconUrl();
                    break;
                case VERTICAL:
                    imageUrls[i] = ads.get(i).getVerticalImageUrl();
                    break;
                case HORIZONTAL:
                    imageUrls[i] = ads.get(i).getHorizontalImageUrl();
                    break;
                case GIF:
                    imageUrls[i] = ads.get(i).getGifUrl();
                    break;
                case CUSTOM_CREATIVE1:
                    imageUrls[i] = ads.get(i).getCustomCreative1Url();
                    break;
                case CUSTOM_CREATIVE2:
                    imageUrls[i] = ads.get(i).getCustomCreative2Url();
                    break;
            }
        }

        loadImage(0);
    }

    private void loadImage(final int index)
    {
        // Looks for the first image that loads: a failure tries the next index and wraps, e.g.
        // with three URLs a failure at 2 tries 0; if the activity is gone, the view is hidden
        // instead.
        ImageLoader.getInstance().loadImage(imageUrls[index], imageOptions, new ImageLoadingListener()
        {
            @Override
            public void onLoadingStarted(String imageUri, View view)
            {
                Log.i("", "onLoadingStarted");
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason)
            {
                if (!CmsUtil.isActivityActive(activity))
                    setVisibility(View.INVISIBLE);
                else
                    loadImage((index + 1) % imageUrls.length);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap bmp)
            {
                // A null bitmap, a pause, or a layout already built makes the callback do nothing.
                if (bmp == null || imageLoaded || paused)
                    return;

                // Sizing example: a view 1080 px wide and a 1200x628 bitmap give a ratio of 0.9,
                // scaledImageHeight 565, and with a ratio of 0.565 a scrollRange of 1000; the
                // screen width is used if the view has not been laid out yet.
                float ratio = (float) (getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels) / bmp.getWidth();
                scaledImageHeight = (int) (ratio * bmp.getHeight());
                scrollRange = (int) (scaledImageHeight / imageAspectRatio);

                imageLoaded = true;
                buildLayout();
                startAnimations();
                showAd(index);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view)
            {
                Log.i("", "onLoadingCancelled");
            }

        });
    }

    /**
     * Warms the cache for the next ad, and loads only when the URL is missing from the cache that
     * cacheMode uses; in DISABLE needsLoad stays false, so nothing loads.
     */
    private void preloadImage(int index)
    {
        if (imageUrls == null || index >= imageUrls.length)
            return;

        if (imageUrls[index] != null && !imageUrls[index].equalsIgnoreCase("")) {

            boolean needsLoad = false;

            if (cacheMode == CacheMode.MEMORY)
                needsLoad = MemoryCacheUtils.findCachedBitmapsForImageUri(imageUrls[index], ImageLoader.getInstance().getMemoryCache()) == null;
            else if (cacheMode == CacheMode.INTERNAL_STORAGE)
                needsLoad = DiskCacheUtils.findInCache(imageUrls[index], ImageLoader.getInstance().getDiskCache()) == null;

            if (needsLoad) {
                // The callbacks are empty because the load exists only to fill the cache.
                ImageLoader.getInstance().loadImage(imageUrls[index], imageOptions, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                    }
                });
            }
        }
    }

    /**
     * Four scrollY steps run in order, each animationDuration long: 0 to scrollRange, then to
     * viewHeight, then to scrollRange, then back to 0. The one-value steps start from the current
     * scroll, and with 4000 ms one cycle takes 16.5 s including the 500 ms delay. Only built here;
     * displayAd starts it.
     */
    private void startAnimations()
    {
        final ObjectAnimator animation1 = ObjectAnimator.ofInt(scrollView, "scrollY", new int[]{0, scrollRange});
        animation1.setDuration(animationDuration);

        ObjectAnimator animation2 = ObjectAnimator.ofInt(scrollView, "scrollY", new int[]{viewHeight});
        animation2.setDuration(animationDuration);

        ObjectAnimator animation3 = ObjectAnimator.ofInt(scrollView, "scrollY", new int[]{scrollRange});
        animation3.setDuration(animationDuration);

        ObjectAnimator animation4 = ObjectAnimator.ofInt(scrollView, "scrollY", new int[]{scrollRange, 0});
        animation4.setDuration(animationDuration);

        animatorSet = new AnimatorSet();
        animatorSet.play(animation1).before(animation2);
        animatorSet.play(animation2).before(animation3);
        animatorSet.play(animation3).before(animation4);
        animatorSet.setStartDelay(500);
    }

    /**
     * Resets the scroll, preloads the next image if enabled, and loads this ad's image into
     * adImage; a failure or a null bitmap skips to the next ad, wrapping around the list.
     */
    private void showAd(final int index)
    {
        if (!CmsUtil.isActivityActive(activity))
        {
            this.setVisibility(View.INVISIBLE);
        }
        else
        {
            scrollView.scrollTo(0, 0);

            if (preloadNext)
                preloadImage((index + 1) % imageUrls.length);

            ImageLoader.getInstance().displayImage(imageUrls[index], adImage, imageOptions, new ImageLoadingListener()
            {
                @Override
                public void onLoadingStarted(String imageUri, View view)
                {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason)
                {
                    showAd((index + 1) % imageUrls.length);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap bmp)
                {
                    if (bmp != null)
                        displayAd(index);
                    else
                        showAd((index + 1) % imageUrls.length);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view)
                {

                }

            });
        }
    }

    /**
     * Keeps at most 25 characters, e.g. a 30-character call to action is cut to its first 25; null
     * and empty text are returned as they are.
     */
    private String truncateText(String txt)
    {
        if (txt == null || txt.equalsIgnoreCase(""))
            return txt;

        return txt.length() > 25 ? txt.subSequence(0, 25).toString() : txt;
    }

    private void displayAd(final int index)
    {
        if (adView.findViewById(R.id.rlAdTextHolder) != null)
            adView.findViewById(R.id.rlAdTextHolder).setVisibility(View.GONE);

        // Before the first ad the only child is the ScrollView, so infoRow is added once at the
        // bottom left, and later calls see two children.
        if (getChildCount() == 1)
        {
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.addRule(ALIGN_PARENT_BOTTOM);
            lp.addRule(ALIGN_PARENT_LEFT);
            addView(infoRow, lp);
        }

        this.setVisibility(View.VISIBLE);
        // Registers this ad on the registration view before its title and call to action are
        // filled in.
        ads.get(index).registerView(activity, registrationView);

        if (!debugMode)
        {
            titleView.setText(ads.get(index).getTitle());
            buttonTitleView.setText(truncateText(ads.get(index).getCallToAction()));
        }

        // Any previous attribution view is replaced; if the ad has none, the label and the whole
        // info row are hidden.
        View ad = ads.get(index).getAttributionView(getContext());
        if (mediaHolder != null)
        {
            if (mediaHolder.getChildCount() > 0)
                mediaHolder.removeAllViews();

            if (ad != null)
            {
                mediaHolder.addView(ad);
                if (adLabelHolder != null)
                    adLabelHolder.setVisibility(View.VISIBLE);

                infoRow.setVisibility(View.VISIBLE);
            }
            else
            {
                if (adLabelHolder != null)
                    adLabelHolder.setVisibility(View.GONE);

                infoRow.setVisibility(View.GONE);
            }
        }

        // If the set is idle, a one-time listener is attached and the set started; its end moves
        // to the next ad unless paused. If the set is running, cancelling it fires the end
        // callback of the listener already attached, which moves on in the same way.
        if (animatorSet != null)
        {
            if (!animatorSet.isRunning())
            {
                animatorSet.addListener(new Animator.AnimatorListener()
                {
                    @Override
                    public void onAnimationStart(Animator animator)
                    {
                    }

                    @Override
                    public void onAnimationEnd(Animator animator)
                    {
                        if (debugMode)
                            Toast.makeText(getContext(), "Kraj animacije", Toast.LENGTH_SHORT).show();

                        if (!paused)
                            showAd((index + 1) % imageUrls.length);

                        // Removing the listener keeps exactly one attached per run, so ads are not
                        // advanced more than once.
                        animatorSet.removeListener(this);
                    }

                    @Override
                    public void onAnimationCancel(Animator animator)
                    {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animator)
                    {
                    }

                });

                animatorSet.start();
            }
            else
                animatorSet.cancel();
        }
    }

    /**
     * Same as stop, including hiding the view and evicting cached images.
     */
    public void pause()
    {
        stop();
    }

    /**
     * Only clears paused; nothing reloads until setAds is called again, and since imageLoaded is
     * false, the next load rebuilds the layout.
     */
    public void resume()
    {
        paused = false;
    }

    public void resumeFromPause()
    {
        paused = false;
    }

    public void stop()
    {
        // paused is set first, so image callbacks and the animation end that arrive after stop
        // return without advancing.
        paused = true;
        imageLoaded = false;
        if (animatorSet != null)
            animatorSet.cancel();

        this.setVisibility(View.INVISIBLE);
        clearCache();
    }

    /**
     * Evicts every current ad image from the cache that cacheMode uses; DISABLE has nothing to
     * evict.
     */
    private void clearCache()
    {
        if (cacheMode == CacheMode.INTERNAL_STORAGE)
        {
            if (imageUrls != null && imageUrls.length > 0)
                for (int i = 0; i < imageUrls.length; i++)
                    if (imageUrls[i] != null && !imageUrls[i].equalsIgnoreCase(""))
                        DiskCacheUtils.removeFromCache(imageUrls[i], ImageLoader.getInstance().getDiskCache());
        }
        else if (cacheMode == CacheMode.MEMORY)
        {
            if (imageUrls != null && imageUrls.length > 0)
                for (int i = 0; i < imageUrls.length; i++)
                    if (imageUrls[i] != null && !imageUrls[i].equalsIgnoreCase(""))
                        MemoryCacheUtils.removeFromCache(imageUrls[i], ImageLoader.getInstance().getMemoryCache());
        }
    }

    /**
     * The +0.5 rounds to the nearest pixel, e.g. 2 dp at a density of 2.75 gives 5.5 + 0.5 = 6.
     */
    public int dpToPx(float dp, Context context)
    {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * A centered toast with 30-unit text that is shown twice.
     */
    private void showErrorToast(String text)
    {
        showToast(text, 30, 2, true);
    }

    /**
     * Expects the default toast view to be a LinearLayout with a TextView as its first child; a
     * font size of 0 means 30.
     */
    private void showToast(String text, int fontSize, int repeatTimes, boolean centered)
    {
        final Toast toast = Toast.makeText(getContext(), text, Toast.LENGTH_LONG);
        LinearLayout toastLayout = (LinearLayout) toast.getView();
        TextView toastTV = (TextView) toastLayout.getChildAt(0);
        toastTV.setGravity(Gravity.CENTER);
        toastTV.setTextSize(fontSize == 0 ? 30 : fontSize);

        if (centered)
            toast.setGravity(Gravity.CENTER, 0, 0);

        // Shows the toast at most twice, once now and once when the timer ends, e.g. 3 gives a
        // second show after 2000 ms.
        if (repeatTimes > 1)
        {
            toast.show();
            new CountDownTimer((repeatTimes - 1) * 1000, 1000)
            {
                @Override
                public void onTick(long millisUntilFinished)
                {

                }

                @Override
                public void onFinish()
                {
                    toast.show();
                }
            }.start();
        }
        else
        {
            toast.show();
        }
    }

}
