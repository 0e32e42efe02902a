/*
 * Opens the shop from the home header and checks how it spends and credits the coins stored under
 * "coins_earned". It covers buying the 18 and 30 card boards, the rewarded video, which works only
 * once CmsManager.setPlacement marks it ready, and the daily reward countdown. readyReward moves
 * Robolectric's clock a day ahead and lets the looper run, so the reward becomes ready. The last
 * test checks HomeActivity's two time formats on their own.
 */
package com.norbetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.kovacnicaCmsLibrary.CmsManager;
import com.norbetro.customComponents.ShopDialog;
import com.norbetro.util.PrefManager;
import com.princess.memory.game.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ShopDialogTest {

    @Before
    public void setUp() {
        AppTestSupport.reset();
    }

    ShopDialog openShop(HomeActivity home) {
        home.findViewById(R.id.headerContainer).performClick();
        AppTestSupport.idle(100);
        ShopDialog shop = (ShopDialog) ShadowDialog.getLatestDialog();
        assertTrue(shop.isShowing());
        return shop;
    }

    int coins() {
        return PrefManager.getInstance(AppTestSupport.context()).getInt("coins_earned", 0);
    }

    void setCoins(int coins) {
        PrefManager.getInstance(AppTestSupport.context()).putInt("coins_earned", coins);
    }

    void readyReward() {
        // 1440 minutes is the full 24-hour countdown, and the second of looper time lets a tick
        // report the reward as ready.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(1440));
        AppTestSupport.idle(1000);
    }

    @Test
    public void unlockingABoardTakesItsPriceOnlyWhenTheCoinsSuffice() {
        setCoins(150);
        HomeActivity home = AppTestSupport.launchHome().get();
        ShopDialog shop = openShop(home);

        // 150 coins are short of the 30-card price, so nothing is taken. The 18-card board then
        // costs 100, leaving 50, and its button hides.
        shop.findViewById(R.id.multiplayer30).performClick();
        assertEquals(home.getString(R.string.no_enough_coins_message), ShadowToast.getTextOfLatestToast());
        assertEquals(150, coins());

        shop.findViewById(R.id.multiplayer18).performClick();
        assertEquals(50, coins());
        assertEquals(View.GONE, shop.findViewById(R.id.multiplayer18).getVisibility());
        assertEquals(View.VISIBLE, shop.findViewById(R.id.multiplayer30).getVisibility());

        shop.findViewById(R.id.back).performClick();
        AppTestSupport.idle(100);
        assertFalse(shop.isShowing());
        // Closing the shop refreshes the home coin count and the unlock buttons on the mode page,
        // page 0.
        assertEquals("50", ((TextView) home.findViewById(R.id.coinsTextView)).getText().toString());
        View modePage = AppTestSupport.page(home, 0);
        assertEquals(View.GONE, modePage.findViewById(R.id.unlock18).getVisibility());
        assertEquals(View.VISIBLE, modePage.findViewById(R.id.unlock30).getVisibility());
    }

    @Test
    public void rewardedVideoCreditsCoinsOnlyWhenShown() {
        HomeActivity home = AppTestSupport.launchHome().get();
        ShopDialog shop = openShop(home);
        // With no placement ready the video button is invisible. The shop is reopened after
        // setPlacement so it is built with the placement ready.
        assertEquals(View.INVISIBLE, shop.findViewById(R.id.video).getVisibility());
        shop.dismiss();
        AppTestSupport.idle(100);

        CmsManager.setPlacement(home.getString(R.string.cms_video_reward), true);
        shop = openShop(home);
        shop.findViewById(R.id.video).performClick();
        // A successful video show credits 100 coins.
        assertEquals(100, coins());

        // The placement stays ready but showing it now fails, so an error toast appears and no
        // coins are added.
        CmsManager.setPlacement(home.getString(R.string.cms_video_reward), false);
        shop.findViewById(R.id.video).performClick();
        assertEquals(home.getString(R.string.video_error), ShadowToast.getTextOfLatestToast());
        assertEquals(100, coins());
    }

    @Test
    public void collectingTheDailyRewardRestartsTheCountdown() {
        HomeActivity home = AppTestSupport.launchHome().get();
        ShopDialog shop = openShop(home);
        TextView timeLeft = (TextView) shop.findViewById(R.id.timeLeft);
        AppTestSupport.idle(1000);
        // The countdown began at launch, so a second later it reads 23:59:5x. Tapping reward
        // before it is ready pays nothing.
        assertTrue(timeLeft.getText().toString().startsWith("23:59:5"));
        shop.findViewById(R.id.reward).performClick();
        assertEquals(0, coins());

        readyReward();
        assertEquals(View.INVISIBLE, timeLeft.getVisibility());
        // Collecting pays 50 and restarts the day-long countdown, so the time shows again.
        shop.findViewById(R.id.reward).performClick();
        assertEquals(50, coins());
        assertEquals(View.VISIBLE, timeLeft.getVisibility());
        AppTestSupport.idle(1000);
        assertTrue(timeLeft.getText().toString().startsWith("23:59:5"));
    }

    @Test
    public void homeTimerGivesWayToTheCollectButton() {
        HomeActivity home = AppTestSupport.launchHome().get();
        TextView timer = (TextView) home.findViewById(R.id.chronometer);
        View collect = home.findViewById(R.id.collectReward);
        // The home timer shows hours and minutes, so a fresh day reads 23:59. When the reward is
        // ready it hides and the collect button appears.
        assertEquals("23:59", timer.getText().toString());
        assertEquals(View.INVISIBLE, collect.getVisibility());
        readyReward();
        assertEquals(View.VISIBLE, collect.getVisibility());
        assertEquals(View.INVISIBLE, timer.getVisibility());
    }

    @Test
    public void timeFormatsAroundTheHour() {
        // formatElapsed gives mm:ss under an hour and hh:mm from the hour on. formatHms always
        // gives hh:mm:ss.
        assertEquals("59:59", HomeActivity.formatElapsed(3599000));
        assertEquals("01:00", HomeActivity.formatElapsed(3600000));
        assertEquals("00:59:59", HomeActivity.formatHms(3599000));
        assertEquals("01:00:00", HomeActivity.formatHms(3600000));
    }
}
