/*
 * Asks the user to rate the app with a five-star bar and routes the answer. Ratings at or above
 * the trigger open the store listing, and lower ones turn the same dialog into a feedback prompt
 * that opens an email chooser. State lives in SharedPreferences as an action counter, the time of
 * the last prompt and a disabled flag. show() reads them to decide whether to appear, and the
 * store, feedback and dislike paths set the flag. The constructor binds the preferences and
 * thresholds, then onCreate wires the views, sizes text by the diagonal from getScreenDiagonal and
 * takes colours from optional app resources.
 */
package com.norbetro.customComponents;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.princess.memory.game.R;

public class RatingDialog extends Dialog implements View.OnClickListener {
	Context context;
	SharedPreferences prefs;
	SharedPreferences.Editor prefsEditor;
	/**
	 * Static, so every instance shares it; each constructor call that gets past the disabled check
	 * overwrites it for all dialogs.
	 */
	public static int promptThreshold = 1;
	/**
	 * The constructor replaces this with a value converted from hours; the default holds only when
	 * the constructor returns early.
	 */
	long promptIntervalMillis = 86400000L; // 1 day
	/**
	 * The constructor stores the caller's value minus one, so a caller passing 4 sends ratings of
	 * 3 stars and up to the store.
	 */
	public int ratingTrigger = 4;
	TextView messageText;
	TextView yesButton;
	TextView noButton;
	LinearLayout buttonsLayout;
	RatingBar ratingBar;

	String email;

	String ratingTitle = "How much do you like this app?";
	String dislikePrompt = "Tell us what you don't like and we will fix it!";
	String sendFeedbackLabel = "Send feedback";
	String cancelLabel = "Cancel";
	/**
	 * Field initialisers run after super(context), so getContext() is usable here. getIdentifier
	 * returns 0 when the app defines no app_name string, and the package name is used instead;
	 * either way the subject ends in " feedback".
	 */
	String feedbackSubject = (getContext().getResources().getIdentifier("app_name", "string", getContext().getPackageName()) == 0 ? getContext().getPackageName()
			: getContext().getResources().getString(getContext().getResources().getIdentifier("app_name", "string", getContext().getPackageName()))) + " " + "feedback";
	String chooserTitle = "Send feedback Via:";
	String errorMessage = "Error while rating this app, please try again later!";
	String noEmailMessage = "There are no email clients installed.";
	String feedbackHint = "erase this colored text and write your feedback";

	/**
	 * Working copies that the constructor fills from the defaults above; the rest of the class
	 * reads these, so they stay null if the constructor returns early.
	 */
	String dislikeMessage, noLabel, yesLabel, hintText, subjectText, titleText, chooserText, noEmailText, errorText;

	public boolean isRatingDisabled() {
		return prefs.getBoolean("APP_RATER_DISABLED", false);
	}

