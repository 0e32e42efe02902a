/*
 * initialize and reset both recompute the derived counts from rows, cols and scale in dependency
 * order, then tie the level to the shared GameManager games list: initialize appends one locked
 * record per round, while reset relinks existing records from a computed offset.
 */
package com.norbetro.model;

/**
 * Board size and scale, from which card count, star thresholds and move limits derive.
 */
public class Level {

    int rows;
    int cols;
    int cardCount;
    int pairCount;
    float scale;
    int rounds;
    int threeStars;
    int twoStars;
    int oneStar;
    float maxMoves;

    public boolean initialize() {

        boolean success = true;

        try {

            cardCount = rows * cols;
            pairCount = cardCount / 2;

            // Each threshold builds on the one before, and all need cardCount first; a 4x4 board
            // at scale 1 gives cardCount 16, threeStars 29 (from 29.6), twoStars 37 (from 37.7),
            // oneStar 51 (from 51.8), and maxMoves 9.6.
            threeStars = calcThreeStars();
            twoStars = calcTwoStars();
            oneStar = calcOneStar();

            maxMoves = calcMaxMoves();

            // Records are appended from the highest round down, so the largest move limit comes
            // first.
            for (int i=rounds-1; i>=0; i--) {
                GameManager.getInstance().games.add(new GameRecord(calcMoveLimit(i), this, true));
            }

        } catch (Exception e) {
            // Records already appended before an exception stay in the list.
            success = false;
        }

        return success;
    }

    public void reset() {

        cardCount = rows * cols;
        pairCount = cardCount / 2;

        threeStars = calcThreeStars();
        twoStars = calcTwoStars();
        oneStar = calcOneStar();

        maxMoves = calcMaxMoves();

        // first game index of this level: sum of 0..rounds-1
        int offset = 0;
        for (int i=0; i<rounds; i++) {
            offset += i;
        }
        // Walks rounds entries from offset on; with rounds 5 the offset is 0+1+2+3+4 = 10, so
        // entries 10 to 14 get this level.
        for (int i=rounds-1; i>=0; i--) {
            GameManager.getInstance().games.get(offset++).setLevel(this);
        }
    }

    public int calcMoveLimit(int idx) {
        // Rounds half up: maxMoves 10 and idx 3 give 0.5 + 13 = 13.5, so 13.
        return (int)(0.5f + maxMoves * (1f + (float)idx / 10f));
    }

    public int calcThreeStars() {
        return (int)(scale * cardCount * 1.85f);
    }

    public int calcTwoStars() {
        return (int)(threeStars * 1.3f);
    }

    public int calcOneStar() {
        return (int)(twoStars * 1.4f);
    }

    public float calcMaxMoves() {
        return cardCount * scale * 0.6f;
    }

    public int getRows() {
        return rows;
    }

    public void setRows(int rows) {
        this.rows = rows;
    }

    public int getCols() {
        return cols;
    }

    public void setCols(int cols) {
        this.cols = cols;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public int getPairCount() {
        return pairCount;
    }

    public void setRounds(int rounds) {
        this.rounds = rounds;
    }

    public int getThreeStars() {
        return threeStars;
    }

    public int getTwoStars() {
        return twoStars;
    }

    public int getOneStar() {
        return oneStar;
    }
}
