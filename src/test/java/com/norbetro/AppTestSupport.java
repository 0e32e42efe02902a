package com.norbetro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.drmanager.reward.DailyRewardManager;
import com.kovacnicaCmsLibrary.CmsManager;
import com.norbetro.model.DataCache;
import com.norbetro.model.GameManager;
import com.norbetro.util.PrefManager;
import com.norbetro.util.SoundManager;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.time.Duration;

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
        GameManager.loaded = false;
        CmsManager.reset();
        if (ImageLoader.getInstance().isInited())
            ImageLoader.getInstance().destroy();
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource dataSource) {
                return new ShadowMediaPlayer.MediaInfo(1000, 0);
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
            controller.windowFocusChanged(true);
            idle(0);
            return controller;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
