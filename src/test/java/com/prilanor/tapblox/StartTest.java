/*
 * Checks the first steps of a start: one frame after start() shows the splash screen, and four
 * frames reach the menu.
 */
package com.prilanor.tapblox;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w768dp-h1024dp-mdpi")
public class StartTest {
    GameDriver driver = new GameDriver();

    @After
    public void close() {
        driver.close();
    }

    @Test
    public void theProgramStartsAndReachesItsSplashScreen() {
        TapBloxActivity game = driver.start();
        // A single frame is enough to leave the start mode for the splash screen.
        driver.frame();
        assertEquals(EGMODE.GMODE_SPLASHSCREEN, game.GameMode);
    }

    @Test
    public void theGamePassesTheSplashScreenToTheMenu() {
        TapBloxActivity game = driver.start();
        driver.frames(4);
        assertEquals(EGMODE.GMODE_MENU, game.GameMode);
    }
}
