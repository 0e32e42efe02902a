/*
 * A group of games gated by a star requirement. refreshLock compares that requirement with the
 * stars_earned preference and, once it is met, unlocks the stage's first game in the shared
 * GameManager list. toXml writes the index, the lock flag and the requirement for saving.
 */
package com.norbetro.model;

import android.content.Context;

import com.norbetro.util.PrefManager;

import java.util.ArrayList;

public class Stage {

    ArrayList<GameRecord> games;
    int index;
    int starsNeeded;
    boolean locked;

    public boolean refreshLock(Context context) {
        // The stage stays locked while starsNeeded exceeds the stored total; a missing preference
        // counts as 0, so a stage needing 0 stars is always open.
        locked = getStarsNeeded() > PrefManager.getInstance(context).getInt("stars_earned", 0);
        if (!locked) {
            // unlock the first game of this stage
            int offset = 15 * (getIndex() - 1);
            // This takes 15 games per stage, so index 2 gives entry 15.
            GameManager.getInstance().games.get(offset).setLocked(false);
        }
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public int getStarsNeeded() {
        return starsNeeded;
    }

    public void setStarsNeeded(int starsNeeded) {
        this.starsNeeded = starsNeeded;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public Stage(int index) {
        this.index = index;
        games = new ArrayList<GameRecord>();
    }

    public Stage() {
        games = new ArrayList<GameRecord>();
    }

    public String toXml() {
        String result = "";
        result += "<Stage>";
        result += "<index>" + index + "</index>";
        result += "<isLocked>" + (locked ? "YES" : "NO") + "</isLocked>";
        result += "<needToUnlock>" + starsNeeded + "</needToUnlock>";
        result += "</Stage>";
        return result;
    }
}
