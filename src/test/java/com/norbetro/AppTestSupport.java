package com.norbetro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.RuntimeEnvironment;

import com.drmanager.reward.DailyRewardManager;
import com.kovacnicaCmsLibrary.CmsManager;
import com.norbetro.customComponents.FlipImageView;
import com.norbetro.model.DataCache;
import com.norbetro.model.GameManager;
import com.norbetro.util.PrefManager;
import com.norbetro.util.SoundManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.princess.memory.game.R;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Host set-up for the tests: fresh singletons, an ad stand-in with nothing handed in, a
 * MediaPlayer that knows every data source, and the app started as Android starts it.
 */
public final class AppTestSupport {

    private AppTestSupport() {
    }

    public static void reset() {
        for (Class<?> singleton : new Class<?>[] {GameManager.class, DataCache.class, PrefManager.class, SoundManager.class, DailyRewardManager.class}) {
            try {
                Field field = singleton.getDeclaredField("instance");
                field.setAccessible(true);
                field.set(null, null);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
        GameManager.shopShowing = false;
        CmsManager.reset();
        if (ImageLoader.getInstance().isInited())
            ImageLoader.getInstance().destroy();
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource dataSource) {
                return new ShadowMediaPlayer.MediaInfo(3600000, 0);
            }
        });
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Launches the manifest's launcher activity, focused, with the loading overlay gone. */
    @SuppressWarnings("unchecked")
    public static ActivityController<HomeActivity> launchHome() {
        Intent launcher = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        ActivityController<HomeActivity> home = (ActivityController<HomeActivity>) start(launcher);
        idle(1000);
        return home;
    }

    /** Starts the activity that the given one asked for last. */
    public static ActivityController<? extends Activity> startNext(Activity from) {
        return start(shadowOf(from).getNextStartedActivity());
    }

    static ActivityController<? extends Activity> start(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            // Android's window manager makes the window visible to the app; Robolectric leaves
            // it hidden, and a hidden Chronometer never ticks.
            ReflectionHelpers.callInstanceMethod(controller.get().getWindow().getDecorView().getViewRootImpl(), "dispatchAppVisibility", ReflectionHelpers.ClassParameter.from(boolean.class, true));
            controller.windowFocusChanged(true);
            idle(0);
            return controller;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Binds the pager's page at position as the pager would and returns its view. */
    public static View page(HomeActivity home, int position) {
        RecyclerView pager = (RecyclerView) home.findViewById(R.id.content);
        RecyclerView.Adapter adapter = pager.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(pager, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    /** Taps level cell (0..14) on the stage page at position and starts the game it asks for. */
    public static PlayActivity playLevel(HomeActivity home, int position, int cell) {
        ViewGroup rows = (ViewGroup) page(home, position).findViewById(R.id.listLayout);
        ViewGroup cellView = (ViewGroup) ((ViewGroup) rows.getChildAt(cell / 3)).getChildAt(cell % 3);
        cellView.findViewById(R.id.itemRoot).performClick();
        return (PlayActivity) startNext(home).get();
    }

    /** The cards on the board, in board order. */
    public static List<FlipImageView> cards(Activity activity) {
        ViewGroup container = (ViewGroup) activity.findViewById(R.id.cardsContainer);
        List<FlipImageView> cards = new ArrayList<>();
        for (int i = 0; i < container.getChildCount(); i++)
            cards.add((FlipImageView) container.getChildAt(i).findViewById(R.id.card));
        return cards;
    }

    /** The first card other than skip whose face matches (or does not match) the given card. */
    public static FlipImageView partner(List<FlipImageView> cards, FlipImageView of, boolean same) {
        for (FlipImageView card : cards)
            if (card != of && !card.isForeverDisableFlipping() && card.getTag().equals(of.getTag()) == same)
                return card;
        throw new AssertionError("no such card");
    }

    /** Taps a card and lets its turn finish. */
    public static void tap(FlipImageView card) {
        card.performClick();
        idle(300);
    }

    /**
     * Runs the main looper's tasks for the given time. Each task takes a millisecond, as on a
     * device, so a task that posts itself again without delay cannot hold the clock still.
     */
    public static void idle(long millis) {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long end = SystemClock.uptimeMillis() + millis;
        while (true) {
            long next = looper.getNextScheduledTaskTime().toMillis();
            long now = SystemClock.uptimeMillis();
            if (next == 0 || next > end) {
                if (end > now)
                    ShadowSystemClock.advanceBy(Duration.ofMillis(end - now));
                return;
            }
            if (next > now)
                ShadowSystemClock.advanceBy(Duration.ofMillis(next - now));
            looper.runOneTask();
            ShadowSystemClock.advanceBy(Duration.ofMillis(1));
        }
    }
}
