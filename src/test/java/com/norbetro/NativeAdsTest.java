/*
 * Checks where native ads appear: every third stage-list page, the play screen's scroller and the
 * solved dialog's pager, plus the home screen with no ads at all. setUp registers two ads under
 * "native" before any activity starts, because the base activity reports each registered name only
 * on its first resume. title() reads the ad title from any view that holds one, and waitFor()
 * polls until an image-loaded view turns visible.
 */
package com.norbetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.kovacnicaCmsLibrary.CmsManager;
import com.kovacnicaCmsLibrary.models.CmsAd;
import com.norbetro.adapters.LevelAdapter;
import com.norbetro.customComponents.FlipImageView;
import com.norbetro.customComponents.NativeAdsScroller;
import com.norbetro.customComponents.SuccessDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.princess.memory.game.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NativeAdsTest {

    ArrayList<CmsAd> ads;

    @Before
    public void setUp() {
        AppTestSupport.reset();
        ads = new ArrayList<>(Arrays.asList(
                new CmsAd("First ad", "Install", "drawable://" + R.drawable.card_1),
                new CmsAd("Second ad", "Open", "drawable://" + R.drawable.card_2)));
        // CmsManager hands out copies of this list, so the list the last test passes to
        // LevelAdapter has the same two ads the activities saw.
        CmsManager.setNativeAds("native", ads);
    }

    String title(View ad) {
        return ((TextView) ad.findViewById(R.id.txtNativeAdTitle)).getText().toString();
    }

    /** Universal Image Loader decodes on its own threads; the main looper shows the result. */
    void waitFor(View view) throws InterruptedException {
        // Polls at most 200 times, each a 20 ms sleep plus 20 ms of looper time, so about 4 s of
        // wall time. On timeout it returns quietly and the visibility assertion that follows
        // reports the failure.
        for (int i = 0; i < 200 && view.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(20);
            AppTestSupport.idle(20);
        }
    }

    @Test
    public void adsShowBetweenStagePagesAndInThePlayScroller() throws InterruptedException {
        HomeActivity home = AppTestSupport.launchHome().get();
        // Position 2 is the first ad slot (view type 2), and position 3 is the stage page right
        // after it.
        View adPage = AppTestSupport.page(home, 2);
        assertEquals("First ad", title(adPage));
        assertEquals("30", ((TextView) AppTestSupport.page(home, 3).findViewById(R.id.numOfStarsNeed)).getText().toString());

        // Robolectric's idle while the play screen starts runs a whole ad scroll at once, so the
        // image loader waits until the screen is up.
        ImageLoader.getInstance().pause();
        PlayActivity play = AppTestSupport.playLevel(home, 1, 0);
        ImageLoader.getInstance().resume();
        NativeAdsScroller scroller = (NativeAdsScroller) play.findViewById(R.id.nativeAdScroller);
        waitFor(scroller);
        assertEquals(View.VISIBLE, scroller.getVisibility());
        assertEquals("First ad", title(scroller));
        // stop() hides the scroller with INVISIBLE, not GONE, so its space in the layout stays.
        scroller.stop();
        assertEquals(View.INVISIBLE, scroller.getVisibility());
    }

    @Test
    public void solvedDialogPagesThroughTheAds() {
        HomeActivity home = AppTestSupport.launchHome().get();
        PlayActivity play = AppTestSupport.playLevel(home, 1, 0);
        List<FlipImageView> cards = AppTestSupport.cards(play);
        for (FlipImageView card : cards) {
            // Skips cards already matched as the pair of an earlier card, so each pair is tapped
            // once.
            if (!card.isForeverDisableFlipping()) {
                AppTestSupport.tap(card);
                AppTestSupport.tap(AppTestSupport.partner(cards, card, true));
            }
        }
        SuccessDialog dialog = (SuccessDialog) ShadowDialog.getLatestDialog();
        View pager = dialog.getAdsPager();
        assertEquals("First ad", title(pager));
        // Five seconds of looper time are enough for the pager to move from the first ad to the
        // second.
        AppTestSupport.idle(5000);
        assertEquals("Second ad", title(pager));
    }

    @Test
    public void withoutAdsTheBannerSlotHidesAndBackLeavesAtOnce() {
        // Clears the ads from setUp, so no native ads exist. The banner slot is hidden and back
        // finishes the activity with no ad step in between.
        CmsManager.reset();
        HomeActivity home = AppTestSupport.launchHome().get();
        assertEquals(View.GONE, home.findViewById(R.id.adView).getVisibility());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void everyColumnsThSlotIsAnAdAndStagePagesKeepTheirOrder() {
        HomeActivity home = AppTestSupport.launchHome().get();
        LevelAdapter adapter = new LevelAdapter(home, ads);
        // With ads, position 0 keeps type 0 and then every third slot is an ad (1, 1, 2
        // repeating), so ad slots sit at 2, 5 and 8.
        assertEquals(Arrays.asList(0, 1, 2, 1, 1, 2, 1, 1, 2, 1), adapter.viewTypes);
        // position 7 less its two earlier ad slots is stage page 5, the fifth stage
        assertEquals("160", ((TextView) AppTestSupport.page(home, 7).findViewById(R.id.numOfStarsNeed)).getText().toString());
        // A null ad list adds no ad slots: one type 0 entry followed by six stage pages.
        assertEquals(Arrays.asList(0, 1, 1, 1, 1, 1, 1), new LevelAdapter(home, null).viewTypes);
    }
}
