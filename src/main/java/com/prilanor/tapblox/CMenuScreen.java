/*
 * Draws the title menu and turns finger releases on it into actions. LoadContent loads the
 * textures and builds the mode-label rectangles and the achievements rectangle. The constructor
 * sets the other fixed positions. draw paints the menu from flags held on the shared
 * TapBloxActivity (sign-in, sound, market, unlocked modes, play mode). update reads that
 * activity's touch and back-key state to switch screens, change the play mode, cycle the sound
 * settings or open outside pages.
 */
package com.prilanor.tapblox;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.prilanor.engine.CRectangle;
import com.prilanor.engine.Color;
import com.prilanor.engine.ContentManager;
import com.prilanor.engine.GameScreen;
import com.prilanor.engine.SpriteBatch;
import com.prilanor.engine.Texture2D;
import com.prilanor.engine.Vector2;

public class CMenuScreen extends GameScreen
{
	TapBloxActivity mainGame;
 	SpriteBatch spriteBatch;
	
	Texture2D gameLogoTexture;
	Vector2 gameLogo;	
	
	Texture2D buttonPlayTexture;
	CRectangle buttonPlay;
	Texture2D buttonHelpTexture;
	CRectangle buttonHelp;
	
	Texture2D buttonSoundOnTexture;
	Texture2D buttonSoundOffTexture;
	Texture2D buttonSoundFxTexture;
	CRectangle buttonSound;
	
	Texture2D labelGameModePuzzleQuestTexture0;
	Texture2D labelGameModePuzzleQuestTexture1;
	CRectangle labelGameModePuzzleQuestRect;
	Vector2 labelGameModePuzzleQuest;
	Texture2D labelGameModeTimeChallengeTexture0;
	Texture2D labelGameModeTimeChallengeTexture1;
	CRectangle labelGameModeTimeChallengeRect;
	Vector2 labelGameModeTimeChallenge;

	Texture2D labelGameModeEnhancedTextureFree;
	Texture2D labelGameModeEnhancedTexture0;
	Texture2D labelGameModeEnhancedTexture1;
	CRectangle labelGameModeEnhancedRect;
	Vector2 labelGameModeEnhanced;	
	Texture2D buttonPrilaNorTexture;
	CRectangle buttonPrilaNor;
	Texture2D buttonFacebookTexture;
	CRectangle buttonFacebook;
	
	Texture2D buttonRemoveAdsTexture;
	CRectangle buttonRemoveAds;
	
	Texture2D buttonPrivacyTexture;
	CRectangle buttonPrivacy;
	
	Texture2D iconLastScoreTexture;
	Vector2 iconLastScore;
	Texture2D iconHighScoreTexture;
	Vector2 iconHighScore;
	Vector2 lastScorePos;
	Vector2 highScorePos;	
	
	Texture2D buttonLoginTexture;
	Texture2D buttonHighscoreTexture;
	Texture2D buttonAchievementsTexture;
	CRectangle buttonAchievements;
	CRectangle sendScore;

	/**
	 * Coordinates are fixed screen pixels, and each score text is offset from its icon: the
	 * last-score text lands at (175+60, 581+5) = (235, 586) and the high-score text at (409+90,
	 * 571+15) = (499, 586), so both texts share one baseline.
	 */
	CMenuScreen(TapBloxActivity mainGame)
	{
		this.mainGame = mainGame;
		// The sprite batch is the activity's static instance, so this screen draws through the
		// same batch as the other screens.
		this.spriteBatch = TapBloxActivity.spriteBatch;
		
		gameLogo = new Vector2(101.0f, 170.0f);
		buttonPlay = new CRectangle(155, 379, 128, 128);
		buttonHelp = new CRectangle(320, 379, 128, 128);
		buttonSound = new CRectangle(485, 379, 128, 128);
		
		buttonPrilaNor = new CRectangle(417, 844, 256, 64);
		buttonFacebook = new CRectangle(120, 670, 128, 64);
		buttonRemoveAds = new CRectangle(120, 757, 256, 64);
		buttonPrivacy = new CRectangle(120, 844, 186, 51);
		
		iconLastScore = new Vector2(175.0f, 581.0f);
		iconHighScore = new Vector2(409.0f, 571.0f);
		sendScore = new CRectangle(418, 670, 256, 64);
		
		lastScorePos = new Vector2(iconLastScore.X + 60, iconLastScore.Y + 5);
		highScorePos = new Vector2(iconHighScore.X + 90, iconHighScore.Y + 15);
	}
	
