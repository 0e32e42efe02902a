/*
 * Runs a two-player memory round on the level held by GameManager and keeps score across rounds
 * until a player reaches STARS_TO_WIN. Each card reports to this activity as its
 * FlipImageView.OnFlipListener. onClick records the first and second card of a turn, and canFlip
 * refuses more taps while a second card is open. The end of the second card's flip then resolves
 * the pair. A match locks both cards, while a miss schedules hideCardsRunnable, which turns them
 * back and passes the turn. When all pairs are found, onRoundFinished awards a star and shows
 * RoundWonDialog. Dismissing that dialog either finishes the activity or deals a new board through
 * newRound.
 */
package com.norbetro;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norbetro.customComponents.FlipImageView;
import com.norbetro.customComponents.RoundWonDialog;
import com.norbetro.model.GameManager;
import com.norbetro.model.Level;
import com.norbetro.util.SoundManager;
import com.princess.memory.game.R;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Two players take turns on the board of GameManager's level. A match stays face up, counts for
 * the player and keeps the turn; a miss turns back and passes it. The player with more pairs wins
 * the round and a star; three stars win the match.
 */
public class MultiPlayerActivity extends CardGameActivity implements FlipImageView.OnFlipListener {

	/**
	 * Checked with == in onRoundFinished. Stars grow by one per round, so a counter reaches this
	 * value exactly on the deciding round.
	 */
	static final int STARS_TO_WIN = 3;

	int columns;
	int rows;
	public int cardSize;
	Level levelConfig;
	RelativeLayout cardsContainer;
	RelativeLayout timeContainer;
	TextView playerOneTextView;
	TextView playerTwoTextView;
	/**
	 * Holds one drawable id per board cell in board order, at index row * columns + col. Each
	 * chosen image appears twice.
	 */
	ArrayList<Integer> cardResIds = new ArrayList<Integer>();

