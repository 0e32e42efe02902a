/*
 * Replacement for the daily reward library's listener (the library is not to be had here).
 */
package com.drmanager.reward;

public interface DailyRewardListener {

    void onTimerTick(long timeRemainingInMilliseconds);

    void onRewardReady();
}
