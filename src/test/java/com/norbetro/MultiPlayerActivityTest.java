/*
 * Plays two-player rounds through the real card views. Each test opens a board from the first home
 * page, taps cards with AppTestSupport.tap, and reads the turn, the scores and the RoundWonDialog
 * that the activity produces. The helpers pick cards by tag, so a player can be made to match or
 * miss on purpose.
 */
package com.norbetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norbetro.customComponents.FlipImageView;
import com.norbetro.customComponents.RoundWonDialog;
import com.norbetro.customComponents.ShopDialog;
import com.norbetro.util.PrefManager;
import com.princess.memory.game.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MultiPlayerActivityTest {

    /**
     * Set by each test after launch; openBoard needs it to find the board buttons.
     */
    HomeActivity home;

    @Before
    public void setUp() {
        AppTestSupport.reset();
    }

    MultiPlayerActivity openBoard(int boardId) {
        // The board buttons sit on page 0. The tap asks for MultiPlayerActivity, which startNext
        // then builds.
        AppTestSupport.page(home, 0).findViewById(boardId).performClick();
        return (MultiPlayerActivity) AppTestSupport.startNext(home).get();
    }

    String text(MultiPlayerActivity game, int id) {
        return ((TextView) game.findViewById(id)).getText().toString();
    }

    /**
     * Finds one pair per call: the first card still in play, then its same-face partner. Once
     * every card is locked it taps nothing, so extra calls do no harm.
     */
    void match(List<FlipImageView> cards) {
        for (FlipImageView card : cards) {
            if (!card.isForeverDisableFlipping()) {
                AppTestSupport.tap(card);
                AppTestSupport.tap(AppTestSupport.partner(cards, card, true));
                return;
            }
        }
    }

    /** The player on turn finds every remaining pair. */
    RoundWonDialog clearBoard(MultiPlayerActivity game) {
        List<FlipImageView> cards = AppTestSupport.cards(game);
        // A 6-card board takes three calls. The player on turn never misses, so that player takes
        // every pair left.
        for (int i = 0; i < cards.size() / 2; i++)
            match(cards);
        // Lets the dialog open before it is read back.
        AppTestSupport.idle(100);
        return (RoundWonDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void aMissPassesTheTurnAndAMatchKeepsIt() {
        home = AppTestSupport.launchHome().get();
        MultiPlayerActivity game = openBoard(R.id.cards6);
        List<FlipImageView> cards = AppTestSupport.cards(game);
        assertEquals(6, cards.size());

        AppTestSupport.tap(cards.get(0));
        // A deliberate miss: card 0 and a card with a different face.
        AppTestSupport.tap(AppTestSupport.partner(cards, cards.get(0), false));
        // Long enough for the delayed turn-back to run, after which the turn has passed to player
        // two.
        AppTestSupport.idle(1000);
        assertFalse(cards.get(0).isFlipped());
        assertEquals(1f, game.findViewById(R.id.playerTwoTextView).getAlpha(), 0f);

        match(cards);
        assertEquals("P2: 1", text(game, R.id.playerTwoTextView));
        // The match leaves the turn with player two.
        assertEquals(1f, game.findViewById(R.id.playerTwoTextView).getAlpha(), 0f);

        // Player two takes the two remaining pairs, winning the round 3 to 0 and the first star.
        RoundWonDialog dialog = clearBoard(game);
        assertTrue(dialog.isShowing());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.nextRoundContainer).getVisibility());
        dialog.findViewById(R.id.nextRoundButton).performClick();
        AppTestSupport.idle(100);
        assertEquals("P2: 0", text(game, R.id.playerTwoTextView));
        assertEquals(1, game.starsTwo);
        for (FlipImageView card : AppTestSupport.cards(game))
            assertFalse(card.isFlipped());
    }

    @Test
    public void aCancelledRoundDialogStopsBlinking() {
        home = AppTestSupport.launchHome().get();
        MultiPlayerActivity game = openBoard(R.id.cards6);
        RoundWonDialog dialog = clearBoard(game);
        ImageView stars = (ImageView) dialog.findViewById(R.id.stars1);
        dialog.cancel();
        // Reads the drawable only after the cancel has been handled, then checks it stays the same
        // for another 500 ms.
        AppTestSupport.idle(100);
        Drawable shown = stars.getDrawable();
        AppTestSupport.idle(500);
        assertSame(shown, stars.getDrawable());
    }

    @Test
    public void threeStarsEndTheMatch() {
        home = AppTestSupport.launchHome().get();
        MultiPlayerActivity game = openBoard(R.id.cards6);
        // Each new round opens with player one, who wins it by clearing the board. After these two
        // rounds starsOne is 2, so the next clear ends the match.
        for (int round = 1; round < 3; round++) {
            RoundWonDialog dialog = clearBoard(game);
            dialog.findViewById(R.id.nextRoundButton).performClick();
            AppTestSupport.idle(100);
        }
        RoundWonDialog dialog = clearBoard(game);
        assertEquals(View.GONE, dialog.findViewById(R.id.nextRoundContainer).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.roundFinishedContainer).getVisibility());
        // Retrying zeroes the stars and keeps the activity running.
        dialog.findViewById(R.id.retryButton).performClick();
        AppTestSupport.idle(100);
        assertEquals(0, game.starsOne);
        assertFalse(game.isFinishing());

        for (int round = 1; round < 3; round++) {
            clearBoard(game).findViewById(R.id.nextRoundButton).performClick();
            AppTestSupport.idle(100);
        }
        // Three more won rounds end the match again, and this time the home button finishes the
        // activity.
        clearBoard(game).findViewById(R.id.homeBtn).performClick();
        AppTestSupport.idle(100);
        assertTrue(game.isFinishing());
    }

    @Test
    public void aBoughtBoardOpensFromItsLock() {
        // Stored before launch so there are coins for the purchase.
        PrefManager.getInstance(AppTestSupport.context()).putInt("coins_earned", 100);
        home = AppTestSupport.launchHome().get();
        AppTestSupport.page(home, 0).findViewById(R.id.unlock18).performClick();
        AppTestSupport.idle(100);
        ShopDialog shop = (ShopDialog) ShadowDialog.getLatestDialog();
        // Buys the board in the shop opened from the lock. The dismiss is then handled before the
        // page is checked again.
        shop.findViewById(R.id.multiplayer18).performClick();
        shop.dismiss();
        AppTestSupport.idle(100);

        assertEquals(View.GONE, AppTestSupport.page(home, 0).findViewById(R.id.unlock18).getVisibility());
        MultiPlayerActivity game = openBoard(R.id.cards18);
        assertEquals(6, game.rows);
        // A 6 by 3 board gives 18 cards.
        assertEquals(3, game.columns);
        assertEquals(18, AppTestSupport.cards(game).size());
    }
}