	boolean playerOneTurn = true;
	int pairsOne, pairsTwo;
	int starsOne, starsTwo;
	/**
	 * These are the open cards of the current turn, and both return to null once the pair is
	 * resolved. A non-null secondCard is what makes canFlip refuse a third card.
	 */
	FlipImageView firstCard;
	FlipImageView secondCard;
	Handler flipHandler = new Handler();
	/**
	 * Window focus changes again whenever a dialog opens or closes. This flag keeps those later
	 * changes from dealing a fresh board in the middle of a round.
	 */
	boolean firstWindowFocus = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_multiplayer);

		levelConfig = GameManager.getInstance().level;
		rows = levelConfig.getRows();
		columns = levelConfig.getCols();

		cardsContainer = (RelativeLayout) findViewById(R.id.cardsContainer);
		timeContainer = (RelativeLayout) findViewById(R.id.timeContainer);
		playerOneTextView = (TextView) findViewById(R.id.playerOneTextView);
		playerOneTextView.setTypeface(HomeActivity.typeface);
		playerTwoTextView = (TextView) findViewById(R.id.playerTwoTextView);
		playerTwoTextView.setTypeface(HomeActivity.typeface);
		showScore();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// As in PlayActivity, the board is built on the first focus, when views have their sizes.
		super.onWindowFocusChanged(hasFocus);
		if (firstWindowFocus) {
			setupBoard();
			firstWindowFocus = false;
		}
	}

	/**
	 * Fits the grid to the screen, leaving one spare column of width and two spare rows of height
	 * below the time bar, then caps the size. Example: width 1080, height 1920, time bar 120, 3
	 * columns and 2 rows give 1080 / 4 = 270 and 1800 / 4 = 450. The smaller, 270, exceeds 1080 /
	 * 4.5 = 240, so 240 is returned.
	 */
	public int computeCardSize() {
		int availableCardWidth = HomeActivity.screenWidth / (columns + 1);
		int availableCardHeight = (HomeActivity.screenHeight - timeContainer.getHeight()) / (rows + 2);
		int value = Math.min(availableCardWidth, availableCardHeight);
		if (value > (HomeActivity.screenWidth / 4.5))
			value = (int) (HomeActivity.screenWidth / 4.5);
		return value;
	}

	/**
	 * Deals a new board: each pair takes a different card image, in shuffled places.
	 */
	public void setupBoard() {
		cardSize = computeCardSize();
		RelativeLayout.LayoutParams cardsContainerParams = new RelativeLayout.LayoutParams(columns * cardSize, rows * cardSize);
		cardsContainerParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		cardsContainer.setLayoutParams(cardsContainerParams);
		cardsContainer.removeAllViews();

		// Needs at least getPairCount() images in cardImageIds, and rows * columns must equal
		// twice that count, or the lookups below run past the end of a list.
		ArrayList<Integer> images = new ArrayList<Integer>(cardImageIds);
		Collections.shuffle(images);
		cardResIds.clear();
		for (int i = 0; i < levelConfig.getPairCount(); i++) {
			cardResIds.add(images.get(i));
			cardResIds.add(images.get(i));
		}
		Collections.shuffle(cardResIds);

		int cardBackResId = getResources().getIdentifier("cards_bg_1", "drawable", getPackageName());
		LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
		for (int row = 0; row < rows; row++) {
			for (int col = 0; col < columns; col++) {
				RelativeLayout cardItem = (RelativeLayout) inflater.inflate(R.layout.item_grid_play, null);
				RelativeLayout.LayoutParams cardParams = new RelativeLayout.LayoutParams(cardSize, cardSize);
				// Cards are placed by margins inside the fixed-size container. With cardSize 240,
				// the card at row 1, column 2 sits 480 from the left and 240 from the top, and
				// takes cardResIds index 1 * 3 + 2 = 5.
				cardParams.setMargins(col * cardSize, row * cardSize, 0, 0);
				cardItem.setLayoutParams(cardParams);
				FlipImageView card = (FlipImageView) cardItem.findViewById(R.id.card);
				card.setInterpolator(new AccelerateDecelerateInterpolator());
				card.setActivity(this);
				card.setDrawable(getResources().getDrawable(cardBackResId));
				card.setFlippedDrawable(getResources().getDrawable(cardResIds.get((row * columns) + col)));
				// The tag is the face id, which onFlipEnd compares to decide whether two cards
				// match.
				card.setTag(cardResIds.get((row * columns) + col));
				card.setOnFlipListener(this);
				card.setIsFlippingEnabled(true);
				card.setForeverDisableFlipping(false);
				card.setDuration(200);
				card.setSoundEffectsEnabled(false);
				cardsContainer.addView(cardItem);
			}
		}
	}

	/**
	 * The player on turn is shown at full opacity, the other faded.
	 */
	void showScore() {
		playerOneTextView.setText(getString(R.string.player_one, pairsOne));
		playerTwoTextView.setText(getString(R.string.player_two, pairsTwo));
		playerOneTextView.setAlpha(playerOneTurn ? 1f : 0.4f);
		playerTwoTextView.setAlpha(playerOneTurn ? 0.4f : 1f);
	}

	/**
	 * At most two cards are turned at a time; a third waits until the pair is resolved.
	 */
	@Override
	public boolean canFlip(FlipImageView card) {
		return secondCard == null;
	}

	@Override
	public void onClick(FlipImageView card) {
		// Disabling the tapped card stops a second tap on it from turning it back while it is
		// open. FlipImageView calls this before the flip starts, so secondCard is already set when
		// its flip ends.
		card.setIsFlippingEnabled(false);
		if (firstCard == null)
			firstCard = card;
		else
			secondCard = card;
	}

	@Override
	public void onFlipStart(FlipImageView card) {
		// isFlipped already reports the new side here, so the sound plays only when a card turns
		// face up.
		if (card.isFlipped())
			SoundManager.getInstance(getApplicationContext()).playSound(new int[] { R.raw.filp_card });
	}

	@Override
	public void onFlipEnd(FlipImageView card) {
		// Only the end of the second card's face-up turn resolves a pair. The first card's flip
		// end is ignored, and so are the face-down turns from hideCardsRunnable, which arrive
		// after both fields are null.
		if (card != secondCard || !card.isFlipped())
			return;
		if (firstCard.getTag().equals(secondCard.getTag())) {
			firstCard.setForeverDisableFlipping(true);
			secondCard.setForeverDisableFlipping(true);
			firstCard = null;
			// Clearing both fields lets canFlip accept taps again. The player keeps the turn
			// because playerOneTurn is left unchanged.
			secondCard = null;
			if (playerOneTurn)
				pairsOne++;
			else
				pairsTwo++;
			playCardsGuessedSound(pairsOne + pairsTwo);
			showScore();
			// For example, on a 6-card board the third match brings pairsOne + pairsTwo to 3 and
			// ends the round.
			if (pairsOne + pairsTwo == levelConfig.getPairCount())
				onRoundFinished();
		} else {
			SoundManager.getInstance(getApplicationContext()).playSound(new int[] { R.raw.wrong_move });
			// The delay is a string resource parsed as an integer. Until the runnable runs,
			// secondCard stays set and every tap is refused, which leaves time to see both faces.
			flipHandler.postDelayed(hideCardsRunnable, Integer.valueOf(getString(R.string.sleep_interval_to_view_cards)));
		}
	}

	Runnable hideCardsRunnable = new Runnable() {
		@Override
		public void run() {
			firstCard.setFlipped(false, true);
			secondCard.setFlipped(false, true);
			firstCard.setIsFlippingEnabled(true);
			secondCard.setIsFlippingEnabled(true);
			firstCard = null;
			secondCard = null;
			// Only a miss reaches this runnable, so only a miss passes the turn.
			playerOneTurn = !playerOneTurn;
			showScore();
		}
	};

	/**
	 * Every board has an odd number of pairs, so one player always has more.
	 */
	public void onRoundFinished() {
		boolean playerOneWon = pairsOne > pairsTwo;
		if (playerOneWon)
			starsOne++;
		else
			starsTwo++;
		// Computed before the dialog opens and declared final, so the dismiss listener sees this
		// round's value.
		final boolean matchOver = starsOne == STARS_TO_WIN || starsTwo == STARS_TO_WIN;
		SoundManager.getInstance(getApplicationContext()).playSound(new int[] { R.raw.level_solved });

		RoundWonDialog roundDialog = new RoundWonDialog(this, playerOneWon, starsOne, starsTwo, matchOver);
		roundDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				SoundManager.getInstance(getApplicationContext()).playSound(new int[] { R.raw.popup_exit });
				int result = ((RoundWonDialog) dialog).result;
				// Result 2 always ends the activity, and result 0 ends it only once the match is
				// over. Otherwise result 1 zeroes both star counts and any other value keeps them,
				// and then a new board is dealt.
				if (result == 2 || (result == 0 && matchOver)) {
					finish();
					return;
				}
				if (result == 1) {
					starsOne = 0;
					starsTwo = 0;
				}
				newRound();
			}
		});
		roundDialog.show();
	}

	public void newRound() {
		// Pair counts and the turn restart, but the stars carry over, and player one always opens
		// the new round.
		pairsOne = 0;
		pairsTwo = 0;
		playerOneTurn = true;
		showScore();
		setupBoard();
	}

	/**
	 * Back on the board goes home.
	 */
	@Override
	public void onBackPressed() {
		finish();
	}
}
