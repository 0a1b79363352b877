/*
 * Plays a small Spriter animation loaded from external storage and checks where CSpriterAnim draws
 * its single sprite. In the SCML, one bone moves from x 0 to 100 over the first 500 ms of a 1000
 * ms looping walk, and the object sits at (10, 20) from the bone. Drawing at (300, 400) puts the
 * sprite at x + bone x + 10 and y - 20. Image paths resolve beside the .scml file.
 */
package com.prilanor.engine;

import static org.junit.Assert.assertEquals;

import com.prilanor.tapblox.TapBloxActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A Spriter animation played through CSpriterAnim, found where the tween puts it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w768dp-h1024dp-mdpi")
public class SpriterTest {
    /**
     * Mainline keys at 0 and 500 ms point at bone timeline 0 and object timeline 1; the object
     * keys stay at (10, 20).
     */
    static final String SCML = "<spriter_data>"
            + "<folder id=\"0\"><file id=\"0\" name=\"body.png\" width=\"82\" height=\"82\" pivot_x=\"0.5\" pivot_y=\"0.5\"/></folder>"
            + "<entity id=\"0\" name=\"hero\"><animation id=\"0\" name=\"walk\" length=\"1000\" looping=\"true\"><mainline>"
            + "<key id=\"0\" time=\"0\"><bone_ref id=\"0\" timeline=\"0\" key=\"0\"/>"
            + "<object_ref id=\"0\" parent=\"0\" timeline=\"1\" key=\"0\" z_index=\"0\"/></key>"
            + "<key id=\"1\" time=\"500\"><bone_ref id=\"0\" timeline=\"0\" key=\"1\"/>"
            + "<object_ref id=\"0\" parent=\"0\" timeline=\"1\" key=\"1\" z_index=\"0\"/></key></mainline>"
            + "<timeline id=\"0\"><key id=\"0\" time=\"0\"><bone x=\"0\" y=\"0\" angle=\"0\"/></key>"
            + "<key id=\"1\" time=\"500\"><bone x=\"100\" y=\"0\" angle=\"0\"/></key></timeline>"
            + "<timeline id=\"1\"><key id=\"0\" time=\"0\"><object folder=\"0\" file=\"0\" x=\"10\" y=\"20\"/></key>"
            + "<key id=\"1\" time=\"500\"><object folder=\"0\" file=\"0\" x=\"10\" y=\"20\"/></key></timeline>"
            + "</animation></entity></spriter_data>";

    /**
     * Each test gets its own host; close() resets onSDCard, which the test sets.
     */
    final EngineHost host = new EngineHost();

    @After
    public void close() {
        host.close();
    }

    Sprite drawn(CSpriterAnim anim) {
        // Draws at (300, 400) by default.
        return drawn(anim, 300, 400);
    }

    Sprite drawn(CSpriterAnim anim, float x, float y) {
        SpriteBatch batch = GameActivity.spriteBatch;
        batch.activeBatch(0);
        anim.draw(x, y);
        // The anim must add exactly one sprite to batch 0, which is returned for checks.
        assertEquals(1, batch.spriteBatchCount[0]);
        return batch.spritebatch[0][0];
    }

    @Test
    public void aSpriteFollowsItsBoneThroughTheTweenLoopsAndStopsAtTheEnd() throws Exception {
        TapBloxActivity game = host.start();
        EngineHost.sdFile("spriter/body.png", host.asset("gfx/blockRed.png"));
        EngineHost.sdFile("spriter/hero.scml", SCML.getBytes());
        GameActivity.onSDCard = true;
        CSpriterAnim anim = new CSpriterAnim();
        anim.load("spriter/hero.scml");
        anim.play("walk");

        // 0.25 s is 250 ms, halfway to the 500 ms key: bone x 50, sprite x 300 + 50 + 10 = 360, y
        // 400 - 20 = 380.
        anim.update(0.25f);
        Sprite sprite = drawn(anim);
        assertEquals("spriter/body", sprite.texture.file);
        assertEquals("bone halfway to x 100, sprite 10 right of it", 360, sprite.x, 1e-3);
        assertEquals(380, sprite.y, 1e-3);
        assertEquals(0, sprite.angle % 360, 1e-3);

        // 250 + 800 = 1050 ms wraps to 50 ms, giving bone x 10 and sprite x 320.
        anim.update(0.8f);
        assertEquals("after a loop, 50 ms in", 320, drawn(anim).x, 1e-3);

        anim.pause();
        // While paused, an update leaves the time and position unchanged.
        anim.update(0.3f);
        assertEquals(320, drawn(anim).x, 1e-3);

        anim.resume();
        anim.setLoop(false);
        // With looping off, 2 s runs past the end, so the last key is held: bone x 100 gives 300 +
        // 100 + 10 = 410.
        anim.update(2f);
        assertEquals("held at the last key", 410, drawn(anim).x, 1e-3);
        anim.dispose();

        EngineHost.sdFile("anims/robot/body.png", host.asset("gfx/blockRed.png"));
        EngineHost.sdFile("anims/robot/hero.scml", SCML.getBytes());
        CSpriterAnim deeper = new CSpriterAnim();
        deeper.load("anims/robot/hero.scml");
        deeper.play("walk");
        assertEquals("images beside a file two folders deep", "anims/robot/body", drawn(deeper).texture.file);

        EngineHost.sdFile("arm.png", host.asset("gfx/blockRed.png"));
        EngineHost.sdFile("arm.scml", SCML.replace("body.png", "arm.png").getBytes());
        CSpriterAnim top = new CSpriterAnim();
        top.load("arm.scml");
        top.play("walk");
        // Drawn at (100, 200) after 250 ms: x 100 + 50 + 10 = 160, y 200 - 20 = 180.
        top.update(0.25f);
        Sprite atTop = drawn(top, 100, 200);
        assertEquals("images beside a file with no folder", "arm", atTop.texture.file);
        assertEquals(160, atTop.x, 1e-3);
        assertEquals(180, atTop.y, 1e-3);
    }
}
