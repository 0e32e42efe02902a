/*
 * Plays short sound resources through one shared SoundPool, keyed by resource id. getInstance
 * returns the singleton, then init must create the pool before loadSounds can load through it, and
 * each play records the returned stream id in that sound's entry so stopSound can stop every
 * stream started for it. Playing is skipped while disabled; an id not loaded makes the call return
 * false and, outside release builds, shows a toast naming the resource.
 */
package com.norbetro.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.text.Html;
import android.util.TypedValue;
import android.widget.Toast;

import com.kovacnicaCmsLibrary.helpers.CmsHelper;

import java.util.ArrayList;

/**
 * Wrapper oko SoundPool klase
 */
public class SoundManager {

    private static SoundManager instance;

    private SoundPool soundPool;
    private ArrayList<SoundEntry> sounds;
    private AudioManager audioManager;
    private float volumeLeft;
    private float volumeRight;
    private float maxVolume;
    private float streamVolume;
    private boolean enabled = true;
    private Context context;

    private SoundManager(Context context) {
        this.context = context;
        sounds = new ArrayList<>();
    }

    public static SoundManager getInstance(Context context) {
        if (instance == null) {
            instance = new SoundManager(context);
        }
        return instance;
    }

    public void init(int maxStreams) {

        this.createPool(maxStreams);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private SoundPool createPool(int maxStreams) {
        if (soundPool != null)
            return soundPool;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_GAME)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build();
            soundPool = new SoundPool.Builder()
                    .setMaxStreams(maxStreams)
                    .setAudioAttributes(audioAttributes)
                    .build();
            volumeLeft = 1;
            volumeRight = 1;
        } else {
            audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
            streamVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            volumeRight = streamVolume / maxVolume;
            volumeLeft = streamVolume / maxVolume;
            soundPool = new SoundPool(maxStreams, AudioManager.STREAM_MUSIC, 0);
        }

        // The listener is empty, so completion of the asynchronous load is not tracked; isLoaded
        // only reflects that load returned an id.
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {

            }
        });
        return soundPool;
    }

    /**
     * Ids already present are skipped, so each resource gets at most one entry and one load.
     */
    public void loadSounds(int... resIds) {
        for (int i : resIds) {
            if (!isLoaded(i)) {
                instance.sounds.add(new SoundEntry(i, instance.soundPool.load(instance.context, i, 1)));
            }
        }
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isLoaded(int resId) {
        SoundEntry entry = findEntry(resId);
        return entry != null && entry.soundId > -1;
    }

    /**
     * Always returns false, which callers store as their result; getValue with resolution fills
     * tv.string with the resource's string value shown in the message.
     */
    private boolean showMissingToast(int resId) {
        if (!CmsHelper.isReleaseBuild(this.context)) {
            TypedValue tv = new TypedValue();
            this.context.getResources().getValue(resId, tv, true);
            Toast.makeText(context, Html.fromHtml("<big>Ton<br/>****<big>") + tv.string.toString() + Html.fromHtml("****<br><big><b>nije loadovan</b></big>"), Toast.LENGTH_LONG).show();
        }
        return false;
    }

    /**
     * Returns true when disabled without playing anything. Once an unloaded id sets allPlayed to
     * false it stays false, since loaded ids never set it back. Loop count 0 plays once.
     */
    public boolean playSound(int... resIds) {
        if (!enabled) return true;
        boolean allPlayed = true;
        for (int i : resIds) {
            if (isLoaded(i)) {
                SoundEntry entry = findEntry(i);
                entry.streamIds.add(soundPool.play(entry.soundId, volumeLeft, volumeRight, 1, 0, 1.0f));
            } else {
                allPlayed = showMissingToast(i);
            }
        }
        return allPlayed;
    }

    public boolean playSoundLooped(int... resIds) {
        if (!enabled) return true;
        boolean allPlayed = true;
        for (int i : resIds) {
            if (isLoaded(i)) {
                SoundEntry entry = findEntry(i);
                // Loop count -1 makes SoundPool repeat until the stream is stopped, so this
                // recorded stream id is what stopSound uses to end it.
                entry.streamIds.add(soundPool.play(entry.soundId, volumeLeft, volumeRight, 1, -1, 1.0f));
            } else {
                allPlayed = showMissingToast(i);
            }
        }
        return allPlayed;
    }

    /**
     * Stops every stream recorded for each id and clears the list, so a second stop has nothing
     * left to stop; unlike playing, this runs even while disabled.
     */
    public boolean stopSound(int... resIds) {
        boolean allFound = true;
        for (int i : resIds) {
            if (isLoaded(i)) {
                SoundEntry entry = findEntry(i);
                for (int j = 0; j < entry.streamIds.size(); ++j) {
                    soundPool.stop(entry.streamIds.get(j));
                }
                entry.streamIds.clear();
            } else {
                allFound = showMissingToast(i);
            }
        }
        return allFound;
    }

    private SoundEntry findEntry(int resId) {
        if (instance.sounds == null || instance.sounds.size() <= 0)
            return null;
        for (int i = 0; i < instance.sounds.size(); ++i) {
            if (instance.sounds.get(i).resId == resId)
                return instance.sounds.get(i);
        }
        return null;
    }

    class SoundEntry {
        int resId;
        ArrayList<Integer> streamIds;
        /**
         * -1 means no sound id; isLoaded treats only values above -1 as loaded.
         */
        int soundId = -1;

        public SoundEntry(int resId, int soundId) {
            this.resId = resId;
            this.soundId = soundId;
            streamIds = new ArrayList<>();
        }
    }
}
