/*
 * Small working replacement for the daily reward library (not to be had here). It keeps the time
 * of the next reward in SharedPreferences and, while any listener is registered, ticks every
 * second on the main looper: onTimerTick with the milliseconds left, or onRewardReady once that
 * time is reached. It posts no notification.
 */
package com.drmanager.reward;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

public class DailyRewardManager {

    private static final String PREFS = "com.drmanager.reward";
    private static final String NEXT_REWARD = "next_reward_at";

    private static DailyRewardManager instance;

    private final ArrayList<DailyRewardListener> listeners = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Context context;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            long left = timeLeft(context);
            for (DailyRewardListener listener : new ArrayList<>(listeners)) {
                if (left <= 0)
                    listener.onRewardReady();
                else
                    listener.onTimerTick(left);
            }
            if (!listeners.isEmpty())
                handler.postDelayed(this, 1000);
        }
    };

    public static DailyRewardManager getInstance() {
        if (instance == null)
            instance = new DailyRewardManager();
        return instance;
    }

    /** Starts the first countdown unless a reward time is already stored. */
    public void init(Context context, int minutes, int iconResId, String title, String message, String tickerText, int soundResId) {
        this.context = context.getApplicationContext();
        if (!prefs(context).contains(NEXT_REWARD))
            restartTimer(context, minutes);
    }

    public void restartTimer(Context context, int minutes) {
        this.context = context.getApplicationContext();
        prefs(context).edit().putLong(NEXT_REWARD, System.currentTimeMillis() + minutes * 60000L).apply();
    }

    public boolean isRewardReady(Context context) {
        return timeLeft(context) <= 0;
    }

    public void register(DailyRewardListener listener) {
        addListener(listener);
    }

    public void unregister(DailyRewardListener listener) {
        removeListener(listener);
    }

    public void addListener(DailyRewardListener listener) {
        if (!listeners.contains(listener))
            listeners.add(listener);
        handler.removeCallbacks(tick);
        handler.post(tick);
    }

    public void removeListener(DailyRewardListener listener) {
        listeners.remove(listener);
        if (listeners.isEmpty())
            handler.removeCallbacks(tick);
    }

    private long timeLeft(Context context) {
        return prefs(context).getLong(NEXT_REWARD, 0) - System.currentTimeMillis();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
