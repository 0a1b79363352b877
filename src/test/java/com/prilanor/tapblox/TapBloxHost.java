/*
 * Runs the game in Robolectric from a command line. main() hands this class to JUnit so the runner
 * prepares the Android environment, and the single test reads commands from standard input until
 * it ends. After each command that runs, report() prints the screen, the mode, the scores, the
 * sound setting and, in a game, the HUD and the board. It also prints every started intent, a
 * newly shown dialog and whether the activity is finishing. GameTest reuses board() to compare
 * boards as text.
 */
package com.prilanor.tapblox;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Vector;

/**
 * The start: runs the game in Robolectric, its Android host here, and plays it from commands on
 * standard input (tap X Y, back, wait S, restart); after each command it prints what the screen
 * shows and what the app asked of the host. Not a test: the README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w768dp-h1024dp-mdpi")
public class TapBloxHost {
    GameDriver driver = new GameDriver();
    /**
     * Remembers the last dialog reported, so a dialog still showing is not reported again after
     * each command.
     */
    Dialog lastDialog;

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(TapBloxHost.class);
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        // Exit code 0 only when the run succeeded; a thrown exception, such as a missing number
        // after tap, fails the test and gives 1.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void play() throws Exception {
        driver.start();
        driver.frames(2);
        report("start");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null) {
            // A blank line splits into one empty word, which the "" case skips without a report.
            String[] words = line.trim().split("\\s+");
            switch (words[0]) {
                case "tap":
                    driver.tap(Float.parseFloat(words[1]), Float.parseFloat(words[2]));
                    break;
                case "back":
                    driver.back();
                    break;
                case "wait":
                    driver.waitSeconds(Float.parseFloat(words[1]));
                    break;
                case "restart":
                    driver.restart();
                    driver.frames(2);
                    break;
                case "":
                    continue;
                default:
                    // An unknown command prints the usage line and produces no report.
                    System.out.println("? commands: tap X Y, back, wait S, restart");
                    continue;
            }
            report(line.trim());
        }
        driver.close();
        System.out.println("> closed");
    }

    void report(String command) {
        TapBloxActivity game = driver.game;
        CGameLoopScreen loop = game.gameLoopScreen;
        StringBuilder out = new StringBuilder("> " + command + "\n");
        out.append("screen: ").append(game.GameMode);
        // The game loop screen is null until it exists, and then only the screen mode is printed.
        if (loop != null) {
            out.append("  mode: ").append(loop.playMode);
            out.append("  menu last/best: ").append(game.lastScoreString).append(" / ").append(game.highScoreString);
            // The sound setting has three states: off when noSound is set, effects when only the
            // music is off, and on otherwise.
            out.append("  sound: ").append(game.noSound ? "off" : game.noMusic ? "effects" : "on");
            if (game.GameMode == EGMODE.GMODE_GAME) {
                out.append("\nhud: ").append(loop.scoreString).append("  ").append(loop.playTimerString);
                out.append(loop.showPause ? "  PAUSED" : "").append(loop.gameOver ? "  GAME OVER" : "");
                out.append("\n").append(board(loop));
            }
        }
        out.append("\n");
        Intent intent;
        // Takes every queued intent off the queue, so each is printed exactly once.
        while ((intent = shadowOf(game).getNextStartedActivity()) != null) {
            out.append("intent: ").append(intent.getAction()).append(' ').append(intent.getDataString()).append("\n");
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Compared by identity with the one already reported.
        if (dialog != null && dialog != lastDialog) {
            lastDialog = dialog;
            out.append("dialog shown\n");
        }
        if (game.isFinishing()) {
            out.append("finished\n");
        }
        System.out.print(out);
        System.out.flush();
    }

    /** 9 rows of 7, top row first. */
    static String board(CGameLoopScreen loop) {
        StringBuilder b = new StringBuilder();
        // Rows print from the top down; a column shorter than the row shows '.', which marks a
        // cell not yet refilled.
        for (int row = loop.rowCount - 1; row >= 0; row--) {
            for (int col = 0; col < loop.columnCount; col++) {
                Vector<Block> column = loop.columns.get(col);
                b.append(row < column.size() ? letter(column.get(row)) : '.');
            }
            // No newline after the bottom row, so the text equals String.join("\n", ...) of nine
            // row strings.
            b.append(row > 0 ? "\n" : "");
        }
        return b.toString();
    }

    static char letter(Block block) {
        switch (block.type) {
            case BLUE: return 'B';
            case PINK: return 'P';
            case GREEN: return 'G';
            case YELLOW: return 'Y';
            case RED: return 'R';
            case ROW: return '=';
            case COLUMN: return '|';
            case CROSS: return '+';
            // Every type not listed falls to 'C', the changer's letter in GameTest's table.
            default: return 'C';
        }
    }
}
