/*
 * Robolectric tests of the engine's 2D parts, run through an EngineHost that starts a TapBlox
 * game. They cover the content manager's texture loading, sharing, sleeping and reloading, both
 * sprite font formats, the layout tree, frame animations, XML and binary files, and the daily
 * reward. Each test starts the host and writes its input with EngineHost.sdFile. It then sets
 * GameActivity.onSDCard so the loaders read from that directory. The fixed qualifiers give every
 * run the same 768 by 1024 screen.
 */
package com.prilanor.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.prilanor.tapblox.TapBloxActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** The engine's 2D calls, each as a game uses them, with the game as GameActivity.listener. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w768dp-h1024dp-mdpi")
public class Engine2DTest {
    /**
     * A font with two glyphs. A (key 65) is 10 wide and 20 high at x 0, and B (key 66) is 20 wide
     * and 24 high at x 10. The file attribute names its image, which the tests write as
     * fonts/testfont.png, and they expect a line height of 24, B's height.
     */
    static final String XML_FONT = "<font file=\"fonts/testfont\">"
            + "<character key=\"65\"><x>0</x><y>0</y><width>10</width><height>20</height></character>"
            + "<character key=\"66\"><x>10</x><y>0</y><width>20</width><height>24</height></character></font>";

    /**
     * JUnit makes a new test instance for each test, so each test gets its own host.
     */
    final EngineHost host = new EngineHost();

    /**
     * Runs after every test, whether it passed or failed, so the host is always closed.
     */
    @After
    public void close() {
        host.close();
    }

    /**
     * Counts the calls to the newSufaceCreated hook, with that spelling, so a test can check how
     * often a new surface is reported.
     */
    public static class SurfaceCountingGame extends TapBloxActivity {
        int surfaces;

        @Override
        public void newSufaceCreated() {
            surfaces++;
        }
    }

    @Test
    public void theContentManagerFindsSharesSleepsAndReloadsTextures() {
        SurfaceCountingGame game = host.driver.create(SurfaceCountingGame.class);
        host.start();
        ContentManager content = game.Content;
        // LoadTexture2D accepts the name with or without .png, and blockRed is 82 pixels wide and
        // high. Its hardware width is the next power of two, 128.
        assertEquals(82, content.LoadTexture2D("gfx/blockRed.png").Width);
        Texture2D byPng = content.LoadTexture2D("gfx/blockRed");
        assertEquals(82, byPng.Height);
        assertEquals("padded to a power of two", 128, byPng.hardwareWidth);
        // A name with no file behind it gives null rather than an exception.
        assertNull(content.LoadTexture2D("gfx/nothing"));

        // Managed textures are shared by name regardless of case, and each load is counted. Two
        // loads need two deletes before the texture leaves video memory, and a load after that
        // makes a new object.
        Texture2D shared = content.LoadManagedTexture2D("gfx/blockBlue");
        assertSame(shared, content.LoadManagedTexture2D("GFX/blockBlue"));
        content.deleteTexture(shared);
        assertTrue("still held once", shared.isInVRam());
        content.deleteTexture(shared);
        assertFalse(shared.isInVRam());
        assertNotSame(shared, content.LoadManagedTexture2D("gfx/blockBlue"));

        // goSleep frees the texture's video memory, and makeReady loads it again.
        content.goSleep(byPng);
        assertFalse(byPng.isInVRam());
        content.makeReady(byPng);
        assertTrue(byPng.isInVRam() && byPng.isLoaded);

        // A sleeping texture is reloaded when the renderer gets a new surface, and the game's hook
        // runs exactly once for that surface.
        content.goSleep(byPng);
        GameActivity.Renderer.onSurfaceCreated(null, null);
        assertTrue("reloaded with the new surface", byPng.isInVRam());
        assertEquals(1, game.surfaces);
    }

    /** The y of each glyph in the last glyphsDrawn, relative to the string's position. */
    List<Float> glyphYs;

