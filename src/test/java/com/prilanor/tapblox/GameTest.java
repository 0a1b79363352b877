/*
 * Plays the game through GameDriver the way a player would, with taps at fixed screen points of
 * the 768 by 1024 mdpi configuration, back presses and timed frames, and then checks fields of the
 * activity and its game loop. Each test gets to the menu or a running game through menu() or
 * play(). It then uses with() and paint() to lay a known board over the settled one, so that
 * scores, removals and hints come out exact. Static answers of the consent, sign-in and
 * games-services classes are reset before each test, and the driver is closed after each one.
 * Private files written before a start feed the saved scores, the settings and the start counters.
 */
package com.prilanor.tapblox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.RelativeLayout;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.prilanor.engine.Vector2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileOutputStream;
import java.util.List;
import java.util.Vector;

/** The game's jobs, played as a player plays them: taps, back and frames through GameDriver. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w768dp-h1024dp-mdpi")
public class GameTest {
    /** No two neighbours alike and no red: colour (column + 2 * row) mod 4, top row first. */
    static final String[] NO_PAIRS = {
            "BPGYBPG", "GYBPGYB", "BPGYBPG", "GYBPGYB", "BPGYBPG",
            "GYBPGYB", "BPGYBPG", "GYBPGYB", "BPGYBPG"};

    /**
     * One driver per test instance; it runs the activity and its frames, and close() ends it after
     * each test.
     */
    GameDriver driver = new GameDriver();
    /**
     * The activity of the current start; tests that call driver.restart() must store the new one
     * here, because board() and paint() read it.
     */
    TapBloxActivity game;

    /**
     * The answers are static, so without this reset a failing sign-in, a consent answer or
     * recorded scores from one test would carry into the next.
     */
    @Before
    public void offline() {
        ConsentInformation.setTestAnswer(false, null, null);
        GoogleApiClient.setTestFailure(false);
        Games.Leaderboards.best.clear();
        Games.Achievements.unlocked.clear();
    }

    @After
    public void close() {
        driver.close();
    }

    /**
     * Four frames carry a fresh start past the splash screen into the menu, as StartTest also
     * checks.
     */
    TapBloxActivity menu() {
        game = driver.start();
        driver.frames(4);
        assertEquals(EGMODE.GMODE_MENU, game.GameMode);
        return game;
    }

    CGameLoopScreen play() {
        menu();
        // (219, 443) is the Play button, and 1.2 seconds lets the game screen take over before the
        // mode is checked.
        driver.tap(219, 443);
        driver.waitSeconds(1.2f);
        assertEquals(EGMODE.GMODE_GAME, game.GameMode);
        return game.gameLoopScreen;
    }

    /** Gives the settled board these colours (letters as TapBloxHost prints them). */
    void paint(String... rows) {
        CGameLoopScreen loop = game.gameLoopScreen;
        for (int r = 0; r < rows.length; r++) {
            for (int col = 0; col < rows[r].length(); col++) {
                // Rows are given top first, but each column vector holds its bottom block at index
                // 0, so with 9 rows r = 0 lands on index 8.
                Block block = loop.columns.get(col).get(rows.length - 1 - r);
                block.changeTypeTo(type(rows[r].charAt(col)));
            }
        }
        // Recomputed after painting so that the loop's stored special block matches the new
        // colours rather than the replaced ones.
        loop.spezialBlock = loop.getSpecialBlock();
    }

    static EBLOCKTYPE type(char letter) {
        // The letter's position in the string is taken as the enum ordinal, so this string must
        // follow EBLOCKTYPE's declaration order; a letter outside it gives index -1 and throws
        // ArrayIndexOutOfBoundsException.
        return EBLOCKTYPE.values()["BPGYR=+|C".indexOf(letter)];
    }

    /** NO_PAIRS with the letters of row (0 at the bottom) from column col on replaced. */
    static String[] with(String[] board, int row, int col, String letters) {
        // The clone copies only the array, which is enough because strings are immutable and only
        // one entry is replaced.
        String[] b = board.clone();
        // Row 0 is the bottom, the last entry. For example, with(NO_PAIRS, 0, 0, "RRR") turns
        // "BPGYBPG" into "RRRYBPG".
        String line = b[8 - row];
        b[8 - row] = line.substring(0, col) + letters + line.substring(col + letters.length());
        return b;
    }

    void tapBlock(int col, int row) {
        // Cells are 82 pixels apart, and y grows downward, so row 0 is lowest: tapBlock(1, 0) taps
        // (220, 950) and tapBlock(3, 4) taps (384, 622).
        driver.tap(138 + 82 * col, 950 - 82 * row);
    }

    String board() {
        // Gives the same top-first text with newlines that String.join builds from a with() board,
        // so the two can be compared directly.
        return TapBloxHost.board(game.gameLoopScreen);
    }

    int soundsPlayed() {
        // Reads the shadow's private list of plays by reflection. It counts every play since the
        // start, so tests compare it before and after a single action.
        List<?> played = ReflectionHelpers.getField(shadowOf(game.soundPool), "playedSounds");
        return played.size();
    }

    Intent nextIntent() {
        // Takes the oldest started intent off the shadow's queue, so each call returns the next
        // one, or null when none is left.
        return shadowOf(game).getNextStartedActivity();
    }

    static void writePrivateFile(String name, byte[] data) throws Exception {
        // Mode 0 is MODE_PRIVATE, which replaces any earlier content. Tests write these files
        // before the start that reads them.
        FileOutputStream out = RuntimeEnvironment.getApplication().openFileOutput(name, 0);
        out.write(data);
        out.close();
    }

    @Test
    public void theMenuChoosesThePlayModeAndShowsItsScores() throws Exception {
        // Puzzle scores come from the pq attributes and classic scores from the others, hence "7
        // 9" and then "40 50" below.
        writePrivateFile("highscore", "<Hscore highScore=\"50\" lastScore=\"40\" highScorepq=\"9\" lastScorepq=\"7\"/>".getBytes());
        menu();
        driver.tap(560, 520);
        assertEquals(EPlayMode.PMODE_PUZZLEQUEST, game.gameLoopScreen.playMode);
        assertEquals("7 9", game.lastScoreString + " " + game.highScoreString);
        driver.tap(200, 520);
        assertEquals(EPlayMode.PMODE_CLASSIC, game.gameLoopScreen.playMode);
        assertEquals("40 50", game.lastScoreString + " " + game.highScoreString);
        int sounds = soundsPlayed();
        // The Enhanced button here leaves the mode as it was but still plays one sound.
        driver.tap(380, 520);
        assertEquals("Enhanced is locked on this market", EPlayMode.PMODE_CLASSIC, game.gameLoopScreen.playMode);
        assertEquals(sounds + 1, soundsPlayed());
    }

    @Test
    public void enhancedIsChosenWhereAllGameModesAreEnabled() {
        // The flag is set on the object create() returns, before menu() starts it.
        driver.create().enableAllGameModes = true;
        menu();
        driver.tap(380, 520);
        assertEquals(EPlayMode.PMODE_ENHANCED, game.gameLoopScreen.playMode);
    }

    @Test
    public void theSoundButtonCyclesAndIsKeptAcrossStarts() {
        menu();
        assertTrue(game.mediaPlayer.isPlaying());
        // (549, 443) steps through three states: all on, then music off with effects on, then all
        // off, then back to all on.
        driver.tap(549, 443);
        assertTrue(game.noMusic && !game.noSound);
        assertFalse(game.mediaPlayer.isPlaying());
        driver.tap(549, 443);
        assertTrue(game.noMusic && game.noSound);
        game = driver.restart();
        driver.frames(4);
        assertTrue("read back from ConfigData", game.noMusic && game.noSound);
        driver.tap(549, 443);
        assertTrue(!game.noMusic && !game.noSound);
        assertTrue(game.mediaPlayer.isPlaying());
    }

    @Test
    public void aGroupOfThreeIsRemovedScoredAndRefilledWithTime() {
        CGameLoopScreen loop = play();
        // Three reds at the bottom left, and the rest of the board has no pairs, so tapping the
        // middle red at (1, 0) is the only group.
        paint(with(NO_PAIRS, 0, 0, "RRR"));
        float time = loop.playTimer;
        int sounds = soundsPlayed();
        tapBlock(1, 0);
        assertEquals(3, loop.score);
        assertEquals("score: 3", loop.scoreString);
        assertTrue("a second added", loop.playTimer > time + 0.5f);
        assertEquals(sounds + 1, soundsPlayed());
        // Every column is back to 9 blocks after the removal, so the removed cells were refilled
        // at once.
        for (Vector<Block> column : loop.columns) {
            assertEquals(9, column.size());
        }

        CParticleEmitter emitter = new CParticleEmitter(driver.game);
        Vector2 still = new Vector2(0, 0);
        // Two corner points, (300, 400) and (200, 300), with zero velocities; each emitted drop
        // must lie in the box they span.
        emitter.init(driver.game.Content.LoadTexture2D("gfx/blockRed"), new Vector2(300, 400), new Vector2(200, 300), still, still, 1, 1, 1, 1, 0);
        emitter.emitt(1);
        emitter.emitt();
        for (int i = 0; i < 2; i++) {
            Vector2 at = emitter.drops[i].pos;
            assertTrue("inside the area: " + at.X + ", " + at.Y, at.X >= 200 && at.X <= 300 && at.Y >= 300 && at.Y <= 400);
        }
    }

    @Test
    public void biggerGroupsScoreMoreAndTheComboDoublesIt() {
        CGameLoopScreen loop = play();
        // Each pair is {blocks in the top row, points}. For 4 reds the score must rise by 40, for
        // 5 by 150 and for 6 by 300.
        int[][] cases = {{4, 40}, {5, 150}, {6, 300}};
        for (int[] c : cases) {
            paint(with(NO_PAIRS, 8, 0, "RRRRRRR".substring(0, c[0])));
            int before = loop.score;
            // Zeroing comboLine keeps the combo from doubling these scores; the last case sets 95
            // to see 3 become 6.
            loop.comboLine = 0;
            tapBlock(0, 8);
            assertEquals(c[0] + " blocks", c[1], loop.score - before);
            // The one-second wait lets the board settle before the next paint overwrites it.
            driver.waitSeconds(1);
        }
        paint(with(NO_PAIRS, 8, 0, "RRR"));
        loop.comboLine = 95;
        int before = loop.score;
        tapBlock(0, 8);
        assertEquals("doubled while the combo runs", 6, loop.score - before);
    }

    @Test
    public void aWrongTapCostsFiveSecondsAndRemovesNothing() {
        CGameLoopScreen loop = play();
        // Only two reds: a pair is no group in classic mode, so the tap is wrong and the board
        // text stays as painted.
        paint(with(NO_PAIRS, 0, 0, "RR"));
        float time = loop.playTimer;
        int sounds = soundsPlayed();
        tapBlock(0, 0);
        assertEquals(0, loop.score);
        assertTrue(loop.playTimer < time - 4.5f);
        assertEquals(sounds + 1, soundsPlayed());
        assertEquals(String.join("\n", with(NO_PAIRS, 0, 0, "RR")), board());
    }

    @Test
    public void theTimerRunningOutEndsTheGameAndTheNextTapSavesAndGoesToTheMenu() {
        CGameLoopScreen loop = play();
        // Four reds give 40 points, the score the later checks expect in the menu and on the
        // classic leaderboard.
        paint(with(NO_PAIRS, 0, 0, "RRRR"));
        tapBlock(0, 0);
        // Timer values are set directly to reach the warning and then game over without waiting
        // out a full game.
        loop.playTimer = 9.5f;
        int sounds = soundsPlayed();
        driver.waitSeconds(1.2f);
        assertTrue("the time warning", soundsPlayed() > sounds);
        loop.playTimer = 0.1f;
        sounds = soundsPlayed();
        driver.waitSeconds(0.6f);
        assertTrue(loop.gameOver);
        assertTrue("the game-over sound", soundsPlayed() > sounds);
        // The tap on the game-over screen saves the score as last and best and submits it before
        // the menu shows.
        driver.tap(384, 500);
        assertEquals(EGMODE.GMODE_MENU, game.GameMode);
        assertEquals("40", game.lastScoreString);
        assertEquals("40", game.highScoreString);
        assertEquals(Long.valueOf(40), Games.Leaderboards.best.get("leaderboard_classic"));
    }

    @Test
    public void specialBlocksClearTheirRowColumnOrBoth() {
        CGameLoopScreen loop = play();
        // The special sits in the middle, at column 3, row 4. A row clear removes 7 blocks (350
        // points), a column clear removes 9 (450), and both together remove 7 + 9 - 1 = 15 (750),
        // since the crossing cell counts once.
        String[] specials = {"=", "|", "+"};
        int[] removed = {7, 9, 15};
        for (int i = 0; i < specials.length; i++) {
            paint(with(NO_PAIRS, 4, 3, specials[i]));
            int before = loop.score;
            tapBlock(3, 4);
            assertEquals(specials[i], removed[i] * 50, loop.score - before);
            driver.waitSeconds(1);
        }
    }

    @Test
    public void aChangerClearsItselfAndItsCurrentColourWhichChangesEveryTwoSeconds() {
        CGameLoopScreen loop = play();
        paint(with(NO_PAIRS, 4, 3, "C"));
        Block changer = loop.columns.get(3).get(4);
        // The changer's colour is forced to blue so that the next change after about two seconds
        // is known to be pink.
        changer.changerType = EBLOCKTYPE.BLUE;
        driver.waitSeconds(2.2f);
        EBLOCKTYPE colour = changer.changerType;
        assertEquals(EBLOCKTYPE.PINK, colour);
        // The count starts at 1 for the changer itself, since its own type is not the colour
        // counted; each counted block is worth 50 points.
        int count = 1;
        for (Vector<Block> column : loop.columns) {
            for (Block b : column) {
                count += b.type == colour ? 1 : 0;
            }
        }
        tapBlock(3, 4);
        assertEquals(count * 50, loop.score);
    }

    @Test
    public void puzzleQuestCountsPairsClosesUpToTheRightAndEndsWithoutMoves() {
        menu();
        // (560, 520) chooses puzzle mode before Play is tapped.
        driver.tap(560, 520);
        driver.tap(219, 443);
        driver.waitSeconds(1.2f);
        CGameLoopScreen loop = game.gameLoopScreen;
        assertEquals("--", loop.playTimerString);
        // RR in the top left and a column clearer at (3, 4). Clearing column 3 empties it, the
        // columns to its left shift one place right, and a new full column drops in at index 0.
        paint(with(with(NO_PAIRS, 8, 0, "RR"), 4, 3, "|"));
        Vector<Block> firstColumn = loop.columns.get(0);
        tapBlock(3, 4);
        // The same vector object now sits at index 1, which shows the columns moved rather than
        // being rebuilt.
        assertSame("the board closed up to the right", firstColumn, loop.columns.get(1));
        assertEquals("new blocks dropped in", 9, loop.columns.get(0).size());
        driver.waitSeconds(1.2f);
        paint(with(NO_PAIRS, 8, 0, "RR"));
        int before = loop.score;
        tapBlock(0, 8);
        // A pair scores 2 in this mode. The rest of the board has no pairs left, so no move
        // remains.
        assertEquals("a pair counts", 2, loop.score - before);
        assertTrue("no move left", loop.gameOver);
    }

    @Test
    public void pauseOpensFromTheButtonBackLeavingTheAppAndLosingFocus() {
        CGameLoopScreen loop = play();
        // (631, 176) opens the pause overlay and (384, 691) closes it; back toggles it the same
        // way.
        driver.tap(631, 176);
        assertTrue(loop.showPause);
        driver.tap(384, 691);
        assertFalse(loop.showPause);
        driver.back();
        assertTrue(loop.showPause);
        driver.back();
        assertFalse(loop.showPause);
        // Losing window focus pauses the game and stops the music, and regaining focus starts the
        // music again.
        game.onWindowFocusChanged(false);
        assertTrue(loop.showPause);
        assertFalse(game.mediaPlayer.isPlaying());
        game.onWindowFocusChanged(true);
        assertTrue(game.mediaPlayer.isPlaying());
        driver.tap(384, 691);
        paint(with(NO_PAIRS, 0, 0, "RRR"));
        tapBlock(0, 0);
        driver.tap(631, 176);
        // In the pause overlay, (384, 410) quits to the menu, which records the 3 points as the
        // last score.
        driver.tap(384, 410);
        assertEquals(EGMODE.GMODE_MENU, game.GameMode);
        assertEquals("3", game.lastScoreString);
    }

    @Test
    public void leavingMidGameSavesItAndTheNextStartResumesItPaused() {
        CGameLoopScreen loop = play();
        paint(with(NO_PAIRS, 0, 0, "RRR"));
        tapBlock(0, 0);
        driver.waitSeconds(1.2f);
        String board = board();
        // Pausing the activity's lifecycle here saves the running game; the restart must bring
        // back the same board and score, still paused.
        driver.controller.pause();
        assertTrue(loop.showPause);
        game = driver.restart();
        driver.frames(4);
        assertEquals(EGMODE.GMODE_GAME, game.GameMode);
        assertTrue(game.gameLoopScreen.showPause);
        assertEquals(3, game.gameLoopScreen.score);
        assertEquals(board, board());
    }

    @Test
    public void anUnreadableHighscoreFileGivesZeros() throws Exception {
        // The attribute value is cut off mid-way, so the file cannot be parsed, and both scores
        // show 0.
        writePrivateFile("highscore", "<Hscore highScore=\"x".getBytes());
        menu();
        assertEquals("0 0", game.lastScoreString + " " + game.highScoreString);
    }

    @Test
    public void helpTurnsThreePagesThenReturnsToTheMenu() {
        menu();
        // (384, 443) opens help. Each tap at (384, 500) turns a page, so two taps reach page index
        // 2 and a third leaves help.
        driver.tap(384, 443);
        assertEquals(EGMODE.GMODE_HOWTOPLAY, game.GameMode);
        driver.tap(384, 500);
        driver.tap(384, 500);
        assertEquals(2, game.helpScreen.currentHowToPlayScreenIndex);
        driver.tap(384, 500);
        assertEquals(EGMODE.GMODE_MENU, game.GameMode);
        driver.tap(384, 443);
        driver.back();
        assertEquals(EGMODE.GMODE_MENU, game.GameMode);
    }

    @Test
    public void theEndScreenLeadsToTheMenuTheLinkOrTheExit() {
        menu();
        // Back in the menu opens the end screen. There, (532, 852) returns to the menu, (384, 400)
        // opens the more-games link and (240, 852) finishes the activity.
        driver.back();
        assertEquals(EGMODE.GMODE_ENDSCREEN, game.GameMode);
        driver.tap(532, 852);
        assertEquals(EGMODE.GMODE_MENU, game.GameMode);
        driver.back();
        driver.tap(384, 400);
        assertEquals(game.MoreGamesLink, nextIntent().getDataString());
        driver.tap(240, 852);
        assertTrue(game.isFinishing());
    }

    @Test
    public void theLinkButtonsOpenTheirUrls() {
        menu();
        // Each button at the same index in buttons must start a view intent for the URL at that
        // index.
        String[] urls = {game.MoreGamesLink, game.TapBloxAdFreeMarketLink, "http://www.facebook.com/ExampleStudio"};
        int[][] buttons = {{545, 876}, {248, 789}, {184, 702}};
        for (int i = 0; i < urls.length; i++) {
            driver.tap(buttons[i][0], buttons[i][1]);
            Intent intent = nextIntent();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals(urls[i], intent.getDataString());
        }
    }

    @Test
    public void gameServicesSignInSubmitScoresUnlockAwardsAndShowTheirScreens() {
        // A failing sign-in is answered by starting the sign-in resolution intent; with the
        // failure cleared, the same button signs in.
        GoogleApiClient.setTestFailure(true);
        menu();
        assertFalse(game.signedIn);
        driver.tap(546, 702);
        assertEquals("the sign-in is resolved", "com.google.android.gms.SIGN_IN", nextIntent().getAction());
        GoogleApiClient.setTestFailure(false);
        driver.tap(546, 702);
        assertTrue(game.signedIn);
        // 100000 points pass the bronze and silver thresholds but not the gold one.
        game.gameLoopScreen.addScore(100000);
        assertTrue(Games.Achievements.unlocked.contains("achievement_bronze"));
        assertTrue(Games.Achievements.unlocked.contains("achievement_silver"));
        assertFalse(Games.Achievements.unlocked.contains("achievement_gold"));
        // Once signed in, the same button shows the leaderboards instead of signing in, and (545,
        // 789) shows the achievements.
        driver.tap(546, 702);
        assertEquals("com.google.android.gms.games.SHOW_LEADERBOARDS", nextIntent().getAction());
        driver.tap(545, 789);
        assertEquals("com.google.android.gms.games.SHOW_ACHIEVEMENTS", nextIntent().getAction());
    }

    @Test
    public void theBannerIsAtTheTopAndHiddenOnSplashAndHelpAndTheInterstitialMovesTheGameOn() {
        game = driver.start();
        AdView banner = (AdView) game.adMView;
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) banner.getLayoutParams();
        assertEquals(RelativeLayout.TRUE, params.getRule(RelativeLayout.ALIGN_PARENT_TOP));
        assertEquals(RelativeLayout.TRUE, params.getRule(RelativeLayout.CENTER_HORIZONTAL));
        // Twenty-five frames run past the splash screen into the menu, where the banner is
        // attached; the help screen removes it from its parent, and back puts it back.
        driver.frames(25);
        assertFalse("shown in the menu", game.isHideAd);
        assertNotNull(banner.getParent());
        driver.tap(384, 443);
        driver.frames(20);
        assertNull("hidden on the help screen", banner.getParent());
        driver.back();
        driver.frames(20);
        assertNotNull(banner.getParent());
        driver.tap(219, 443);
        // Play loads the full-screen ad. The tap after game over shows it, so it is no longer
        // loaded, and moves on to the menu.
        assertTrue("loaded on Play", game.fullScreenAdLoaded());
        game.gameLoopScreen.playTimer = 0.1f;
        driver.waitSeconds(0.6f);
        driver.tap(384, 500);
        assertFalse("shown after game over", game.fullScreenAdLoaded());
        assertEquals(EGMODE.GMODE_MENU, game.GameMode);
    }

    @Test
    public void inTheEeaTheGameWaitsForTheConsentFormAndItsPrivacyButtonOpensItAgain() {
        // The consent update answers UNKNOWN, so the form is shown, and it closes with
        // PERSONALIZED. The menu is reached and the privacy button is required.
        ConsentInformation.setTestAnswer(true, ConsentStatus.UNKNOWN, ConsentStatus.PERSONALIZED);
        game = driver.start();
        driver.frames(6);
        assertEquals(ConsentStatus.PERSONALIZED, game.consentStatus);
        assertEquals(EGMODE.GMODE_MENU, game.GameMode);
        assertTrue(game.buttonLicenseNeeded);
        ConsentInformation.setTestAnswer(true, ConsentStatus.UNKNOWN, ConsentStatus.NON_PERSONALIZED);
        // (213, 869) is the privacy button; the form opens again and closes with the newly set
        // answer.
        driver.tap(213, 869);
        assertEquals(ConsentStatus.NON_PERSONALIZED, game.consentStatus);
    }

    @Test
    public void anUndecidedConsentOrAFormErrorClosesTheActivity() {
        // UNKNOWN is an undecided answer, and null makes the form fail to load; either way the
        // activity finishes while still in GMODE_START.
        ConsentStatus[] formAnswers = {ConsentStatus.UNKNOWN, null};
        for (ConsentStatus answer : formAnswers) {
            ConsentInformation.setTestAnswer(true, ConsentStatus.UNKNOWN, answer);
            game = driver.start();
            driver.frames(3);
            assertTrue(game.isFinishing());
            assertEquals(EGMODE.GMODE_START, game.GameMode);
            // Closed inside the loop because each answer needs a fresh start of its own.
            driver.close();
        }
    }

    @Test
    public void theBuyDialogShowsOnEveryFifthStartOnAmazonAndApitUntilAnswered() throws Exception {
        TapBloxActivity.EMARKET[] markets = {TapBloxActivity.EMARKET.EMARKET_AMAZON, TapBloxActivity.EMARKET.EMARKET_APIT};
        for (TapBloxActivity.EMARKET market : markets) {
            // Both files hold one byte: a zero for the buy-dialog flag and a count of 3, so this
            // start is the fourth and the next one the fifth.
            writePrivateFile("buyDialog", new byte[] {0});
            writePrivateFile("startCounter", new byte[] {3});
            driver.create().market = market;
            menu();
            assertNull("fourth start", ShadowAlertDialog.getLatestAlertDialog());
            driver.close();
            driver.create().market = market;
            menu();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue("fifth start", dialog.isShowing());
            // The neutral button leads to the market link after the next frame.
            dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
            driver.frame();
            assertEquals(game.TapBloxMarketLink, nextIntent().getDataString());
            driver.close();
            // Clears the latest dialog so the check below sees only dialogs from the next start.
            ShadowAlertDialog.reset();
            // Only the counter is rewritten here, so whatever answering stored in buyDialog is
            // kept and no dialog appears again.
            writePrivateFile("startCounter", new byte[] {4});
            driver.create().market = market;
            menu();
            assertNull("answered: never again", ShadowAlertDialog.getLatestAlertDialog());
            driver.close();
        }
    }

    @Test
    public void theWelcomeSoundPlaysOnceAfterASecondInTheMenu() {
        menu();
        int sounds = soundsPlayed();
        // 1.3 seconds passes the one-second mark and gives exactly one more sound; a further 1.2
        // seconds gives none.
        driver.waitSeconds(1.3f);
        assertEquals(sounds + 1, soundsPlayed());
        driver.waitSeconds(1.2f);
        assertEquals(sounds + 1, soundsPlayed());
    }

    @Test
    public void afterTenSecondsWithoutATapAPlayableGroupIsMarked() {
        CGameLoopScreen loop = play();
        paint(with(NO_PAIRS, 0, 0, "RRR"));
        // Called directly so the possible groups are worked out from the painted board before the
        // idle time runs out.
        loop.checkPossibilities(null);
        // 9.8 seconds of idle time plus 0.4 crosses the ten-second mark, after which the three
        // reds are marked as the playable group.
        loop.lastTap = 9.8f;
        driver.waitSeconds(0.4f);
        assertTrue(loop.lastTap >= 10f);
        assertEquals(3, loop.posibleTap.size());
        for (Block b : loop.posibleTap) {
            assertEquals(EBLOCKTYPE.RED, b.type);
        }
    }

    @Test
    public void afterAResumedGameIsOverTheTapReturnsToTheMenu() {
        CGameLoopScreen loop = play();
        driver.controller.pause();
        game = driver.restart();
        driver.frames(4);
        assertEquals(EGMODE.GMODE_GAME, game.GameMode);
        // The restored game starts paused, so it is resumed first; the timer can then run out and
        // the tap on game over can go back to the menu.
        driver.tap(384, 691);
        game.gameLoopScreen.playTimer = 0.1f;
        driver.waitSeconds(0.6f);
        driver.tap(384, 500);
        driver.frames(2);
        assertEquals(EGMODE.GMODE_MENU, game.GameMode);
    }

    @Test
    public void aRestoredPuzzleBoardWhoseOnlyMoveIsItsSpecialBlockIsNotOver() {
        menu();
        driver.tap(560, 520);
        driver.tap(219, 443);
        driver.waitSeconds(1.2f);
        // NO_PAIRS has no pairs, so the row clearer at (3, 4) is the board's only move.
        paint(with(NO_PAIRS, 4, 3, "="));
        game = driver.restart();
        driver.frames(4);
        assertEquals(EPlayMode.PMODE_PUZZLEQUEST, game.gameLoopScreen.playMode);
        assertEquals(String.join("\n", with(NO_PAIRS, 4, 3, "=")), board());
        // After the restart the board must not count as over, because the special block can still
        // be tapped.
        assertFalse(game.gameLoopScreen.gameOver);
    }
}
