/*
 * Configures a RecyclerViewPager as a horizontal carousel whose side padding leaves neighboring
 * pages visible, and keeps those neighbors drawn at 98 percent width. computeScale runs first in
 * the constructor because the padding is derived from the screen width it stores in static fields.
 * A scroll listener rescales every visible child on each scroll, and a layout listener rescales
 * the side children after each layout.
 */
package com.norbetro.util;

import android.content.Context;
import android.graphics.Point;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import com.lsjwzh.widget.recyclerviewpager.RecyclerViewPager;

public class PagerScaler {
    RecyclerViewPager pager;
    public static float scale;
    public static int screenWidth;
    public static int screenHeight;

    /**
     * The diagonal in inches is the pixel diagonal divided by densityDpi. For 1080x1920 at 480 dpi
     * that is about 2203 / 480 = 4.6, so scale stays at density; for 1600x2560 at 320 dpi it is
     * about 9.4, so density is doubled. Between 6 and 9 inches it is multiplied by 1.5.
     */
    public void computeScale(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // screen diagonal in inches
        double diagonalInches = Math.sqrt(metrics.widthPixels * metrics.widthPixels
                + metrics.heightPixels * metrics.heightPixels) / metrics.densityDpi;
        scale = metrics.density;
        if (diagonalInches > 9) {
            scale *= 2;
        } else if (diagonalInches > 6)
            scale = scale * 1.5f;

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenWidth = size.x;
        screenHeight = size.y;
    }

    public PagerScaler(RecyclerViewPager pager, Context context) {
        computeScale(context);

        this.pager = pager;
        LinearLayoutManager layoutManager =
                new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        this.pager.setLayoutManager(layoutManager);
        // Each side gets 0.140625 of the screen width, so on a 1080-pixel-wide screen the padding
        // is 151 pixels.
        this.pager.setPadding((int) (screenWidth * 0.140625f), 0, (int) (screenWidth * 0.140625f), 0);
        this.pager.setHasFixedSize(true);
        this.pager.setLongClickable(true);
        // Starts on the item at position 1 rather than the first one.
        this.pager.scrollToPosition(1);
        this.pager.addOnPageChangedListener(new RecyclerViewPager.OnPageChangedListener() {
            @Override
            public void OnPageChanged(int currentPosition, int newPosition) {
            }
        });

        this.pager.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                int childCount = recyclerView.getChildCount();
                int width = recyclerView.getChildAt(0).getWidth();
                int padding = (recyclerView.getWidth() - width) / 2;

                // Both branches set scaleY to 1 and scaleX to 1 - 0.02 = 0.98, so every visible
                // child ends at the same scale.
                for (int j = 0; j < childCount; j++) {
                    View v = recyclerView.getChildAt(j);
                    if (v.getLeft() <= padding) {
                        v.setScaleY(1f);
                        v.setScaleX(1 - 0.1f * 0.2f);
                    } else {
                        v.setScaleY(1f);
                        v.setScaleX(1 - 0.1f * 0.2f);
                    }
                }
            }
        });


        this.pager.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // With fewer than three children only one neighbor of the current page is
                // attached: at position 0 it is child 1, otherwise child 0. With three or more,
                // children 0 and 2 are taken as the pages on either side of the middle one.
                if (pager.getChildCount() < 3) {
                    if (pager.getChildAt(1) != null) {
                        if (pager.getCurrentPosition() == 0) {
                            View v1 = pager.getChildAt(1);
                            v1.setScaleY(1f);
                            v1.setScaleX(1 - 0.1f * 0.2f);
                        } else {
                            View v1 = pager.getChildAt(0);
                            v1.setScaleY(1f);
                            v1.setScaleX(1 - 0.1f * 0.2f);
                        }
                    }
                } else {
                    if (pager.getChildAt(0) != null) {
                        View v1 = pager.getChildAt(0);
                        v1.setScaleY(1f);
                        v1.setScaleX(1 - 0.1f * 0.2f);
                    }
                    if (pager.getChildAt(2) != null) {
                        View v1 = pager.getChildAt(2);
                        v1.setScaleY(1f);
                        v1.setScaleX(1 - 0.1f * 0.2f);
                    }

                }
            }
        });
    }
}
