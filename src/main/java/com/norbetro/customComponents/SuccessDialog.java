/*
 * Shows the level-solved results: coins earned, time spent, an animated star rating and a coin
 * count-up, plus retry and next buttons that set result before closing. Showing the dialog starts
 * both animations from the show listener. startStarAnimation builds the star runnable and in turn
 * starts the coin runnable, each driven by its own Handler on the main looper. A native ad pager
 * is set up in onCreate, filled in the show listener with a copy of the host PlayActivity's ads
 * when there are any, and started and stopped with the dialog.
 */
package com.norbetro.customComponents;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norbetro.HomeActivity;
import com.norbetro.PlayActivity;
import com.norbetro.UIAplication;
import com.norbetro.model.DataCache;
import com.norbetro.util.SoundManager;
import com.princess.memory.game.R;

import java.util.ArrayList;

public class SuccessDialog extends Dialog {

	TextView pointsText;
	TextView timeText;
	ImageView starsImage;
	ImageView retryImage;
	ImageView nextImage;
	View topView;
	RelativeLayout bottomView;

	/**
	 * 1 after retry, 2 after next, otherwise 0.
	 */
	public int result;
	Context context;
	int coins;
	String timeSpent;
	private Handler starHandler;
	private Runnable starRunnable;
	/**
	 * Step of the star animation; it starts at -1 and is shown clamped to maxStars.
	 */
	int starCount;
	int lastStarTick;
	int maxStars;
	boolean animating;

	int coinElapsed;
	int coinDuration;
	float coinStep;
	float coinsShown;

	NativeAdsPager adsPager;

	Handler coinHandler;
	Runnable coinRunnable;

	public SuccessDialog(Context context, int coins, String timeSpent, int maxStars) {
		super(context, R.style.Dialog);
		this.context = context;
		this.coins = coins;
		this.timeSpent = timeSpent;
		this.maxStars = maxStars;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_success);

		pointsText = (TextView) findViewById(R.id.pointsEarned);
		pointsText.setTypeface(HomeActivity.typeface);
		timeText = (TextView) findViewById(R.id.timeSpent);
		timeText.setTypeface(HomeActivity.typeface);

		// Shows the full amount until the coin animation, started on show, counts up from 0.
		pointsText.setText(String.valueOf(coins));
		timeText.setText(timeSpent);

		starsImage = (ImageView) findViewById(R.id.starsEarned);
		retryImage = (ImageView) findViewById(R.id.retryButton);
		retryImage.setOnClickListener(clickListener);
		retryImage.setSoundEffectsEnabled(false);
		nextImage = (ImageView) findViewById(R.id.nextButton);
		nextImage.setOnClickListener(clickListener);
		nextImage.setSoundEffectsEnabled(false);

		topView = findViewById(R.id.viewUp);
		bottomView = (RelativeLayout) findViewById(R.id.viewDown);
		adsPager = (NativeAdsPager) findViewById(R.id.nativeAdsPager);

		// Needs the layout set above; applyTextColors finds its own views by id.
		applyTextColors();

		int textColor = Color.WHITE;

		// The cached value is hex digits without '#'; a parse failure is swallowed and white
		// stays.
		if (DataCache.getInstance(context).get("nativesLevelSolvedTextColor") != null) {

			try {
				textColor = Color.parseColor("#" + DataCache.getInstance(context).get("nativesLevelSolvedTextColor"));
			} catch (Exception ert) {
			}

		}

		if (adsPager != null)
			adsPager.setup((Activity) context, 0, NativeAdsPager.IconStyle.LOGO, 0, false, textColor, textColor, Color.WHITE);

		findViewById(R.id.root).setPadding((int) (UIAplication.displayWidth * 0.12f), 0, (int) (UIAplication.displayWidth * 0.12f), 0);

		// The animations start here, on show rather than in onCreate, so they play while the
		// dialog is visible. context must be a PlayActivity for the cast below.
		setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				startStarAnimation();
				starHandler.postDelayed(starRunnable, 0);

