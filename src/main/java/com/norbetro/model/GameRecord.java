/*
 * Per-game record: move limit, lock flag, stars, best time, and the moves and time left from the
 * best completion so far, tied to the Level whose oneStar threshold feeds the score.
 * computeTimeBonus updates the stored result and returns the gain, and toXml writes the fields
 * that GameManager.save persists.
 */
package com.norbetro.model;

public class GameRecord {

    long bestTime;
    int moves;
    Level level;
    boolean locked;
    int stars;
    int movesLeft;
    long timeLeft;
    boolean levelPast;

    public int getMovesLeft() {
        return movesLeft;
    }

    public void setMovesLeft(int movesLeft) {
        this.movesLeft = movesLeft;
    }

    public long getTimeLeft() {
        return timeLeft;
    }

    public void setTimeLeft(long timeLeft) {
        this.timeLeft = timeLeft;
    }

    public int getStars() {
        return stars;
    }

    public void setStars(int stars) {
        this.stars = stars;
    }

    public boolean isLevelPast() {
        return levelPast;
    }

    public void setLevelPast(boolean levelPast) {
        this.levelPast = levelPast;
    }

    /**
     * bestTime, movesLeft and timeLeft keep their default of zero.
     */
    public GameRecord(int moves, Level level, boolean locked) {
        this.level = level;
        this.moves = moves;
        this.locked = locked;
        this.levelPast = false;
        this.stars = 0;
    }

    /**
     * Leaves the level null; it must be set before computeTimeBonus, which reads
     * getLevel().getOneStar().
     */
    public GameRecord() {
    }

    // Returns how much the new result beats the previously stored one (0 if not better).
    public long computeTimeBonus(int movesLeft, long timeLeft) {

        long bonusDelta = 0L;
        long previousBonus = 0L;
        if (isLevelPast()) {
            // Score is oneStar + movesLeft - whole seconds of timeLeft + 1; for example oneStar
            // 20, 3 moves left and 4500 ms give 20 + 3 - 4 + 1 = 20, since integer division drops
            // the 500.
            previousBonus = getLevel().getOneStar() + getMovesLeft() - getTimeLeft() / 1000L + 1L;
        }
        long bonus = getLevel().getOneStar() + movesLeft - timeLeft / 1000L + 1L;
        // Stored values are written on the first completion and on each improvement, so later
        // calls compare against the best result so far.
        if (!isLevelPast() || bonus > previousBonus) {
            setMovesLeft(movesLeft);
            setTimeLeft(timeLeft);
        }
        setLevelPast(true);

        // On a first completion previousBonus stays 0, so the whole score is returned; otherwise
        // only an improvement counts, e.g. previous 20 and new 23 gives 3, while new 18 gives 0
        // and leaves the stored values as they were.
        if (bonus - previousBonus > 0L) {
            bonusDelta = bonus - previousBonus;
        }
        return bonusDelta;
    }

    public int getMoves() {
        return moves;
    }

    public void setMoves(int moves) {
        this.moves = moves;
    }

    public long getBestTime() {
        return bestTime;
    }

    public void setBestTime(long bestTime) {
        this.bestTime = bestTime;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public Level getLevel() {
        return level;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    /**
     * Booleans are written as YES or NO; the level is not written, so after loading it is
     * reattached through Level.reset.
     */
    public String toXml() {

        String result = "";
        result += "<OneGame>";
        result += "<isLocked>" + (locked ? "YES" : "NO") + "</isLocked>";
        result += "<bestTimeInMilliSeconds>" + bestTime + "</bestTimeInMilliSeconds>";
        result += "<numOfMoves>" + moves + "</numOfMoves>";
        result += "<starsEarned>" + stars + "</starsEarned>";
        result += "<solvedGameMovesLeft>" + movesLeft + "</solvedGameMovesLeft>";
        result += "<solvedGameTimeLeft>" + timeLeft + "</solvedGameTimeLeft>";
        result += "<levelPast>" + (levelPast ? "YES" : "NO") + "</levelPast>";
        result += "</OneGame>";
        return result;
    }
}
