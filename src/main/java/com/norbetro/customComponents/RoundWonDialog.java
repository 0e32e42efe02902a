/*
 * Shows the end of a two-player round: a banner for the winner, each player's star image chosen by
 * count from drawables named by player and number, and either a next-round button or, once the
 * round is finished, retry/home buttons. The winner's star image blinks between its count and one
 * less every 250 ms through a self-reposting handler runnable, which the close paths remove. A
 * native ad pager is set up in onCreate, filled in the show listener from the host
 * CardGameActivity when it has ads, and started and stopped with the dialog. The caller reads
 * result after dismissal.
 */
package com.norbetro.customComponents;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.norbetro.CardGameActivity;
import com.norbetro.UIAplication;
import com.norbetro.model.DataCache;
import com.princess.memory.game.R;

public class RoundWonDialog extends Dialog {

	/**
	 * 0 after next-round or back, 1 after retry, 2 after home.
	 */
	public int result;
	/**
	 * Incremented once per full blink cycle, each time the image switches back to the full count.
	 */
	int blinkTicks;
	boolean blinkOn;
	Context context;
	boolean playerOne, roundFinished;
	int starsOne, starsTwo;
	View starsView;
	private Handler blinkHandler;
	private Runnable blinkRunnable;
	NativeAdsPager adsPager;
	RelativeLayout bottomView;
	View topView;

	public RoundWonDialog(Context context, boolean playerOne, int starsOne, int starsTwo, boolean roundFinished) {
		super(context, R.style.Dialog);
		this.context = context;
		this.playerOne = playerOne;
		this.starsOne = starsOne;
		this.starsTwo = starsTwo;
		this.roundFinished = roundFinished;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_player_won_round);

		// Drawable names are built from the winner and star counts, e.g. player two with 2 stars
		// reads player_two_won and player_two_star_2; getIdentifier returns 0 for a name that is
		// not found.
		findViewById(R.id.whoWon)
		.setBackgroundResource(context.getResources().getIdentifier("player_" + (playerOne ? "one" : "two") + "_won", "drawable", context.getPackageName()));
		ImageView starsDisplay1 = (ImageView) findViewById(R.id.stars1);
		starsDisplay1.setImageResource(context.getResources().getIdentifier("player_one_star_" + starsOne, "drawable", context.getPackageName()));
		ImageView starsDisplay2 = (ImageView) findViewById(R.id.stars2);
		starsDisplay2.setImageResource(context.getResources().getIdentifier("player_two_star_" + starsTwo, "drawable", context.getPackageName()));

		findViewById(R.id.nextRoundButton).setOnClickListener(nextListener);
		findViewById(R.id.nextRoundButton).setSoundEffectsEnabled(false);
		findViewById(R.id.nextRoundContainer).setVisibility(roundFinished ? View.GONE : View.VISIBLE);
		findViewById(R.id.roundFinishedContainer).setVisibility(roundFinished ? View.VISIBLE : View.GONE);
		findViewById(R.id.homeBtn).setOnClickListener(buttonListener);
		findViewById(R.id.homeBtn).setSoundEffectsEnabled(false);
		findViewById(R.id.retryButton).setOnClickListener(buttonListener);
		findViewById(R.id.retryButton).setSoundEffectsEnabled(false);

		// Empty hook that a subclass can override to adjust the layout after the buttons are wired
		// and before blinking starts.
		onPrepareLayout();

		starsView = playerOne ? findViewById(R.id.stars1) : findViewById(R.id.stars2);
		ensureBlinking();
		// Delay 0, so the first frame, the count minus one, appears right away.
		blinkHandler.postDelayed(blinkRunnable, 0);

		topView = findViewById(R.id.viewUp);
		bottomView = (RelativeLayout) findViewById(R.id.viewDown);

		adsPager = (NativeAdsPager) findViewById(R.id.nativeAdsPager);

		int textColor = Color.WHITE;

