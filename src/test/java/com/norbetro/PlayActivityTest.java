/*
 * Drives the play screen through Robolectric: pairs and misses, the moves counter, the success and
 * failure dialogs, and the coins, stars and card rotation stored in PrefManager. It also covers
 * the rating dialog's intents and the plain arithmetic of Level and GameRecord. setUp resets the
 * app and launches home before every test, and each test then starts a level through
 * AppTestSupport.playLevel. The solve, miss and prefInt helpers are shared by several tests.
 */
package com.norbetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.norbetro.customComponents.FlipImageView;
import com.norbetro.customComponents.LevelFailedDialog;
import com.norbetro.customComponents.RatingDialog;
import com.norbetro.customComponents.SuccessDialog;
import com.norbetro.model.GameManager;
import com.norbetro.model.GameRecord;
import com.norbetro.model.Level;
import com.norbetro.util.PrefManager;
import com.princess.memory.game.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class PlayActivityTest {

    ActivityController<HomeActivity> homeController;
    HomeActivity home;

    @Before
    public void setUp() {
        AppTestSupport.reset();
        homeController = AppTestSupport.launchHome();
        home = homeController.get();
    }

    String movesLeft(PlayActivity play) {
        return ((TextView) play.findViewById(R.id.movesLeftTextView)).getText().toString();
    }

    @Test
    public void matchStaysUpAndMissTurnsBackCostingAMove() {
        PlayActivity play = AppTestSupport.playLevel(home, 1, 0);
        List<FlipImageView> cards = AppTestSupport.cards(play);
        // Level 1 is a 2x3 board with 7 moves.
        assertEquals(6, cards.size());
        assertEquals("7", movesLeft(play));

        FlipImageView first = cards.get(0);
        AppTestSupport.tap(first);
        // With false, partner returns a card that is not the pair of first, as the flipped-back
        // assertion below shows.
        AppTestSupport.tap(AppTestSupport.partner(cards, first, false));
        // One second of looper time lets the missed pair turn back before the next check.
        AppTestSupport.idle(1000);
        assertFalse(first.isFlipped());
        assertEquals("6", movesLeft(play));

        AppTestSupport.tap(first);
        AppTestSupport.tap(AppTestSupport.partner(cards, first, true));
        AppTestSupport.idle(1000);
        assertTrue(first.isFlipped());
        assertTrue(first.isForeverDisableFlipping());
        // Every pair attempt costs a move, match or miss: 7, then 6 after the miss, then 5 after
        // the match.
        assertEquals("5", movesLeft(play));

        // a third card turned before the missed pair turns back resolves that pair at once
        List<FlipImageView> open = new ArrayList<>();
        for (FlipImageView card : cards)
            if (!card.isForeverDisableFlipping())
                open.add(card);
        // Trace with two open pairs A A' and B B': missed is B (not A's pair) and is removed from
        // open. partner(open, A, false) can then only return B', missed's own partner. Tapping it
        // turns A and B back at once and leaves B' up as a new first card, and the resolved miss
        // brings the count from 5 to 4.
        FlipImageView missed = AppTestSupport.partner(open, open.get(0), false);
        open.remove(missed);
        AppTestSupport.tap(open.get(0));
        AppTestSupport.tap(missed);
        FlipImageView third = AppTestSupport.partner(open, open.get(0), false);
        AppTestSupport.tap(third);
        assertFalse(open.get(0).isFlipped());
        assertFalse(missed.isFlipped());
        assertTrue(third.isFlipped());
        assertEquals("4", movesLeft(play));
    }

    /**
     * Taps each unmatched card with its pair. A card matched earlier in the loop is skipped. This
     * only works when no card is left face up, such as at the start of a level.
     */
    void solve(PlayActivity play) {
        List<FlipImageView> cards = AppTestSupport.cards(play);
        for (FlipImageView card : cards) {
            if (card.isForeverDisableFlipping())
                continue;
            AppTestSupport.tap(card);
            AppTestSupport.tap(AppTestSupport.partner(cards, card, true));
        }
    }

    /**
     * Each call is one miss on card 0, so seven calls use up level 1's 7 moves.
     */
    void miss(PlayActivity play) {
        List<FlipImageView> cards = AppTestSupport.cards(play);
        AppTestSupport.tap(cards.get(0));
        AppTestSupport.tap(AppTestSupport.partner(cards, cards.get(0), false));
        AppTestSupport.idle(1000);
    }

    int prefInt(String key) {
        return PrefManager.getInstance(AppTestSupport.context()).getInt(key, 0);
    }

    @Test
    public void solvedLevelSavesCoinsAndStarsAndNextOpensLevelTwo() {
        PlayActivity play = AppTestSupport.playLevel(home, 1, 0);
        solve(play);
        SuccessDialog dialog = (SuccessDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Three seconds of looper time let the dialog fill in its time and points before they are
        // read.
        AppTestSupport.idle(3000);
        String[] time = ((TextView) dialog.findViewById(R.id.timeSpent)).getText().toString().split(":");
        // one star limit 19 + 4 moves left - whole seconds + 1
        int coins = 19 + 4 - Integer.parseInt(time[1]) + 1;
        assertEquals(coins, prefInt("coins_earned"));
        assertEquals(String.valueOf(coins), ((TextView) dialog.findViewById(R.id.pointsEarned)).getText().toString());
        assertEquals(3, prefInt("stars_earned"));
        // Index 1 in GameManager's list is level 2, which the win unlocks.
        assertFalse(GameManager.getInstance().games.get(1).isLocked());

        dialog.findViewById(R.id.nextButton).performClick();
        AppTestSupport.idle(100);
        // Next reuses the same PlayActivity, so its views now show level 2, an 8-card board.
        assertEquals("2", ((TextView) play.findViewById(R.id.gameNumber)).getText().toString());
        assertEquals(8, AppTestSupport.cards(play).size());
    }

    @Test
    public void theLastLevelSolvedGoesHomeByNextOrBack() {
        // 210 stars plus unlocking index 89 make the level at pack 6, position 14 playable. The
        // loop tries both exits and expects each one to finish the play screen.
        PrefManager.getInstance(AppTestSupport.context()).putInt("stars_earned", 210);
        GameManager.getInstance().games.get(89).setLocked(false);
        for (boolean next : new boolean[] {true, false}) {
            PlayActivity play = AppTestSupport.playLevel(home, 6, 14);
            solve(play);
            SuccessDialog dialog = (SuccessDialog) ShadowDialog.getLatestDialog();
            if (next)
                dialog.findViewById(R.id.nextButton).performClick();
            else
                dialog.onBackPressed();
            // lets the dialog's star animation end before the next start idles the looper
            AppTestSupport.idle(3000);
            assertTrue(play.isFinishing());
            // Cycles home through pause and resume so it is back in the foreground before the next
            // round starts a level.
            homeController.pause().resume();
        }
    }

    @Test
    public void failedLevelSellsAMoveOnlyForEnoughCoins() {
        PlayActivity play = AppTestSupport.playLevel(home, 1, 0);
        for (int i = 0; i < 7; i++)
            miss(play);
        LevelFailedDialog dialog = (LevelFailedDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        // The player starts with 0 coins, so buying a move is refused with a toast and the dialog
        // stays open.
        dialog.findViewById(R.id.one_move).performClick();
        assertEquals(play.getString(R.string.no_enough_coins_message), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        PrefManager.getInstance(AppTestSupport.context()).putInt("coins_earned", 15);
        dialog.findViewById(R.id.one_move).performClick();
        AppTestSupport.idle(100);
        assertFalse(dialog.isShowing());
        // Buying with 15 coins takes 10, leaves 5, closes the dialog and gives back one move.
        assertEquals(5, prefInt("coins_earned"));
        assertEquals("1", movesLeft(play));
    }

    @Test
    public void backTogglesThePauseMenuAndHomeLeaves() {
        PlayActivity play = AppTestSupport.playLevel(home, 1, 0);
        View mask = play.findViewById(R.id.mask);
        // Back toggles the pause mask: the first press shows it, the second hides it. Tapping the
        // time area opens the pause menu, whose home button ends the activity.
        play.onBackPressed();
        AppTestSupport.idle(1000);
        assertEquals(View.VISIBLE, mask.getVisibility());
        play.onBackPressed();
        AppTestSupport.idle(1000);
        assertEquals(View.GONE, mask.getVisibility());

        play.findViewById(R.id.timeContainer).performClick();
        AppTestSupport.idle(1000);
        play.findViewById(R.id.homeBtn).performClick();
        assertTrue(play.isFinishing());
    }

    /**
     * Unlocking index 2 and starting pack 1, position 2 (level three) brings up the rating dialog
     * on start.
     */
    RatingDialog ratingOnLevelThree() {
        GameManager.getInstance().games.get(2).setLocked(false);
        AppTestSupport.playLevel(home, 1, 2);
        AppTestSupport.idle(100);
        RatingDialog dialog = (RatingDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    void rate(RatingDialog dialog, boolean high) {
        View bar = dialog.findViewById(R.id.ratingBar);
        // A touch at the right end of the bar (width - 1) sets the highest rating and x = 0 the
        // lowest. y = 1 keeps the touch inside the bar. DOWN and UP at one point count as a tap.
        float x = high ? bar.getWidth() - 1 : 0;
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 1, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 1, 0));
        AppTestSupport.idle(100);
    }

    @Test
    public void highRatingOpensTheStore() {
        RatingDialog dialog = ratingOnLevelThree();
        rate(dialog, true);
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.princess.memory.game", store.getDataString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void lowRatingOffersTheFeedbackMail() {
        RatingDialog dialog = ratingOnLevelThree();
        rate(dialog, false);
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.llButtons).getVisibility());
        dialog.findViewById(R.id.btnYes).performClick();
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The mail intent is wrapped in a chooser, so the test unwraps it from EXTRA_INTENT.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:" + home.getString(R.string.feedbackMail), mail.getDataString());
    }

    @Test
    public void starsFollowTheLevelLimitsAndOnlyImprovementsCount() {
        PlayActivity play = AppTestSupport.playLevel(home, 1, 0);
        // 2x3 at scale 1: three stars up to 11 s, two up to 14 s, one up to 19 s
        assertEquals(0, play.calculateStars(20000));
        assertEquals(1, play.calculateStars(19999));
        assertEquals(2, play.calculateStars(14000));
        assertEquals(3, play.calculateStars(11999));
        assertEquals(3, prefInt("stars_earned"));
        // calculateStars also stores the best result: a later 1-star time leaves stars_earned at
        // 3.
        assertEquals(1, play.calculateStars(15000));
        assertEquals(3, prefInt("stars_earned"));
    }

    @Test
    public void boardsRotateThroughTheCardImages() {
        // Starting after face 24, the three pairs use card_24, card_25 and card_1, wrapping past
        // card_25. last_used is then stored as 2, the next face to use.
        PrefManager.getInstance(AppTestSupport.context()).putInt("last_used", 24);
        PlayActivity play = AppTestSupport.playLevel(home, 1, 0);
        Set<Object> faces = new HashSet<>();
        for (FlipImageView card : AppTestSupport.cards(play))
            faces.add(card.getTag());
        Set<Object> expected = new HashSet<>();
        for (String name : new String[] {"card_24", "card_25", "card_1"})
            expected.add(play.getResources().getIdentifier(name, "drawable", play.getPackageName()));
        assertEquals(expected, faces);
        assertEquals(2, prefInt("last_used"));
    }

    @Test
    public void levelLimitsAndTimeBonus() {
        Level level = new Level();
        level.setRows(4);
        level.setCols(4);
        level.setScale(1f);
        level.setRounds(1);
        level.initialize();
        assertEquals(29, level.getThreeStars());
        assertEquals(37, level.getTwoStars());
        assertEquals(51, level.getOneStar());
        assertEquals(10, level.calcMoveLimit(0));
        // For this 4x4 board the move limit is 10 when given 0 and 12 when given 3.
        assertEquals(12, level.calcMoveLimit(3));

        GameRecord record = new GameRecord(10, level, false);
        // Bonus is one-star limit + moves left - whole seconds + 1. Here 51 + 3 - 4 (4500 ms) + 1
        // = 51. The next call would score 51 + 5 - 4 + 1 = 53, so only the gain of 2 is paid.
        // Repeating that result pays 0, and the worse result of 44 (1 move, 9 s) also pays 0.
        assertEquals(51 + 3 - 4 + 1, record.computeTimeBonus(3, 4500));
        // only the improvement on the first result counts
        assertEquals(2, record.computeTimeBonus(5, 4500));
        assertEquals(0, record.computeTimeBonus(5, 4500));
        assertEquals(0, record.computeTimeBonus(1, 9000));
    }
}