	@Override
	public void draw(Color sceneColor)
	{

		// Everything is drawn inside one Begin/End pair, and later draws cover earlier ones, so
		// the background must come first.
		spriteBatch.Begin();
	
		spriteBatch.Draw(mainGame.backGround, Vector2.Zero, sceneColor);	
		spriteBatch.Draw(gameLogoTexture, gameLogo, sceneColor);		
		spriteBatch.Draw(buttonPlayTexture, buttonPlay, sceneColor);
		spriteBatch.Draw(buttonHelpTexture, buttonHelp, sceneColor);		

		// The sign-in area is shown only when a games client exists; the sendScore rectangle shows
		// the login button before sign-in and the high-score button after, with the achievements
		// button added only once signed in.
		if(mainGame.mGamesClient != null)
		{
	    	if (!mainGame.signedIn)
	    	{
				spriteBatch.Draw(buttonLoginTexture, sendScore, sceneColor);    		
	    	} else {
				spriteBatch.Draw(buttonHighscoreTexture, sendScore, sceneColor);    		
				spriteBatch.Draw(buttonAchievementsTexture, buttonAchievements, sceneColor);    		
	    	}
		}
		// The two flags give three visible states: both off shows sound on, music off alone shows
		// effects only, and anything with noSound set shows sound off.
		if (!mainGame.noSound && !mainGame.noMusic)
		{
			spriteBatch.Draw(buttonSoundOnTexture, buttonSound, sceneColor);
		} else if (!mainGame.noSound && mainGame.noMusic)
		{
			spriteBatch.Draw(buttonSoundFxTexture, buttonSound, sceneColor);
		} else
		{
			spriteBatch.Draw(buttonSoundOffTexture, buttonSound, sceneColor);
		}

		if (mainGame.market != TapBloxActivity.EMARKET.EMARKET_NOKIAX)
		{
			spriteBatch.Draw(buttonPrilaNorTexture, buttonPrilaNor, sceneColor);
		}
		
		// The remove-ads button and the free enhanced label appear only while not all game modes
		// are enabled.
		if (!mainGame.enableAllGameModes) spriteBatch.Draw(buttonRemoveAdsTexture, buttonRemoveAds, sceneColor);
		spriteBatch.Draw(buttonFacebookTexture, buttonFacebook, sceneColor);
		if (mainGame.buttonLicenseNeeded)		spriteBatch.Draw(buttonPrivacyTexture, buttonPrivacy, sceneColor);
		
		if (!mainGame.enableAllGameModes) spriteBatch.Draw(labelGameModeEnhancedTextureFree, labelGameModeEnhanced, sceneColor);
		
		
		
		// The selected mode's label uses its texture 1 and the others texture 0; PMODE_CLASSIC
		// lights the time-challenge label. Because this comes after the free label, the enhanced
		// label drawn here lands on top of it at the same spot. A play mode not listed draws none
		// of the three labels.
		switch (mainGame.gameLoopScreen.playMode)
		{
		case PMODE_PUZZLEQUEST:
			spriteBatch.Draw(labelGameModeEnhancedTexture0, labelGameModeEnhanced, sceneColor);
			spriteBatch.Draw(labelGameModePuzzleQuestTexture1, labelGameModePuzzleQuest, sceneColor);
			spriteBatch.Draw(labelGameModeTimeChallengeTexture0, labelGameModeTimeChallenge, sceneColor);			
			break;
		case PMODE_CLASSIC:
			spriteBatch.Draw(labelGameModeEnhancedTexture0, labelGameModeEnhanced, sceneColor);
			spriteBatch.Draw(labelGameModePuzzleQuestTexture0, labelGameModePuzzleQuest, sceneColor);
			spriteBatch.Draw(labelGameModeTimeChallengeTexture1, labelGameModeTimeChallenge, sceneColor);			
			break;
		case PMODE_ENHANCED:
			spriteBatch.Draw(labelGameModeTimeChallengeTexture0, labelGameModeTimeChallenge, sceneColor);
			spriteBatch.Draw(labelGameModePuzzleQuestTexture0, labelGameModePuzzleQuest, sceneColor);
			spriteBatch.Draw(labelGameModeEnhancedTexture1, labelGameModeEnhanced, sceneColor);
			break;
		}
		
		// The score strings are prepared by the activity, so this only positions them next to
		// their icons.
		spriteBatch.Draw(iconLastScoreTexture, iconLastScore, sceneColor);
		spriteBatch.DrawString(mainGame.stdFont, mainGame.lastScoreString, lastScorePos, sceneColor);
		spriteBatch.Draw(iconHighScoreTexture, iconHighScore, sceneColor);
		spriteBatch.DrawString(mainGame.stdFont, mainGame.highScoreString, highScorePos, sceneColor);

		spriteBatch.End();
	}

