/*
 * A level-failed dialog that lets the player retry, go home, or spend saved coins on one or five
 * extra moves, and that shows a pager of native ads. onCreate wires all four buttons to one shared
 * click listener, colors the labels from the data cache and pads the root from the display width.
 * The show listener gives the lower area more room and passes the activity's ads to the pager, but
 * only when the host activity has ads. The click listener stores the choice in result as a code
 * from 1 to 4 and dismisses; the caller reads result afterwards. The pager is started in onStart
 * and stopped on dismiss and in onStop.
 */
package com.norbetro.customComponents;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norbetro.PlayActivity;
import com.norbetro.UIAplication;
import com.norbetro.model.DataCache;
import com.norbetro.util.PrefManager;
import com.norbetro.util.SoundManager;
import com.princess.memory.game.R;

public class LevelFailedDialog extends Dialog {

    TextView oneMoveText;
    TextView fiveMovesText;
    ImageView retryButton;
    ImageView homeButton;
    RelativeLayout oneMoveButton;
    RelativeLayout fiveMovesButton;
    View viewUp;
    RelativeLayout viewDown;
    NativeAdsPager adsPager;
    /**
     * Choice code read after dismissal: 1 retry, 2 home, 3 one move bought, 4 five moves bought;
     * it stays 0 if nothing was chosen.
     */
    public int result;

    /**
     * Later cast to both Activity and PlayActivity, so the dialog must be built with a
     * PlayActivity as its context.
     */
    Context context;
    public LevelFailedDialog(Context context) {
        super(context, R.style.Dialog);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_failed);

        oneMoveText = (TextView) findViewById(R.id.oneMoveTextView);
        fiveMovesText = (TextView) findViewById(R.id.twoMoveTextView);
        // If the font asset fails to load, the labels keep their default typeface and the dialog
        // still opens.
        try {
            Typeface font = Typeface.createFromAsset(context.getAssets(), "HelveticaRoundedLT-Bold.otf");
            oneMoveText.setTypeface(font);
            fiveMovesText.setTypeface(font);
        }catch(Exception ex){}

        oneMoveButton = (RelativeLayout) findViewById(R.id.one_move);
        oneMoveButton.setOnClickListener(clickListener);
        // Button sound is off here because the click listener plays its own click sound, and only
        // after a purchase succeeds.
        oneMoveButton.setSoundEffectsEnabled(false);
        fiveMovesButton = (RelativeLayout) findViewById(R.id.two_move);
        fiveMovesButton.setOnClickListener(clickListener);
        fiveMovesButton.setSoundEffectsEnabled(false);

        retryButton = (ImageView) findViewById(R.id.retryButton);
        retryButton.setOnClickListener(clickListener);
        retryButton.setSoundEffectsEnabled(false);
        homeButton = (ImageView) findViewById(R.id.homeButton);
        homeButton.setOnClickListener(clickListener);
        homeButton.setSoundEffectsEnabled(false);

        viewUp = findViewById(R.id.viewUp);
        viewDown = (RelativeLayout) findViewById(R.id.viewDown);
        adsPager = (NativeAdsPager) findViewById(R.id.nativeAdsPager);
        int textColor = Color.WHITE;
        // The cached value is hex digits without the '#', e.g. "FF8800" becomes "#FF8800"; if
        // parseColor rejects it, the text falls back to white.
        if (DataCache.getInstance(context).get("nativesLevelFailedTextColor") != null) {
            try {
                textColor = Color.parseColor("#"+DataCache.getInstance(context).get("nativesLevelFailedTextColor"));
            } catch (Exception e) {
                textColor = Color.WHITE;
            }
        }
        adsPager.setup((Activity) context, 0, NativeAdsPager.IconStyle.LOGO, 0, false ,textColor, textColor, Color.WHITE);

        // Side padding is 12% of the display width, e.g. 1080 px gives (int) 129.6 = 129 px on
        // each side.
        findViewById(R.id.root).setPadding((int) (UIAplication.displayWidth * 0.12f), 0, (int) (UIAplication.displayWidth * 0.12f), 0);

        setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // With ads present, the weights 130:330 give the lower area 330/460, about 72% of
                // the shared height; without ads the layout's own weights stay.
                if (adsPager != null && ((PlayActivity) context).nativeAds != null) {
                    ((LinearLayout.LayoutParams) viewUp.getLayoutParams()).weight = 130;
                    ((LinearLayout.LayoutParams) viewDown.getLayoutParams()).weight = 330;
                    viewDown.invalidate();
                    viewUp.invalidate();
                    adsPager.setAds((Activity) context, ((PlayActivity) context).nativeAds);
                }
            }
                });
        applyTextColors();
    }

    /**
     * Expects both price color keys in the cache as hex digits without '#'; unlike the ad text
     * color above, there is no null check or fallback here.
     */
    public void applyTextColors(){
        TextView oneMoveTextView = (TextView)  findViewById(R.id.oneMoveTextView);
        int color = Color.parseColor("#"+ DataCache.getInstance(context).get("priceForOneMoveColor"));
        oneMoveTextView.setTextColor(color);
        TextView fiveMovesTextView = (TextView) findViewById(R.id.twoMoveTextView);
        color = Color.parseColor("#"+ DataCache.getInstance(context).get("priceForFiveMovesColor"));
        fiveMovesTextView.setTextColor(color);
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch(view.getId()){
                case R.id.retryButton: result = 1; break;
                case R.id.homeButton: result = 2; break;
                case R.id.one_move:
                    // The price comes from a string resource parsed as an int, e.g. 120 coins and
                    // a price of 50 leaves 70 and sets result to 3; with too few coins it shows a
                    // toast and returns before dismiss, so the dialog stays open and result is
                    // unchanged.
                    int coins = PrefManager.getInstance(context).getInt("coins_earned", 0);
                    int movePrice = Integer.valueOf(context.getString(R.string.extra_move));
                    if (coins >= movePrice) {
                        PrefManager.getInstance(context).putInt("coins_earned", coins - movePrice);
                        result = 3;
                        SoundManager.getInstance(context).playSound(new int[]{R.raw.click});
                    } else {
                        Toast.makeText(context, context.getString(R.string.no_enough_coins_message), Toast.LENGTH_LONG).show();
                        return;
                    }break;
                case R.id.two_move:
                    coins = PrefManager.getInstance(context).getInt("coins_earned", 0);
                    // Same flow as the one-move case, but with the five-move price, and a
                    // successful purchase sets result to 4.
                    movePrice = Integer.valueOf(context.getString(R.string.extra_5_move));
                    if (coins >= movePrice) {
                        PrefManager.getInstance(context).putInt("coins_earned", coins - movePrice);
                        result = 4;
                        SoundManager.getInstance(context).playSound(new int[]{R.raw.click});
                    } else {
                        Toast.makeText(context, context.getString(R.string.no_enough_coins_message), Toast.LENGTH_LONG).show();
                        return;
                    }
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

    public void pauseAds() {
        if (adsPager != null)
            adsPager.stop();
    }

    /**
     * Stopping the pager here covers every dismissal, including the one at the end of the click
     * listener.
     */
    @Override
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
