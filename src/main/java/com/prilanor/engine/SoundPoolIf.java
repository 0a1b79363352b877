package com.prilanor.engine;

import android.content.Context;

import java.io.IOException;

/**
 * A pool of short sounds that are loaded once and played by id.
 */
public interface SoundPoolIf {
    void onResume();

    void onPause();

    void stop(int idSound);

    int play(int idSound, float vol);

    int play(int idSound, float vol, int loop);

    int play(int idSound, float vol, int loop, float speed);

    int load(Context c, int id);

    /**
     * Unlike the resource load, this one may throw IOException for a file it cannot read.
     */
    int load(Context c, String filename, boolean systemPath) throws IOException;

    void release();
}
