package com.norbetro.model;

/**
 * Holds a star count that callers set through setStarCount.
 */
public class Progress {
    int starCount;

    public void setStarCount(int starCount) {
        this.starCount = starCount;
    }
}