    /** Draws the string and gives the x of each glyph drawn, relative to the string's position. */
    List<Float> glyphsDrawn(SpriteFont font, String text) {
        // Installs a recording renderer as GameActivity.Renderer so the position of each sprite it
        // is handed lands in renderer.drawn.
        EngineHost.RecordingRenderer renderer = new EngineHost.RecordingRenderer(host.game);
        GameActivity.Renderer = renderer;
        // The string is queued at (100, 50) between Begin and End. Only drawSpriteBatch passes the
        // queue on to the renderer.
        GameActivity.spriteBatch.Begin();
        GameActivity.spriteBatch.DrawString(font, text, new Vector2(100, 50), Color.White);
        GameActivity.spriteBatch.End();
        GameActivity.spriteBatch.drawSpriteBatch();
        List<Float> xs = new ArrayList<Float>();
        glyphYs = new ArrayList<Float>();
        // Each recorded entry starts with x and y. Subtracting the string's origin leaves offsets,
        // and glyphYs is refilled on every call.
        for (float[] at : renderer.drawn) {
            xs.add(at[0] - 100);
            glyphYs.add(at[1] - 50);
        }
        return xs;
    }

    @Test
    public void theIniFontDrawsEachGlyphCentredInItsCell() {
        TapBloxActivity game = host.start();
        SpriteFont font = SpriteFont.loadSpriteFont(game, game.Content, "fonts/RubberStamp_font");
        // RubberStamp's cells are 32 pixels high.
        assertEquals(32, font.Height);
        int w1 = font.charWidth['1'];
        int wW = font.charWidth['W'];
        // Each glyph is centred in a 32-wide cell. The first glyph sits (32 - w1) / 2 left of the
        // origin, and the next moves on by half of each width. For widths 10 and 30 that gives -11
        // and then 9.
        float first = -(32 - w1) / 2f;
        float second = first + w1 / 2f + wW / 2f;
        assertEquals(List.of(first, second), glyphsDrawn(font, "1W"));
        // MeasureString adds up the glyph widths, not the cell widths.
        assertEquals(w1 + wW, (int) font.MeasureString("1W").X);
    }

    @Test
    public void theXmlFontDrawsGlyphsSideBySideByTheirWidths() throws Exception {
        TapBloxActivity game = host.start();
        EngineHost.sdFile("fonts/testfont.png", host.asset("gfx/blockRed.png"));
        EngineHost.sdFile("fonts/test.xml", XML_FONT.getBytes());
        // From here on, the loaders read the files written above instead of the assets.
        GameActivity.onSDCard = true;
        SpriteFont font = game.Content.LoadSpriteFont("fonts/test");
        assertEquals(24, font.Height);
        // A is at 0, B at 10 after A's width, and the second A at 30 after B's 20.
        assertEquals(List.of(0f, 10f, 30f), glyphsDrawn(font, "ABA"));
        // A leading break and a doubled break each start a new line. Both glyphs sit at x 0, with
        // A one line (24) down and B three lines (72) down.
        assertEquals(List.of(0f, 0f), glyphsDrawn(font, "\nA\n\nB"));
        assertEquals("every line break is a line", List.of(24f, 72f), glyphYs);
        // The widest line sets the width: AB measures 30, while B alone measures 20.
        assertEquals(new Vector2(30, 48).X, font.MeasureString("AB\nB").X, 0);
    }

