/*
 * Wraps one private SharedPreferences file behind a lazily created singleton, with typed getters
 * and setters that write asynchronously through apply. String lists are stored as a count under
 * the key itself plus one entry per element under the key followed by its index.
 */
package com.norbetro.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

/**
 * Singleton pattern za lako globalno cuvanje sharedpreferences
 */
public class PrefManager {

    private static PrefManager instance;
    private final SharedPreferences prefs;

    public SharedPreferences getPrefs() {
        return prefs;
    }

    private PrefManager(Context context) {

        prefs = context.getSharedPreferences("com.norbetro.PREF_NAME", Context.MODE_PRIVATE);

    }

    /**
     * Synchronized so concurrent first calls create only one instance; the context from the first
     * call is the one whose preferences are used.
     */
    public synchronized static PrefManager getInstance(Context context) {
        if (instance == null)
            instance = new PrefManager(context);

        return instance;
    }

    public boolean hasKey(String key) {
        return prefs.contains(key);
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }

    public void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public int getInt(String key, int defaultValue) {
        return prefs.getInt(key, defaultValue);
    }

    /**
     * For key "names" and list ["a", "b"] this writes names=2, names0="a" and names1="b", after
     * removing the entries indexed by the previously stored count.
     */
    public void putStringList(String key, ArrayList<String> stringList) {
        SharedPreferences.Editor editor = prefs.edit();
        int size = prefs.getInt(key, 0);
        for (int i = 0; i < size; i++) {
            editor.remove(key + String.valueOf(i));
        }
        if (size == stringList.size())
            editor.putInt(key, 0);
        editor.apply();
        editor.putInt(key, stringList.size());
        for (int i = 0; i < stringList.size(); i++) {
            editor.putString(key + String.valueOf(i), stringList.get(i));
        }
        editor.apply();
    }

    public ArrayList<String> getStringList(String key) {

        ArrayList<String> stringArrayList = new ArrayList<String>();

        // An index missing under a stored count yields an empty string rather than being skipped.
        int size = prefs.getInt(key, 0);
        for (int i = 0; i < size; i++) {
            stringArrayList.add(prefs.getString(key + String.valueOf(i), ""));
        }
        return stringArrayList;
    }

}
