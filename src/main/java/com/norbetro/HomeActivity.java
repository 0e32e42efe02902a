/*
 * Home screen of the game: it shows a horizontally paged list of level cards, a header with the
 * saved star and coin totals, sound and music toggles, and a daily-reward countdown. onCreate sets
 * things up in a fixed order: the image loader, the reward timer, game state, views and colours,
 * then the pager and its adapter, sounds and the card drawables. The background music player and
 * the stopMusicOnPause flag are static state in UIAplication that is shared with other screens;
 * onResume, resumeMusic and the music toggle rebuild that player when it is not playing. The daily
 * reward listener is registered in onResume and unregistered in onStop, and the CmsActivity ad
 * callbacks fill the banner, sticky and native-ad slots. The back button tries to show an exit
 * interstitial before finishing.
 */
package com.norbetro;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drmanager.reward.DailyRewardListener;
import com.drmanager.reward.DailyRewardManager;
import com.kovacnicaCmsLibrary.CmsActivity;
import com.kovacnicaCmsLibrary.CmsManager;
import com.kovacnicaCmsLibrary.models.CmsAd;
import com.lsjwzh.widget.recyclerviewpager.RecyclerViewPager;
import com.norbetro.adapters.LevelAdapter;
import com.norbetro.customComponents.ShopDialog;
import com.norbetro.model.DataCache;
import com.norbetro.model.GameManager;
import com.norbetro.util.LoadingOverlay;
import com.norbetro.util.PagerScaler;
import com.norbetro.util.PrefManager;
import com.norbetro.util.SoundManager;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.princess.memory.game.R;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

/**
 * Receives DailyRewardManager callbacks (onTimerTick, onRewardReady) only between onResume and
 * onStop, and overrides the CmsActivity ad callbacks lower down.
 */
public class HomeActivity extends CmsActivity implements DailyRewardListener  {

    TextView starsTextView;
    TextView coinsTextView;
    TextView timeTextView;
    /**
     * Static, so the font loaded in bindViews stays reachable as HomeActivity.typeface after this
     * instance is gone.
     */
    public static Typeface typeface;
    ImageView soundButton;
    ImageView musicButton;
    ImageView collectRewardButton;
    RecyclerViewPager cardPager;
    LevelAdapter cardAdapter;
    LoadingOverlay loadingOverlay;
    /**
     * Set to true in onCreate when the isGrid string resource is "YES". Nothing in this class sets
     * it back to false, so once true it stays true for the life of the process.
     */
    public static boolean isGrid = false;

    /**
     * Filled in parallel with cardImageIds by findCardDrawables, so index i in both lists refers
     * to the same drawable.
     */
    public ArrayList<String> cardNames;
    public ArrayList<Integer> cardImageIds;

    // get the height of the screen in real pixels
    public static int screenHeight;
    /**
     * screenWidth, screenHeight and density stay 0 until computeScreenMetrics runs on the first
     * window focus.
     */
    public static int screenWidth;
    public static float density;
    /**
     * Measured size of the tmpImage view, read in onWindowFocusChanged after layout, when getWidth
     * and getHeight no longer return 0.
     */
    public static int tmpImageWidth;
    public static int tmpImageHeight;