    @Test
    public void aLayoutLoadsItsTreeFindsHitsMovesAndDrawsItsNodes() throws Exception {
        TapBloxActivity game = host.start();
        EngineHost.sdFile("gfx/blockRed.png", host.asset("gfx/blockRed.png"));
        EngineHost.sdFile("anim/1.png", host.asset("gfx/blockBlue.png"));
        EngineHost.sdFile("anim/2.png", host.asset("gfx/blockGreen.png"));
        EngineHost.sdFile("fonts/testfont.png", host.asset("gfx/blockRed.png"));
        EngineHost.sdFile("fonts/test.xml", XML_FONT.getBytes());
        // inc.xml holds one image. The include in main.xml hangs it under itself, and visible 0
        // hides it.
        EngineHost.sdFile("layout/inc.xml", "<image name=\"inner\" source=\"gfx/blockRed\" left=\"1\" top=\"2\"/>".getBytes());
        EngineHost.sdFile("layout/main.xml", ("<layout name=\"root\" left=\"10\" top=\"20\">"
                + "<image name=\"pic\" source=\"gfx/blockRed\" left=\"5\" top=\"6\"/>"
                + "<text name=\"label\" font=\"fonts/test\" text=\"AB\" left=\"0\" top=\"100\"/>"
                + "<media name=\"anim\" source=\"anim\" fps=\"10\" left=\"0\" top=\"200\"/>"
                + "<include name=\"inc\" source=\"layout/inc.xml\" left=\"300\" top=\"0\" visible=\"0\"/></layout>").getBytes());
        GameActivity.onSDCard = true;
        // loaded records each element as type:name in load order. disposed lets the test check
        // that updates remove nothing.
        List<String> loaded = new ArrayList<String>();
        List<CLayoutObj> disposed = new ArrayList<CLayoutObj>();
        CLayoutObj root = new CLayoutObj(game);
        root.setListener(new CLayOutObjListener() {
            public void onLoadElement(String type, CLayoutObj element, Node node) {
                loaded.add(type + ":" + element.name);
            }

            public void onInitElement(CLayoutObj element) {
            }

            public void onDrawElement(CLayoutObj element, Color spritecolor) {
            }

            public void onAfterDrawElement(CLayoutObj element, Color spritecolor) {
            }

            // Children come from getNewInstance, so each child gets this listener too and its load
            // is recorded.
            public CLayoutObj getNewInstance(GameActivity mainGame) {
                CLayoutObj obj = new CLayoutObj(mainGame);
                obj.setListener(this);
                return obj;
            }

            public void dispose(CLayoutObj element) {
                disposed.add(element);
            }
        });
        root.load("layout/main.xml", 100, 50, 1, 1);
        // Elements report in document order, and the include reports after the tree it pulled in.
        assertEquals(List.of("layout:root", "image:pic", "text:label", "media:anim", "image:inner", "include:inc"), loaded);

        CLayoutObj pic = root.getObjByName("pic");
        // Positions add up along the tree. The load offset 100, 50, the root's 10, 20 and the
        // image's 5, 6 give 115, 76.
        assertEquals(115, pic.Left);
        assertEquals(76, pic.Top);
        assertEquals(82, pic.Width);
        // The label's width is its text's width, A's 10 plus B's 20.
        assertEquals(30, root.getObjByName("label").Width);
        // The media element takes both files in the anim directory as its frames.
        assertEquals(2, root.getObjByName("anim").anim.texture.length);
        assertNotNull(root.getObjByName("inner").image);
        CLayoutObj inc = root.getObjByName("inc");
        assertSame("the included tree hangs under the include", inc, root.getObjByName("inner").parentobj);
        assertSame(root, inc.parentobj);
        // The image spans x 115 to 197, so 120 is inside and 200 is outside.
        assertTrue(pic.pointInObj(120, 80));
        assertFalse(pic.pointInObj(200, 80));

        // Moving the image by 100 shifts its hit area to x 215 to 297.
        pic.setOffsetIgnoreSpeed(pic, 100, 0);
        assertTrue(pic.pointInObj(220, 80));
        assertFalse(pic.pointInObj(120, 80));

        SpriteBatch batch = GameActivity.spriteBatch;
        // Collects the sprites into batch 0 so they can be read back from spritebatch[0].
        batch.activeBatch(0);
        batch.Begin();
        root.drawAll(Color.White);
        batch.End();
        List<String> drawn = new ArrayList<String>();
        for (int i = 0; i < batch.spriteBatchCount[0]; i++) {
            Sprite s = batch.spritebatch[0][i];
            // Images record their texture file and text records its string; any other sprite type
            // is left out.
            if (s.type == Sprite.EType.Draw) {
                drawn.add(s.texture.file);
            } else if (s.type == Sprite.EType.Font) {
                drawn.add(s.string);
            }
        }
        // The media element shows its first frame.
        assertEquals("the hidden include is not drawn", List.of("gfx/blockRed", "AB", "anim/1.png"), drawn);

        // At 10 frames a second, 0.15 s is past the first frame's 0.1 s, so the second frame
        // shows.
        root.updateAll(0.15f);
        assertEquals("anim/2.png", root.getObjByName("anim").anim.getTexture().file);
        assertEquals("updates dispose nothing", List.of(), disposed);
        // Removing pic makes label the root's first child.
        pic.removeObject();
        assertNull(pic.name + " left the tree", root.getObjByName("pic"));
        assertSame(root.getObjByName("label"), root.childobj);
    }

