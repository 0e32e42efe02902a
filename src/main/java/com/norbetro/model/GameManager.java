/*
 * Singleton holding the game's run state: six Stage objects, a flat list of GameRecord entries,
 * and the current level and progress. save writes every stage and game as an XML string list
 * through PrefManager; load reads them back with the level parsers, then runs GameplayParser,
 * whose current level either relinks itself to the loaded records (reset) or, with no saved data,
 * builds them (initialize). Level and Stage both index into the games list by position.
 */
package com.norbetro.model;

import android.content.Context;

import com.norbetro.util.PrefManager;
import com.norbetro.xml.GameplayParser;
import com.norbetro.parser.LevelInfoParser;
import com.norbetro.parser.LevelRecordParser;

import java.util.ArrayList;

public class GameManager {

    public GameRecord currentGame;
    public Level level;
    public Progress progress;

    public int stageCursor;
    public int gameLimit = 25;
    public ArrayList<GameRecord> games = new ArrayList<GameRecord>();
    public ArrayList<Stage> stages = new ArrayList<Stage>();

    private static GameManager instance;
    public static boolean shopShowing = false;
    public static GameManager getInstance() {
        if (instance == null) {
            instance = new GameManager();
        }
        return instance;
    }

    private GameManager() {
        // Stages are numbered from 1, which Stage.refreshLock relies on when it computes its
        // offset as 15 * (index - 1).
        for (int i=0; i<6; i++) {
            stages.add(new Stage(i+1));
        }
        progress = new Progress();
    }

    public void save(Context context) {
        ArrayList<String> stageXmls = new ArrayList<String>();
        for (Stage stage : stages) {
            stageXmls.add(stage.toXml());
        }
        ArrayList<String> gameXmls = new ArrayList<String>();
        for (GameRecord game : games) {
            gameXmls.add(game.toXml());
        }
        // These two keys are the ones load checks; the saved path runs only when both are present.
        PrefManager.getInstance(context).putStringList("game_stages", stageXmls);
        PrefManager.getInstance(context).putStringList("game_games", gameXmls);
    }

    public boolean load(Context context) {

        boolean success = true;

        if (PrefManager.getInstance(context).hasKey("game_stages") && PrefManager.getInstance(context).hasKey("game_games")) {
            ArrayList<String> stageXmls = PrefManager.getInstance(context).getStringList("game_stages");
            LevelInfoParser stageParser = new LevelInfoParser(context);
            // Clearing first makes loaded entries replace, not append to, the six stages built by
            // the constructor.
            GameManager.getInstance().stages.clear();
            boolean parsed = true;
            for (String xml : stageXmls) {
                try {
                    GameManager.getInstance().stages.add(stageParser.parse(xml));
                } catch (Exception e) {
                    e.printStackTrace();
                    // A bad entry is skipped and remembered in parsed; the loop goes on with the
                    // rest.
                    parsed = false;
                }
            }

            ArrayList<String> gameXmls = PrefManager.getInstance(context).getStringList("game_games");
            LevelRecordParser recordParser = new LevelRecordParser(context);
            GameManager.getInstance().games.clear();
            for (String xml : gameXmls) {
                try {
                    GameManager.getInstance().games.add(recordParser.parse(xml));
                } catch (Exception e) {
                    e.printStackTrace();
                    parsed = false;
                }
            }

            GameplayParser gameplayParser = new GameplayParser(context);
            try {
                gameplayParser.parse();
                // With a current level, reset relinks it to the records just loaded and success
                // stays true even if some entries failed; parsed only decides the result when
                // there is no current level.
                if (gameplayParser.currentLevel != null) {
                    gameplayParser.currentLevel.reset();
                } else {
                    success = parsed;
                }
            } catch (Exception e) {
                e.printStackTrace();
                success = false;
            }
        } else {

            GameplayParser gameplayParser = new GameplayParser(context);
            try {
                gameplayParser.parse();
                if (gameplayParser.currentLevel != null) {
                    // initialize appends the level's records, all locked, to games; the first one
                    // is then unlocked so play can start.
                    gameplayParser.currentLevel.initialize();
                }
                GameManager.getInstance().games.get(0).setLocked(false);
            } catch (Exception e) {
                e.printStackTrace();
                success = false;
            }
        }

        return success;
    }
}
