package com.prilanor.engine;

/**
 * Base class for game screens, with empty lifecycle, update and draw hooks for subclasses to
 * override.
 */
public class GameScreen
{
	public SpriteBatch spriteBatch;

	public GameScreen(GameActivity gameAct)
	{
		// Only the reference is copied, so a spriteBatch that the game replaces later is not seen
		// here.
		spriteBatch=gameAct.spriteBatch;
	}

	public GameScreen()
	{

	}

	public void LoadContent(ContentManager xna)
	{

	}

	public void update(float delta)
	{

	}

	public void draw(Color c)
	{

	}

	public void startMode()
	{

	}

	public void endMode()
	{

	}

	public void disappeared()
	{

	}
}
