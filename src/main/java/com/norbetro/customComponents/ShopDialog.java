/*
 * Shows a shop dialog that spends and grants coins kept in PrefManager under "coins_earned".
 * Clicking one of three multiplayer tiles deducts the price read from a string resource, stores an
 * unlock flag ("18", "30" or "50") and hides every tile whose flag is set. A rewarded video
 * placement adds 100 coins, and a daily reward button adds a resource-defined amount and restarts
 * the DailyRewardManager timer. The dialog is that manager's listener between onStart and onStop,
 * and onTimerTick and onRewardReady switch the reward button between its countdown and collect
 * looks. The context passed in must be a HomeActivity, because a successful unlock casts it to
 * call refreshStats.
 */
package com.norbetro.customComponents;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drmanager.reward.DailyRewardListener;
import com.drmanager.reward.DailyRewardManager;
import com.kovacnicaCmsLibrary.CmsManager;
import com.norbetro.HomeActivity;
import com.norbetro.model.DataCache;
import com.norbetro.util.PrefManager;
import com.norbetro.util.SoundManager;
import com.princess.memory.game.R;

public class ShopDialog extends Dialog implements DailyRewardListener {
    Context       context;
    RelativeLayout videoLayout;
    LinearLayout multiplayer18Layout;
    LinearLayout multiplayer30Layout;
    LinearLayout multiplayer50Layout;
    TextView      oneMoveText;
    TextView      timeLeftText;
    TextView      rewardExpectedText;
    ImageView     backButton;
    LinearLayout  rewardLayout;

