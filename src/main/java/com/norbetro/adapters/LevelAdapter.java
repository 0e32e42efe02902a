/*
 * Supplies a RecyclerView with a home list made of one game-mode page, a run of stage pages
 * holding level grids and, when ads are given, native ad items placed between them. The
 * constructor reads text colors and the ad spacing from DataCache, then buildViewTypes fills
 * viewTypes, which alone decides getItemCount and getItemViewType. createHolder turns each type
 * into a ModeHolder, LevelHolder or NativeAdHolder, and each holder's bindPosition fills its item.
 * Stage pages share the adapter's levelPage and currentLevel fields with bindLevel while they
 * build their cells. Taps start MultiPlayerActivity or PlayActivity through the HomeActivity
 * context or open a ShopDialog, all guarded by the shared pending and shopShowing flags, and taps
 * on locked items run a short blink through one shared Handler.
 */
package com.norbetro.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.kovacnicaCmsLibrary.customComponents.CMSAutoResizeTextView;
import com.kovacnicaCmsLibrary.models.CmsAd;
import com.norbetro.HomeActivity;
import com.norbetro.MultiPlayerActivity;
import com.norbetro.PlayActivity;
import com.norbetro.UIAplication;
import com.norbetro.customComponents.ShopDialog;
import com.norbetro.model.DataCache;
import com.norbetro.model.GameManager;
import com.norbetro.model.GameRecord;
import com.norbetro.model.Level;
import com.norbetro.model.Stage;
import com.norbetro.util.PrefManager;
import com.norbetro.util.SoundManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.princess.memory.game.R;

import java.util.ArrayList;

public class LevelAdapter extends RecyclerView.Adapter {

    /**
     * Common base so onBindViewHolder can bind any of the three holder kinds through one
     * bindPosition call; the default binds nothing.
     */
    public class BaseHolder extends RecyclerView.ViewHolder {

        public BaseHolder(View view) {
            super(view);
        }

        public void bindPosition(int position) {

        }
    }

    /**
     * Shows one stage page: either a lock panel with the stars needed, or a grid of level cells
     * that is rebuilt on every bind.
     */
    public class LevelHolder extends BaseHolder {

        private RelativeLayout pageRoot;
        private RelativeLayout gridContainer;

        private LinearLayout row1;
        private LinearLayout row2;
        private LinearLayout row3;
        private LinearLayout row4;
        private LinearLayout row5;
        private LinearLayout lockInfo;
        private LinearLayout rowList;
        private TextView starsNeededText;

        RelativeLayout cell;
        TableRow.LayoutParams cellParams;

        private void bindViews(View root) {
            pageRoot = (RelativeLayout) root.findViewById(R.id.pageRoot);
            gridContainer = (RelativeLayout) root.findViewById(R.id.gridContainer);
            rowList = (LinearLayout) root.findViewById(R.id.listLayout);
            row1 = (LinearLayout) root.findViewById(R.id.row1);
            row2 = (LinearLayout) root.findViewById(R.id.row2);
            row3 = (LinearLayout) root.findViewById(R.id.row3);
            row4 = (LinearLayout) root.findViewById(R.id.row4);
            row5 = (LinearLayout) root.findViewById(R.id.row5);

            lockInfo = (LinearLayout) root.findViewById(R.id.lockInfo);
            starsNeededText = (TextView) root.findViewById(R.id.numOfStarsNeed);

        }

        public LevelHolder(View itemView) {
            super(itemView);
            bindViews(itemView);
        }