	/**
	 * Called from the rating bar's touch listener when the finger lifts. The store path sets the
	 * disabled flag only when openStore returned 1, so a failed launch leaves the prompt eligible
	 * again. Any lower rating disables the prompt at once, then either closes the dialog (no
	 * email) or turns it into a send-feedback/cancel choice whose clicks reach onClick.
	 */
	void onRatingSelected(int starRating) {
		if (starRating >= ratingTrigger) {

			int result = openStore(getContext());
			if (result > 0)
				prefsEditor.putBoolean("APP_RATER_DISABLED", true).apply();
			dismiss();

		} else {// Send feedback

			prefsEditor.putBoolean("APP_RATER_DISABLED", true).apply();
			// With no feedback address there is nothing to offer, so the dialog just closes.
			if (email == null || email.equalsIgnoreCase("")) {
				dismiss();
				return;
			}

			messageText.setText(dislikeMessage);
			ratingBar.setVisibility(View.GONE);

			buttonsLayout.setVisibility(View.VISIBLE);

			yesButton.setText(yesLabel);
			noButton.setText(noLabel);

			noButton.setOnClickListener(this);
			yesButton.setOnClickListener(this);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The title feature has to be requested before setContentView, which is why this call
		// comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);

		setContentView(R.layout.rater_dialog_layout);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);

		buttonsLayout = (LinearLayout) findViewById(R.id.llButtons);
		ratingBar = (RatingBar) findViewById(R.id.ratingBar);
		messageText = (TextView) findViewById(R.id.txtMessage);
		yesButton = (TextView) findViewById(R.id.btnYes);
		noButton = (TextView) findViewById(R.id.btnNo);

		messageText.setText(titleText);

		// Three text-size tiers by physical diagonal: 10 inches or more gives 40/45 sp, 6 up to 10
		// gives 30/35, and anything smaller keeps 20/25 sp for buttons/message.
		double diagonal = RatingDialog.getScreenDiagonal(getContext());
		int buttonsSize = 20;
		int textSize = 25;

		if (diagonal >= 10) {
			buttonsSize = 40;
			textSize = 45;
		} else if (diagonal >= 6 && diagonal < 10) {
			buttonsSize = 30;
			textSize = 35;
		}

		noButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, buttonsSize);
		yesButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, buttonsSize);
		messageText.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);

		// Replaces the bar's own touch handling. Returning true consumes every event, so the
		// rating is computed here from the touch-down position and acted on only at touch-up.
		ratingBar.setOnTouchListener(new View.OnTouchListener() {

			// Used if a lift arrives without a preceding press.
			int selectedStars = 5;

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_UP) {
					onRatingSelected(selectedStars);
					v.setPressed(false);
				}

				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					float posX = event.getX();
					// Maps the x position to a star by fifths of the bar width; e.g. width 500 and
					// x 260 give 0.52*5 = 2.6, truncated to 2, plus 1 = 3 stars.
					selectedStars = (int) ((posX / ratingBar.getWidth()) * 5f) + 1;
					ratingBar.setStepSize(1);
					ratingBar.setRating(selectedStars);
					ratingBar.setProgress(selectedStars);
				}

				if (event.getAction() == MotionEvent.ACTION_CANCEL) {
					v.setPressed(false);
				}

				return true;
			}
		});

		// Each colour is looked up by name in the app's resources. getIdentifier returns 0 when
		// the app does not define it, and the fixed colour literal is used instead. The same
		// pattern repeats below for the text, button and stroke colours.
		int raterBgdColor = getContext().getResources().getIdentifier("raterBgdColor", "color", getContext().getPackageName()) != 0 ? getContext().getResources().getColor(
				getContext().getResources().getIdentifier("raterBgdColor", "color", getContext().getPackageName())) : Color.parseColor("#ff9F5412");

		int raterTextColor = getContext().getResources().getIdentifier("raterMessageTextColor", "color", getContext().getPackageName()) != 0 ? getContext().getResources().getColor(
				getContext().getResources().getIdentifier("raterMessageTextColor", "color", getContext().getPackageName())) : Color.parseColor("#ffffffff");

		((TextView) findViewById(R.id.txtMessage)).setTextColor(raterTextColor);

		int raterButtonsTextColor = getContext().getResources().getIdentifier("raterButtonsTextColor", "color", getContext().getPackageName()) != 0 ? getContext().getResources().getColor(
				getContext().getResources().getIdentifier("raterButtonsTextColor", "color", getContext().getPackageName())) : Color.parseColor("#ffffffff");

		int raterButtonsBgdColor = getContext().getResources().getIdentifier("raterButtonsBgdColor", "color", getContext().getPackageName()) != 0 ? getContext().getResources().getColor(
				getContext().getResources().getIdentifier("raterButtonsBgdColor", "color", getContext().getPackageName())) : Color.parseColor("#ffF3BD49");

		yesButton.setTextColor(raterButtonsTextColor);
		noButton.setTextColor(raterButtonsTextColor);

		yesButton.setBackgroundColor(raterButtonsBgdColor);
		noButton.setBackgroundColor(raterButtonsBgdColor);

		GradientDrawable shape = new GradientDrawable();
		shape.setShape(GradientDrawable.RECTANGLE);
		shape.setColor(raterBgdColor);
		shape.setCornerRadius(10f);

		// dp values are converted to pixels for the current density before use.
		int strokeWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3f, getContext().getResources().getDisplayMetrics());
		int strokeColor = getContext().getResources().getIdentifier("raterBgdStrokeColor", "color", getContext().getPackageName()) != 0 ? getContext().getResources().getColor(
				getContext().getResources().getIdentifier("raterBgdStrokeColor", "color", getContext().getPackageName())) : Color.parseColor("#ff462604");
		shape.setStroke(strokeWidth, strokeColor);

		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15f, getContext().getResources().getDisplayMetrics());

		findViewById(R.id.raterRoot).setPadding(padding, padding, padding, padding);
		findViewById(R.id.raterRoot).setBackgroundDrawable(shape);
	}

	/**
	 * Counts calls and shows the dialog only once the count reaches promptThreshold and
	 * promptIntervalMillis have passed since the last prompt; showing resets the count to 0 and
	 * records the time. E.g. with threshold 3 and an interval of one day, the third call shows it
	 * if a day has passed. Otherwise the count keeps growing, and the next call after the interval
	 * shows it.
	 */
	public void show() {
		if (prefs.getBoolean("APP_RATER_DISABLED", false))
			return;

		int count = prefs.getInt("APP_RATER_ACTIONS", 0);

		count++;

		// Written synchronously with commit so the increment is stored before the checks below.
		prefsEditor.putInt("APP_RATER_ACTIONS", count).commit();

		long lastShownRaterPrompt = prefs.getLong("APP_RATER_LAST_PROMPT", 0);

		long currentTime = System.currentTimeMillis();

		if (count >= promptThreshold) {
			// With no stored prompt time, the default 0 lets the first eligible call pass this
			// check.
			if (currentTime > lastShownRaterPrompt + promptIntervalMillis) {
				prefsEditor.putInt("APP_RATER_ACTIONS", 0).putLong("APP_RATER_LAST_PROMPT", System.currentTimeMillis()).apply();

				super.show();
			}
		} else {
			prefsEditor.putInt("APP_RATER_ACTIONS", count).apply();
		}

	}

	/**
	 * A null sharedPreferences falls back to a private preferences file of the app's own.
	 * promptIntervalHours is converted to milliseconds, e.g. 0.5 hours gives 1,800,000 ms.
	 */
	public RatingDialog(Context context, SharedPreferences sharedPreferences, float promptIntervalHours, int promptThreshold, int ratingTrigger, String email) {
		super(context);
		this.context = context;

		if (sharedPreferences != null)
			prefs = sharedPreferences;
		else
			prefs = getContext().getSharedPreferences("APP_RATER_SHARED_PREFS", 0);

		prefsEditor = prefs.edit();

		// Once disabled, the rest is skipped; show() then returns before anything reads the fields
		// left unset.
		if (prefs.getBoolean("APP_RATER_DISABLED", false))
			return;

		promptIntervalMillis = (long) (promptIntervalHours * 60 * 60 * 1000f);
		RatingDialog.promptThreshold = promptThreshold;
		this.ratingTrigger = ratingTrigger - 1;
		this.email = email;

		// Touches outside the dialog don't close it, so the user must choose stars or a button.
		setCanceledOnTouchOutside(false);

		this.dislikeMessage = dislikePrompt;
		this.noLabel = cancelLabel;
		this.yesLabel = sendFeedbackLabel;
		this.hintText = feedbackHint;
		this.subjectText = feedbackSubject;
		this.titleText = ratingTitle;
		this.chooserText = chooserTitle;
		this.noEmailText = noEmailMessage;
		this.errorText = errorMessage;
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}

	/**
	 * Link to app page
	 */
	private int openStore(Context context) {
		// Returns 1 when either the store app or a browser accepted the intent, and -1 when both
		// launches threw, after showing errorText. Only an ActivityNotFoundException from the
		// first launch triggers the web fallback.
		int result = 1;

		try {
			context.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + context.getPackageName())));
		} catch (ActivityNotFoundException anfe) {

			try {
				context.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("http://play.google.com/store/apps/details?id=" + context.getPackageName())));
			} catch (Exception e) {
				result = -1;
				Toast.makeText(context, errorText, Toast.LENGTH_SHORT).show();
			}
		}

		return result;
	}

	/**
	 * Builds a mailto intent to email whose HTML body holds the feedback hint in red, a separator
	 * line, the device name and the API level; the chooser lets the user pick a client. Returns 1
	 * if the chooser started and -1, with noEmailText shown, if starting it threw.
	 */
	private int sendFeedbackEmail() {
		int result = 1;
		Intent i = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email));
		i.putExtra(Intent.EXTRA_SUBJECT, subjectText);
		i.putExtra(Intent.EXTRA_TEXT, Html.fromHtml("<font color='red'>" + feedbackHint
				+ "</font><br>_______________________________________________________________<br><br>Device:<br>" + getDeviceName() + "<br>Android API:<br>" + getAndroidVersion()));

		try {
			getContext().startActivity(Intent.createChooser(i, chooserText));
		} catch (Exception e) {
			Toast.makeText(context, noEmailText, Toast.LENGTH_SHORT).show();
			result = -1;
		}

		return result;
	}

	/**
	 * Formats the level, then the release name in brackets, e.g. SDK 30 with release "11" gives
	 * "30 (11)".
	 */
	public String getAndroidVersion() {
		String release = Build.VERSION.RELEASE;
		int sdkVersion = Build.VERSION.SDK_INT;
		return sdkVersion + " (" + release + ")";
	}

	/**
	 * Avoids repeating the maker when the model already begins with it: maker "abc" with model
	 * "abc Z9" gives "Abc Z9", and maker "abc" with model "Z9" also gives "Abc Z9". The startsWith
	 * test is case-sensitive.
	 */
	public String getDeviceName() {
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		if (model.startsWith(manufacturer)) {
			return capitalize(model);
		} else {
			return capitalize(manufacturer) + " " + model;
		}
	}

	/**
	 * Uppercases only the first character; null or empty input gives an empty string.
	 */
	private String capitalize(String s) {
		if (s == null || s.length() == 0) {
			return "";
		}
		char first = s.charAt(0);
		if (Character.isUpperCase(first)) {
			return s;
		} else {
			return Character.toUpperCase(first) + s.substring(1);
		}
	}

	/**
	 * Only reached from the two buttons set up in the dislike path. Send feedback disables further
	 * prompts if the chooser started; both buttons close the dialog.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnYes:
			int result = sendFeedbackEmail();
			if (result > 0)
				prefsEditor.putBoolean("APP_RATER_DISABLED", true).apply();
			dismiss();
			break;
		case R.id.btnNo:
			dismiss();
			break;
		default:
			break;
		}

	}

	/**
	 * Physical diagonal in inches from pixel size over densityDpi. E.g. 1080x1920 at 480 dpi gives
	 * 2.25 and 4.0 inches, and sqrt(5.0625 + 16) ≈ 4.59, which falls in onCreate's smallest text
	 * tier.
	 */
	public static double getScreenDiagonal(Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);

		int widthPixels = metrics.widthPixels;
		int heightPixels = metrics.heightPixels;
		int dens = metrics.densityDpi;
		double wi = (double) widthPixels / (double) dens;
		double hi = (double) heightPixels / (double) dens;
		double x = Math.pow(wi, 2);
		double y = Math.pow(hi, 2);
		double screenInches = Math.sqrt(x + y);
		return screenInches;
	}

}
