/*
 * Checks how the engine reads data from an expansion zip, from external storage and from the APK's
 * assets, and how its sound pool, gamepads, remotes, accelerometer, vibrator and TV detection
 * reach the game under Robolectric. Each test drives a TapBloxActivity through the shared
 * EngineHost, whose GameDriver builds, sets up and frames the activity. Most tests call
 * host.start() before writing data, because EngineHost.asset reads through the game's assets. The
 * expansion test only creates the activity, writes its files and sets fields first, so that
 * setup's onCreate sees them. Static GameActivity flags outlive a test, so close() resets them.
 */
package com.prilanor.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.input.InputManager;
import android.os.Vibrator;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.prilanor.tapblox.TapBloxActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowInputDevice;
import org.robolectric.shadows.ShadowInputEvent;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowUIModeManager;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The engine's data sources (assets, external storage, expansion file), its sound pool and input devices. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w768dp-h1024dp-mdpi")
public class EngineDevicesTest {
    /**
     * JUnit makes a new test instance for each test, so every test gets its own driver and game.
     */
    final EngineHost host = new EngineHost();

    @After
    public void close() {
        // Destroys the activity and clears the onSDCard and SDCardDirectory statics the storage
        // tests set.
        host.close();
        // isGamePadActive is static, so a gamepad or TV test would otherwise leave the next test
        // starting in gamepad mode.
        GameActivity.isGamePadActive = false;
    }

