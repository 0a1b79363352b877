package com.prilanor.engine;

import android.os.Environment;

import com.prilanor.tapblox.GameDriver;
import com.prilanor.tapblox.TapBloxActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.List;

/** What the engine tests share: the game as GameActivity.listener, and data files they write. */
class EngineHost {
    final GameDriver driver = new GameDriver();
    /**
     * Set by start(), or assigned directly by a test that only creates the activity.
     */
    TapBloxActivity game;

    TapBloxActivity start() {
        game = driver.start();
        return game;
    }

    void close() {
        driver.close();
        // These statics are cleared so that reading from external storage does not carry into the
        // next test.
        GameActivity.onSDCard = false;
        GameActivity.SDCardDirectory = "";
    }

    /**
     * This needs game to be set already, since assets are read through it.
     */
    byte[] asset(String name) throws Exception {
        try (InputStream in = game.getAssets().open(name)) {
            return in.readAllBytes();
        }
    }

    /** Writes a file under external storage, where the engine reads with onSDCard set. */
    static File sdFile(String path, byte[] data) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        // Parent folders are created as needed, and an existing file is overwritten.
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(data);
        out.close();
        return file;
    }

    /** A GLES1 renderer that also notes where each triangle pair is drawn (the model matrix's x, y). */
    static class RecordingRenderer extends CEGL10Renderer {
        final List<float[]> drawn = new ArrayList<float[]>();

        RecordingRenderer(GameActivity game) {
            super(game);
        }

        @Override
        public void calcProjectionModelViewMatrixAndDrawTriangles(int size, ShortBuffer shortBuffer) {
            // In the 4x4 column-major model matrix, elements 12 and 13 are the x and y
            // translation; they are noted before the pair is drawn.
            drawn.add(new float[] {mainGame.modelMatrix.matrix[12], mainGame.modelMatrix.matrix[13]});
            super.calcProjectionModelViewMatrixAndDrawTriangles(size, shortBuffer);
        }
    }
}
