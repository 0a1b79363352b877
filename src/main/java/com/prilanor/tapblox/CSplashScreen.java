/*
 * Shows a splash texture and starts game-data loading after a few update frames. LoadContent picks
 * the texture by market, and update counts frames in loadGameData.
 */
package com.prilanor.tapblox;

import com.prilanor.engine.Color;
import com.prilanor.engine.ContentManager;
import com.prilanor.engine.GameScreen;
import com.prilanor.engine.SpriteBatch;
import com.prilanor.engine.Texture2D;
import com.prilanor.engine.Vector2;

public class CSplashScreen extends GameScreen 
{
	
	Texture2D backGround;
	TapBloxActivity mainGame;
	SpriteBatch spriteBatch;
	int loadGameData = 0;
	boolean isLoaded = false;
	
	public CSplashScreen(TapBloxActivity game) 
	{
		mainGame = game;
		spriteBatch = mainGame.spriteBatch;
		
	}
	
	public void draw(Color backgroundColor)
	{
		spriteBatch.Begin();
		spriteBatch.Draw(backGround, Vector2.Zero, backgroundColor);
		spriteBatch.End();
	}
	
	public void update(float delta)
	{
		if (mainGame.market==TapBloxActivity.EMARKET.EMARKET_TSTORE){
			// For TSTORE, loadGameData is called on the fourth update and on every update after
			// it; handleSplashSwitch is not called here.
			loadGameData++;
			if(loadGameData >= 4) {
				mainGame.loadGameData();
			}
		
		}else{
			// For other markets, loading and the screen switch happen once, on the third update;
			// isLoaded prevents a repeat.
			if(!isLoaded && loadGameData > 1) {
				mainGame.loadGameData();
				mainGame.handleSplashSwitch();
				isLoaded = true;
			}
			loadGameData++;
		}
	}
	
	public void LoadContent(ContentManager contentManager)
	{
		if (mainGame.market==TapBloxActivity.EMARKET.EMARKET_TSTORE){
			backGround = contentManager.LoadTexture2D("gfx/rating");
		}else{
			backGround = contentManager.LoadTexture2D("gfx/splashScreen");
		}
	}
}
