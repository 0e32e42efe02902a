/*
 * Base screen for a card memory game. On creation it collects the card drawables by name prefix
 * through reflection and loads sound effects in two batches, the second on a background task.
 * Lifecycle hooks stop and restart the shared background music held in UIAplication, and onStop
 * saves game state through GameManager. The pause menu is shown and hidden with animator sets that
 * dim the board and swing the menu. showPauseMenu uses pauseLayout, boardLayout, soundButton and
 * musicButton without null checks, so they must be assigned before it runs.
 */
package com.norbetro;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.kovacnicaCmsLibrary.BaseActivity;
import com.kovacnicaCmsLibrary.models.CmsAd;
import com.kovacnicaCmsLibrary.CmsUtils;
import com.norbetro.model.DataCache;
import com.norbetro.model.GameManager;
import com.norbetro.util.PrefManager;
import com.norbetro.util.SoundManager;
import com.norbetro.customComponents.FlipImageView;
import com.princess.memory.game.R;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class CardGameActivity extends BaseActivity {

	RelativeLayout pauseLayout, boardLayout;

	ImageView soundButton, musicButton;

	ImageView restartButton, homeButton;
	ImageView resumeButton;
	LinearLayout pauseMenu;

	public int moveCount = 0;
	/**
	 * Becomes true only when the show rotation in showPauseMenu ends, and hidePauseMenu clears it
	 * before anything else.
	 */
	boolean pauseReady = false;
	/**
	 * Number of card drawables found in onCreate. It is 0 if no drawable name has the prefix.
	 */
	int cardCount;
	/**
	 * Scratch list reused to build each AnimatorSet. It is cleared before every batch so animators
	 * from an earlier batch are not started again.
	 */
	ArrayList<ObjectAnimator> runningAnimators = new ArrayList<ObjectAnimator>();
	public ArrayList<Integer> cardImageIds;
	public ArrayList<String> cardNames;
	public ArrayList<CmsAd> nativeAds;

	@Override
	public void onPause() {
		pauseMusic();
		super.onPause();

	}

	public void pauseMusic() {
		// resumeMusic sets this flag to true. If it is false when onPause runs, the music keeps
		// playing.
		if (UIAplication.stopMusicOnPause) {
			UIAplication.backgroundMusic.stop();
		}
	}

	@Override
	public void onResume() {
		resumeMusic();
		super.onResume();

	}

	public void resumeMusic() {
		UIAplication.stopMusicOnPause = true;
		// A new looping player is made only when none is playing and music is enabled. It replaces
		// the one held in backgroundMusic, which is released.
		if (!UIAplication.backgroundMusic.isPlaying() && PrefManager.getInstance(getApplicationContext())
				.getBoolean("is_music_on", true))

		{
			// The previous player is released before the field is pointed at a new one, so its
			// resources are freed.
			UIAplication.backgroundMusic.release();
			UIAplication.backgroundMusic = MediaPlayer.create(getApplicationContext(), R.raw.bg_music);
			UIAplication.backgroundMusic.setLooping(true);
			UIAplication.backgroundMusic.setVolume(100, 100);

			UIAplication.backgroundMusic.start();

		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must run before cardCount is read, because this call is what builds cardImageIds.
		this.loadCardImages("card_");
		cardCount = this.cardImageIds.size();
		loadSounds();

	}

	/**
	 * Walks the view tree depth first, freeing bitmaps and detaching views so the hierarchy holds
	 * no image memory.
	 */
	public void unbindDrawables(View view) {

		try {
			// the background is released first, then the image and the children below
			Log.d("unbinding", view.toString());
			if (view.getBackground() != null) {
				((BitmapDrawable) view.getBackground()).getBitmap().recycle();
				view.getBackground().setCallback(null);
			}
			if (view instanceof FlipImageView) {
				((FlipImageView) view).setImageResource(0);
				((FlipImageView) view).setImageDrawable(null);
			}
			if (view instanceof ViewGroup) {
				// The child count is read on every pass. Children are removed only after the loop,
				// so the indices stay valid while recursing.
				for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
					this.unbindDrawables(((ViewGroup) view).getChildAt(i));
				}
				((ViewGroup) view).removeAllViews();
			}
		} catch (Exception ex) {
			// Errors are printed and swallowed, so callers get no sign that unbinding stopped part
			// way.
			ex.printStackTrace();
		}

	}

	public void loadSounds() {
		// This first batch loads on the calling thread. The remaining sounds load in
		// SoundLoadTask.
		SoundManager.getInstance(this.getApplicationContext()).loadSounds(R.raw.filp_card, R.raw.wrong_move,
				R.raw.pause_entry, R.raw.pause_exit, R.raw.cards_guessed1, R.raw.cards_guessed2);

		if (android.os.Build.VERSION.SDK_INT >= 11) {

			// On API 11 and up the thread pool lets this task run alongside other AsyncTasks, not
			// queued behind them.
			new SoundLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);

		} else {
			new SoundLoadTask().execute((Void) null);

		}
	}

	public void showPauseMenu() {

		SoundManager.getInstance(this.getApplicationContext()).playSound(R.raw.pause_entry);

		runningAnimators.clear();

		pauseMenu = ((LinearLayout) findViewById(R.id.pause));
		pauseMenu.setVisibility(View.VISIBLE);
		// The pivot sits at the bottom-left corner, so the rotation below swings the menu around
		// that corner.
		pauseMenu.setPivotX(0);
		pauseMenu.setPivotY(pauseMenu.getHeight());

		// With duration 0 this set jumps the menu into place at once. For example, a 1080 by 1920
		// screen puts it at x 702, y 576.
		ObjectAnimator xAnimator = ObjectAnimator.ofFloat(pauseMenu, "X", HomeActivity.screenWidth * 0.65f);
		ObjectAnimator yAnimator = ObjectAnimator.ofFloat(pauseMenu, "Y", HomeActivity.screenHeight * 0.30f);
		runningAnimators.add(xAnimator);
		runningAnimators.add(yAnimator);

		ObjectAnimator[] animatorArray = new ObjectAnimator[runningAnimators.size()];
		animatorArray = runningAnimators.toArray(animatorArray);

		AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.playTogether(animatorArray);
		animatorSet.setDuration(0);
		animatorSet.start();

		runningAnimators.clear();

		// The menu turns from 40 to -15 degrees, and the interpolator makes it pull back before
		// the turn and overshoot past the end.
		ObjectAnimator rotationAnimator = ObjectAnimator.ofFloat(pauseMenu, "rotation", 40, -15);
		rotationAnimator.setInterpolator(new AnticipateOvershootInterpolator());
		runningAnimators.add(rotationAnimator);

		ObjectAnimator pauseShowanimator = ObjectAnimator.ofFloat(pauseMenu, "alpha", 0f, 1f);
		ObjectAnimator gameShowanimator = ObjectAnimator.ofFloat(boardLayout, "alpha", 1f, 0.2f);

		ObjectAnimator titleAnimator = ObjectAnimator.ofFloat(this.findViewById(R.id.pauseTitle), "alpha", 0f, 1f);

		runningAnimators.add(pauseShowanimator);
		runningAnimators.add(gameShowanimator);
		runningAnimators.add(titleAnimator);

		animatorArray = new ObjectAnimator[runningAnimators.size()];
		animatorArray = runningAnimators.toArray(animatorArray);

		animatorSet = new AnimatorSet();
		animatorSet.playTogether(animatorArray);
		animatorSet.setDuration(700);
		animatorSet.start();

		boolean isSoundOn = PrefManager.getInstance(this.getApplicationContext()).getBoolean("is_sound_on", true);
		// The drawable is picked by name, sound_on or sound_off, from the saved preference.
		// getIdentifier returns 0 if no drawable has that name.
		soundButton.setImageResource(getResources().getIdentifier("sound_" + (!isSoundOn ? "off" : "on"), "drawable",
				this.getPackageName()));

		boolean isMusicOn = PrefManager.getInstance(this.getApplicationContext()).getBoolean("is_music_on", true);
		musicButton.setImageResource(getResources().getIdentifier("music_" + (!isMusicOn ? "off" : "on"), "drawable",
				this.getPackageName()));

		pauseLayout.setVisibility(View.VISIBLE);

		// The listener is attached after start, but the 700 ms set ends on a later frame, so
		// onAnimationEnd still fires and sets pauseReady.
		rotationAnimator.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animator) {
			}

			@Override
			public void onAnimationRepeat(Animator animator) {
			}

			@Override
			public void onAnimationEnd(Animator animator) {
				pauseReady = true;
			}

			@Override
			public void onAnimationCancel(Animator animator) {
			}
		});

	}

	public void hidePauseMenu() {
		// Cleared at once, so pauseReady is false for the whole hide animation.
		pauseReady = false;

		SoundManager.getInstance(this.getApplicationContext()).playSound(R.raw.pause_exit);

		runningAnimators.clear();

		ObjectAnimator rotationAnimator = ObjectAnimator.ofFloat(pauseMenu, "rotation", -15, 40); // hide
		rotationAnimator.setInterpolator(new AnticipateInterpolator());
		runningAnimators.add(rotationAnimator);

		ObjectAnimator pauseShowanimator = ObjectAnimator.ofFloat(pauseMenu, "alpha", 1f, 0f);
		ObjectAnimator gameShowanimator = ObjectAnimator.ofFloat(boardLayout, "alpha", 0.2f, 1f);

		ObjectAnimator titleAnimator = ObjectAnimator.ofFloat(this.findViewById(R.id.pauseTitle), "alpha", 1f, 0f);

		runningAnimators.add(pauseShowanimator);
		runningAnimators.add(gameShowanimator);
		runningAnimators.add(titleAnimator);

		ObjectAnimator[] animatorArray = new ObjectAnimator[runningAnimators.size()];
		animatorArray = runningAnimators.toArray(animatorArray);

		AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.playTogether(animatorArray);
		animatorSet.setDuration(700);
		animatorSet.start();
		// The layout is hidden right away, while the menu and board fades keep running for 700 ms.
		pauseLayout.setVisibility(View.GONE);

		rotationAnimator.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animator) {
			}

			@Override
			public void onAnimationRepeat(Animator animator) {
			}

			@Override
			public void onAnimationEnd(Animator animator) {

			}

			@Override
			public void onAnimationCancel(Animator animator) {
			}
		});

	}

	/**
	 * Values 1, 2 and 3 each map to their own sound. Any other value, such as 0, -1 or 5, plays
	 * cards_guessed4.
	 */
	void playCardsGuessedSound(int solvedPairs) {
		if (solvedPairs == 1) {
			SoundManager.getInstance(getApplicationContext()).playSound(new int[] { R.raw.cards_guessed1 });
		} else if (solvedPairs == 2) {
			SoundManager.getInstance(getApplicationContext()).playSound(new int[] { R.raw.cards_guessed2 });
		} else if (solvedPairs == 3) {
			SoundManager.getInstance(getApplicationContext()).playSound(new int[] { R.raw.cards_guessed3 });
		} else {
			SoundManager.getInstance(getApplicationContext()).playSound(new int[] { R.raw.cards_guessed4 });
		}

	}

	/**
	 * doInBackground delegates to loadSoundsInBackground and onPostExecute delegates to onLoaded.
	 * The other hooks do nothing.
	 */
	public class SoundLoadTask extends AsyncTask<Void, Integer, Boolean> {

		protected Boolean loadSoundsInBackground(Void... params) {

			// Loads the second batch of sounds on the worker thread, off the UI thread.
			SoundManager.getInstance(CardGameActivity.this.getApplicationContext()).loadSounds(R.raw.level_solved,
					R.raw.level_failed, R.raw.cards_guessed3, R.raw.cards_guessed4, R.raw.star1, R.raw.star2,
					R.raw.star3);

			return true;
		}

		@Override
		protected void onPreExecute() {
		}

		protected void onProgress(Integer... progress) {
			// This calls super and not this.onProgressUpdate, because onProgressUpdate calls
			// onProgress and the two would recurse without end.
			super.onProgressUpdate(progress);
		}

		protected void onLoaded(Boolean result) {
		}

		@Override
		protected void onCancelled() {
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			return this.loadSoundsInBackground(params);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			this.onLoaded(result);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			this.onProgress(values);
		}
	}

	@Override
	protected void onStop() {
		// Game state is saved each time the screen stops, before the superclass handles onStop.
		GameManager.getInstance().save(this.getApplicationContext());
		super.onStop();
	}

	public void loadCardImages(String prefix) {

		// Every public field of R.drawable whose name starts with the prefix
		// becomes a card. The order follows getFields, which Java does not fix.
		Field[] imageFields = R.drawable.class.getFields();
		// Any old lists are emptied and then replaced, so the card names and ids always come from
		// one scan with matching indices.
		if (this.cardImageIds != null) {
			this.cardImageIds.clear();
		}
		this.cardImageIds = new ArrayList<Integer>();

		if (this.cardNames != null) {
			this.cardNames.clear();
		}
		this.cardNames = new ArrayList<String>();

		for (Field f : imageFields) {
			if (f.getName().startsWith(prefix)) {
				// The field name is resolved back to a resource id. Index i of cardImageIds
				// therefore matches index i of cardNames.
				int resId = this.getResources().getIdentifier(f.getName(), "drawable", this.getPackageName());
				this.cardNames.add(f.getName());
				this.cardImageIds.add(resId);
			}
		}

	}

	@Override
	public void onCmsDataLoaded(String dataSource) {
		this.nativeAds = CmsUtils.getAds(this, this.getString(R.string.cms_native));
		// Clearing before addAll makes the cache hold exactly the ads from this load, with none
		// left from an earlier one.
		DataCache.getInstance(this.getApplicationContext()).entries.clear();
		DataCache.getInstance(this.getApplicationContext()).entries.addAll(this.nativeAds);
	}

}