    /**
     * Attached only to headerContainer in bindViews, so every other id falls through the switch
     * and is ignored.
     */
    View.OnClickListener headerClickListener= new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.headerContainer:
                    // The shopShowing flag stops repeated taps from opening a second shop dialog. It
                    // is cleared again only when the dialog is dismissed.
                    if (!GameManager.shopShowing){
                        GameManager.shopShowing = true;
                        ShopDialog dlg = new ShopDialog(HomeActivity.this);
                        dlg.show();
                        // Done after show(), so the full-screen size replaces the dialog window's
                        // default size.
                        dlg.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                        dlg.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                        dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                try {
                                    SoundManager.getInstance(HomeActivity.this.getApplicationContext()).playSound(new int[]{R.raw.popup_exit});

                                    // Rereads the stars and coins from preferences so that a
                                    // purchase made in the shop shows in the header.
                                    refreshStats();
                                }catch (Exception e){}
                                GameManager.shopShowing = false;
                            }
                        });
                        SoundManager.getInstance(HomeActivity.this.getApplicationContext()).playSound(new int[]{R.raw.popup_enter});
                    }
                    break;
            }
        }
    };

    /**
     * Null until onNativeLoaded runs, so the adapter created in onCreate may get null here.
     */
    ArrayList<CmsAd> nativeAds ;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getString(R.string.isGrid).equals("YES")){
            isGrid = true;
        }
        setContentView(R.layout.activity_home);

        setupImageLoader();

        // The reward interval is parsed from a string resource as whole minutes. The same
        // notification message string is passed twice, and level_solved is given as the sound.
        DailyRewardManager.getInstance().init(getApplicationContext(),  Integer.valueOf(getString(R.string.dailyRewardTimeInMinutes)), R.drawable.ic_launcher, getString(R.string.notification_title), getString(R.string.notification_message), getString(R.string.notification_message), R.raw.level_solved);

        initGameState();
        // Must run before the PagerScaler and adapter lines below, because cardPager is first
        // assigned inside bindViews.
        bindViews();
        applyTextColors();

        new PagerScaler(cardPager, HomeActivity.this);

        cardAdapter = new LevelAdapter(this, nativeAds);
        cardPager.setAdapter(cardAdapter);

        // SoundManager is initialised before loadSounds. popup_enter and popup_exit, which the
        // shop dialog plays, are among the sounds loaded here.
        SoundManager.getInstance(getApplicationContext()).init(18);
        // Load the sound
        SoundManager.getInstance(getApplicationContext()).loadSounds(R.raw.level_locked, R.raw.popup_enter,
                R.raw.popup_exit, R.raw.click, R.raw.adding_coins);

        // Seeds minutesCounter only on the first run. Later launches keep whatever value is
        // stored, even if the resource changes.
        if (!PrefManager.getInstance(getApplicationContext()).hasKey("minutesCounter")) {
            PrefManager.getInstance(getApplicationContext()).putInt("minutesCounter", Integer.valueOf(getString(R.string.dailyRewardTimeInMinutes)));
        }

        loadCardImages();
        // Created last in onCreate, which is why onLoaded checks it for null before dismissing.
        loadingOverlay = new LoadingOverlay((RelativeLayout)findViewById(R.id.loadingContainerR));
    }

    @Override
    public void onLoaded() {
        if (loadingOverlay != null)
            loadingOverlay.dismiss();
    }

    /**
     * Configures the global ImageLoader singleton, so it has to run before any image is displayed
     * through it. RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888, WeakMemoryCache lets
     * cached bitmaps be garbage-collected, and only one size of each image is kept in memory.
     */
    public void setupImageLoader(){
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(HomeActivity.this).defaultDisplayImageOptions(options).memoryCache(new WeakMemoryCache()).denyCacheImageMultipleSizesInMemory().build();
        ImageLoader.getInstance().init(config);
    }

    public void applyTextColors(){
        TextView chronoTextView = (TextView) findViewById(R.id.chronometer);
        // DataCache holds the colour as hex digits without '#'. For example "FF8800" becomes
        // "#FF8800", which is orange. A value that is not 6 or 8 hex digits makes Color.parseColor
        // throw.
        chronoTextView.setTextColor( Color.parseColor("#"+ DataCache.getInstance(HomeActivity.this.getApplicationContext()).get("timeColor")));

        TextView coinsTextView = (TextView) findViewById(R.id.coinsTextView);
        coinsTextView.setTextColor( Color.parseColor("#"+ DataCache.getInstance(HomeActivity.this.getApplicationContext()).get("coinsColor")));

        TextView starsTextView = (TextView) findViewById(R.id.numOfStarsTextView);
        starsTextView.setTextColor( Color.parseColor("#"+ DataCache.getInstance(HomeActivity.this.getApplicationContext()).get("totalStarsColor")));

    }

    public void bindViews() {
        typeface = Typeface.createFromAsset(getAssets(), "HelveticaRoundedLT-Bold.otf");
        soundButton = (ImageView) findViewById(R.id.soundOnOff);
        musicButton = (ImageView) findViewById(R.id.musicOnOff);

        collectRewardButton = (ImageView) findViewById(R.id.collectReward);
        cardPager = (RecyclerViewPager) findViewById(R.id.content);

        timeTextView = (TextView) findViewById(R.id.chronometer);
        timeTextView.setTypeface(typeface);

        starsTextView = (TextView) findViewById(R.id.numOfStarsTextView);
        coinsTextView = (TextView) findViewById(R.id.coinsTextView);

        // Missing preference keys show as 0.
        starsTextView.setText(String.valueOf(PrefManager.getInstance(getApplicationContext()).getInt("stars_earned", 0)));
        starsTextView.setTypeface(typeface);
        coinsTextView.setText(String.valueOf(PrefManager.getInstance(getApplicationContext()).getInt("coins_earned", 0)));
        coinsTextView.setTypeface(typeface);

        // System click sounds are turned off on these views so that only SoundManager's own sounds
        // are heard.
        findViewById(R.id.headerContainer).setSoundEffectsEnabled(false);
        findViewById(R.id.headerContainer).setOnClickListener(headerClickListener);

        musicButton.setSoundEffectsEnabled(false);
        // Turning music off only stops the shared player. Turning it on builds a new player with
        // MediaPlayer.create, because a stopped MediaPlayer cannot be started again without
        // prepare().
        musicButton.setOnClickListener(new  View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PrefManager.getInstance(getApplicationContext()).getBoolean("is_music_on", true)) {
                    PrefManager.getInstance(getApplicationContext()).putBoolean("is_music_on", false);
                    musicButton.setImageResource(R.drawable.music_off_btn);
                    UIAplication.backgroundMusic.stop();
                } else {
                    PrefManager.getInstance(getApplicationContext()).putBoolean("is_music_on", true);
                    musicButton.setImageResource(R.drawable.music_on_btn);
                    if (!UIAplication.backgroundMusic.isPlaying()) {
                        UIAplication.backgroundMusic.release();
                        UIAplication.backgroundMusic = MediaPlayer.create(getApplicationContext(), R.raw.bg_music);
                        UIAplication.backgroundMusic.setLooping(true);
                        UIAplication.backgroundMusic.setVolume(100f, 100f);
                        UIAplication.backgroundMusic.start();
                    }
                }
            }
        });

        soundButton.setSoundEffectsEnabled(false);
        // The toggle persists the choice and also enables or disables SoundManager right away, so
        // the change takes effect without a restart.
        soundButton.setOnClickListener(new  View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PrefManager.getInstance(getApplicationContext()).getBoolean("is_sound_on", true)) {
                    PrefManager.getInstance(getApplicationContext()).putBoolean("is_sound_on", false);
                    soundButton.setImageResource(R.drawable.sound_off_btn);
                    SoundManager.getInstance(getApplicationContext()).setEnabled(false);
                } else {
                    PrefManager.getInstance(getApplicationContext()).putBoolean("is_sound_on", true);
                    soundButton.setImageResource(R.drawable.sound_on_btn);
                    SoundManager.getInstance(getApplicationContext()).setEnabled(true);
                }
            }
        });

        boolean isMusicOn = PrefManager.getInstance(getApplicationContext()).getBoolean("is_music_on", true);
        // The drawable name is built from the preference, for example true gives "music_on_btn".
        // getIdentifier returns 0 if no drawable has that name.
        int resID = getResources().getIdentifier("music_" + (isMusicOn ? "on" : "off") + "_btn" , "drawable", getPackageName());
        musicButton.setImageResource(resID);

        boolean isSoundOn = PrefManager.getInstance(getApplicationContext()).getBoolean("is_sound_on", true);
        resID = getResources().getIdentifier("sound_" + (isSoundOn ? "on" : "off") + "_btn" , "drawable", getPackageName());
        soundButton.setImageResource(resID);
        // Syncs SoundManager with the stored setting on every bindViews call, not only when the
        // toggle is tapped.
        SoundManager.getInstance(getApplicationContext()).setEnabled(isSoundOn);
    }

    public void initGameState() {
        GameManager.getInstance().load(getApplicationContext());
    }

    public void computeScreenMetrics() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Physical diagonal in inches. For example, 1080x1920 at 480 dpi gives sqrt(1080² + 1920²)
        // ≈ 2203 px, and 2203 / 480 ≈ 4.6 inches, so density is unchanged. 1600x2560 at 320 dpi
        // gives about 9.4 inches, so a density of 2.0 is doubled to 4.0.
        double screenDiagonalInches = Math.sqrt((dm.widthPixels * dm.widthPixels) + (dm.heightPixels * dm.heightPixels)) / dm.densityDpi;
        density = dm.density;
        if (screenDiagonalInches > 9){
            density = density * 2;
        }else if(screenDiagonalInches > 6){ //tablet
            density = 1.5f * density;
        }

        Display display = this.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenWidth = size.x;
        screenHeight = size.y;
    }

    /**
     * onWindowFocusChanged fires on every focus change. This flag limits measuring and resizing to
     * the first call, when the layout has real sizes.
     */
    boolean firstLayout = true;

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (firstLayout){
            computeScreenMetrics();
            tmpImageHeight=findViewById(R.id.tmpImage).getHeight();
            tmpImageWidth=findViewById(R.id.tmpImage).getWidth();
            // Integer arithmetic runs before the 1.75 factor. For example, with screenWidth 1080:
            // 450 × 1080 / 720 = 675, and 675 × 1.75 = 1181.25, which is cast to 1181 px.
            RelativeLayout.LayoutParams llp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int)(450*screenWidth/720 * 1.75));
            llp.addRule(RelativeLayout.CENTER_IN_PARENT);
            cardPager.setLayoutParams(llp);
            firstLayout = false;
        }
    }

    @Override
    protected void onStop() {
        // Pairs with register in onResume. Game state is saved every time the screen stops.
        DailyRewardManager.getInstance().unregister(this);
        GameManager.getInstance().save(getApplicationContext());
        super.onStop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 triggers a refresh. Other codes are ignored.
        if (requestCode==1){
            refreshStats();
        }
    }

    /**
     * Clears the adapter's levelPending and modePending flags, rebinds every card, then rereads
     * the stats and button icons from preferences. Unlike bindViews, it does not call
     * SoundManager.setEnabled.
     */
    public void refreshStats(){
        if (cardAdapter != null) {
            cardAdapter.levelPending = false;
            cardAdapter.modePending = false;
            cardAdapter.notifyDataSetChanged();
            cardPager.invalidate();
        }

        starsTextView.setText(String.valueOf(PrefManager.getInstance(getApplicationContext()).getInt("stars_earned", 0)));
        coinsTextView.setText(String.valueOf(PrefManager.getInstance(getApplicationContext()).getInt("coins_earned", 0)));

        boolean isMusicOn = PrefManager.getInstance(getApplicationContext()).getBoolean("is_music_on", true);
        int resID = getResources().getIdentifier("music_" + (isMusicOn ? "on" : "off") + "_btn" , "drawable", getPackageName());
        musicButton.setImageResource(resID);

        boolean isSoundOn = PrefManager.getInstance(getApplicationContext()).getBoolean("is_sound_on", true);
        resID = getResources().getIdentifier("sound_" + (isSoundOn ? "on" : "off") + "_btn" , "drawable", getPackageName());
        soundButton.setImageResource(resID);
    }

    @Override
    public void onPause(){
        // Music stops on pause only while stopMusicOnPause is set. onResume, resumeMusic and
        // onAdOpened all set it to true.
        if (UIAplication.stopMusicOnPause){
            UIAplication.backgroundMusic.stop();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        DailyRewardManager.getInstance().register(this);


        // Reset on every resume, so leaving this screen stops the music unless another screen
        // clears the flag.
        UIAplication.stopMusicOnPause = true;

        // Same rebuild as the music toggle: a player that is not playing is released and replaced,
        // but only when the music preference is on (default true).
        if (!UIAplication.backgroundMusic.isPlaying() && PrefManager.getInstance(getApplicationContext()).getBoolean("is_music_on", true)) {
            UIAplication.backgroundMusic.release();
            UIAplication.backgroundMusic = MediaPlayer.create(getApplicationContext(), R.raw.bg_music);
            UIAplication.backgroundMusic.setLooping(true);
            UIAplication.backgroundMusic.setVolume(100f, 100f);
            UIAplication.backgroundMusic.start();
        }

        if (cardAdapter != null) {
            cardAdapter.levelPending = false;
            cardAdapter.modePending = false;
            cardAdapter.notifyDataSetChanged();
            cardPager.invalidate();
        }
        super.onResume();
    }

    @Override
    public void onBannerLoaded(String name) {
        // The banner is placed in adView only when CmsManager returns a view. Old children are
        // removed first, so repeated loads never stack banners.
        ViewGroup adPanel = CmsManager.getBanner(this, getString(R.string.cms_banner));

        if (adPanel!=null) {
            RelativeLayout adRelativeLayout = (RelativeLayout) findViewById(R.id.adView);
            adRelativeLayout.setVisibility(View.VISIBLE);
            adRelativeLayout.removeAllViews();
            adRelativeLayout.addView(adPanel);
        }
    }

    @Override
    public void onBannerFailed(String name) {
        RelativeLayout adRelativeLayout = (RelativeLayout) findViewById(R.id.adView);
        if (adRelativeLayout!=null)
            adRelativeLayout.setVisibility(View.GONE);
    }

    /**
     * Formats milliseconds as a UTC clock time, so 3,725,000 ms gives "01:02:05". Spans of 24
     * hours or more wrap around: 90,000,000 ms (25 h) gives "01:00:00".
     */
    public static String formatHms(long elapsed) {
        SimpleDateFormat formatter;

        formatter = new SimpleDateFormat("HH:mm:ss");
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));

        return formatter.format(new Date(elapsed));
    }

    /**
     * Below one hour it shows minutes and seconds, so 125,000 ms gives "02:05". From 3,600,000 ms
     * up it shows hours and minutes, so 5,400,000 ms gives "01:30". UTC keeps the local time zone
     * offset from shifting the hour.
     */
    public static String formatElapsed(long elapsed) {
        SimpleDateFormat formatter;

        if (elapsed >= 3600 * 1000) {
            formatter = new SimpleDateFormat("HH:mm");
        } else {
            formatter = new SimpleDateFormat("mm:ss");
        }
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));

        return formatter.format(new Date(elapsed));
    }

    /**
     * Same restart logic as onResume, and it also re-arms stopMusicOnPause. onAdClosed calls it
     * when the closed ad was not the exit ad.
     */
    public void resumeMusic(){
        UIAplication.stopMusicOnPause = true;
        if (!UIAplication.backgroundMusic.isPlaying() && PrefManager.getInstance(getApplicationContext()).getBoolean("is_music_on", true)) {
            UIAplication.backgroundMusic.release();
            UIAplication.backgroundMusic = MediaPlayer.create(getApplicationContext(), R.raw.bg_music);
            UIAplication.backgroundMusic.setLooping(true);
            UIAplication.backgroundMusic.setVolume(100f, 100f);
            UIAplication.backgroundMusic.start();
        }
    }

    /**
     * Stops the shared player only while stopMusicOnPause is set.
     */
    public void pauseMusic(){
        if (UIAplication.stopMusicOnPause){
            UIAplication.backgroundMusic.stop();
        }
    }

    @Override
    public void onStickyReady(String name) {
        // The parent is always given the cms_sticky name, whatever name arrived. Failures of
        // loadSticky are ignored, and onStickyLoaded shows the result later.
        super.onStickyReady(getString(R.string.cms_sticky));
        //load, but dont show
        try {
            CmsManager.loadSticky(this, getString(R.string.cms_sticky));
        }catch(Exception e){}
    }

    @Override
    public void onStickyLoaded(String name) {
        super.onStickyLoaded(name);
        RelativeLayout stickyHolder = (RelativeLayout) findViewById(R.id.stickyR);
        if (stickyHolder!=null){

            ViewGroup stickyView = CmsManager.getSticky(this, getString(R.string.cms_sticky));
            if (stickyView != null){
                // The sticky view is forced to a fixed 500 × 500 pixels, regardless of screen
                // size.
                stickyView.setLayoutParams(new RelativeLayout.LayoutParams(500, 500));
                stickyHolder.removeAllViews();
                stickyHolder.addView(stickyView);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // While an ad is showing, back does not start another ad. It finishes only if an exit was
        // already requested.
        if ( CmsManager.isAdShowing() ){
            if (exitPending) finish();
            return;
        }else{
            exitPending = true;
        }
        // With no interstitial shown, the activity finishes at once. Otherwise onAdClosed finishes
        // it when the cms_app_exit ad closes while exitPending is set.
        boolean adShown = CmsManager.showInterstitial(this, getString(R.string.cms_app_exit));
        if (!adShown) {
            finish();
        }
    }
    boolean exitPending = false;
    @Override
    public void onAdClosed(String entryPoint) {
        // The entry point is compared without regard to case. Any other closed ad resumes the
        // music and refreshes the cards instead of exiting.
        if (entryPoint.equalsIgnoreCase(getString(R.string.cms_app_exit)) && exitPending){
            finish();
        } else {
            resumeMusic();
            if (cardAdapter != null) {
                cardAdapter.levelPending = false;
                cardAdapter.modePending = false;
                cardAdapter.notifyDataSetChanged();
                cardPager.invalidate();
            }
        }
    }

    @Override
    public void onAdOpened(String entrypoint) {
        // Sets the flag before pauseMusic, so the music always stops when an ad opens.
        UIAplication.stopMusicOnPause = true;
        pauseMusic();
    }

    @Override
    public void onTimerTick(long dur) {
        // show the time left until the next reward
        timeTextView.setText(formatElapsed(dur));
        timeTextView.setVisibility(View.VISIBLE);
        collectRewardButton.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onRewardReady() {
        // reward is ready to collect
        collectRewardButton.setBackgroundResource(getResources().getIdentifier("collect_plus_btn", "drawable", getPackageName()));
        collectRewardButton.setVisibility(View.VISIBLE);
        timeTextView.setVisibility(View.INVISIBLE);
    }

    // Methods below manage the cards
    //********************************
    DialogInterface.OnClickListener neutralClickListener = new DialogInterface.OnClickListener() {
        // An empty handler: the neutral button only dismisses the dialog, which AlertDialog does
        // by itself on a button click.
        public void onClick(DialogInterface dialog, int which) {
        }
    };
    private void loadCardImages(){
        findCardDrawables("card_");
        // Startup continues after the dialog; the dialog only warns when fewer than 25 drawables
        // with the "card_" prefix are found.
        if (cardImageIds.size()<25){
            new AlertDialog.Builder(this).setMessage("MORATE IMATI NAJMANJE 25 RAZLICITIH KARTICA !!!")
                    .setNeutralButton("OK", neutralClickListener)
                    .show();
        }
    }

    public void findCardDrawables(String startsWith) {

        // Every field of R.drawable whose name starts with the prefix is taken,
        // and its id is looked up by that name. getIdentifier returns 0 when no drawable has that
        // name.
        Field[] drawables = R.drawable.class.getFields();
        int id;
        // Each call starts from new lists, so calling it again never duplicates entries.
        if (cardImageIds!=null)
            cardImageIds.clear();
        cardImageIds = new ArrayList<>();
        if (cardNames!=null)
            cardNames.clear();
        cardNames = new ArrayList<>();
        // Class.getFields returns fields in no particular order, so the card order follows
        // reflection order, not the names.
        for (Field f : drawables) {
            if (f.getName().startsWith(startsWith)) {
                id = getResources().getIdentifier(f.getName(), "drawable",
                        getPackageName());
                cardNames.add(f.getName());
                cardImageIds.add(id);
            }
        }
    }
    //********************************



    @Override
    public void onNativeLoaded(String name) {
        nativeAds = CmsManager.getNativeAds(this, getString(R.string.cms_native));
        // DataCache entries are replaced wholesale with the freshly loaded native ads.
        DataCache.getInstance(getApplicationContext()).entries.clear();
        DataCache.getInstance(getApplicationContext()).entries.addAll(nativeAds);

        // The ads reach the adapter only when nativesHome is "YES", at least one ad loaded, and
        // the adapter already exists. buildViewTypes runs before the refresh so the list positions
        // account for the ads.
        if (DataCache.getInstance(getApplicationContext()).get("nativesHome")!=null && DataCache.getInstance(getApplicationContext()).get("nativesHome").equals("YES")){
            if (nativeAds!=null && nativeAds.size()>0 && cardAdapter!=null){
                //for first open of native ads
                cardAdapter.nativeAds = nativeAds;
                cardAdapter.buildViewTypes();
                cardAdapter.notifyDataSetChanged();
            }
        }

    }
}
