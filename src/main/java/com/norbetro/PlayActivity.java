/*
 * Runs one level of a card-matching memory game: it lays out a grid of face-down cards, starts a
 * chronometer on the first card click, and compares each turned pair by the drawable id stored as
 * its tag. FlipImageView callbacks drive play: onFlipEnd counts face-up unmatched cards and, at
 * two, posts a delayed checkMatch, while onFlipStart resolves the pending pair at once if a third
 * card is turned first. checkMatch spends one move per pair, turns mismatches back, locks matches,
 * and ends in onLevelSolved or onLevelFailed, whose dialogs lead to restarting, advancing, extra
 * moves or going home. Pausing is coordinated through timerPaused and timerRunning, and elapsed
 * time survives a stop because the chronometer's mm:ss text is read back and the base is
 * recomputed from it.
 */
package com.norbetro;

import android.content.DialogInterface;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.kovacnicaCmsLibrary.CmsManager;
import com.norbetro.model.DataCache;
import com.norbetro.model.GameManager;
import com.norbetro.model.GameRecord;
import com.norbetro.model.Level;
import com.norbetro.model.Stage;
import com.norbetro.util.PrefManager;
import com.norbetro.util.SoundManager;
import com.norbetro.customComponents.FlipImageView;
import com.norbetro.customComponents.LevelFailedDialog;
import com.norbetro.customComponents.NativeAdsScroller;
import com.norbetro.customComponents.RatingDialog;
import com.norbetro.customComponents.SuccessDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.princess.memory.game.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

public class PlayActivity extends CardGameActivity implements FlipImageView.OnFlipListener {

	int columns;
	int rows;
	/**
	 * Side length in pixels of each square card cell, from computeCardSize; the grid and every
	 * card margin are multiples of it.
	 */
	public int cardSize;
	int solvedPairs;
	/**
	 * Counts flip starts of cards with isFlipped() true in the current turn; it reaches 3 only
	 * when a third card is turned before the delayed pair check has run.
	 */
	int flipCount = 0;
	private RelativeLayout cardsContainer;
	TextView levelNumberTextView;
	GameRecord currentLevel;
	Stage currentStage;
	Level levelConfig;
	LayoutInflater inflater;
	RelativeLayout cardItem;
	RelativeLayout.LayoutParams cardParams;
	Chronometer timer;
	int cardBackResId;
	RatingDialog ratingDialog;
	/**
	 * Drawable ids, two per pair, shuffled; the id at index row * columns + col belongs to the
	 * card in that grid cell.
	 */
	ArrayList<Integer> cardResIds;

	RelativeLayout timeContainer;
	TextView movesLeftTextView;
	int movesLeft;
	/**
	 * Counts cards that finished turning face up and are not permanently disabled; at 2 a delayed
	 * checkMatch is posted.
	 */
	int unmatchedFlipped = 0;
	FlipImageView firstCard;
	FlipImageView secondCard;
	/**
	 * Set to 10, or to 8 when the level has more than 20 pairs.
	 */
	public int gridSizeLimit;

	NativeAdsScroller adScroller;

	View.OnClickListener controlsClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// Clicks on the pause controls are ignored until pauseReady is true.
			if (!pauseReady)
				return;

