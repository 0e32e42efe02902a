package com.norbetro;

import android.app.Application;
import android.media.MediaPlayer;

/**
 * The application: holds the background music player shared by every screen, the flag that lets
 * a pause stop the music, and the display width the dialogs pad by.
 */
public class UIAplication extends Application {

    /**
     * Never null: an idle player until a screen creates the playing one.
     */
    public static MediaPlayer backgroundMusic;
    public static boolean stopMusicOnPause = false;
    public static int displayWidth;

    @Override
    public void onCreate() {
        super.onCreate();
        backgroundMusic = new MediaPlayer();
        displayWidth = getResources().getDisplayMetrics().widthPixels;
    }
}