    /** Writes an expansion file of stored entries: name, data, name, data... */
    static void obb(String kind, int version, Object... entries) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The file lands in Android/obb/<package>/ on external storage, named
        // kind.version.package.obb; obb("main", 1, ...) gives main.1.<package>.obb.
        File dir = new File(android.os.Environment.getExternalStorageDirectory(), "Android/obb/" + app.getPackageName());
        dir.mkdirs();
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(
                new File(dir, kind + "." + version + "." + app.getPackageName() + ".obb")));
        // Entries pair up as a String name followed by its byte[] data, so i steps by two.
        for (int i = 0; i < entries.length; i += 2) {
            byte[] data = (byte[]) entries[i + 1];
            ZipEntry entry = new ZipEntry((String) entries[i]);
            // A STORED entry must carry its size and CRC before putNextEntry, or ZipOutputStream
            // throws a ZipException.
            entry.setMethod(ZipEntry.STORED);
            entry.setSize(data.length);
            CRC32 crc = new CRC32();
            crc.update(data);
            entry.setCrc(crc.getValue());
            zip.putNextEntry(entry);
            zip.write(data);
            zip.closeEntry();
        }
        // Closing writes the zip's central directory; without it the archive cannot be opened as a
        // zip.
        zip.close();
    }

    @Test
    public void theExpansionFileServesTexturesFontsSoundsAndTextPatchFirst() throws Exception {
        // Only creates the activity, so fields can be set before onCreate; host.game is set so
        // asset() can already read the APK's assets.
        host.game = host.driver.create();
        // The main file holds a texture, a font's ini and png, a sound and text/a.txt containing
        // "main".
        obb("main", 1, "pics/red.png", host.asset("gfx/blockRed.png"), "fonts/f.ini", host.asset("fonts/RubberStamp_font.ini"),
                "fonts/f.png", host.asset("fonts/RubberStamp_font.png"),
                "snd/beep.wav", host.asset("snd/tap1.wav"), "text/a.txt", "main".getBytes());
        // The patch file, version 2, holds another text/a.txt, to show which file is read first.
        obb("patch", 2, "text/a.txt", "patch".getBytes());
        host.game.dataIsInZip = true;
        // Both are set before setup runs onCreate; version 2 matches the patch file written above.
        host.game.patchVersion = 2;
        TapBloxActivity game = host.driver.setup();
        assertNotNull(game.expansionFile);
        // The name is given without its extension; 82 is the width of blockRed.png, stored in the
        // zip as pics/red.png.
        assertEquals(82, game.Content.LoadTexture2D("pics/red").Width);
        assertEquals(32, SpriteFont.loadSpriteFont(game, game.Content, "fonts/f").Height);
        JavaSoundPool pool = new JavaSoundPool(2, game);
        // Has no assertion: the test fails only if loading the sound from the zip throws.
        pool.load(game, "snd/beep.wav", false);
        // Both zips hold text/a.txt and the patch's copy wins; readTextFile ends each line with
        // "\n".
        assertEquals("patch\n", game.readTextFile("text/a"));
    }

    @Test
    public void withoutTheExpansionFileOnCreateStopsEarly() {
        // Asks for zip data while no expansion file exists on storage.
        host.driver.create().dataIsInZip = true;
        TapBloxActivity game = host.driver.setup();
        assertNull(game.expansionFile);
        // Content is still null, so onCreate returned before building the content loader.
        assertNull(game.Content);
    }

    @Test
    public void externalStorageServesTheLoadersAndListsFolders() throws Exception {
        TapBloxActivity game = host.start();
        // With onSDCard still false, the folder listing comes from the APK's assets.
        assertTrue(game.getFileList("gfx/particle").contains("pink.png"));
        // b.png is written before a.png, so the sorted result below does not depend on write
        // order.
        EngineHost.sdFile("data/pics/b.png", host.asset("gfx/blockBlue.png"));
        EngineHost.sdFile("data/pics/a.png", host.asset("gfx/blockRed.png"));
        EngineHost.sdFile("data/snd/beep.wav", host.asset("snd/tap1.wav"));
        EngineHost.sdFile("data/music.ogg", host.asset("0.ogg"));
        // These statics send the loaders to external storage under "data/"; EngineHost.close
        // resets both.
        GameActivity.onSDCard = true;
        GameActivity.SDCardDirectory = "data/";
        assertEquals(List.of("a.png", "b.png"), game.getFileList("pics"));
        // "pics/a" resolves to data/pics/a.png, the red block that is 82 pixels wide.
        assertEquals(82, game.Content.LoadTexture2D("pics/a").Width);
        CSound sound = new CSound(game, "snd/beep");
        sound.play();
        // ShadowSoundPool records played paths, so this proves CSound loaded the full
        // external-storage path.
        ShadowSoundPool pool = shadowOf(game.soundPool);
        assertTrue(pool.wasPathPlayed(new File(android.os.Environment.getExternalStorageDirectory(), "data/snd/beep.wav").getPath()));
        // Finds data/music.ogg; GameDriver's media provider makes every source a playable
        // one-second clip.
        game.loadMusic("music");
        game.playMusic();
        assertTrue(game.mediaPlayer.isPlaying());
    }

    @Test
    public void aTextFileIsReadLineByLineWithoutItsByteOrderMark() throws Exception {
        TapBloxActivity game = host.start();
        // The text starts with a UTF-8 byte order mark and separates its lines with CRLF.
        EngineHost.sdFile("notes.txt", "\ufeffone\r\ntwo".getBytes("UTF-8"));
        // The mark is dropped, CRLF becomes "\n", and the last line also gets "\n" appended.
        assertEquals("one\ntwo\n", game.readTextFile("notes"));
        // A missing file gives an empty string rather than an exception.
        assertEquals("", game.readTextFile("missing"));
    }

    @Test
    public void theJavaSoundPoolLoadsPlaysAndStopsThroughItsInterface() throws Exception {
        TapBloxActivity game = host.start();
        SoundPoolIf pool = new JavaSoundPool(4, game);
        // false loads by asset name, while true below loads a file by its full path.
        pool.load(game, "snd/tap1.wav", false);
        File file = EngineHost.sdFile("beep.wav", host.asset("snd/tap2.wav"));
        int id = pool.load(game, file.getPath(), true);
        // The Android SoundPool sits in the private field "pool", read by reflection to reach its
        // shadow.
        ShadowSoundPool shadow = shadowOf((android.media.SoundPool) ReflectionHelpers.getField(pool, "pool"));
        // Arguments are volume 0.5, loop 2 and rate 1.5; the shadow records the volume as
        // leftVolume.
        pool.play(id, 0.5f, 2, 1.5f);
        List<ShadowSoundPool.Playback> played = shadow.getPathPlaybacks(file.getPath());
        assertEquals(1, played.size());
        assertEquals(0.5f, played.get(0).leftVolume, 0);
        assertEquals(2, played.get(0).loop);
        assertEquals(1.5f, played.get(0).rate, 0);
        pool.stop(id);
        try {
            // A path that does not exist must throw IOException; reaching the next line fails the
            // test.
            pool.load(game, "/no/such.wav", true);
            throw new AssertionError("a missing file is an IOException");
        } catch (java.io.IOException expected) {
        }
    }

    static InputDevice device(int id, int sources) {
        // Builds a shadow device and sets its private mId and mSources by reflection. It adds an X
        // axis on the joystick source ranging from -1 to 1 with flat 0.1. It registers the device
        // with InputManager so the game's device scan finds it.
        InputDevice device = ShadowInputDevice.makeInputDeviceNamed("device" + id);
        ReflectionHelpers.setField(device, "mId", id);
        ReflectionHelpers.setField(device, "mSources", sources);
        ReflectionHelpers.callInstanceMethod(device, "addMotionRange", ClassParameter.from(int.class, MotionEvent.AXIS_X),
                ClassParameter.from(int.class, InputDevice.SOURCE_JOYSTICK), ClassParameter.from(float.class, -1f),
                ClassParameter.from(float.class, 1f), ClassParameter.from(float.class, 0.1f),
                ClassParameter.from(float.class, 0f), ClassParameter.from(float.class, 0f));
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(InputManager.class)).addInputDevice(device);
        return device;
    }

    static KeyEvent key(int action, int code, int deviceId, int source) {
        // Arguments in order: down and event time 0, action, key code, repeat 0, meta 0, device
        // id, scan code 0, flags 0, source.
        return new KeyEvent(0, 0, action, code, 0, 0, deviceId, 0, 0, source);
    }

    @Test
    public void gamepadsAndRemotesReportTheirButtonsAndSticks() {
        // Device 7 is a gamepad with a stick; device 9 is a d-pad and keyboard, like a TV remote.
        InputDevice pad = device(7, InputDevice.SOURCE_GAMEPAD | InputDevice.SOURCE_JOYSTICK);
        device(9, InputDevice.SOURCE_DPAD | InputDevice.SOURCE_KEYBOARD);
        TapBloxActivity game = host.start();
        // Only the gamepad counts as a game controller, not the remote.
        assertEquals(List.of(7), game.getGameControllerIds());
        game.dispatchKeyEvent(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A, 7, InputDevice.SOURCE_GAMEPAD));
        MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties()};
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords()};
        coords[0].setAxisValue(MotionEvent.AXIS_X, 0.8f);
        // A one-pointer joystick move with X at 0.8 from device 7; setDevice ties the event to the
        // pad's InputDevice and its motion ranges.
        MotionEvent stick = MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 1, props, coords, 0, 0, 1, 1, 7, 0,
                InputDevice.SOURCE_JOYSTICK, 0);
        ((ShadowInputEvent) Shadow.extract(stick)).setDevice(pad);
        game.dispatchGenericMotionEvent(stick);
        // The pad state is checked only after a frame has run.
        host.driver.frame();
        assertTrue(game.currentGamePadState[0].isButtonPressed(GamePadState.BUTTON_A));
        assertEquals(0.8f, game.currentGamePadState[0].getAxisValue(GamePadState.AXIS_STICK_LEFT_X), 0);
        // The common state reflects a press on any pad; index 0 is the first pad.
        assertTrue(game.currentCommonGamePadState.isButtonPressed(GamePadState.BUTTON_A));
        // A gamepad button press switches the game into gamepad input.
        assertTrue(GameActivity.isGamePadActive);
        game.dispatchKeyEvent(key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_A, 7, InputDevice.SOURCE_GAMEPAD));
        host.driver.frame();
        assertFalse(game.currentGamePadState[0].isButtonPressed(GamePadState.BUTTON_A));
        // After the release frame, the previous state still holds the press from the frame before.
        assertTrue(game.previousGamePadState[0].isButtonPressed(GamePadState.BUTTON_A));

        game.dispatchKeyEvent(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP, 9, InputDevice.SOURCE_DPAD));
        host.driver.frame();
        // The remote's d-pad goes into currentRemoteState, not into the gamepad states.
        assertTrue(game.currentRemoteState[0].isButtonPressed(RemoteState.BUTTON_DPAD_UP));

        // tap sends down and up through the GL surface with frames between them.
        host.driver.tap(100, 100);
        assertFalse("a touch switches back from gamepad input", GameActivity.isGamePadActive);
    }

    @Test
    public void theAccelerometerAndTheVibratorReachTheGame() {
        TapBloxActivity game = host.start();
        SensorManager sensors = game.getSystemService(SensorManager.class);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // The sensor must exist before initAccelerometer registers its listener, or no event would
        // reach the game.
        shadowOf(sensors).addSensor(accelerometer);
        game.initAccelerometer();
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[] {1, 2, 3}).build());
        // The three values reach the x, y and z axes unchanged.
        assertEquals(1, game.getAccelerationOnXAxis(), 0);
        assertEquals(2, game.getAccelerationOnYAxis(), 0);
        assertEquals(3, game.getAccelerationOnZAxis(), 0);
        game.initVibrator();
        game.vibrate(40);
        // The shadow vibrator records the 40 ms duration the game asked for.
        assertEquals(40, shadowOf((Vibrator) game.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
    }

    @Test
    public void aTvOrStickStartsWithGamepadInput() {
        TapBloxActivity game = host.start();
        ShadowBuild.setModel("AFTMM");
        // With this model string, checkTVMode sets isTV and isStick and switches to gamepad input.
        game.checkTVMode();
        assertTrue(game.isTV && game.isStick && GameActivity.isGamePadActive);

        ShadowBuild.setModel("Phone");
        // The flags are cleared so the second check starts from a phone's state.
        GameActivity.isGamePadActive = false;
        game.isTV = false;
        game.isStick = false;
        ShadowUIModeManager uiMode = Shadow.extract(game.getSystemService(UiModeManager.class));
        // A television UI mode alone marks a TV but not a stick, and still turns on gamepad input.
        uiMode.setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
        game.checkTVMode();
        assertTrue(game.isTV && !game.isStick && GameActivity.isGamePadActive);
    }
}