			switch (v.getId()) {
			case R.id.resumeBtn:
				hidePauseMenu();
				resumeTimer();
				break;

			case R.id.restartBtn:
				hidePauseMenu();
				restartLevel();
				break;

			case R.id.homeBtn:
				hidePauseMenu();
				goHome();
				break;

			case R.id.musicBtn:
				boolean musicOn = PrefManager.getInstance(getApplicationContext()).getBoolean("is_music_on", true);
				// The icon is set to the state being switched to: music currently on shows the
				// music_off drawable.
				musicButton.setImageResource(getResources().getIdentifier("music_" + (musicOn ? "off" : "on"), "drawable", getPackageName()));
				if (musicOn) {
					PrefManager.getInstance(getApplicationContext()).putBoolean("is_music_on", false);
					UIAplication.backgroundMusic.stop();
				} else {
					PrefManager.getInstance(getApplicationContext()).putBoolean("is_music_on", true);
					// A stopped MediaPlayer cannot simply be started again without preparing it,
					// so the player is released and a fresh looping one is created from bg_music.
					if (!UIAplication.backgroundMusic.isPlaying()) {
						UIAplication.backgroundMusic.release();
						UIAplication.backgroundMusic = MediaPlayer.create(getApplicationContext(), R.raw.bg_music);
						UIAplication.backgroundMusic.setLooping(true);
						UIAplication.backgroundMusic.setVolume(100, 100);
						UIAplication.backgroundMusic.start();
					}
				}
				break;

			case R.id.soundBtn:
				boolean soundOn = PrefManager.getInstance(getApplicationContext()).getBoolean("is_sound_on", true);
				soundButton.setImageResource(getResources().getIdentifier("sound_" + (soundOn ? "off" : "on"), "drawable", getPackageName()));
				// Stores the inverted flag and passes the same value to SoundManager, so the
				// preference and the player stay in step.
				PrefManager.getInstance(getApplicationContext()).putBoolean("is_sound_on", !soundOn);
				setSoundOn(!soundOn);
				break;
			}

		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_play);

		// stageCursor is used 1-based here, hence the minus one. The board itself is not built in
		// onCreate because computeCardSize needs the measured heights of timeContainer and
		// adScroller, which are zero before layout; setupBoard runs on first window focus instead.
		currentLevel = GameManager.getInstance().currentGame;
		currentStage = GameManager.getInstance().stages.get(GameManager.getInstance().stageCursor - 1);
		levelConfig = currentLevel.getLevel();

		rows = levelConfig.getRows();
		columns = levelConfig.getCols();

		gridSizeLimit = 10;
		if (levelConfig.getPairCount() > 20)
			gridSizeLimit = 8;

		initViews();

		applyTextColors();

		pauseLayout = (RelativeLayout) findViewById(R.id.mask);
		pauseLayout.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Consuming every touch keeps the cards beneath the overlay from being tapped
				// while it is visible.
				return true;
			}
		});

		ratingDialog = new RatingDialog(PlayActivity.this, PrefManager.getInstance(getApplicationContext()).getPrefs(), 0, 1, 4, getString(R.string.feedbackMail));
		ratingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				// When the rating dialog was shown, the chronometer tick listener is only
				// installed once it is dismissed; it prints the elapsed time since the base as
				// mm:ss and makes the timer visible.
				levelNotStarted = true;
				timer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
					@Override
					public void onChronometerTick(Chronometer cArg) {
						cArg.setText(DateFormat.format("mm:ss", SystemClock.elapsedRealtime() - cArg.getBase()));
						cArg.setVisibility(View.VISIBLE);
					}
				});
				CmsManager.showAction(PlayActivity.this, getString(R.string.cms_level_finished));
			}
		});

		if (adScroller != null)
			adScroller.loadAds(Color.TRANSPARENT, -1, -1, -1);

	}

	public void applyTextColors() {
		TextView movesTextView = (TextView) findViewById(R.id.movesLeftTextView);
		// Colors are stored in DataCache as hex digits without the leading hash; a missing or
		// malformed value makes Color.parseColor throw.
		movesTextView.setTextColor(Color.parseColor("#" + DataCache.getInstance(getApplicationContext()).get("movesColor")));

		TextView levelNumberView = (TextView) findViewById(R.id.gameNumber);
		levelNumberView.setTextColor(Color.parseColor("#" + DataCache.getInstance(getApplicationContext()).get("currentLevelColor")));

		Chronometer timeTextView = (Chronometer) findViewById(R.id.timeTextView);
		timeTextView.setTextColor(Color.parseColor("#" + DataCache.getInstance(getApplicationContext()).get("inGameTimeColor")));

	}

	/**
	 * Width is divided by columns + 1 and the height left after the header and ad strip by rows +
	 * 2, so a margin of about one card remains; the smaller fit wins and is capped at screenWidth
	 * / 4.5. Example: 1080 x 1920 screen, 4 columns, 5 rows, header 200, ads 300: width gives 216,
	 * height gives 1420 / 7 = 202, the cap is 240, so cards are 202 px.
	 */
	public int computeCardSize() {
		int availableCardWidth = HomeActivity.screenWidth / (columns + 1);
		int availableCardHeight = (HomeActivity.screenHeight - timeContainer.getHeight() - adScroller.getHeight()) / (rows + 2);
		int value = Math.min(availableCardWidth, availableCardHeight);
		if (value > (HomeActivity.screenWidth / 4.5))
			value = (int) (HomeActivity.screenWidth / 4.5);
		return value;
	}

	public void initViews() {
		adScroller = (NativeAdsScroller) findViewById(R.id.nativeAdScroller);

		levelNumberTextView = (TextView) findViewById(R.id.gameNumber);
		levelNumberTextView.setTypeface(HomeActivity.typeface);
		// The shown level number is the 1-based position of the current record in the games list.
		levelNumberTextView.setText(String.valueOf(GameManager.getInstance().games.indexOf(currentLevel) + 1));

		boardLayout = (RelativeLayout) findViewById(R.id.container);

		resumeButton = (ImageView) findViewById(R.id.resumeBtn);
		resumeButton.setOnClickListener(controlsClickListener);
		resumeButton.setSoundEffectsEnabled(false);

		restartButton = (ImageView) findViewById(R.id.restartBtn);
		restartButton.setOnClickListener(controlsClickListener);
		restartButton.setSoundEffectsEnabled(false);

		homeButton = (ImageView) findViewById(R.id.homeBtn);
		homeButton.setOnClickListener(controlsClickListener);
		homeButton.setSoundEffectsEnabled(false);

		musicButton = (ImageView) findViewById(R.id.musicBtn);
		musicButton.setOnClickListener(controlsClickListener);
		musicButton.setSoundEffectsEnabled(false);

		soundButton = (ImageView) findViewById(R.id.soundBtn);
		soundButton.setOnClickListener(controlsClickListener);
		soundButton.setSoundEffectsEnabled(false);

		cardsContainer = (RelativeLayout) findViewById(R.id.cardsContainer);

		movesLeftTextView = (TextView) findViewById(R.id.movesLeftTextView);
		movesLeftTextView.setTypeface(HomeActivity.typeface);

		timer = (Chronometer) findViewById(R.id.timeTextView);
		timer.setTypeface(HomeActivity.typeface);
		timer.setText(getString(R.string.startTime));

		// Every checked pair costs one move, matched or not, so adding the pair count makes
		// getMoves() the number of wrong pairs the player can afford while still matching every
		// pair. Example: 4 spare moves and 6 pairs give 10; 4 misses and 6 matches end exactly at
		// zero, and the last match still counts as solved.
		movesLeft = currentLevel.getMoves() + levelConfig.getPairCount();
		movesLeftTextView.setText(String.valueOf(movesLeft));
		solvedPairs = 0;

		timeContainer = (RelativeLayout) findViewById(R.id.timeContainer);
		timeContainer.setSoundEffectsEnabled(false);

		timeContainer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping the clock area pauses; runningAnimators is given a fresh list before the
				// pause menu is shown.
				runningAnimators = new ArrayList<>();
				pauseTimer();
				showPauseMenu();

			}
		});

	}

	public void goHome() {
		// When showAction returns true an ad is shown and the activity stays open; onAdClosed
		// finishes it later when the closed ad has the cms_back alias.
		if (CmsManager.showAction(PlayActivity.this, getString(R.string.cms_back)))
			return;
		UIAplication.stopMusicOnPause = false;
		finish();
	}

	@Override
	public void onAdClosed(String alias) {
		if (alias.equalsIgnoreCase(getString(R.string.cms_back)))
			finish();
		else {
			// Marks the return so onResume resumes the timer instead of opening the pause menu.
			returningFromDialog = true;
			resumeMusic();
		}
		if (adScroller != null)
			adScroller.resume();
		timerPaused = false;
		resumeTimer();
	}

	public void setSoundOn(boolean enabled) {
		SoundManager.getInstance(getApplicationContext()).setEnabled(enabled);
	}

	boolean returningFromDialog = false;
	boolean firstWindowFocus = true;
	boolean levelEnded = false;

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Runs once: the first focus comes after layout, so setupBoard can measure the header and
		// ad strip.
		if (firstWindowFocus) {
			setupBoard();
			// show_rate_after is a string resource parsed as the 1-based level number on which the
			// rating dialog appears; if rating is disabled, or on any other level, the tick
			// listener is installed right away.
			if (GameManager.getInstance().games.indexOf(currentLevel) + 1 == Integer.valueOf(getString(R.string.show_rate_after))) {
				if (ratingDialog.isRatingDisabled()) {
					timer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
						@Override
						public void onChronometerTick(Chronometer cArg) {
							cArg.setText(DateFormat.format("mm:ss", SystemClock.elapsedRealtime() - cArg.getBase()));
							cArg.setVisibility(View.VISIBLE);
						}
					});
				} else {
					ratingDialog.show();
				}
			} else {
				timer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
					@Override
					public void onChronometerTick(Chronometer cArg) {
						cArg.setText(DateFormat.format("mm:ss", SystemClock.elapsedRealtime() - cArg.getBase()));
						cArg.setVisibility(View.VISIBLE);
					}
				});
			}

			timerPaused = false;
			firstWindowFocus = false;
		}
	}

	public void setupBoard() {
		// The container is columns * cardSize by rows * cardSize and centered; each card is placed
		// by its left and top margins. Example: cardSize 202, row 1, column 2 in a 4-column grid
		// gives margins 404 and 202 and uses cardResIds index 6.
		cardSize = computeCardSize();
		cardBackResId = getResources().getIdentifier("cards_bg_" + currentStage.getIndex(), "drawable", getPackageName());
		RelativeLayout.LayoutParams cardsContainerParams = new RelativeLayout.LayoutParams((columns) * cardSize, (rows) * cardSize);
		cardsContainerParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		cardsContainer.setLayoutParams(cardsContainerParams);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		pauseLayout.setLayoutParams(params);
		// Old card views are unbound and removed before the new shuffle, so a restart or next
		// level starts from an empty container.
		unbindDrawables(cardsContainer);
		cardsContainer.removeAllViews();
		inflater = LayoutInflater.from(getApplicationContext());
		shuffleCards();

		// cardResIds holds exactly 2 * pairCount ids, so rows * columns must not exceed that count
		// or the lookup below runs past the list.
		for (int row = 0; row < rows; row++) {
			for (int col = 0; col < columns; col++) {
				cardItem = (RelativeLayout) inflater.inflate(R.layout.item_grid_play, null);
				cardParams = new RelativeLayout.LayoutParams(cardSize, cardSize);
				cardParams.setMargins(col * cardSize, row * cardSize, 0, 0);
				cardItem.setLayoutParams(cardParams);
				((FlipImageView) cardItem.findViewById(R.id.card)).setInterpolator(new AccelerateDecelerateInterpolator());
				((FlipImageView) cardItem.findViewById(R.id.card)).setActivity(this);
				// The back image is shown through ImageLoader and also set as the front drawable
				// for flipping; the face drawable and the tag both take the same id, and
				// checkMatch compares the tags.
				ImageLoader.getInstance().displayImage("drawable://" + cardBackResId, ((FlipImageView) cardItem.findViewById(R.id.card)));
				((FlipImageView) cardItem.findViewById(R.id.card)).setDrawable(getResources().getDrawable(cardBackResId));
				((FlipImageView) cardItem.findViewById(R.id.card)).setFlippedDrawable(getResources().getDrawable(cardResIds.get((row * columns) + col)));
				((FlipImageView) cardItem.findViewById(R.id.card)).setTag(cardResIds.get((row * columns) + col));
				((FlipImageView) cardItem.findViewById(R.id.card)).setOnFlipListener(this);
				((FlipImageView) cardItem.findViewById(R.id.card)).setIsFlippingEnabled(true);
				((FlipImageView) cardItem.findViewById(R.id.card)).setForeverDisableFlipping(false);
				((FlipImageView) cardItem.findViewById(R.id.card)).setDuration(200);
				((FlipImageView) cardItem.findViewById(R.id.card)).setSoundEffectsEnabled(false);
				cardsContainer.addView(cardItem);

			}
		}
	}

	/**
	 * True until the first card click of a level starts the chronometer; reset by restart, next
	 * level and the rating dialog's dismissal.
	 */
	boolean levelNotStarted = true;

	/**
	 * True while the success or failure dialog is open; onResume then resumes the timer instead of
	 * showing the pause menu.
	 */
	boolean dialogShowing = false;

	public void startTimer() {
		timer.setFormat("mm:ss");
		// Setting the base to the current elapsed realtime makes the display start from 00:00.
		timer.setBase(SystemClock.elapsedRealtime());
		timer.start();
		timerRunning = true;
	}

	/**
	 * Takes pairCount consecutive card_N images starting at the stored last_used index, wrapping
	 * to 1 once past cardCount, and stores the next index so following boards rotate through the
	 * images. Example: last_used 9, cardCount 10, 3 pairs gives images 9, 10 and 1, and 2 is
	 * stored.
	 */
	public void shuffleCards() {
		if (cardResIds == null)
			cardResIds = new ArrayList<Integer>();
		cardResIds.clear();
		int lastUsedRes = PrefManager.getInstance(getApplicationContext()).getInt("last_used", 1);
		for (int i = 0; i < levelConfig.getPairCount(); i++) {
			if (lastUsedRes > cardCount)
				lastUsedRes = 1;
			cardResIds.add(getResources().getIdentifier("card_" + lastUsedRes, "drawable", getPackageName()));
			cardResIds.add(getResources().getIdentifier("card_" + lastUsedRes, "drawable", getPackageName()));
			lastUsedRes++;
		}
		// The stored value may be cardCount + 1; the wrap check at the top of the loop handles it
		// on the next call.
		PrefManager.getInstance(getApplicationContext()).putInt("last_used", lastUsedRes);
		Random rnd = new Random();
		Collections.shuffle(cardResIds, rnd);
	}

	/**
	 * Resets counters and rebuilds the board with a new shuffle; timerRunning goes false so
	 * resumeTimer will not restart the clock, and the next card click starts it from zero.
	 */
	public void restartLevel() {
		pauseLayout.setVisibility(View.GONE);
		solvedPairs = 0;
		unmatchedFlipped = 0;
		moveCount = 0;
		levelEnded = false;
		flipCount = 0;
		movesLeft = currentLevel.getMoves() + levelConfig.getPairCount();
		movesLeftTextView.setText(String.valueOf(movesLeft));
		timer.setText(getString(R.string.startTime));
		setupBoard();
		levelNotStarted = true;
		timerPaused = false;
		timerRunning = false;
	}

	public void advanceLevel() {
		// Without an unlocked next level the player is sent home; goHome may itself show a back ad
		// and keep the activity open.
		if (!isNextLevelUnlocked()) {
			goHome();
			CmsManager.showAction(PlayActivity.this, getString(R.string.cms_level_finished));

		} else {
			solvedPairs = 0;
			pauseLayout.setVisibility(View.GONE);
			int currentIndex = GameManager.getInstance().games.indexOf(currentLevel);
			if (GameManager.getInstance().games.size() > currentIndex + 1) {
				currentLevel = GameManager.getInstance().games.get(currentIndex + 1);
				currentLevel.setLocked(false);
				levelNumberTextView.setText(String.valueOf(GameManager.getInstance().games.indexOf(currentLevel) + 1));
				// Reaching the rating level after a win shows the rating dialog, whose dismissal
				// resets levelNotStarted and shows the level-finished action.
				if (GameManager.getInstance().games.indexOf(currentLevel) + 1 == Integer.valueOf(getString(R.string.show_rate_after))) {
					if (ratingDialog.isRatingDisabled()) {
						levelNotStarted = true;
						timer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
							@Override
							public void onChronometerTick(Chronometer cArg) {
								cArg.setText(DateFormat.format("mm:ss", SystemClock.elapsedRealtime() - cArg.getBase()));
								cArg.setVisibility(View.VISIBLE);
							}
						});
						CmsManager.showAction(PlayActivity.this, getString(R.string.cms_level_finished));
					} else {
						ratingDialog.show();
					}
				}
				// the next level continues on this board only if it belongs to the same stage (15 levels per stage)
				if (currentStage == GameManager.getInstance().stages.get((currentIndex + 1) / 15)) {
					currentStage = GameManager.getInstance().stages.get((currentIndex + 1) / 15);
					levelConfig = currentLevel.getLevel();
					rows = levelConfig.getRows();
					columns = levelConfig.getCols();
					// Rows and columns may change between levels of one stage, so the card size is
					// recomputed before the board is rebuilt.
					cardSize = computeCardSize();
					solvedPairs = 0;
					moveCount = 0;
					movesLeft = currentLevel.getMoves() + levelConfig.getPairCount();
					movesLeftTextView.setText(String.valueOf(movesLeft));
					setupBoard();
					levelNotStarted = true;
					timerPaused = false;
					CmsManager.showAction(PlayActivity.this, getString(R.string.cms_level_finished));
				} else {
					goHome();
					CmsManager.showAction(PlayActivity.this, getString(R.string.cms_level_finished));
				}
			} else {
				goHome();
				CmsManager.showAction(PlayActivity.this, getString(R.string.cms_level_finished));
			}
		}
	}

	/**
	 * refreshLock returns true while the stage holding the next level is locked; the result here
	 * is its negation. The last level has no next level.
	 */
	public boolean isNextLevelUnlocked() {
		int currentIndex = GameManager.getInstance().games.indexOf(currentLevel);
		if (GameManager.getInstance().games.size() <= currentIndex + 1)
			return false;
		// Example: from index 14 the next level is 15, which lies in stage 1.
		Stage stage = GameManager.getInstance().stages.get((currentIndex + 1) / 15);
		return !stage.refreshLock(getApplicationContext());
	}

	@Override
	public boolean canFlip(FlipImageView mFlipImageView) {
		// Always allowing the flip leaves gating to setIsFlippingEnabled and
		// setForeverDisableFlipping on each card.
		return true;
	}

	@Override
	public void onClick(FlipImageView mFlipImageView) {
		// The first card clicked in a level starts the clock.
		if (levelNotStarted) {
			levelNotStarted = false;
			startTimer();
		}
		// Disabling the clicked card stops a second tap from turning it back; checkMatch
		// re-enables both cards of a mismatch.
		mFlipImageView.setIsFlippingEnabled(false);
	}

	@Override
	public void onFlipStart(FlipImageView mFlipImageView) {
		// Only flips for which isFlipped() is true are counted and make a sound.
		if (!mFlipImageView.isFlipped())
			return;
		flipCount++;
		if (flipCount == 1)
			firstCard = mFlipImageView;
		else if (flipCount == 2)
			secondCard = mFlipImageView;
		else if (flipCount == 3) {
			// a third card was turned before the pending check ran: resolve the pair now
			if (flipHandler != null) {
				// The pending delayed check is cancelled and run now, so the first two cards are
				// resolved before the third begins a new turn.
				flipHandler.removeCallbacks(hideCardsRunnable);
				Log.i("TAG", "stopirao runnable");
			}
			checkMatch();
			// checkMatch leaves unmatchedFlipped alone while flipCount is 3, so it is cleared
			// here; the third card's onFlipEnd then counts it as the first of the new turn.
			unmatchedFlipped = 0;
			flipCount = 1;
			firstCard = mFlipImageView;
		}
		SoundManager.getInstance(getApplicationContext()).playSound(new int[] { R.raw.filp_card });
	}

	Handler flipHandler;
	Runnable hideCardsRunnable;

	@Override
	public void onFlipEnd(FlipImageView mFlipImageView) {
		// Cards turning back and matched cards locked by setForeverDisableFlipping are not
		// counted.
		if (!mFlipImageView.isFlipped() || mFlipImageView.isForeverDisableFlipping())
			return;
		unmatchedFlipped++;
		Log.i("TAG", "numOfFlipped: " + unmatchedFlipped);
		if (unmatchedFlipped == 1)
			firstCard = mFlipImageView;
		else if (unmatchedFlipped == 2) {
			secondCard = mFlipImageView;

			// The check waits sleep_interval_to_view_cards milliseconds, a string resource parsed
			// as an integer, so both faces stay visible first; flipHandler is non-null only while
			// this check is pending.
			flipHandler = new Handler();
			hideCardsRunnable = new Runnable() {
				@Override
				public void run() {
					checkMatch();
					flipHandler = null;
				}
			};
			Log.i("TAG", "pauzira na kratko");
			flipHandler.postDelayed(hideCardsRunnable, Integer.valueOf(getString(R.string.sleep_interval_to_view_cards)));
		}
	}

	private void checkMatch() {
		// Tags are Integer drawable ids compared with equals, so two cards match when they were
		// given the same image.
		if (!secondCard.getTag().equals(firstCard.getTag())) {
			// A mismatch with one move left will end the level, so the touch-blocking overlay is
			// shown before the cards turn back.
			if (movesLeft == 1) {
				pauseLayout.setVisibility(View.VISIBLE);
			}
			secondCard.setFlipped(false, true);
			firstCard.setFlipped(false, true);
			secondCard.setIsFlippingEnabled(true);
			firstCard.setIsFlippingEnabled(true);
			movesLeftTextView.setText(String.valueOf(--movesLeft));
			if (movesLeft <= 0) {
				onLevelFailed();
			} else {
				SoundManager.getInstance(getApplicationContext()).playSound(new int[] { R.raw.wrong_move });
			}
		} else {
			// A match also costs a move; locked cards are skipped by onFlipEnd from then on.
			movesLeftTextView.setText(String.valueOf(--movesLeft));
			solvedPairs++;
			Log.i("TAG", "Broj resenih:" + solvedPairs + ", potrebno:" + levelConfig.getPairCount());
			playCardsGuessedSound(solvedPairs);
			secondCard.setForeverDisableFlipping(true);
			firstCard.setForeverDisableFlipping(true);
			// Completion is checked before moves run out, so matching the last pair on the last
			// move wins. Example: movesLeft 1, final pair matches, movesLeft becomes 0 and the
			// level is solved.
			if (solvedPairs == levelConfig.getPairCount()) {
				onLevelSolved();
			} else if (movesLeft <= 0) {
				onLevelFailed();
			}
		}
		firstCard = null;
		secondCard = null;
		// When called from the third-flip path flipCount is still 3; the caller resets
		// unmatchedFlipped itself.
		if (flipCount != 3)
			unmatchedFlipped = 0;
		flipCount = 0;
		moveCount = 0;
	}

	SuccessDialog levelCompleteDialog;

	public void onLevelSolved() {
		// Elapsed time is measured from the chronometer base before stopping; a stored best time
		// of 0 means none was recorded yet.
		long elapsed = SystemClock.elapsedRealtime() - timer.getBase();
		timer.stop();
		long currentBest = currentLevel.getBestTime();
		if (currentBest == 0 || elapsed < currentBest)
			currentLevel.setBestTime(elapsed);
		// The time bonus depends on the moves left and elapsed milliseconds and is added to the
		// persisted coin total.
		int bonusCoins = (int) currentLevel.computeTimeBonus(movesLeft, elapsed);
		addCoins(bonusCoins);
		int currentIndex = GameManager.getInstance().games.indexOf(currentLevel);
		if (GameManager.getInstance().games.size() > currentIndex + 1)
			GameManager.getInstance().games.get(currentIndex + 1).setLocked(false);
		// The displayed time is read here, before it is reset to the start text further down.
		levelCompleteDialog = new SuccessDialog(this, bonusCoins, timer.getText().toString(), calculateStars(elapsed));
		levelCompleteDialog.show();
		dialogShowing = true;
		levelCompleteDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				dialogShowing = false;
				SoundManager.getInstance(getApplicationContext()).playSound(new int[] { R.raw.popup_exit });
				// Result 1 restarts, 2 advances; any other result moves currentLevel to the next
				// game, unlocks it and goes home.
				if (((SuccessDialog) dialog).result == 1) {
					restartLevel();
					CmsManager.showAction(PlayActivity.this, getString(R.string.cms_level_finished));
				} else if (((SuccessDialog) dialog).result == 2) {
					advanceLevel();
				} else {
					isNextLevelUnlocked();
					int idx = GameManager.getInstance().games.indexOf(currentLevel);
					if (GameManager.getInstance().games.size() > idx + 1) {
						currentLevel = GameManager.getInstance().games.get(idx + 1);
						currentLevel.setLocked(false);
					}
					goHome();
				}
			}
		});
		SoundManager.getInstance(getApplicationContext()).playSound(new int[] { R.raw.level_solved });
		timerRunning = false;
		timer.setText(getString(R.string.startTime));
		// Saving last persists the new best time, stars and unlocked level.
		GameManager.getInstance().save(getApplicationContext());
	}

	/**
	 * Thresholds are in whole seconds. Example: limits 30, 45 and 60 with 50000 ms gives 50 s and
	 * one star. The persisted total grows only by an improvement: earning 3 where 1 was held adds
	 * 2, a worse result adds nothing, and the level keeps its best star count.
	 */
	public int calculateStars(long time) {
		int earnedStars;
		int secs = (int) (time / 1000);
		if (secs <= levelConfig.getThreeStars())
			earnedStars = 3;
		else if (secs > levelConfig.getThreeStars() && secs <= levelConfig.getTwoStars())
			earnedStars = 2;
		else if (secs > levelConfig.getTwoStars() && secs <= levelConfig.getOneStar())
			earnedStars = 1;
		else
			earnedStars = 0;

		int totalStars = PrefManager.getInstance(getApplicationContext()).getInt("stars_earned", 0);

		int diff = earnedStars - currentLevel.getStars();
		if (diff < 0)
			diff = 0;
		PrefManager.getInstance(getApplicationContext()).putInt("stars_earned", totalStars + diff);

		currentLevel.setStars(Math.max(earnedStars, currentLevel.getStars()));
		return earnedStars;
	}

	/**
	 * Reads the stored coin total, adds the gain and writes it back.
	 */
	public void addCoins(int coinsGained) {
		int currentCoins = PrefManager.getInstance(getApplicationContext()).getInt("coins_earned", 0);
		int newAmount = currentCoins + coinsGained;
		PrefManager.getInstance(getApplicationContext()).putInt("coins_earned", newAmount);
	}

	/**
	 * Chronometer reading at the moment of failure, kept so the clock can resume from it if the
	 * player continues.
	 */
	int savedMinutes, savedSeconds;

	LevelFailedDialog loseDialog;

	public void onLevelFailed() {
		pauseLayout.setVisibility(View.VISIBLE);
		pauseLayout.requestLayout();
		// Relies on the displayed text being in mm:ss form; the values are parsed before the timer
		// stops.
		savedMinutes = Integer.valueOf(timer.getText().toString().split(":")[0]);
		savedSeconds = Integer.valueOf(timer.getText().toString().split(":")[1]);
		timer.stop();
		loseDialog = new LevelFailedDialog(PlayActivity.this);
		loseDialog.show();
		dialogShowing = true;
		loseDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				dialogShowing = false;
				SoundManager.getInstance(getApplicationContext()).playSound(new int[] { R.raw.popup_exit });
				pauseLayout.setVisibility(View.GONE);
				// Result 1 restarts, 2 goes home, 3 and 4 continue the same board with 1 or 5 more
				// moves, and anything else goes home.
				if (((LevelFailedDialog) dialog).result == 1) {
					restartLevel();
					CmsManager.showAction(PlayActivity.this, getString(R.string.cms_level_finished));
				} else if (((LevelFailedDialog) dialog).result == 2)
					goHome();
				else if (((LevelFailedDialog) dialog).result == 3) {
					timerRunning = true;
					movesLeft = movesLeft + 1;
					movesLeftTextView.setText(String.valueOf(movesLeft));
					// The base is moved back by the saved time so counting continues. Example:
					// 01:23 gives a base 83000 ms before now.
					timer.setBase(SystemClock.elapsedRealtime() - (((savedMinutes * 60) + savedSeconds) * 1000));
					timer.start();
				} else if (((LevelFailedDialog) dialog).result == 4) {
					timerRunning = true;
					movesLeft = movesLeft + 5;
					movesLeftTextView.setText(String.valueOf(movesLeft));
					timer.setBase(SystemClock.elapsedRealtime() - (((savedMinutes * 60) + savedSeconds) * 1000));
					timer.start();
				} else {
					goHome();
				}
			}
		});

		SoundManager.getInstance(getApplicationContext()).playSound(new int[] { R.raw.level_failed });
		// timerRunning is cleared so resumeTimer does not restart the clock while the failure
		// dialog is open; continuing sets it again.
		timerRunning = false;
	}

	boolean timerPaused = false;

	/**
	 * Repeated calls have no effect; the chronometer keeps showing its last value, which
	 * restoreTimer reads back.
	 */
	public void pauseTimer() {
		if (timerPaused)
			return;
		timerPaused = true;
		timer.stop();
	}

	/**
	 * Only a level in progress restarts its clock; before the first click or after a level ends,
	 * just the paused flag is cleared.
	 */
	public void resumeTimer() {
		if (timerRunning) {
			restoreTimer();
		}
		timerPaused = false;
	}

	/**
	 * The displayed mm:ss text is parsed and the base set that far back, so any sub-second part is
	 * lost. A parse failure leaves both values at 0, so the clock restarts from 00:00.
	 */
	private void restoreTimer() {
		int minutes = 0;
		int seconds = 0;
		try {
			minutes = Integer.valueOf(timer.getText().toString().split(":")[0]);
			seconds = Integer.valueOf(timer.getText().toString().split(":")[1]);
		} catch (Exception e) {
			minutes = 0;
		}
		// When restoreSavedTime is true, the time saved at failure is used instead and the flag is
		// cleared, so this happens only once.
		if (restoreSavedTime) {
			minutes = savedMinutes;
			seconds = savedSeconds;
			restoreSavedTime = false;
		}
		timer.setBase(SystemClock.elapsedRealtime() - (((minutes * 60) + seconds) * 1000));
		timer.start();
	}

	boolean restoreSavedTime = false;

	/**
	 * True from startTimer until the level is solved, failed or restarted, and again after
	 * continuing from a failure.
	 */
	boolean timerRunning = false;

	@Override
	protected void onStop() {
		pauseTimer();
		super.onStop();
		if (adScroller != null)
			adScroller.resumeFromPause();
	}

	@Override
	public void onBackPressed() {
		// Back toggles the pause menu: when paused it resumes, otherwise it pauses and shows the
		// menu.
		if (timerPaused) {
			hidePauseMenu();
			resumeTimer();
		} else {
			runningAnimators = new ArrayList<>();
			showPauseMenu();
			pauseTimer();
		}
	}

	@Override
	public void onPause() {
		Log.wtf("onPause", "usao u pause");
		pauseTimer();
		super.onPause();
	}

	boolean firstResume = true;

	@Override
	public void onResume() {
		if (adScroller != null)
			adScroller.resumeFromPause();
		super.onResume();

		// The first resume follows onCreate and is skipped. Later, returning from an ad or with a
		// result dialog open resumes the timer; otherwise the pause menu is shown and the timer
		// stays paused from onPause.
		if (!firstResume) {
			if (returningFromDialog || dialogShowing) {
				resumeTimer();
			} else {
				showPauseMenu();
			}
			returningFromDialog = false;
		}
		firstResume = false;

	}

	@Override
	public void onBannerLoaded(String event) {
		// The banner replaces any earlier content of the ad container.
		ViewGroup ad = CmsManager.getBanner(this, getString(R.string.cms_banner));
		if (ad != null) {
			RelativeLayout adView = (RelativeLayout) findViewById(R.id.adView);
			adView.setVisibility(View.VISIBLE);
			adView.removeAllViews();
			adView.addView(ad);
		}
	}

	@Override
	public void onBannerFailed(String event) {
		RelativeLayout adView = (RelativeLayout) findViewById(R.id.adView);
		if (adView != null)
			adView.setVisibility(View.GONE);
	}

	@Override
	public void onAdOpened(String event) {
		// While an ad is open, music, timer and the ad scroller are paused; onAdClosed undoes
		// this.
		UIAplication.stopMusicOnPause = true;
		pauseMusic();
		pauseTimer();
		if (adScroller != null)
			adScroller.pause();

	}

	@Override
	public void onNativeAdsLoaded(String event) {
		super.onNativeAdsLoaded(event);
		if (event.equalsIgnoreCase(getString(R.string.cms_native))) {
			nativeAds = CmsManager.getNativeAds(this, event);
			// Native ads are used only for the cms_native alias and when DataCache holds YES for
			// nativesGame; the scroller and any open result dialog each get their own shallow copy
			// of the list.
			if (DataCache.getInstance(getApplicationContext()).get("nativesGame") != null && DataCache.getInstance(getApplicationContext()).get("nativesGame").equals("YES")) {
				if (adScroller != null && nativeAds != null)
					adScroller.setAds(this, (ArrayList) nativeAds.clone());
				if (levelCompleteDialog != null && levelCompleteDialog.isShowing() && levelCompleteDialog.getAdsPager() != null)
					levelCompleteDialog.getAdsPager().setAds(this, (ArrayList) nativeAds.clone());
				if (loseDialog != null && loseDialog.isShowing() && loseDialog.getAdsPager() != null)
					loseDialog.getAdsPager().setAds(this, (ArrayList) nativeAds.clone());
			}
		}
	}

}
