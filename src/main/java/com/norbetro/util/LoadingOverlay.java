/*
 * Shows a full-screen loading overlay inside a given RelativeLayout: the constructor binds its
 * progress bar and preview image, sets a background and starts a countdown that fills the bar over
 * five seconds. When the countdown ends, or a caller invokes dismiss sooner, the bar animates to
 * full, the container fades out and is hidden, and the background bitmap is recycled. The
 * dismissed flag stops the timer's finish from running that sequence again.
 */
package com.norbetro.util;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.princess.memory.game.R;

/**
 * Loading logo na startu aplikacije
 */
public class LoadingOverlay {

    RelativeLayout container;
    CountDownTimer timer;
    public ProgressBar progressBar;
    public ImageView backgroundPreview;
    Context context;
    Bitmap background;
    /**
     * Milliseconds of progress so far, raised by tickMs on each tick and used directly as the bar
     * value because the bar's max is durationMs.
     */
    int progress = 0;
    int durationMs = 5000;
    int tickMs = 20;
    boolean dismissed = false;

    /**
     * bindViews must run first: the background lookup needs the context it sets, and startTimer
     * returns early without the bound progress bar and container.
     */
    public LoadingOverlay(RelativeLayout container) {
        bindViews(container);

        if (backgroundPreview != null) {
            // getIdentifier returns 0 when no drawable has the name, so loading_splash is
            // preferred, then android_v, and with neither a fixed background color is used.
            if (context != null && context.getResources().getIdentifier("loading_splash", "drawable", context.getPackageName()) != 0) {
                loadBackground("loading_splash");
            } else if (context != null && context.getResources().getIdentifier("android_v", "drawable", context.getPackageName()) != 0) {
                loadBackground("android_v");
            } else
                backgroundPreview.setBackgroundColor(Color.parseColor("#BE000000"));
        }

        startTimer();
    }

    private void loadBackground(String name) {
        background = BitmapFactory.decodeResource(context.getResources(), context.getResources().getIdentifier(name, "drawable", context.getPackageName()));
        if (background != null) {
            measureScreen(context);

            // Taking the larger ratio makes the image at least as large as the screen on both
            // sides: for a 1080x1920 screen and a 540x800 image, scaleX is 2.0 and scaleY 2.4,
            // giving 1296x1920.
            float scaleX = screenWidth / background.getWidth();
            float scaleY = screenHeight / background.getHeight();
            float scale = Math.max(scaleX, scaleY);

            background = Bitmap.createScaledBitmap(background, (int) (background.getWidth() * scale), (int) (background.getHeight() * scale), true);
            backgroundPreview.setImageBitmap(background);
        } else {
            backgroundPreview.setBackgroundColor(Color.parseColor("#BE000000"));
        }
    }

    private void bindViews(RelativeLayout container) {
        this.container = container;

        if (container != null) {
            progressBar = (ProgressBar) container.findViewById(R.id.loadingProgressBar);
            backgroundPreview = (ImageView) container.findViewById(R.id.loadingBackGroundPreview);
            context = container.getContext();
        }
    }

    private void startTimer() {
        if (progressBar == null || container == null)
            return;

        progressBar.setMax(durationMs);

        // A listener that does nothing makes the container consume taps, so views beneath the
        // overlay get no clicks while it shows.
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Empty click consumer
            }
        });

        this.timer = new CountDownTimer(durationMs, tickMs) {
            @Override
            public void onTick(long millisUntilFinished) {
                progress = progress + tickMs;
                // Keeps the value passed to the bar within its max of 5000.
                if (progress <= durationMs) {
                    if (progressBar != null)
                        progressBar.setProgress(progress);
                }
            }

            @Override
            public void onFinish() {
                if (!dismissed)
                    dismiss();
            }
        }.start();
    }

    /**
     * When called early, cancelling the timer stops further ticks and the finish callback. The bar
     * then runs from its current value to max over 300 ms, and the fade starts only when that
     * animation ends.
     */
    public void dismiss() {
        dismissed = true;

        if (this.timer != null)
            this.timer.cancel();

        if (progressBar != null) {
            ValueAnimator anim = ValueAnimator.ofInt(progressBar.getProgress(), progressBar.getMax());
            anim.setDuration(300);
            anim.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    fadeOut();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int animProgress = (Integer) animation.getAnimatedValue();
                    progressBar.setProgress(animProgress);
                }
            });
            anim.start();
        } else {
            fadeOut();
        }
    }

    /**
     * Fades to alpha 0 over 300 ms; hideView runs both on end and on cancel, so an interrupted
     * fade still hides the overlay.
     */
    private void fadeOut() {

        if (container != null) {
            container.animate()
                    .alpha(0f)
                    .setDuration(300)
                    .setInterpolator(new LinearInterpolator())
                    .setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            hideView();
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                            hideView();
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {
                        }
                    }).start();
        }
    }

    /**
     * Nulling the bitmap after recycling keeps a repeated call from recycling it twice; the click
     * consumer is removed as the view goes GONE.
     */
    private void hideView() {
        container.setOnClickListener(null);
        container.setVisibility(View.GONE);
        if (background != null) {
            background.recycle();
            background = null;
        }
    }

    /**
     * Static, so all instances share the last measured size; measureScreen fills them just before
     * loadBackground reads them.
     */
    public static float screenWidth;
    public static float screenHeight;

    public void measureScreen(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();
    }
}
