package com.prilanor.engine;

/**
 * The game that GameActivity runs: it loads its content once the surface is ready, then is updated
 * and drawn every frame.
 */
public interface GameListener {
    void LoadContent(ContentManager content);

    void Update(float deltaTime);

    void Draw();

    void createBuyDialog();

    void showBuyDialog();

    /**
     * Called on each new surface; overrides must keep this exact spelling.
     */
    void newSufaceCreated();

    void surfaceChanged();
}