    @Test
    public void aFrameAnimationStepsLoopsAndObeysItsControls() throws Exception {
        TapBloxActivity game = host.start();
        CAnimObject fromAssets = new CAnimObject(game);
        fromAssets.init("gfx/particle", 10, 2);
        // Loaded from the assets, the frames are the folder's listing of five files.
        assertEquals("the folder's listing", 5, fromAssets.texture.length);

        for (int i = 1; i <= 3; i++) {
            EngineHost.sdFile("frames/" + i + ".png", host.asset("gfx/blockRed.png"));
        }
        GameActivity.onSDCard = true;
        CAnimObject anim = new CAnimObject(game);
        // At 10 frames a second, a loop over three frames takes 0.3 s. After 0.35 s the animation
        // is still playing, and after 0.65 s in all the second loop has ended and the last frame
        // stays.
        anim.init("frames", 10, 2);
        assertEquals("frames/1.png", anim.getTexture().file);
        anim.update(0.15f);
        assertEquals("frames/2.png", anim.getTexture().file);
        anim.update(0.2f);
        assertFalse(anim.isEnd());
        anim.update(0.3f);
        assertTrue("two loops played", anim.isEnd() && anim.stopped);
        assertEquals("frames/3.png", anim.getTexture().file);
        anim.update(1);
        assertEquals("frames/3.png", anim.getTexture().file);

        // play(-1) loops without end. Starting from frame index 2, the third frame, 0.11 s wraps
        // back to the first frame.
        anim.play(-1);
        anim.setFramePos(2);
        assertEquals("frames/3.png", anim.getTexture().file);
        anim.update(0.11f);
        assertEquals("loops forever", "frames/1.png", anim.getTexture().file);
        anim.pause();
        assertTrue(anim.stopped);
        // stop rewinds to the first frame, and play starts the animation again from there.
        anim.stop();
        assertEquals("frames/1.png", anim.getTexture().file);
        anim.play();
        anim.update(0.15f);
        assertEquals("play resumes after stop", "frames/2.png", anim.getTexture().file);

        CAnimObject keyed = new CAnimObject(game);
        // Each row holds a frame index and how long that frame shows. The first row shows
        // frames/3.png for 0.1 s and the second shows frames/1.png for 0.3 s, so after 0.45 s in
        // all the loop has ended and the first row's frame is back.
        keyed.init(new float[][] {{2, 0.1f}, {0, 0.3f}, {1, 0}}, 3, anim.texture, true);
        assertEquals("frames/3.png", keyed.getTexture().file);
        keyed.update(0.15f);
        assertEquals("frames/1.png", keyed.getTexture().file);
        keyed.update(0.3f);
        assertTrue(keyed.isEnd());
        assertEquals("the last row only closes the loop", "frames/3.png", keyed.getTexture().file);
        // After stop, the animation stays on the first row's frame, and updates do not move it.
        keyed.stop();
        keyed.update(0.15f);
        assertEquals("stopped on the first row", "frames/3.png", keyed.getTexture().file);

        // The copy keeps the keyframe rows and starts from the first one.
        CAnimObject copy = new CAnimObject(keyed, game);
        assertEquals("frames/3.png", copy.getTexture().file);
        copy.update(0.15f);
        assertEquals("the copy keeps the keyframes", "frames/1.png", copy.getTexture().file);
    }

