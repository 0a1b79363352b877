/*
 * Shows a full-screen consent image and waits for a tap on one of two hit areas: one opens a web
 * page, the other starts the game and removes this screen. LoadContent must run before update,
 * since it creates both rectangles. If the texture is missing or has zero size, LoadContent skips
 * the screen at once. A back press calls Exit.
 */
package com.prilanor.engine;

public class CLicenseScreen 
{
	CRectangle policyRect;
	CRectangle OKRect;
	SpriteBatch spriteBatch;
	Texture2D texture;
	
	Vector2 pos = new Vector2(0,0);
	
	GameActivity mainGame;
	CLicenseScreen(GameActivity mainGame)
	{
		this.mainGame = mainGame;
		this.spriteBatch = GameActivity.spriteBatch;
	}
	
	public void draw()
	{
		spriteBatch.Draw(texture,Vector2.Zero,Color.White);
	}
	public void update(float elapsed)
	{
		if(mainGame.isPressedBack())
		{
			mainGame.Exit();
		}

		// A tap counts on release: touched in the previous frame, not in this one, and the
		// previous position is tested.
		if(!mainGame.currentToucheState.AnyTouch() && mainGame.previousToucheState.AnyTouch())
		{			
			Vector2 windowPos = mainGame.previousToucheState.Position(0);

			if(policyRect.Intersects(windowPos))
				mainGame.openUrl("http://www.studio-site.example/privacy");
			else if(OKRect.Intersects(windowPos))
			{
				startGame();
			}
		}
	}
	void startGame()
	{
		mainGame.startListener();
		if(texture != null)
			mainGame.Content.deleteTexture(texture);
		// Clearing this field is what removes the screen from the game; the texture is released
		// before that.
		mainGame.licenseScreen = null;
	}
	public void LoadContent(ContentManager content) 
	{	
		if(mainGame.landscape)
		{
			if(mainGame.nativeWidth / mainGame.nativeHeight > 1.4f)
			{//800x480
				// Hit areas are laid out for a reference resolution and scaled per axis: on a
				// 1600x960 screen bx = 2, so x 316 becomes 632.
				float bx = mainGame.nativeWidth / 800.0f;
				float by = mainGame.nativeHeight / 480.0f;
				texture = content.LoadTexture2D("gfx/cookie_landscape");
				policyRect = new CRectangle(316 * bx,316 * by,170 * bx,50 * by);
				OKRect = new CRectangle(316 * bx,380 * by,170 * bx,50 * by);
			}
			else
			{
				float bx = mainGame.nativeWidth / 2048.0f;
				float by = mainGame.nativeHeight / 1536.0f;
				texture = content.LoadTexture2D("gfx/cookie_landscape");
				policyRect = new CRectangle(846 * bx,1027 * by,360 * bx,93 * by);
				OKRect = new CRectangle(865 * bx,1156 * by,320 * bx,93 * by);
			}
		}
		else
		{
			float bx = mainGame.nativeWidth / 1536.0f;
			float by = mainGame.nativeHeight / 2048.0f;
			texture = content.LoadTexture2D("gfx/cookie_portrait");
			policyRect = new CRectangle(588 * bx,1418 * by,360 * bx,93 * by);
			OKRect = new CRectangle(607 * bx,1547 * by,320 * bx,93 * by);
		}
		
		if(texture == null || (texture.Width == 0 && texture.Height == 0))
			startGame();
	}
}
