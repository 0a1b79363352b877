/*
 * Final screen that draws one banner texture at the origin and reacts to input. The back key
 * returns to the menu. When a touch is released, its last position from the previous touch state
 * is tested against three regions. The large moreGames area is tested first and opens a link; the
 * menu and exit buttons lie below it.
 */
package com.prilanor.tapblox;

import android.content.Intent;
import android.net.Uri;

import com.prilanor.engine.CRectangle;
import com.prilanor.engine.Color;
import com.prilanor.engine.ContentManager;
import com.prilanor.engine.GameScreen;
import com.prilanor.engine.SpriteBatch;
import com.prilanor.engine.Texture2D;
import com.prilanor.engine.Vector2;

public class CEndScreen extends GameScreen {

	SpriteBatch spriteBatch;
	Texture2D texture;
	
	CRectangle exitGame = new CRectangle(189, 808, 102, 89);
	CRectangle menu = new CRectangle(481, 808, 102, 89);
	/**
	 * Covers the upper 800 pixels, so its checks run before those of the buttons at Y 808.
	 */
	CRectangle moreGames = new CRectangle(0, 0, 1024, 800);
	
	TapBloxActivity mainGame;
	
	Vector2 endBannerPos = new Vector2(0, 0);
	
	CEndScreen(TapBloxActivity mainGame){
		this.mainGame = mainGame;
		this.spriteBatch = TapBloxActivity.spriteBatch;
	}
	
	@Override
	public void draw(Color color) {
		spriteBatch.Draw(texture, endBannerPos, color);
	}

	@Override
	public void update(float delta) {

		if (mainGame.isPressedBack()){
			mainGame.switchGameMode(EGMODE.GMODE_MENU);
		}
		
		// Release detection: a touch last frame and none now, so a held finger does nothing.
		if (!mainGame.currentToucheState.AnyTouch()  && mainGame.previousToucheState.AnyTouch())
		{
			Vector2 lastTouch = mainGame.previousToucheState.Position(0);
			
			if (moreGames.Intersects(lastTouch)) 
			{
				// If the link cannot be opened, the error is ignored and the screen stays as it
				// is.
				try{
					Intent viewIntent = new Intent(Intent.ACTION_VIEW,Uri.parse(mainGame.MoreGamesLink));
					mainGame.startActivity(viewIntent);
				} catch (Exception e){}  			
			}
			else if (menu.Intersects(lastTouch)) mainGame.switchGameMode(EGMODE.GMODE_MENU);
			else if (exitGame.Intersects(lastTouch)) mainGame.Exit();
		}
	}

	@Override
	public void LoadContent(ContentManager contentManager) {
		// draw uses this texture, so it must be loaded first.
		texture = contentManager.LoadTexture2D("gfx/EndScreen");
		
	}
}