        @Override
        public void bindPosition(int position) {
            // skip the native ad slots that come before this position
            int adIndexToSubtract = (nativeAds != null && nativeAds.size() > 0) ? position / columns : 0;
            // With ads and columns 3, positions 1, 3, 4, 6, 7 and 9 become 1 to 6, so
            // stages.get(position - 1) reads stages 0 to 5 in order; the extra minus one skips the
            // mode page at position 0.
            position -= adIndexToSubtract;

            // When refreshLock returns true, the page shows the lock background and the stars
            // needed in place of the level grid.
            if (GameManager.getInstance().stages.get(position - 1).refreshLock(context)) {
                int resId = context.getResources().getIdentifier("lock_popup", "drawable", context.getPackageName());
                pageRoot.setBackgroundResource(resId);

                gridContainer.setVisibility(View.GONE);
                lockInfo.setVisibility(View.VISIBLE);

                starsNeededText.setText(String.valueOf(GameManager.getInstance().stages.get(position - 1).getStarsNeeded()));
                starsNeededText.setTypeface(HomeActivity.typeface);
                starsNeededText.setTextColor(Color.parseColor("#" + DataCache.getInstance(context).get("unlockAtStarsColor")));
                // Sound effects are turned off so only the SoundManager sounds play on a tap.
                itemView.setSoundEffectsEnabled(false);
                // Tapping the locked page blinks the star count. blinkCount and blinkVisible are
                // not reset on this path, so a tap during a running blink carries on from its
                // current phase.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The locked sound plays only when no blink is running, so repeat taps
                        // during a blink stay silent.
                        if (!lockBlinking) {
                            SoundManager.getInstance(context).playSound(new int[]{R.raw.level_locked});
                        }

                        setSelectedView(starsNeededText);
                        startBlink();
                        // Pending callbacks are removed before posting so only one runnable chain
                        // toggles the view at a time.
                        blinkHandler.removeCallbacks(blinkRunnable);
                        blinkHandler.post(blinkRunnable);
                        lockBlinking = true;
                    }
                });
            } else {
                // The listener is cleared because holders are recycled; a holder that last showed
                // a locked stage would otherwise keep its blink listener.
                itemView.setOnClickListener(null);
                lockInfo.setVisibility(View.GONE);
                int resId = context.getResources().getIdentifier("bg_home_popup", "drawable", context.getPackageName());
                pageRoot.setBackgroundResource(resId);
                gridContainer.setVisibility(View.VISIBLE);

                // levelPage is adapter state that bindLevel reads, so it must be set before the
                // cell loop.
                levelPage = GameManager.getInstance().stages.get(position - 1);

                for (int y = 0; y < rowList.getChildCount(); y++) {
                    LinearLayout curRow = (LinearLayout) rowList.getChildAt(y);
                    // Old cells are removed first; without this a recycled holder would gain three
                    // more cells per row on each bind.
                    curRow.removeAllViews();

                    for (int x = 0; x < 3; x++) {
                        cell = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.item_grid_home, null);
                        // Width 0 with weight 1 splits each row evenly among its three cells.
                        cellParams = new TableRow.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
                        cell.setLayoutParams(cellParams);
                        // y * 3 + x numbers the cells left to right and top to bottom from 0, so
                        // row 1, column 2 is slot 5.
                        bindLevel(cell, y * 3 + x);

                        curRow.addView(cell);
                    }
                }
            }
        }
    }

    /**
     * The first page: four card-count buttons that start a multiplayer game and three unlock
     * images that open the shop.
     */
    public class ModeHolder extends BaseHolder {

        private RelativeLayout pageRoot;
        private LinearLayout buttonList;
        private ImageView cards6Image;
        private ImageView cards18Image;
        private ImageView unlock18Image;
        private ImageView cards30Image;
        private ImageView unlock30Image;
        private ImageView cards50Image;
        private ImageView unlock50Image;

        private void bindViews(View root) {
            pageRoot = (RelativeLayout) root.findViewById(R.id.pageRoot);
            buttonList = (LinearLayout) root.findViewById(R.id.list);
            cards6Image = (ImageView) root.findViewById(R.id.cards6);
            cards18Image = (ImageView) root.findViewById(R.id.cards18);
            unlock18Image = (ImageView) root.findViewById(R.id.unlock18);
            cards30Image = (ImageView) root.findViewById(R.id.cards30);
            unlock30Image = (ImageView) root.findViewById(R.id.unlock30);
            cards50Image = (ImageView) root.findViewById(R.id.cards50);
            unlock50Image = (ImageView) root.findViewById(R.id.unlock50);
        }

        public ModeHolder(View itemView) {
            super(itemView);
            bindViews(itemView);
        }

        @Override
        public void bindPosition(int position) {
            cards6Image.setOnClickListener(modeClickListener);
            cards6Image.setSoundEffectsEnabled(false);
            cards18Image.setOnClickListener(modeClickListener);
            cards18Image.setSoundEffectsEnabled(false);
            cards30Image.setOnClickListener(modeClickListener);
            cards30Image.setSoundEffectsEnabled(false);
            cards50Image.setOnClickListener(modeClickListener);
            cards50Image.setSoundEffectsEnabled(false);

            // Only the 18, 30 and 50 card modes have an unlock image, and each one opens the shop.
            unlock18Image.setOnClickListener(lockClickListener);
            unlock18Image.setSoundEffectsEnabled(false);
            unlock30Image.setOnClickListener(lockClickListener);
            unlock30Image.setSoundEffectsEnabled(false);
            unlock50Image.setOnClickListener(lockClickListener);
            unlock50Image.setSoundEffectsEnabled(false);

            // A true preference for a card count hides its unlock image; nothing in this adapter
            // makes these images visible again.
            if(PrefManager.getInstance(context).getBoolean("18", false)) {
                unlock18Image.setVisibility(View.GONE);
            }
            if(PrefManager.getInstance(context).getBoolean("30", false)) {
                unlock30Image.setVisibility(View.GONE);
            }
            if(PrefManager.getInstance(context).getBoolean("50", false)) {
                unlock50Image.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows one native ad: title, button text, image, and an extra view when the ad supplies one.
     */
    class NativeAdHolder extends BaseHolder {

        private RelativeLayout root;
        private View registrationView;
        private ImageView adImage;
        private CMSAutoResizeTextView adTitle;
        private CMSAutoResizeTextView adButton;
        private LinearLayout adTextHolder;
        private RelativeLayout mustViewHolder;
        private RelativeLayout adTextRoot;
        private CMSAutoResizeTextView adText;
        private ProgressBar loadingBar;

        public NativeAdHolder(View itemView) {
            super(itemView);

            root = (RelativeLayout) itemView.findViewById(R.id.rlNativeItemRoot);
            registrationView = itemView.findViewById(R.id.viewForRegistration);
            adImage = (ImageView) itemView.findViewById(R.id.imgNativeAd);
            adTitle = (CMSAutoResizeTextView) itemView.findViewById(R.id.txtNativeAdTitle);
            adButton = (CMSAutoResizeTextView) itemView.findViewById(R.id.txtNativeAdButtonTitle);
            adTextHolder = (LinearLayout) itemView.findViewById(R.id.llMustViewAdTextHolder);
            mustViewHolder = (RelativeLayout) itemView.findViewById(R.id.rlMustViewHolder);
            adTextRoot = (RelativeLayout) itemView.findViewById(R.id.rlAdTextHolder);
            adText = (CMSAutoResizeTextView) itemView.findViewById(R.id.txtAdText);
            loadingBar = (ProgressBar) itemView.findViewById(R.id.pgLoading);

            // The static colors are read when the holder is made, after the adapter constructor
            // has set them.
            adButton.setTextColor(buttonTextColor);
            adTitle.setTextColor(titleTextColor);
        }

        @Override
        public void bindPosition(int position) {

            // With no ads there is nothing to bind, and the item stays as inflated.
            if (nativeAds == null || nativeAds.size() == 0) {
                return;
            }

            // Ads are reused in turn across slots: with 2 ads, position 5 uses ad 1 and position 8
            // uses ad 0.
            int adIndex = (position % nativeAds.size());

            adTitle.setText(nativeAds.get(adIndex).getTitle());
            adButton.setText(nativeAds.get(adIndex).getButtonText());
            // The registration view stays hidden and the progress bar shows until the image
            // finishes loading.
            registrationView.setVisibility(View.INVISIBLE);
            loadingBar.setVisibility(View.VISIBLE);

            String url = nativeAds.get(adIndex).getImageUrl();

            ImageLoader.getInstance().displayImage(url, adImage, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String uri, View view) {
                    loadingBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadingFailed(String uri, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String uri, View view, Bitmap result) {
                    if (loadingBar == null || registrationView == null) {
                        return;
                    }

                    loadingBar.setVisibility(View.INVISIBLE);
                    registrationView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadingCancelled(String uri, View view) {

                }
            });

            // context must be an Activity here, or the cast throws.
            nativeAds.get(adIndex).registerView((Activity) context, registrationView);

            View v = nativeAds.get(adIndex).getMustView(context);

            // Views from an earlier bind are removed so a recycled holder does not stack
            // must-views.
            if (mustViewHolder != null && mustViewHolder.getChildCount() > 0) {
                mustViewHolder.removeAllViews();
            }

            // The ad text is shown only when the ad supplied a must-view.
            adText.setVisibility(View.GONE);
            if (v != null) {
                mustViewHolder.addView(v);
                adText.setVisibility(View.VISIBLE);
            }
        }
    }

    static int selectedPosition = 0;

    /**
     * The view being blinked; setSelectedView makes the old one visible before replacing it.
     */
    View selectedView;
    int pendingIndex;
    /**
     * blinkCount counts the visible phases of the current blink; blinkVisible tells which phase
     * the next run applies.
     */
    int blinkCount;
    boolean blinkVisible;

    /**
     * Resource ids chosen by bindLevel for the cell being bound; getIdentifier returns 0 when no
     * drawable matches.
     */
    int backgroundResId;
    int starResId;

    /**
     * Record of the cell bound last; it changes with every bind, so the cell listener reads its
     * record from the view tag.
     */
    GameRecord currentLevel;

    /**
     * Set to 7 in the constructor; it counts the mode page plus stage pages, not ads.
     */
    int pageCount;
    /**
     * Spacing of ad slots, where every columns-th list item is an ad. Kept at least 2 because
     * buildViewTypes divides by columns - 1.
     */
    private int columns = 3;

    Context context;
    /**
     * Holds one type per list item: 0 for the mode page, 1 for a stage page, 2 for a native ad;
     * its size is the item count.
     */
    public ArrayList<Integer> viewTypes;
    public ArrayList<CmsAd> nativeAds;
    private LayoutInflater inflater;

    /**
     * Created lazily by startBlink and shared by all blinks, so only one view blinks at a time.
     */
    private Handler blinkHandler;
    private Runnable blinkRunnable;

    /**
     * Static, so values set by one adapter carry over to later ones; they keep their last value
     * when parsing fails.
     */
    public static int titleTextColor = Color.WHITE;
    public static int buttonTextColor = Color.WHITE;

    ViewGroup parentGroup;

    /**
     * Stage of the page bound last; bindLevel and its click listeners read it.
     */
    Stage levelPage;
    /**
     * Set when a mode or level launch starts; while either is true, further mode, level and shop
     * taps are ignored.
     */
    public boolean modePending = false;
    public boolean levelPending = false;

    public void buildViewTypes() {

        // Cleared first so a repeat call rebuilds the list rather than appending to it.
        viewTypes.clear();

        // Without ads the list is the mode page followed by pageCount - 1 stage pages, so
        // pageCount 7 gives 0, 1, 1, 1, 1, 1, 1.
        if (nativeAds == null || nativeAds.size() <= 0) {
            for (int i = 0; i < pageCount; i++) {
                if (i == 0) {
                    viewTypes.add(0);
                } else {
                    viewTypes.add(1);
                }
            }
        } else {

            // every columns-th item is a native ad
            int dataRange = pageCount + (pageCount / (columns - 1));

            // With pageCount 7 and columns 3, the list holds 7 + 7/(3-1) = 10 items. Ads land at
            // 2, 5 and 8, which leaves the mode page at 0 and six level pages.
            for (int i = 0; i < dataRange; i++) {
                // Index 0 is never an ad because columns is at least 2, which keeps the mode page
                // first.
                if ((i + 1) % columns == 0) {
                    viewTypes.add(2);
                } else {
                    if (i == 0) {
                        viewTypes.add(0);
                    } else {
                        viewTypes.add(1);
                    }
                }
            }
        }
    }

    /**
     * Maps a view type to a holder; any type other than 0 or 1 falls through to an ad holder.
     */
    public BaseHolder createHolder(ViewGroup viewGroup, int viewType) {

        parentGroup = viewGroup;

        if (viewType == 1) {
            return new LevelHolder(inflater.inflate(R.layout.page_home_2, viewGroup, false));
        } else if (viewType == 0) {
            return new ModeHolder(inflater.inflate(R.layout.page_multiplayer, viewGroup, false));
        }

        return new NativeAdHolder(inflater.inflate(R.layout.native_item_home, viewGroup, false));
    }

    public void bindHolder(BaseHolder holder, int position) {
        holder.bindPosition(position);
    }

    /**
     * nativeAds may be null or empty, which gives a list without ad slots.
     */
    public LevelAdapter(Context context, ArrayList<CmsAd> nativeAds) {
        this.context = context;

        inflater = LayoutInflater.from(context);

        // Both colors read the same key; a missing or malformed value makes parseColor throw, and
        // the static colors stay as they were.
        try {
            LevelAdapter.buttonTextColor = Color.parseColor("#" + DataCache.getInstance(this.context).get("nativesHomeTextColor"));
            LevelAdapter.titleTextColor = Color.parseColor("#" + DataCache.getInstance(this.context).get("nativesHomeTextColor"));
        } catch (Exception e) {

        }

        pageCount = 7;
        viewTypes = new ArrayList<>();

        this.nativeAds = nativeAds;

        try {
            // A missing or non-numeric value keeps the default of 3.
            columns = Integer.parseInt(DataCache.getInstance(this.context).get("nativesColorbookListSerialNumber"));

            columns = (columns < 2 ? 2 : columns);
        } catch (Exception e) {
        }

        // Runs last because it reads nativeAds, columns and pageCount, all set above.
        buildViewTypes();
    }

    /**
     * i is the type that getItemViewType returned for the position.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((BaseHolder) holder, position);
    }

    @Override
    public int getItemViewType(int position) {
        return viewTypes.get(position);
    }

    /**
     * getItemCount and getItemViewType both come from viewTypes, so they stay in step.
     */
    @Override
    public int getItemCount() {
        return viewTypes.size();
    }

    /**
     * Picks a board for the tapped card-count button and opens MultiPlayerActivity for a result.
     */
    View.OnClickListener modeClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // An open shop or a pending launch blocks this, so a double tap cannot start two
            // activities.
            if (GameManager.shopShowing || modePending || levelPending) {
                return;
            }

            switch (v.getId()) {
                case R.id.cards6:
                    // findGrid takes columns then rows: 3 by 2 gives the 6 cards, 3 by 6 the 18, 5
                    // by 6 the 30 and 5 by 10 the 50.
                    GameManager.getInstance().level = findGrid(3, 2);
                    break;

                case R.id.cards18:
                    GameManager.getInstance().level = findGrid(3, 6);
                    break;

                case R.id.cards30:
                    GameManager.getInstance().level = findGrid(5, 6);
                    break;

                case R.id.cards50:
                    GameManager.getInstance().level = findGrid(5, 10);
                    break;

                // An unknown id leaves GameManager's level unchanged, yet the activity still
                // launches.
                default:
                    break;
            }

            modePending = true;
            Intent intent = new Intent(context, MultiPlayerActivity.class);
            ((HomeActivity) context).startActivityForResult(intent, 1);
            SoundManager.getInstance(context).playSound(new int[]{R.raw.click});
            UIAplication.stopMusicOnPause = false;
        }
    };

    /**
     * Opens a full-screen ShopDialog from an unlock image.
     */
    View.OnClickListener lockClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            if (GameManager.shopShowing || modePending || levelPending) {
                return;
            }

            // Set before showing, so a second tap, or a mode or level tap, is ignored while the
            // shop is open.
            GameManager.shopShowing = true;

            ShopDialog shopDialog = new ShopDialog(context);
            shopDialog.show();
            shopDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            shopDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

            shopDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Errors from the sound or the stats refresh are swallowed so shopShowing is
                    // still reset below; if it stayed true, mode, level and shop taps would all
                    // stay blocked.
                    try {
                        SoundManager.getInstance(context).playSound(new int[]{R.raw.popup_exit});
                        ((HomeActivity) context).refreshStats();
                    } catch (Exception e) {

                    }
                    GameManager.shopShowing = false;
                }
            });
            SoundManager.getInstance(context).playSound(new int[]{R.raw.popup_enter});
        }
    };

    /**
     * Scans games in order and returns the first level with these columns and rows, or null when
     * none matches, which then becomes GameManager's level.
     */
    public Level findGrid(int cols, int rows) {

        for (GameRecord g : GameManager.getInstance().games) {
            if (g.getLevel().getRows() == rows && g.getLevel().getCols() == cols) {
                return g.getLevel();
            }
        }

        return null;
    }

    boolean lockBlinking = false;

    /**
     * Builds the handler and runnable only on first use; later calls reuse them.
     */
    public void startBlink() {
        if (blinkHandler == null) {
            initBlink();
        }
    }

    /**
     * Each run flips selectedView every 250 ms and counts one each time the view turns visible.
     * Starting from blinkVisible false it hides, shows and so on, and stops after the fourth show:
     * 8 runs, about 1750 ms, leaving the view visible and lockBlinking false.
     */
    public void initBlink() {
        blinkCount = 0;
        blinkVisible = false;

        // Handler() binds to the looper of the calling thread, so the first call must come from
        // the UI thread, as click handlers do.
        blinkHandler = new Handler();
        blinkRunnable = new Runnable() {
            @Override
            public void run() {

                if (blinkVisible) {
                    blinkCount++;
                    selectedView.setVisibility(View.VISIBLE);
                } else {
                    selectedView.setVisibility(View.INVISIBLE);
                }

                blinkVisible = !blinkVisible;

                if (blinkCount < 4) {
                    blinkHandler.postDelayed(this, 250);
                } else {
                    blinkCount = 0;
                    lockBlinking = false;
                }
            }
        };
    }

    /**
     * Fills one cell from the game at this slot of levelPage, with 15 slots per page: a levelPage
     * index of 2 and slot 5 give game number 15 + 5 + 1 = 21, read from games.get(20).
     */
    public void bindLevel(RelativeLayout root, int level) {

        int gameNumber = ((levelPage.getIndex() - 1) * 15) + level + 1;
        currentLevel = GameManager.getInstance().games.get(gameNumber - 1);

        backgroundResId = 0;

        // Locked cells hide the number and stars and show only the lock background.
        if (currentLevel.isLocked()) {
            root.findViewById(R.id.gameNumberTextView).setVisibility(View.GONE);
            root.findViewById(R.id.starts).setVisibility(View.GONE);

            backgroundResId = context.getResources().getIdentifier("level_lock", "drawable", context.getPackageName());
        } else {
            ((TextView) root.findViewById(R.id.gameNumberTextView)).setText(String.valueOf(gameNumber));

            if (currentLevel.isLevelPast()) {

                backgroundResId = context.getResources().getIdentifier("level_past", "drawable", context.getPackageName());
                // The star drawable name is built from the star count, so 2 stars picks
                // level_star_2.
                starResId = context.getResources().getIdentifier("level_star_" + currentLevel.getStars(), "drawable", context.getPackageName());

                ((TextView) root.findViewById(R.id.gameNumberTextView)).setTextColor(Color.parseColor("#" + DataCache.getInstance(context).get("levelPassedColor")));
            } else {

                backgroundResId = context.getResources().getIdentifier("level_unlock", "drawable", context.getPackageName());
                starResId = context.getResources().getIdentifier("level_star_" + currentLevel.getStars(), "drawable", context.getPackageName());

                ((TextView) root.findViewById(R.id.gameNumberTextView)).setTextColor(Color.parseColor("#" + DataCache.getInstance(context).get("levelLockedColor")));
            }

            root.findViewById(R.id.gameNumberTextView).setVisibility(View.VISIBLE);
            root.findViewById(R.id.starts).setVisibility(View.VISIBLE);
        }

        ((ImageView) root.findViewById(R.id.starts)).setImageResource(starResId);
        root.findViewById(R.id.itemRoot).setBackgroundResource(backgroundResId);

        // The record is stored on the view because currentLevel is overwritten by the next cell's
        // bind.
        root.findViewById(R.id.itemRoot).setTag(currentLevel);
        root.findViewById(R.id.itemRoot).setSoundEffectsEnabled(false);
        root.findViewById(R.id.itemRoot).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // The lock state is read at click time from the tagged record.
                if (!((GameRecord) view.getTag()).isLocked()) {

                    if (GameManager.shopShowing || modePending || levelPending) {
                        return;
                    }

                    levelPending = true;

                    GameManager.getInstance().stageCursor = levelPage.getIndex();
                    GameManager.getInstance().currentGame = (GameRecord) view.getTag();
                    Intent intent = new Intent(context, PlayActivity.class);
                    ((HomeActivity) context).startActivityForResult(intent, 1);
                    SoundManager.getInstance(context).playSound(new int[]{R.raw.click});
                    UIAplication.stopMusicOnPause = false;
                } else {
                    // The locked sound is skipped only for a repeat tap on the cell that is
                    // already blinking; a tap on another cell plays it.
                    if (!lockBlinking || view != selectedView) {
                        SoundManager.getInstance(context).playSound(new int[]{R.raw.level_locked});
                    }

                    // Switching views restores the old one first, so a blink cut short does not
                    // leave it hidden.
                    setSelectedView(view);
                    startBlink();
                    // Pending runs are cancelled and the counters reset, so each tap starts a
                    // fresh four-blink cycle from the hidden phase.
                    blinkHandler.removeCallbacks(blinkRunnable);
                    blinkCount = 0;
                    blinkVisible = false;

                    pendingIndex = 0;
                    blinkHandler.post(blinkRunnable);
                    lockBlinking = true;
                }
            }
        });
    }

    public void setSelectedView(View view) {
        if (selectedView != null) {
            selectedView.setVisibility(View.VISIBLE);
        }
        selectedView = view;
    }
}