	@Override
	public void update(float gameTime)
	{
		// The back key acts on release, when it was down last frame and is up now, so one press
		// fires once; the EMARKET_NOKIAX market closes the activity instead of going to the end
		// screen.
		if (!mainGame.currentBack && mainGame.previouseBack)
		{
			if(mainGame.market == TapBloxActivity.EMARKET.EMARKET_NOKIAX)
			{
				mainGame.finish();
			} else {
				mainGame.switchGameMode(EGMODE.GMODE_ENDSCREEN);
			}

		}
			
		// Touches also act on release, using the position reported for this frame; the else-if
		// chain handles only the first rectangle hit.
		if (!mainGame.currentToucheState.AnyTouch() && mainGame.previousToucheState.AnyTouch())
		{
			Vector2 currentTouchPos = mainGame.getCurrentTouchPos();
			// The market and ads checks repeat the conditions draw uses, so a hidden button does
			// not react to taps.
			if (buttonPrilaNor.Intersects(currentTouchPos) && mainGame.market != TapBloxActivity.EMARKET.EMARKET_NOKIAX)
			{
				try
				{
					Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(mainGame.MoreGamesLink));
					mainGame.startActivity(marketIntent);
				} catch (Exception e)
				{
	
				}
			} else if (buttonRemoveAds.Intersects(currentTouchPos) && mainGame.enableAllGameModes == false){
				try
				{
					Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(mainGame.TapBloxAdFreeMarketLink));
					mainGame.startActivity(marketIntent);
				} catch (Exception e)
				{
	
				}
			} else if (buttonHelp.Intersects(currentTouchPos))
			{
				mainGame.switchGameMode(EGMODE.GMODE_HOWTOPLAY);
			} else if (buttonPlay.Intersects(currentTouchPos))
			{	
				// The game screen is reset after switching to it, and a full-screen ad is
				// requested only once adTimer has run down to zero or below.
				mainGame.switchGameMode(EGMODE.GMODE_GAME);
				mainGame.gameLoopScreen.reset();
				if (mainGame.adTimer <= 0.0f)
				{
					mainGame.loadFullScreenAd();
					Log.v("PrilaNorGameEngine", "load fullscreen AD");
				}
			} else if(labelGameModePuzzleQuestRect.Intersects(currentTouchPos))
			{
				// The play-mode field is set before setPlayMode and switchHighScoreString, so both
				// see the new mode and the high-score text follows it.
				mainGame.gameLoopScreen.playMode = EPlayMode.PMODE_PUZZLEQUEST;
				mainGame.gameLoopScreen.setPlayMode();
				mainGame.switchHighScoreString();
			} else if(labelGameModeEnhancedRect.Intersects(currentTouchPos))
			{
				if (mainGame.enableAllGameModes)
				{
					mainGame.gameLoopScreen.playMode = EPlayMode.PMODE_ENHANCED;
					mainGame.gameLoopScreen.setPlayMode();
					mainGame.switchHighScoreString();
				} else {
					// While Enhanced is locked, tapping its label only plays the wrong sound and
					// leaves the mode unchanged.
					mainGame.gameLoopScreen.wrongSnd.play();
				}
			} else if(labelGameModeTimeChallengeRect.Intersects(currentTouchPos))
			{
				mainGame.gameLoopScreen.playMode = EPlayMode.PMODE_CLASSIC;
				mainGame.gameLoopScreen.setPlayMode();
				mainGame.switchHighScoreString();				
			} else if(buttonSound.Intersects(currentTouchPos))
			{
				// Each tap steps the cycle all on, then music off (effects only), then all off,
				// then all on again; only the last step restarts the music, and saveConfig stores
				// the new state after every step.
				if (!mainGame.noSound && !mainGame.noMusic)
				{
					mainGame.noMusic = true;
					mainGame.stopMusic();
				} else if (!mainGame.noSound && mainGame.noMusic)
				{
					mainGame.noMusic = true;
					mainGame.noSound = true;
				} else {
					mainGame.noMusic = false;
					mainGame.noSound = false;
					mainGame.playMusic();
				}
								
				mainGame.saveConfig();
				
			} else if (buttonAchievements.Intersects(currentTouchPos) && mainGame.mGamesClient != null && mainGame.signedIn)
			{
				mainGame.showAchievements();
			} else if (sendScore.Intersects(currentTouchPos) && mainGame.mGamesClient != null)
			{
		    	// The same rectangle signs the player in the first time and opens the high-score
		    	// list after sign-in.
		    	if (!mainGame.signedIn)
		    	{
		    		mainGame.signIn();
		    	} else {		    	
		    		mainGame.showHighscore();
		    	}
			} else if (mainGame.buttonLicenseNeeded && buttonPrivacy.Intersects(currentTouchPos))
			{
				mainGame.showLicenseScreen();
			} else if (buttonFacebook.Intersects(currentTouchPos))
			{
				try
				{
					// Opens a fixed web page through an ACTION_VIEW intent.
					Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.facebook.com/ExampleStudio"));
					mainGame.startActivity(marketIntent);
				} catch (Exception e)
				{
	
				}			
			}
		}
	}

	@Override
	public void LoadContent(ContentManager contentMgr)
	{
		gameLogoTexture = contentMgr.LoadTexture2D("gfx/gameLogo");
		buttonPlayTexture = contentMgr.LoadTexture2D("gfx/buttonPlay");
		buttonHelpTexture = contentMgr.LoadTexture2D("gfx/buttonHelp");
		buttonRemoveAdsTexture = contentMgr.LoadTexture2D("gfx/buttonRemoveAds");
		buttonSoundOnTexture = contentMgr.LoadTexture2D("gfx/buttonSoundOn");
		buttonSoundOffTexture = contentMgr.LoadTexture2D("gfx/buttonSoundOff");
		buttonSoundFxTexture = contentMgr.LoadTexture2D("gfx/buttonSoundFx");

		labelGameModePuzzleQuestTexture0 = contentMgr.LoadTexture2D("gfx/buttonModePuzzle0");
		labelGameModePuzzleQuestTexture1 = contentMgr.LoadTexture2D("gfx/buttonModePuzzle1");
		labelGameModeTimeChallengeTexture0 = contentMgr.LoadTexture2D("gfx/buttonModeClassic0");
		labelGameModeTimeChallengeTexture1 = contentMgr.LoadTexture2D("gfx/buttonModeClassic1");
		labelGameModeEnhancedTextureFree = contentMgr.LoadTexture2D("gfx/buttonModeEnhancedFree");
		labelGameModeEnhancedTexture0 = contentMgr.LoadTexture2D("gfx/buttonModeEnhanced0");
		labelGameModeEnhancedTexture1 = contentMgr.LoadTexture2D("gfx/buttonModeEnhanced1");
		// Each hit rectangle is twice the texture height and starts 20 px above where the label is
		// drawn at y 518. For a 40 px texture, the touch area spans y 498 to 578 while the image
		// covers 518 to 558. The enhanced rectangle is sized from the free texture.
		labelGameModePuzzleQuestRect = new CRectangle(482, 498, labelGameModePuzzleQuestTexture0.Width, labelGameModePuzzleQuestTexture0.Height * 2);
		labelGameModePuzzleQuest = new Vector2(482, 518);
		labelGameModeEnhancedRect = new CRectangle(298, 498, labelGameModeEnhancedTextureFree.Width, labelGameModeEnhancedTextureFree.Height  * 2);
		labelGameModeEnhanced = new Vector2(298, 518);
		labelGameModeTimeChallengeRect = new CRectangle(115, 498, labelGameModeTimeChallengeTexture0.Width, labelGameModeTimeChallengeTexture0.Height  * 2);
		labelGameModeTimeChallenge  = new Vector2(115, 518);
		
		buttonPrilaNorTexture = contentMgr.LoadTexture2D("gfx/buttonPrilaNor");
		buttonFacebookTexture = contentMgr.LoadTexture2D("gfx/buttonFacebook");
		buttonPrivacyTexture = contentMgr.LoadTexture2D("gfx/buttonPrivacy");
		iconLastScoreTexture = contentMgr.LoadTexture2D("gfx/iconLastScore");
		iconHighScoreTexture = contentMgr.LoadTexture2D("gfx/iconHighScore");

		buttonLoginTexture = contentMgr.LoadTexture2D("gfx/buttonLogin");
		buttonHighscoreTexture = contentMgr.LoadTexture2D("gfx/buttonHighscore");
		buttonAchievementsTexture = contentMgr.LoadTexture2D("gfx/buttonAwards");
		// The achievements rectangle is sized from its texture, so it and the label rectangles
		// exist only after LoadContent; update and draw rely on this method having run first.
		buttonAchievements = new CRectangle(417, 757, buttonAchievementsTexture.Width, buttonAchievementsTexture.Height);

	}
	
}