				if (adsPager != null)
					if (((PlayActivity) context).nativeAds != null) {

						LinearLayout.LayoutParams topParams = (LinearLayout.LayoutParams) topView.getLayoutParams();
						// With ads available, the top and bottom areas get weights 130 and 330,
						// giving the ad area more room.
						topParams.weight = 130;
						LinearLayout.LayoutParams bottomParams = (LinearLayout.LayoutParams) bottomView.getLayoutParams();
						bottomParams.weight = 330;

						bottomView.invalidate();
						topView.invalidate();

						// Passes a shallow copy, so the pager holds its own list rather than the
						// activity's.
						adsPager.setAds((Activity) context, (ArrayList) ((PlayActivity) context).nativeAds.clone());
					}
			}
		});
	}

	/**
	 * Both keys must hold a hex colour without the leading '#', since these parseColor calls are
	 * not guarded.
	 */
	public void applyTextColors() {
		TextView coinsText = (TextView) findViewById(R.id.pointsEarned);
		coinsText.setTextColor(Color.parseColor("#" + DataCache.getInstance(context).get("earnedCoinsColor")));
		TextView timeSpent = (TextView) findViewById(R.id.timeSpent);
		timeSpent.setTextColor(Color.parseColor("#" + DataCache.getInstance(context).get("solvedTimeColor")));
	}

	public void startStarAnimation() {
		starCount = -1;
		animating = false;
		lastStarTick = 0;
		starHandler = new Handler();
		starRunnable = new Runnable() {

			@Override
			public void run() {

				// The runnable reposts itself with no delay and acts only when the 500 ms tick of
				// uptime changes, so the star image advances once per half second. Sounds play
				// only for steps 1 to 3.
				int currentTick = (int) (SystemClock.uptimeMillis() / 500);
				if (lastStarTick != currentTick) {
					switch (starCount) {
					case 1:
						SoundManager.getInstance(context).playSound(new int[] { R.raw.star1 });
						break;
					case 2:
						SoundManager.getInstance(context).playSound(new int[] { R.raw.star2 });
						break;
					case 3:
						SoundManager.getInstance(context).playSound(new int[] { R.raw.star3 });
						break;
					}
					starsImage.setImageResource(context.getResources().getIdentifier("solved_stars_" + (starCount <= maxStars ? starCount : maxStars), "drawable", context.getPackageName()));
					starCount++;
					lastStarTick = currentTick;
				}

				// After the step past maxStars the runnable stops reposting and starCount is set
				// to 0; e.g. with maxStars 3 it stops once the step for 3 has been shown.
				if (starCount <= maxStars) {
					starHandler.postDelayed(this, 0);
				} else {
					starCount = 0;
				}
			}
		};
		startCoinAnimation();
	}

	public void startCoinAnimation() {
		coinsShown = 0;
		coinElapsed = 0;
		// Worked example: maxStars 3 and 150 coins give coinDuration 375 and coinStep 10*150/375 =
		// 4. Each run adds 10 to coinElapsed and 4 to the shown value. Run 38 pushes elapsed to
		// 380, past 375, so it writes the exact 150 instead of the accumulated float and stops the
		// looped sound.
		coinDuration = maxStars * 1000 / 8;
		coinStep = 10f * coins / coinDuration;
		coinHandler = new Handler();
		coinRunnable = new Runnable() {
			@Override
			public void run() {
				coinElapsed += 10;
				coinsShown += coinStep;
				pointsText.setText(String.valueOf((int) coinsShown));
				// post has no delay, so the pace depends on how fast the looper runs these passes,
				// not on a 10 ms clock.
				if (coinElapsed <= coinDuration)
					coinHandler.post(this);
				else {
					pointsText.setText(String.valueOf(coins));
					SoundManager.getInstance(context).stopSound(R.raw.adding_coins);
				}
			}
		};
		coinHandler.post(coinRunnable);
		// The looped sound starts only for a positive amount, but it is stopped at the end either
		// way.
		if (coins > 0)
			SoundManager.getInstance(context).playSoundLooped(R.raw.adding_coins);
	}

	/**
	 * An unknown id leaves result unchanged before closing.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.retryButton:
				result = 1;
				break;
			case R.id.nextButton:
				result = 2;
				break;
			}
			dismiss();
		}
	};

	@Override
	protected void onStart() {
		super.onStart();
		if (adsPager != null)
			adsPager.start();
	}

	public void pauseAds()
	{
		if (adsPager != null)
			adsPager.stop();
	}

	public void dismiss() {
		super.dismiss();
		pauseAds();
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (adsPager != null)
			adsPager.stop();
	}

	public NativeAdsPager getAdsPager() {
		return adsPager;
	}

}
