/*
 * Three-page how-to-play screen. Each touch release moves to the next page and sets howToPlayAlpha
 * to 1, which decays at 2 per second. draw paints the current page and then overlays the previous
 * page with that alpha, giving a cross-fade. Leaving the last page, or pressing back, returns to
 * the menu. LoadContent only allocates the texture array; makeReady must run before draw to load
 * or revive the pages, and goSleep releases them.
 */
package com.prilanor.tapblox;

import com.prilanor.engine.Color;
import com.prilanor.engine.ContentManager;
import com.prilanor.engine.GameScreen;
import com.prilanor.engine.MiscHelper;
import com.prilanor.engine.SpriteBatch;
import com.prilanor.engine.Texture2D;
import com.prilanor.engine.Vector2;

public class CHelpScreen extends GameScreen {

	Texture2D[] howToPlayTextures;
	int howToPlayScreens;
	/**
	 * Overlay weight, running from 1 to 0 over half a second.
	 */
	float howToPlayAlpha;
	int currentHowToPlayScreenIndex;
	ContentManager contentManager;
	
	SpriteBatch spriteBatch;
	
	TapBloxActivity mainGame;
	
	public void reset()
	{
		howToPlayAlpha = 1.0f;
		currentHowToPlayScreenIndex = 0;
	}
	
	public CHelpScreen(TapBloxActivity mainGame)
	{
		this.mainGame = mainGame;
		this.spriteBatch = TapBloxActivity.spriteBatch;
		howToPlayScreens = 3;
		howToPlayAlpha = 0.0f;
		currentHowToPlayScreenIndex = 0;
	}

	@Override
	public void draw(Color color) {

		// A copy, so the overlay colour can change without changing the colour passed in.
		Color fullColor = new Color (color.r, color.g, color.b, color.a);

		spriteBatch.Begin();
		spriteBatch.Draw(howToPlayTextures[currentHowToPlayScreenIndex], Vector2.Zero, color);
		
		// Derives the overlay colour from howToPlayAlpha.
		MiscHelper.getNewColorFromAlpha(color, fullColor, howToPlayAlpha);
		
		// Page 0 has no previous page, so it draws without an overlay.
		if (currentHowToPlayScreenIndex == 1)
		{
			spriteBatch.Draw(howToPlayTextures[0], Vector2.Zero, fullColor);
		}
		else if (currentHowToPlayScreenIndex == 2)
		{
			spriteBatch.Draw(howToPlayTextures[1], Vector2.Zero, fullColor);
		}
		spriteBatch.End();

	}

	@Override
	public void update(float delta) {

		if (howToPlayAlpha > 0) 
		{
			// Alpha 1 with delta 0.1 gives 0.8; the check below stops it going negative.
			howToPlayAlpha -= delta * 2.0f;
		}
		
		if (howToPlayAlpha < 0)
			howToPlayAlpha = 0;
		
		if (!mainGame.currentToucheState.AnyTouch() && mainGame.previousToucheState.AnyTouch()) 
		{
			currentHowToPlayScreenIndex++;
			howToPlayAlpha = 1.0f;
			// When the index reaches 3 it is pulled back to 2, so draw never reads past the array.
			if (currentHowToPlayScreenIndex > howToPlayScreens - 1) 
			{
				howToPlayAlpha = 0.0f;
				currentHowToPlayScreenIndex = howToPlayScreens-1;
				mainGame.switchGameMode(EGMODE.GMODE_MENU);		
			}
		}
		
		if (mainGame.isPressedBack()){
			howToPlayAlpha = 0.0f;
			mainGame.switchGameMode(EGMODE.GMODE_MENU);
		}
	}

	@Override
	public void LoadContent(ContentManager contentManager) {
		this.contentManager = contentManager;
		// Entries stay null until makeReady loads them.
		howToPlayTextures = new Texture2D[howToPlayScreens];
	}
	
	public void goSleep()
	{
		// All three textures must already have been loaded by makeReady.
		contentManager.goSleep(howToPlayTextures[0]);
		contentManager.goSleep(howToPlayTextures[1]);
		contentManager.goSleep(howToPlayTextures[2]);
	}

	public void makeReady()
	{
		reset();
		// Checking the first entry stands for all three, because they are always loaded together.
		if (howToPlayTextures[0] == null)
		{
			howToPlayTextures[0] = contentManager.LoadTexture2D("gfx/help");	
			howToPlayTextures[1] = contentManager.LoadTexture2D("gfx/help1");	
			howToPlayTextures[2] = contentManager.LoadTexture2D("gfx/help2");	
		}
		else
		{
			contentManager.makeReady(howToPlayTextures[0]);
			contentManager.makeReady(howToPlayTextures[1]);
			contentManager.makeReady(howToPlayTextures[2]);
		}
	}
}