    @Test
    public void xmlDocumentsWrittenToAPrivateFileReadBack() {
        host.start();
        // The writer builds the document in memory. endDoc stores it in a private file named doc,
        // which openDoc then reads back.
        xmlDocWriter writer = MiscHelper.startDoc("doc", "Root");
        MiscHelper.startElement(writer, "Item");
        MiscHelper.writeAttribute(writer, "value", "42");
        MiscHelper.endElement(writer, "Item");
        MiscHelper.endDoc(writer, "doc", "Root");

        xmlDoc doc = MiscHelper.openDoc("doc");
        Element root = MiscHelper.loadDoc(doc);
        assertEquals("Root", root.getTagName());
        assertEquals("42", ((Element) root.getElementsByTagName("Item").item(0)).getAttribute("value"));
        // closeOpenDoc releases the document's streams and sets fi to null.
        MiscHelper.closeOpenDoc(doc);
        assertNull(doc.fi);
        assertNull(MiscHelper.openDoc("missing"));

        // openDoc also parses a byte array directly.
        xmlDoc fromBytes = MiscHelper.openDoc("<A b=\"c\"/>".getBytes());
        assertEquals("c", MiscHelper.loadDoc(fromBytes).getAttribute("b"));
    }

    @Test
    public void intsAndLongsWrittenByCFileReadBack() throws Exception {
        host.start();
        CFile out = CFileSystem.openFileForWriting("numbers");
        // A negative int and a value above 32 bits check that the sign and the high bytes survive
        // the round trip.
        out.writeInt(-7);
        out.writeInt64(1L << 40);
        out.close();
        CFile in = CFileSystem.openFileForReading("numbers");
        assertEquals(-7, in.readInt());
        assertEquals(1L << 40, in.readInt64());
        in.close();
        assertNull(CFileSystem.openFileForReading("none"));
    }

    /**
     * Gives the start of today, moved back daysAgo days through the calendar, so month and year
     * boundaries roll over.
     */
    static long midnight(int daysAgo) {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        cal.add(Calendar.DAY_OF_MONTH, -daysAgo);
        return cal.getTimeInMillis();
    }

    @Test
    public void theDailyRewardCountsConsecutiveDays() throws Exception {
        TapBloxActivity game = host.start();
        // Each case pairs the days since the last start with the expected reward count. The same
        // day keeps 3, the next day raises it to 4, and a gap of three days resets it to 0.
        int[][] cases = {{0, 3}, {1, 4}, {3, 0}};
        for (int[] c : cases) {
            // Writes the licence file by hand. A 64-byte block whose first 8 bytes hold the last
            // start's midnight is followed by a 32-byte block whose first 4 bytes hold the count
            // 3.
            java.io.FileOutputStream out = game.openFileOutput("licence", 0);
            out.write(ByteBuffer.allocate(64).putLong(midnight(c[0])).array());
            out.write(ByteBuffer.allocate(32).putInt(3).array());
            out.close();
            CDailyReward.onCreate(game);
            CDailyReward.onResume();
            assertEquals(c[0] + " days since the last start", c[1], CDailyReward.rewardCount);
        }
        // Reading the file again without rewriting it gives the reset count 0, so the reset was
        // written back to the file.
        CDailyReward.onCreate(game);
        assertEquals("kept in its file", 0, CDailyReward.rewardCount);
        assertNotNull(game.openFileInput("licence"));
    }
}
