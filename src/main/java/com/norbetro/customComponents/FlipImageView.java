/*
 * Turns a card image over and reports each step to a listener. A tap asks canFlip, then calls
 * onClick, then sets the new side through setFlipped. setFlipped calls onFlipStart at once and
 * onFlipEnd once the card shows that side. The animated turn runs in two halves on the view's own
 * animator, while the unanimated one finishes within the call.
 */
package com.norbetro.customComponents;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

/**
 * A card: shows its drawable face down and its flipped drawable face up. A tap turns it over
 * when flipping is enabled, not forever disabled and the listener agrees; the turn is a rotation
 * about the vertical axis over the duration, and the picture changes at the half turn.
 */
public class FlipImageView extends ImageView implements View.OnClickListener {

    public interface OnFlipListener {
        boolean canFlip(FlipImageView view);

        void onClick(FlipImageView view);

        /** isFlipped() already reports the new side here. */
        void onFlipStart(FlipImageView view);

        void onFlipEnd(FlipImageView view);
    }

    private Drawable drawable;
    private Drawable flippedDrawable;
    private boolean flipped = false;
    private boolean flippingEnabled = true;
    private boolean foreverDisableFlipping = false;
    /**
     * The length of the whole turn in milliseconds; each half of the animation gets half of it.
     */
    private int duration = 200;
    private Interpolator interpolator = new LinearInterpolator();
    private OnFlipListener listener;
    Activity activity;

    public FlipImageView(Context context) {
        this(context, null);
    }

    public FlipImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // A refusal from canFlip leaves the card untouched and raises no callbacks.
        if (!flippingEnabled || foreverDisableFlipping || (listener != null && !listener.canFlip(this)))
            return;
        // Called before setFlipped, so the listener can record the card before onFlipStart and
        // onFlipEnd reach it.
        if (listener != null)
            listener.onClick(this);
        setFlipped(!flipped, true);
    }

    public void setFlipped(boolean flipped, boolean animated) {
        // Set before any callback, so onFlipStart and the end actions read the new side.
        this.flipped = flipped;
        if (listener != null)
            listener.onFlipStart(this);
        // Cancelling a running turn drops its end actions, because withEndAction runs only when an
        // animation ends normally. That earlier turn then never calls onFlipEnd.
        animate().cancel();
        if (!animated) {
            showSide();
            setRotationY(0);
            if (listener != null)
                listener.onFlipEnd(this);
            return;
        }
        // With duration 200, the view turns edge-on in 100 ms and swaps drawables while edge-on.
        // It then jumps to -90 and turns back to 0 in another 100 ms, so the new face never
        // appears mirrored.
        animate().rotationY(90).setDuration(duration / 2).setInterpolator(interpolator).withEndAction(new Runnable() {
            @Override
            public void run() {
                showSide();
                setRotationY(-90);
                animate().rotationY(0).setDuration(duration / 2).setInterpolator(interpolator).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null)
                            listener.onFlipEnd(FlipImageView.this);
                    }
                }).start();
            }
        }).start();
    }

    private void showSide() {
        setImageDrawable(flipped ? flippedDrawable : drawable);
    }

    public boolean isFlipped() {
        return flipped;
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
        // Replaces the shown image only if the card is on this side. Otherwise the drawable waits
        // for the next showSide.
        if (!flipped)
            setImageDrawable(drawable);
    }

    public void setFlippedDrawable(Drawable flippedDrawable) {
        this.flippedDrawable = flippedDrawable;
        if (flipped)
            setImageDrawable(flippedDrawable);
    }

    public void setOnFlipListener(OnFlipListener listener) {
        this.listener = listener;
    }

    public void setIsFlippingEnabled(boolean flippingEnabled) {
        this.flippingEnabled = flippingEnabled;
    }

    public void setForeverDisableFlipping(boolean foreverDisableFlipping) {
        this.foreverDisableFlipping = foreverDisableFlipping;
    }

    public boolean isForeverDisableFlipping() {
        return foreverDisableFlipping;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }
}
