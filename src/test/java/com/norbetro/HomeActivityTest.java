/*
 * Drives the home screen through AppTestSupport under Robolectric, with fresh singletons before
 * each test. The tests check four things: stored stars and coins reach the header, and the music
 * and sound toggles flip their preferences, icons and players. A stage page shows either the stars
 * it needs or its fifteen levels. Progress written on pause is read back after the singletons are
 * reset and the app relaunched.
 */
package com.norbetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lsjwzh.widget.recyclerviewpager.RecyclerViewPager;
import com.norbetro.model.GameManager;
import com.norbetro.model.GameRecord;
import com.norbetro.util.PrefManager;
import com.norbetro.util.SoundManager;
import com.princess.memory.game.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Before
    public void setUp() {
        AppTestSupport.reset();
    }

    @Test
    public void startShowsHeaderAndPager() {
        // Written before launch so the header reads them as the activity starts.
        PrefManager.getInstance(AppTestSupport.context()).putInt("stars_earned", 7);
        PrefManager.getInstance(AppTestSupport.context()).putInt("coins_earned", 42);
        HomeActivity home = AppTestSupport.launchHome().get();
        assertEquals("7", ((TextView) home.findViewById(R.id.numOfStarsTextView)).getText().toString());
        assertEquals("42", ((TextView) home.findViewById(R.id.coinsTextView)).getText().toString());
        RecyclerViewPager pager = (RecyclerViewPager) home.findViewById(R.id.content);
        assertEquals(7, pager.getAdapter().getItemCount());
    }

    boolean pref(String key) {
        // Defaults to true, so a toggle never written counts as on and a false result proves the
        // tap stored it.
        return PrefManager.getInstance(AppTestSupport.context()).getBoolean(key, true);
    }

    @Test
    public void musicAndSoundTogglesFlipPreferenceIconAndPlayers() {
        ActivityController<HomeActivity> controller = AppTestSupport.launchHome();
        HomeActivity home = controller.get();
        ImageView music = (ImageView) home.findViewById(R.id.musicOnOff);
        assertTrue(UIAplication.backgroundMusic.isPlaying());
        music.performClick();
        assertFalse(pref("is_music_on"));
        assertFalse(UIAplication.backgroundMusic.isPlaying());
        assertEquals(R.drawable.music_off_btn, shadowOf(music.getDrawable()).getCreatedFromResId());
        // Kept so the test can check that turning music back on puts this player in END rather
        // than restarting it.
        MediaPlayer stopped = UIAplication.backgroundMusic;
        music.performClick();
        assertTrue(pref("is_music_on"));
        assertTrue(UIAplication.backgroundMusic.isPlaying());
        // a player that is replaced is released
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(stopped).getState());
        MediaPlayer playing = UIAplication.backgroundMusic;
        // A pause and resume replace the player too: the one playing before ends and a new one
        // plays.
        controller.pause().resume();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(playing).getState());
        assertTrue(UIAplication.backgroundMusic.isPlaying());

        ImageView sound = (ImageView) home.findViewById(R.id.soundOnOff);
        SoundManager sounds = SoundManager.getInstance(AppTestSupport.context());
        // a sound never loaded fails to play while sound is on, and is skipped while it is off
        assertFalse(sounds.playSound(R.raw.bg_music));
        sound.performClick();
        assertFalse(pref("is_sound_on"));
        assertEquals(R.drawable.sound_off_btn, shadowOf(sound.getDrawable()).getCreatedFromResId());
        assertTrue(sounds.playSound(R.raw.bg_music));
    }

    @Test
    public void stagePageShowsStarsNeededOrItsLevels() {
        HomeActivity home = AppTestSupport.launchHome().get();
        // With no stars earned, page 2 hides its grid and shows 30 as the stars needed.
        View locked = AppTestSupport.page(home, 2);
        assertEquals(View.GONE, locked.findViewById(R.id.gridContainer).getVisibility());
        TextView starsNeeded = (TextView) locked.findViewById(R.id.numOfStarsNeed);
        assertEquals("30", starsNeeded.getText().toString());
        // Tapping a locked page hides the number at once and shows it again within two seconds of
        // looper time.
        locked.performClick();
        AppTestSupport.idle(0);
        assertEquals(View.INVISIBLE, starsNeeded.getVisibility());
        AppTestSupport.idle(2000);
        assertEquals(View.VISIBLE, starsNeeded.getVisibility());

        PrefManager.getInstance(AppTestSupport.context()).putInt("stars_earned", 30);
        // AppTestSupport.page binds a new view on each call, so this page is rebuilt from the 30
        // stars just stored.
        View open = AppTestSupport.page(home, 2);
        assertEquals(View.VISIBLE, open.findViewById(R.id.gridContainer).getVisibility());
        ViewGroup rows = (ViewGroup) open.findViewById(R.id.listLayout);
        int cells = 0;
        // Counted across all rows, as AppTestSupport.playLevel addresses cell n at row n / 3 and
        // column n % 3.
        for (int i = 0; i < rows.getChildCount(); i++)
            cells += ((ViewGroup) rows.getChildAt(i)).getChildCount();
        assertEquals(15, cells);
        ViewGroup firstRow = (ViewGroup) rows.getChildAt(0);
        TextView first = (TextView) firstRow.getChildAt(0).findViewById(R.id.gameNumberTextView);
        assertEquals(View.VISIBLE, first.getVisibility());
        assertEquals("16", first.getText().toString());
        // Only the first cell shows its number here; the second hides it.
        assertEquals(View.GONE, firstRow.getChildAt(1).findViewById(R.id.gameNumberTextView).getVisibility());
    }

    @Test
    public void progressSurvivesARestart() {
        ActivityController<HomeActivity> first = AppTestSupport.launchHome();
        GameRecord level1 = GameManager.getInstance().games.get(0);
        level1.setStars(2);
        level1.setBestTime(12345);
        level1.setLevelPast(true);
        GameManager.getInstance().games.get(1).setLocked(false);
        // Pausing and stopping the activity is what writes the progress, before reset drops every
        // singleton.
        first.pause().stop();

        AppTestSupport.reset();
        AppTestSupport.launchHome();
        GameManager restored = GameManager.getInstance();
        // 90 games over 6 stages is 15 per stage, matching the fifteen cells of a stage page.
        assertEquals(90, restored.games.size());
        assertEquals(6, restored.stages.size());
        assertEquals(2, restored.games.get(0).getStars());
        assertEquals(12345, restored.games.get(0).getBestTime());
        assertTrue(restored.games.get(0).isLevelPast());
        assertFalse(restored.games.get(1).isLocked());
        // The third game stays locked, since only the second was unlocked.
        assertTrue(restored.games.get(2).isLocked());
        // The second game's level has 3 + 1 = 4 pairs.
        assertEquals(3, restored.games.get(1).getLevel().getPairCount() - 1);
    }
}
