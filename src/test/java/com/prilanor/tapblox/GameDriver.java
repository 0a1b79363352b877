package com.prilanor.tapblox;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.prilanor.engine.GameActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;

/**
 * The host's part of running the game under Robolectric: builds TapBloxActivity, does the GL
 * thread's work by hand (surface callbacks, one onDrawFrame a frame at real pace) and passes
 * touches and keys to it. Used by the start (TapBloxHost) and the tests alike.
 */
public class GameDriver {
    /**
     * 40 ms a frame, which is 25 frames a second.
     */
    static final long FRAME_MS = 40;

    /**
     * Views are drawn into an offscreen bitmap of 768x1024, the screen size given by the tests'
     * w768dp-h1024dp-mdpi qualifiers.
     */
    final Canvas canvas = new Canvas(Bitmap.createBitmap(768, 1024, Bitmap.Config.ARGB_8888));
    ActivityController<? extends TapBloxActivity> controller;
    public TapBloxActivity game;

    /** Creates the activity; the caller may set its fields before start() runs it. */
    public TapBloxActivity create() {
        return create(TapBloxActivity.class);
    }

    public <T extends TapBloxActivity> T create(Class<T> type) {
        // The host's media: every data source is a playable clip of one second. At the end of a
        // looping clip ShadowMediaPlayer schedules the next end twice (on the restart and after
        // the event), so its messages would double every loop: the restart's one is dropped.
        ShadowMediaPlayer.MediaInfo clip = new ShadowMediaPlayer.MediaInfo(1000, 0);
        clip.scheduleEventAtOffset(1000, (player, shadow) -> shadow.getHandler().removeMessages(ShadowMediaPlayer.MEDIA_EVENT));
        // Every data source gets this same clip.
        ShadowMediaPlayer.setMediaInfoProvider(source -> clip);
        ActivityController<T> built = Robolectric.buildActivity(type);
        controller = built;
        game = built.get();
        return built.get();
    }

    /** Runs the created activity through Android's start (create, start, resume, visible). */
    public TapBloxActivity setup() {
        // setup() without create() builds a plain TapBloxActivity.
        if (controller == null) {
            create();
        }
        controller.setup();
        return game;
    }

    /** Runs the created activity up to its first frame. */
    public TapBloxActivity start() {
        setup();
        // The GL thread's surface callbacks are called by hand with null GL objects, sized to the
        // game's viewport.
        GameActivity.Renderer.onSurfaceCreated(null, null);
        GameActivity.Renderer.onSurfaceChanged(null, game.getViewportWidth(), game.getViewportHeight());
        frame();
        return game;
    }

    /** One frame: the UI thread's work (its clock, queue and a draw of the views), then the GL thread's. */
    public void frame() {
        // This moves the main looper's clock on by one frame and runs whatever falls due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(FRAME_MS));
        // A destroyed activity's views are not drawn.
        if (game != null && !game.isDestroyed()) {
            game.getWindow().getDecorView().draw(canvas);
        }
        // The Renderer is null until the game has created it.
        if (GameActivity.Renderer != null) {
            GameActivity.Renderer.onDrawFrame(null);
        }
        // This runs whatever the draw and the frame posted to the UI thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Frames at real pace for the given seconds. */
    public void waitSeconds(float seconds) {
        // This uses the wall clock, and the do-while always runs at least one frame, even for 0
        // seconds.
        long end = System.currentTimeMillis() + (long) (seconds * 1000);
        do {
            // A real sleep, so code that reads real time sees each frame take FRAME_MS.
            sleep(FRAME_MS);
            frame();
        } while (System.currentTimeMillis() < end);
    }

    public void frames(int count) {
        for (int i = 0; i < count; i++) {
            sleep(FRAME_MS);
            frame();
        }
    }

    public GLSurfaceView surface() {
        // This returns the first GLSurfaceView among rl's children and throws if there is none.
        ViewGroup rl = game.rl;
        for (int i = 0; i < rl.getChildCount(); i++) {
            View child = rl.getChildAt(i);
            if (child instanceof GLSurfaceView) {
                return (GLSurfaceView) child;
            }
        }
        throw new IllegalStateException("no GL surface");
    }

    /** A finger pressed at (x, y), held for two frames and released. */
    public void tap(float x, float y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        // The finger is held across frames so the game sees the press in at least one frame before
        // the release.
        frames(2);
        touch(MotionEvent.ACTION_UP, x, y);
        frames(3);
    }

    void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        surface().dispatchTouchEvent(event);
        // The event is recycled once dispatched, so nothing may keep it.
        event.recycle();
    }

    public void back() {
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // A frame runs between down and up so that the game sees each key in its own frame.
        frame();
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        frames(2);
    }

    /** The app closed as Android closes it: paused, stopped and destroyed. */
    public void close() {
        if (controller != null) {
            controller.pause().stop().destroy();
            // Cleared so that a second close does nothing and the next setup creates a new
            // activity.
            controller = null;
        }
    }

    /** Closes the app and starts it again on the same device; private files stay. */
    public TapBloxActivity restart() {
        close();
        create();
        return start();
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // The interrupt flag is set again so that the caller can still see it.
            Thread.currentThread().interrupt();
        }
    }
}