    /**
     * One listener serves all three tiles, and the view id picks the price resource and the flag
     * key. For example, with 250 coins and a price string of 200, 50 is written back and the flag
     * is set; with 150, only the toast appears and nothing is stored. Integer.valueOf throws
     * NumberFormatException if a price string is not a plain integer.
     */
    View.OnClickListener unlockListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int playerCoins = PrefManager.getInstance(getContext()).getInt("coins_earned", 0);
            switch (v.getId()) {
                case R.id.multiplayer18:
                    if (playerCoins >= Integer.valueOf(getContext().getString(R.string.need_to_unlock_18_multiplayer))) {
                        playerCoins -= Integer.valueOf(getContext().getString(R.string.need_to_unlock_18_multiplayer));
                        PrefManager.getInstance(getContext()).putInt("coins_earned", playerCoins);
                        // hideUnlockedLayouts reads this same key, so the two strings must stay
                        // identical.
                        PrefManager.getInstance(getContext()).putBoolean("18", true);
                        ((HomeActivity) context).refreshStats();
                    } else
                        Toast.makeText(context, context.getString(R.string.no_enough_coins_message),
                                Toast.LENGTH_SHORT)
                             .show();
                    break;
                case R.id.multiplayer30:
                    if (playerCoins >= Integer.valueOf(getContext().getString(R.string.need_to_unlock_30_multiplayer))) {
                        playerCoins -= Integer.valueOf(getContext().getString(R.string.need_to_unlock_30_multiplayer));
                        PrefManager.getInstance(getContext()).putInt("coins_earned", playerCoins);
                        PrefManager.getInstance(getContext()).putBoolean("30", true);
                        ((HomeActivity) context).refreshStats();
                    } else
                        Toast.makeText(context, context.getString(R.string.no_enough_coins_message),
                                Toast.LENGTH_SHORT)
                             .show();
                    break;
                case R.id.multiplayer50:
                    if (playerCoins >= Integer.valueOf(getContext().getString(R.string.need_to_unlock_50_multiplayer))) {
                        playerCoins -= Integer.valueOf(getContext().getString(R.string.need_to_unlock_50_multiplayer));
                        PrefManager.getInstance(getContext()).putInt("coins_earned", playerCoins);
                        PrefManager.getInstance(getContext()).putBoolean("50", true);
                        ((HomeActivity) context).refreshStats();
                    } else
                        Toast.makeText(context, context.getString(R.string.no_enough_coins_message),
                                Toast.LENGTH_SHORT)
                             .show();
                    break;
            }
            // This runs after both success and failure; after a failure no flag has changed, so
            // nothing new is hidden.
            hideUnlockedLayouts();
            SoundManager.getInstance(context).playSound(new int[] {R.raw.click});
        }
    };

    public ShopDialog(Context context) {
        super(context, R.style.Dialog);
        this.context = context;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_shop);
        videoLayout = (RelativeLayout) findViewById(R.id.video);
        // INVISIBLE rather than GONE keeps the video tile's space in the layout. Readiness is
        // checked only here, so a placement that becomes ready later does not reveal the tile
        // until onCreate runs again.
        if (!CmsManager.isPlacementReady(context, context.getString(R.string.cms_video_reward))) videoLayout.setVisibility(View.INVISIBLE);
        // Framework click sounds are turned off on the clickable views; the unlock and reward
        // handlers play R.raw.click through SoundManager instead.
        videoLayout.setSoundEffectsEnabled(false);
        videoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CmsManager.showPlacement(context, context.getString(R.string.cms_video_reward))) {
                    // The 100 coins are added as soon as showPlacement returns true; a false
                    // return only shows the video_error toast.
                    int playerCoins = PrefManager.getInstance(getContext()).getInt("coins_earned", 0) + 100;
                    PrefManager.getInstance(getContext()).putInt("coins_earned", playerCoins);
                } else Toast.makeText(context, context.getString(R.string.video_error), Toast.LENGTH_SHORT).show();
            }
        });
        multiplayer18Layout = (LinearLayout) findViewById(R.id.multiplayer18);
        multiplayer30Layout = (LinearLayout) findViewById(R.id.multiplayer30);
        multiplayer50Layout = (LinearLayout) findViewById(R.id.multiplayer50);
        multiplayer18Layout.setOnClickListener(unlockListener);
        multiplayer18Layout.setSoundEffectsEnabled(false);
        multiplayer30Layout.setOnClickListener(unlockListener);
        multiplayer30Layout.setSoundEffectsEnabled(false);
        multiplayer50Layout.setOnClickListener(unlockListener);
        multiplayer50Layout.setSoundEffectsEnabled(false);
        // This call must follow the three findViewById calls, because hideUnlockedLayouts
        // dereferences those fields.
        hideUnlockedLayouts();

        oneMoveText = (TextView) findViewById(R.id.oneMoveTextView);
        timeLeftText = (TextView) findViewById(R.id.timeLeft);
        rewardExpectedText = (TextView) findViewById(R.id.rewardExpected);
        rewardLayout = (LinearLayout) findViewById(R.id.reward);


        backButton = (ImageView) findViewById(R.id.back);
        backButton.setSoundEffectsEnabled(false);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // updateTextStyles looks its views up again with findViewById, so it only works after
        // setContentView.
        updateTextStyles();


        // This sets the starting look of the button; afterwards onTimerTick and onRewardReady keep
        // it current while the dialog is started. Drawables are resolved by name with
        // getIdentifier, which returns 0 when no drawable has that name.
        if (DailyRewardManager.getInstance().isRewardReady(getContext())) {
            rewardLayout.setBackgroundResource(
                    context.getResources().getIdentifier("collect_btn", "drawable", context.getPackageName()));
            timeLeftText.setVisibility(View.INVISIBLE);
        } else {
            rewardLayout.setBackgroundResource(
                    context.getResources().getIdentifier("reward_btn", "drawable", context.getPackageName()));
            timeLeftText.setVisibility(View.VISIBLE);
        }
        rewardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // When the reward is not ready, the click does nothing, not even the sound.
                if (DailyRewardManager.getInstance().isRewardReady(getContext())) {

                    int playerCoins = PrefManager.getInstance(context).getInt("coins_earned", 0);
                    playerCoins += Integer.valueOf(context.getString(R.string.daily_reward));
                    PrefManager.getInstance(context).putInt("coins_earned", playerCoins);
                    // The timer is restarted only after the new coin total is saved; its length in
                    // minutes comes from a string resource parsed as an int.
                    DailyRewardManager.getInstance()
                            .restartTimer(getContext(),
                                    Integer.valueOf(getContext().getString(R.string.dailyRewardTimeInMinutes)));
                    rewardLayout.setBackgroundResource(
                            context.getResources().getIdentifier("reward_btn", "drawable", context.getPackageName()));
                    timeLeftText.setVisibility(View.VISIBLE);
                    timeLeftText.invalidate();
                    SoundManager.getInstance(context).playSound(new int[] {R.raw.click});
                }
            }
        });
    }

    /**
     * Each color comes from DataCache as hex digits without a leading '#', which is prepended
     * here. SettingsParser stores each settings.xml element's text in DataCache under the
     * element's name, so keys such as shopRewardColor match those elements. Color.parseColor
     * throws IllegalArgumentException on an unparsable value. The price, timer and reward views
     * are cast to AutoResizeTextView, so the layout must declare them with that type.
     */
    public void updateTextStyles() {
        ((TextView) findViewById(R.id.oneMoveTextView))
                .setTextColor(Color.parseColor("#" + DataCache.getInstance(context).get("watchVideoCoinsColor")));
        ((TextView) findViewById(R.id.oneMoveTextView)).setTypeface(HomeActivity.typeface);
        ((AutoResizeTextView) findViewById(R.id.numCoins18))
                .setTextColor(Color.parseColor("#" + DataCache.getInstance(context).get("multiplayerPriceColor")));
        ((AutoResizeTextView) findViewById(R.id.numCoins18)).setTypeface(HomeActivity.typeface);
        ((AutoResizeTextView) findViewById(R.id.numCoins30))
                .setTextColor(Color.parseColor("#" + DataCache.getInstance(context).get("multiplayerPriceColor")));
        ((AutoResizeTextView) findViewById(R.id.numCoins30)).setTypeface(HomeActivity.typeface);
        ((AutoResizeTextView) findViewById(R.id.numCoins50))
                .setTextColor(Color.parseColor("#" + DataCache.getInstance(context).get("multiplayerPriceColor")));
        ((AutoResizeTextView) findViewById(R.id.numCoins50)).setTypeface(HomeActivity.typeface);
        ((AutoResizeTextView) findViewById(R.id.timeLeft))
                .setTextColor(Color.parseColor("#" + DataCache.getInstance(context).get("shopRewardColor")));
        ((AutoResizeTextView) findViewById(R.id.timeLeft)).setTypeface(HomeActivity.typeface);
        ((AutoResizeTextView) findViewById(R.id.rewardExpected))
                .setTextColor(Color.parseColor("#" + DataCache.getInstance(context).get("shopRewardColor")));
        ((AutoResizeTextView) findViewById(R.id.rewardExpected)).setTypeface(HomeActivity.typeface);
    }

    /**
     * This method only hides: a tile set to GONE is never made visible again here, and an unset
     * flag reads as false, so that tile stays visible.
     */
    public void hideUnlockedLayouts() {
        if (PrefManager.getInstance(getContext()).getBoolean("18", false)) {
            multiplayer18Layout.setVisibility(View.GONE);
        }
        if (PrefManager.getInstance(getContext()).getBoolean("30", false)) {
            multiplayer30Layout.setVisibility(View.GONE);
        }
        if (PrefManager.getInstance(getContext()).getBoolean("50", false)) {
            multiplayer50Layout.setVisibility(View.GONE);
        }
    }


    @Override
    public void onTimerTick(long timeRemainingInMilliseconds) {
        // While the reward is pending, each tick shows the remaining time formatted by
        // HomeActivity.formatHms. Once the manager reports ready, the tick switches to the collect
        // look instead, the same as onRewardReady.
        if (!DailyRewardManager.getInstance().isRewardReady(getContext())) {
            timeLeftText.setText(HomeActivity.formatHms(timeRemainingInMilliseconds));
        } else {
            rewardLayout.setBackgroundResource(
                    context.getResources().getIdentifier("collect_btn", "drawable", context.getPackageName()));
            timeLeftText.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onRewardReady() {
        rewardLayout.setBackgroundResource(
                context.getResources().getIdentifier("collect_btn", "drawable", context.getPackageName()));
        timeLeftText.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onStart() {
        // The dialog is registered only while it is started, so the manager does not update the
        // views of a stopped dialog; the removal in onStop pairs with this call.
        DailyRewardManager.getInstance().addListener(this);
        super.onStart();
    }

    @Override
    protected void onStop() {
        DailyRewardManager.getInstance().removeListener(this);
        super.onStop();
    }
}