		// The cached value is hex digits without '#'; if it doesn't parse, the exception is
		// swallowed and white stays.
		if (DataCache.getInstance(context).get("nativesRoundFinishedTextColor") != null)
			try {
				textColor = Color.parseColor("#" + DataCache.getInstance(context).get("nativesRoundFinishedTextColor"));
			} catch (Exception ert) {
			}

		// context must be an Activity, and in onShow a CardGameActivity, or these casts throw.
		adsPager.setup((Activity) context, 0, NativeAdsPager.IconStyle.LOGO, 0, false, textColor, textColor, Color.WHITE);
		findViewById(R.id.root).setPadding((int) (UIAplication.displayWidth * 0.12f), 0, (int) (UIAplication.displayWidth * 0.12f), 0);

		setOnShowListener(new DialogInterface.OnShowListener() {

			@Override
			public void onShow(DialogInterface dialog) {
				// With ads available, the top and bottom areas get weights 165 and 365, giving the
				// ad area more room before the ads are set.
				if (adsPager != null)
					if (((CardGameActivity) context).nativeAds != null) {
						LinearLayout.LayoutParams topParams = (LinearLayout.LayoutParams) topView.getLayoutParams();
						topParams.weight = 165;
						LinearLayout.LayoutParams bottomParams = (LinearLayout.LayoutParams) bottomView.getLayoutParams();
						bottomParams.weight = 365;

						bottomView.invalidate();
						topView.invalidate();

						adsPager.setAds((Activity) context, ((CardGameActivity) context).nativeAds);
					}
			}
		});

	}

	public void onPrepareLayout() {
	}

	public void ensureBlinking() {
		// Creating the handler only once means a repeat call never builds a second runnable.
		if (blinkHandler == null)
			startBlinking();
	}

	public void startBlinking() {
		blinkTicks = 0;
		blinkOn = false;
		blinkHandler = new Handler();
		blinkRunnable = new Runnable() {

			@Override
			public void run() {
				if (blinkOn) {
					blinkTicks++;
					if (playerOne)
						((ImageView) starsView).setImageResource(context.getResources().getIdentifier("player_one_star_" + starsOne, "drawable", context.getPackageName()));
					else
						((ImageView) starsView).setImageResource(context.getResources().getIdentifier("player_two_star_" + starsTwo, "drawable", context.getPackageName()));
				} else {
					if (playerOne)
						((ImageView) starsView).setImageResource(context.getResources().getIdentifier("player_one_star_" + (starsOne - 1), "drawable", context.getPackageName()));
					else
						((ImageView) starsView).setImageResource(context.getResources().getIdentifier("player_two_star_" + (starsTwo - 1), "drawable", context.getPackageName()));
				}
				blinkOn = !blinkOn;
				// The runnable reposts itself until the dialog is dismissed, however it closes.
				blinkHandler.postDelayed(this, 250);
			}
		};
	}

	/**
	 * Sets result before closing; an unknown id leaves it unchanged.
	 */
	View.OnClickListener buttonListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.retryButton:
				result = 1;
				break;
			case R.id.homeBtn:
				result = 2;
				break;
			}
			if (blinkHandler != null)
				blinkHandler.removeCallbacks(blinkRunnable);
			dismiss();
		}
	};

	View.OnClickListener nextListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (blinkHandler != null)
				blinkHandler.removeCallbacks(blinkRunnable);
			dismiss();
		}
	};

	@Override
	public void onBackPressed() {
		if (blinkHandler != null)
			blinkHandler.removeCallbacks(blinkRunnable);
		super.onBackPressed();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Ads run only while the dialog is started; onStop and dismiss stop them.
		if (adsPager != null)
			adsPager.start();
	}

	public void pauseAds()
	{
		if (adsPager != null)
			adsPager.stop();
	}

	/**
	 * Stops the ads and the blinking on every dismiss. onStop stops the ads too, so stop may run
	 * twice.
	 */
	public void dismiss() {
		super.dismiss();
		pauseAds();
		if (blinkHandler != null)
			blinkHandler.removeCallbacks(blinkRunnable);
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
