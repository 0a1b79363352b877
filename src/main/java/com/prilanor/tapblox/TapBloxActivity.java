/*
 * Runs the game as an Android activity on top of the engine's GameActivity. onCreate applies
 * per-market links and flags and builds a Play Games client, and LoadContent sets up banner and
 * interstitial ads on the UI thread and opens the splash screen. loadGameData later builds the
 * menu, game, end and help screens and restores config, the saved game and scores. Each frame,
 * Update and Draw dispatch on GameMode to the active screen, and the screen in lastGameMode is
 * drawn on top with a fading color until it vanishes. Scores and sound settings persist as small
 * XML files in private storage, while leaderboard scores and achievements reach Play Games only
 * while signedIn is true, which the connection callbacks keep current.
 */
package com.prilanor.tapblox;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.Xml;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;

import com.prilanor.engine.CRectangle;
import com.prilanor.engine.CSound;
import com.prilanor.engine.Color;
import com.prilanor.engine.ContentManager;
import com.prilanor.engine.EAdPosition;
import com.prilanor.engine.GameActivity;
import com.prilanor.engine.GameListener;
import com.prilanor.engine.SpriteFont;
import com.prilanor.engine.Texture2D;
import com.prilanor.engine.Vector2;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xmlpull.v1.XmlSerializer;

public class TapBloxActivity extends GameActivity implements GameListener, GoogleApiClient.OnConnectionFailedListener, GoogleApiClient.ConnectionCallbacks
{
	
	/**
	 * Store variants; onCreate switches on the value in market to set links, ad unit ids, platform
	 * and feature flags, and only EMARKET_ANDROID gets a Play Games client.
	 */
	enum EMARKET
	{
		EMARKET_AMAZON,
		EMARKET_TSTORE,
    	EMARKET_ANDROID,
    	EMARKET_APIT,
    	EMARKET_JAPANTAIWAN,
    	EMARKET_MOBIREACH,
    	EMARKET_SAMSUNGAPP,
    	EMARKET_BLACKBERRY,
    	EMARKET_NOKIAX,
    	EMARKET_YANDEX,
    	EMARKET_GETJAR,
	}

	
    /* Client used to sign in with Google APIs */
    GoogleApiClient mGamesClient = null;

	public TapBloxActivity()
	{
		super();
	}
	
	/**
	 * Virtual resolution handed to setNativeResolution in onCreate, fixed there at 768 by 1024.
	 */
	Vector2 screenSize;
	
	String publisherID = "YOUR_BANNER_AD_UNIT_ID";
	String interstitialPublisherID = "YOUR_INTERSTITIAL_AD_UNIT_ID";
	
	/**
	 * Read by onCreate before anything else is set up, so this initial value decides which store
	 * settings the whole activity uses.
	 */
	public EMARKET market = EMARKET.EMARKET_ANDROID;
	
	// link to the other games of the publisher
    String MoreGamesLink   	 = "http://www.devstudio.example/gameslist.php";
    
    String TapBloxMarketLink = "market://details?id=com.prilanor.tapblox";
    String TapBloxAdFreeMarketLink = "market://details?id=com.prilanor.tapbloxadfree";
    
    String marketQRCodeImage = "";
    
    /**
     * Request code for the sign-in resolution started in onConnectionFailed; onActivityResult
     * reconnects when that request returns RESULT_OK.
     */
    static final int RC_RESOLVE = 9001; 
	
    CSound welcomeSnd;
    
    /**
     * Screen whose update and draw run each frame; switchGameMode changes it together with the
     * fade and the banner.
     */
    public EGMODE GameMode = EGMODE.GMODE_START;
    
    /**
     * Screen that was active before the last switchGameMode; Draw renders it over the current one
     * while the fade color is visible, and onPreviouseScreenDisappeared acts on it when the fade
     * ends.
     */
    public EGMODE lastGameMode = EGMODE.GMODE_START;
    
    CMenuScreen menuScreen;
    CGameLoopScreen gameLoopScreen;
    CEndScreen endScreen;
    CHelpScreen helpScreen;
    CSplashScreen splashScreen;
    
    /**
     * Seconds since the last real mode change; Update stops adding once it reaches 10, so it stays
     * bounded just above 10.
     */
    public float globalScreenTimer = 0;
    
    /**
     * Set as the last step of loadGameData; onPause and onWindowFocusChanged check it because the
     * screens they touch are null until then.
     */
    boolean allGameDataLoaded = false;
    
    /**
     * True when loadGameState restored a game; handleSplashSwitch then resumes play instead of
     * opening the menu and clears it.
     */
    boolean switchToGame = false;
    
    boolean firstAppStart = false;
        
    SpriteFont stdFont;
    
    String highScoreString;
    String lastScoreString;
    
    /**
     * Best and last score per play mode, as saveHighscore maps them: tc for PMODE_CLASSIC, sv for
     * PMODE_ENHANCED, pq for PMODE_PUZZLEQUEST; highScoreString and lastScoreString show the pair
     * of the current mode.
     */
    int highScoretc;
    int lastScoretc;
    int highScoresv;
    int lastScoresv;
    int highScorepq;
    int lastScorepq;
    
    String platform = "android";
	
	boolean enableAllGameModes = false;
	
	/**
	 * Set by the interstitial listener when an ad arrives and cleared when one is shown; read
	 * through fullScreenAdLoaded.
	 */
	boolean interstitialLoaded = false;
	InterstitialAd interstitial = null;
    
	Texture2D backGround; 
	
	/**
	 * When true, loadGameData calls initBuyDialog; onCreate turns it on for some markets and off
	 * for EMARKET_ANDROID.
	 */
	boolean setBuyDialog = false;
	/**
	 * Seconds spent in the menu, counted up to 1 before the welcome sound plays; 1.1 marks it as
	 * done, since Update only counts while it is below 1.
	 */
	float welcome = 0;
	
	/**
	 * Counted down by Update while positive, so it settles at or just below zero.
	 */
	float adTimer = 0;
	
    AlertDialog.Builder BuyDialog;
    String buyDialogMessage;
    String buyDialogBuy;
    String buyDialogNo;
    String buyDialogRate;
    
    AdRequest adRequest;
    AdView adViewGoogle;
    
    /**
     * Color the previous screen is drawn with; switchGameMode sets all four channels to 1 and
     * Update lowers them together to 0, so it acts as both tint and alpha.
     */
    Color defaultSceneColorFadeOut;
    
    Vector2 blockSize;
    Vector2 blockOrigin;
    CRectangle tapFieldPos;
    
    Vector2 fullScreenAdButtonPos;
    Texture2D fullScreenAdButtonTexture;
    /**
     * While true, Update hides the banner and skips menu updates, and Draw covers the screen with
     * the background and the exit button; a touch release or back press clears it.
     */
    boolean showFullScreenadButton;
    
    View rectViewAmazon = null;
    boolean rectViewisLoaded = false;

    // set when the user asked to sign in, so a failed connection gets resolved
    boolean userSignIn = false;
    /**
     * Mirrors the Play Games connection: set by onConnected, cleared by onConnectionSuspended and
     * onConnectionFailed; the leaderboard and achievement methods check it before calling Games.
     */
    boolean signedIn = false;
    
    /**
     * Achievements already unlocked by this object, so each unlock is sent once; they live only in
     * fields, so they start false again whenever the activity is created.
     */
    boolean achievmentBronze = false;
    boolean achievmentSilver = false;
    boolean achievmentGold = false;
    boolean achievmentPlatinium = false;
    boolean achievmentMaster = false;
	
    /**
     * Maps a block color to its changer texture from gameLoopScreen, which must already be loaded;
     * any type without one, such as ROW or CROSS, falls back to the blue texture.
     */
    public Texture2D getBlockChangerTextureFromType(EBLOCKTYPE type)
    {
    	switch(type)
		{
		case BLUE:
			return gameLoopScreen.blockChangerBlueTexture;	
		case PINK:
			return gameLoopScreen.blockChangerPinkTexture;	
		case GREEN:
			return gameLoopScreen.blockChangerGreenTexture;	
		case YELLOW:
			return gameLoopScreen.blockChangerYellowTexture;	
		case RED:
			return gameLoopScreen.blockChangerRedTexture;	
		default:
			return gameLoopScreen.blockChangerBlueTexture;
		}
    }
    
	/**
	 * Maps a block type to its sprite from gameLoopScreen; CHANGER and any other unlisted type
	 * fall back to the blue block.
	 */
	public Texture2D getBlockTextureFromType(EBLOCKTYPE type)
	{
		switch(type)
		{
		case BLUE:
			return gameLoopScreen.blockBlueTexture;	
		case PINK:
			return gameLoopScreen.blockPinkTexture;	
		case GREEN:
			return gameLoopScreen.blockGreenTexture;	
		case YELLOW:
			return gameLoopScreen.blockYellowTexture;	
		case RED:
			return gameLoopScreen.blockRedTexture;	
		case ROW:
			return gameLoopScreen.blockRowTexture;
		case CROSS:
			return gameLoopScreen.blockCrossTexture;
		case COLUMN:
			return gameLoopScreen.blockColumnTexture;
		default:
			return gameLoopScreen.blockBlueTexture;
		}
	}
	
	/**
	 * Only four colors have their own particle; RED and every other type, special blocks included,
	 * get the red particle.
	 */
	public Texture2D getParticleTextureFromBlockType(EBLOCKTYPE type)
	{
		switch(type)
		{
		case BLUE:
			return gameLoopScreen.particleBlue;
		case PINK:
			return gameLoopScreen.particlePink;
		case GREEN:
			return gameLoopScreen.particleGreen;
		case YELLOW:
			return gameLoopScreen.particleYellow;
		default:
			return gameLoopScreen.particleRed;	
		}
	}
	
	/**
	 * Turns an index from 0 to 8 into a block type in the order listed, so 8 gives CHANGER;
	 * anything outside that range, such as -1 or 9, yields BLUE.
	 */
	public EBLOCKTYPE getBlockTypeFromInteger(int index)
	{
		switch(index)
		{
		case 0:
			return EBLOCKTYPE.BLUE;	
		case 1:
			return EBLOCKTYPE.PINK;	
		case 2:
			return EBLOCKTYPE.GREEN;	
		case 3:
			return EBLOCKTYPE.YELLOW;	
		case 4:
			return EBLOCKTYPE.RED;	
		case 5:
			return EBLOCKTYPE.ROW;
		case 6:
			return EBLOCKTYPE.CROSS;
		case 7:
			return EBLOCKTYPE.COLUMN;
		case 8:
			return EBLOCKTYPE.CHANGER;
		default:
			return EBLOCKTYPE.BLUE;
		}
	}
	
	
	/**
	 * Changes the active screen; a real change resets globalScreenTimer and sets the fade color
	 * fully opaque so the old screen starts fading out over the new one.
	 */
	public void switchGameMode(EGMODE mode)
	{		
		if(mode != GameMode)
		{
			globalScreenTimer = 0;
			
			defaultSceneColorFadeOut.r = 1;
			defaultSceneColorFadeOut.g = 1;
			defaultSceneColorFadeOut.b = 1;
			defaultSceneColorFadeOut.a = 1;
			
		}	
		
		// Looks at the mode being left, so the banner returns after the splash or help screen;
		// this runs even when mode equals GameMode.
		switch(GameMode)
		{
		case GMODE_SPLASHSCREEN:
			showAd();
			break;
		case GMODE_HOWTOPLAY:
			showAd();
			break;	
		default:
			break;
		}
		
		// Acts on the mode being entered; because it runs after the show step above, going from
		// splash straight to help still leaves the banner hidden.
		switch(mode)
		{			
		case GMODE_HOWTOPLAY:
				hideAd();
				helpScreen.makeReady();
				break;
			case GMODE_GAME:
				resetUpdateTimer();
				break;
			case GMODE_SPLASHSCREEN:
				hideAd();
				break;
			default:
				break;
		}
		
		// lastGameMode must take the old value before GameMode is overwritten, since Draw fades
		// out whatever lastGameMode names.
		lastGameMode = GameMode;
		
		GameMode = mode;
	}
    
    /**
     * Reads the six per-mode scores from the private "highscore" XML file written by
     * saveHighscore. An absent attribute leaves that in-memory value unchanged, while any
     * exception, such as a missing file on first launch, a parse error or a non-numeric value,
     * resets all six scores and both display strings to zero, including those already read.
     */
    public void loadHighscore()
    {
    	try
		{
			FileInputStream fIn = openFileInput("highscore");
			// Opens a second stream over the same file descriptor; both streams are closed after
			// parsing.
			FileInputStream inputStream = new FileInputStream(fIn.getFD());
			
		    Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(inputStream);
		    Element element = doc.getDocumentElement();	
		    
	    	String highscoreString = element.getAttribute("highScorepq");
	    	if (highscoreString.length() > 0)
	    	{
	    		highScorepq = Integer.parseInt(highscoreString);
	    	}    
	    	
	    	String lastScoreString = element.getAttribute("lastScorepq");
	    	if (lastScoreString.length() > 0)
	    	{
	    		lastScorepq = Integer.parseInt(lastScoreString);
	    	}    
	    	
	    	// The classic-mode pair is stored under the unsuffixed names highScore and lastScore,
	    	// matching the attributes saveHighscore writes.
	    	highscoreString = element.getAttribute("highScore");
	    	if (highscoreString.length() > 0)
	    	{
	    		highScoretc = Integer.parseInt(highscoreString);
	    	}    
	    	
	    	lastScoreString = element.getAttribute("lastScore");
	    	if (lastScoreString.length() > 0)
	    	{
	    		lastScoretc = Integer.parseInt(lastScoreString);
	    	}
	    	
	    	highscoreString = element.getAttribute("highScoresv");
	    	if (highscoreString.length() > 0)
	    	{
	    		highScoresv = Integer.parseInt(highscoreString);
	    	}    
	    	
	    	lastScoreString = element.getAttribute("lastScoresv");
	    	if (lastScoreString.length() > 0)
	    	{
	    		lastScoresv = Integer.parseInt(lastScoreString);
	    	}
	    	
	    	// Reads gameLoopScreen.playMode, so gameLoopScreen must exist before this call.
	    	switchHighScoreString();
	    	
		    inputStream.close();
		    fIn.close();
		    

		}
		catch(Exception e)
		{
			highScoresv = 0;
			lastScoresv = 0;
			
			highScoretc = 0;
			lastScoretc = 0;
			
			highScorepq = 0;
			lastScorepq = 0;
			
			highScoreString = "0";
			lastScoreString = "0";
		}
    }
    
    /**
     * Records gameLoopScreen.score for the current play mode: it goes to the matching leaderboard
     * when signed in, becomes the last score, and replaces the best only when strictly higher. For
     * example, in classic mode with highScoretc 5000 and a score of 3000, the best stays 5000, the
     * last becomes 3000, and the strings read "5000" and "3000".
     */
    public void saveHighscore()
    {
    	sendHighscore(gameLoopScreen.score, gameLoopScreen.playMode);
 
    	switch(gameLoopScreen.playMode)
    	{
    	case PMODE_PUZZLEQUEST:
    		
    		if (gameLoopScreen.score > highScorepq)
    		{
    			highScorepq = gameLoopScreen.score;
    		}
    		
    		lastScorepq = gameLoopScreen.score;
    		
    		highScoreString = Integer.toString(highScorepq);    
    		lastScoreString = Integer.toString(lastScorepq);   	
    		
    		break;
    	case PMODE_CLASSIC:
    		
    		if (gameLoopScreen.score > highScoretc)
    		{
    			highScoretc = gameLoopScreen.score;
    		}
    		
    		lastScoretc = gameLoopScreen.score;
    		
    		highScoreString = Integer.toString(highScoretc);    
    		lastScoreString = Integer.toString(lastScoretc);
    		break;
    		
    	case PMODE_ENHANCED:
    		
    		if (gameLoopScreen.score > highScoresv)
    		{
    			highScoresv = gameLoopScreen.score;
    		}
    		
    		lastScoresv = gameLoopScreen.score;
    		
    		highScoreString = Integer.toString(highScoresv);    
    		lastScoreString = Integer.toString(lastScoresv);
    		
    		break;
    		
    	default:
    		break;    		
    	}
    			
		// All six scores go into one Hscore element, so other modes' values are written back
		// unchanged; the XML is built in memory and then written in one go over the old file.
		XmlSerializer serializer = Xml.newSerializer();
	    StringWriter writer = new StringWriter();

	    try
	    {
		    serializer.setOutput(writer);
		    serializer.startDocument("UTF-8", true);
		    serializer.startTag("", "Hscore");
		    
		    serializer.attribute("", "highScore", Integer.toString(highScoretc));
		    serializer.attribute("", "lastScore", Integer.toString(lastScoretc));
		    
		    serializer.attribute("", "highScoresv", Integer.toString(highScoresv));
		    serializer.attribute("", "lastScoresv", Integer.toString(lastScoresv));
		    
		    serializer.attribute("", "highScorepq", Integer.toString(highScorepq));
		    serializer.attribute("", "lastScorepq", Integer.toString(lastScorepq));
		
		    serializer.endTag("", "Hscore");
		    serializer.endDocument();
		    
		    FileOutputStream fOut = openFileOutput("highscore", MODE_PRIVATE);
		    fOut.write(writer.toString().getBytes());
		    fOut.close();
	    }
	    catch (Exception e)
		{
			e.printStackTrace();
		}
    }
    
    /**
     * Order matters: config is read before the music starts so noSound and noMusic are already
     * set, gameLoopScreen is built before loadGameState and loadHighscore read it, and
     * allGameDataLoaded is set last so lifecycle callbacks touch the screens only once all exist.
     */
    public void loadGameData()
    {
		stdFont = SpriteFont.loadSpriteFont(this, Content,"fonts/RubberStamp_font");
		
		loadConfig();
		
		loadMusic("0");
		playMusic();
		
		endScreen = new CEndScreen(this);
		endScreen.LoadContent(Content);
		
		backGround = Content.LoadTexture2D("gfx/background");
		
		menuScreen = new CMenuScreen(this);
		menuScreen.LoadContent(Content);
		
		gameLoopScreen = new CGameLoopScreen(this);
		gameLoopScreen.LoadContent(Content);
		
		welcomeSnd = new CSound(this, "snd/welcome");
		
		helpScreen = new CHelpScreen(this);
		helpScreen.LoadContent(Content);		
		
    	if (setBuyDialog)
    	{    		
	    	initBuyDialog();
    	}
    	
		// A restored game makes handleSplashSwitch resume play instead of opening the menu.
		switchToGame = gameLoopScreen.loadGameState();
		
		loadHighscore();
		
		allGameDataLoaded = true;
    }
    
    /**
     * Copies the best and last score of the current play mode into the display strings; an
     * unlisted mode leaves both strings as they were.
     */
    void switchHighScoreString()
    {
    	switch(gameLoopScreen.playMode)
    	{
    	case PMODE_PUZZLEQUEST:
    		highScoreString = Integer.toString(highScorepq);    
    		lastScoreString = Integer.toString(lastScorepq);  
    		break;  		
    	case PMODE_CLASSIC:
    		highScoreString = Integer.toString(highScoretc);    
    		lastScoreString = Integer.toString(lastScoretc);
    		break;
    		
    	case PMODE_ENHANCED:
    		highScoreString = Integer.toString(highScoresv);    
    		lastScoreString = Integer.toString(lastScoresv);
    		break;
    		
    	default:
    		break;    		
    	}
    }
    
    /**
     * Reads noSound and noMusic from the private "ConfigData" file written by saveConfig; any
     * failure, including a missing file on first launch, leaves both flags as they were.
     */
    public void loadConfig()
    {
    	try
		{
			FileInputStream fIn = openFileInput("ConfigData");
			FileInputStream inputStream = new FileInputStream(fIn.getFD());
			
		    Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(inputStream);
		    Element element = doc.getDocumentElement();	
		    
	    	String value = element.getAttribute("noSound");
	    	
	    	if (value != null)
	    	{
	    		noSound = Boolean.parseBoolean(value);
	    	}
	    	
	    	value = element.getAttribute("noMusic");
	    	
	    	if (value != null)
	    	{
	    		noMusic = Boolean.parseBoolean(value);
	    	}
	    	
		    inputStream.close();	    	
		    fIn.close();
		    
		}
		catch(Exception e)
		{
			
		}
    }
    
    /**
     * Writes the two flags as attributes of a single ConfigData element, replacing the file
     * content; errors are swallowed.
     */
    public void saveConfig()
    {    		
		XmlSerializer serializer = Xml.newSerializer();
	    StringWriter writer = new StringWriter();

	    try
	    {
		    serializer.setOutput(writer);
		    serializer.startDocument("UTF-8", true);
		    serializer.startTag("", "ConfigData");
		    
		    serializer.attribute("", "noSound", Boolean.toString(noSound));
		    serializer.attribute("", "noMusic", Boolean.toString(noMusic));
		    
		    serializer.endTag("", "ConfigData");
		    serializer.endDocument();
		    
		    FileOutputStream fOut = openFileOutput("ConfigData", MODE_PRIVATE);
		    fOut.write(writer.toString().getBytes());
		    fOut.close();
	    }
	    catch (Exception e)
		{

		}
    }
	
	/**
	 * Applies the market settings, the native resolution, the listener and the layout before the
	 * engine's onCreate runs, and builds the Play Games client only after it.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
        maxTime = 0.2f;
	
    	// set the market specific links and settings
    	switch(market)
    	{
    	case EMARKET_AMAZON:  
    		MoreGamesLink = "amzn://apps/android?p=com.prilanor.tapblox&showAll=1";
    		TapBloxAdFreeMarketLink = "amzn://apps/android?p=com.prilanor.tapbloxadfree";
    		TapBloxMarketLink = "amzn://apps/android?p=com.prilanor.tapblox";
    		setBuyDialog = true;
    		break; 
    		
    	case EMARKET_TSTORE:
    		break;
    		
    	case EMARKET_ANDROID:
    		
    		MoreGamesLink = "market://search?q=pub:PrilaNor";
    		marketQRCodeImage =  "sharegfx/highscoreBannerQRGooglePlay.jpg";
    		setBuyDialog = false;
    		// Only this market enables the license screen at start and sets a marketQRCodeImage
    		// path.
    		showLicenseScreenOnStart = true;
    		break;    		
    		
    	case EMARKET_APIT:
    		
    		TapBloxAdFreeMarketLink = "appcenter://package/com.prilanor.tapbloxadfree";
    		TapBloxMarketLink = "appcenter://package/com.prilanor.tapblox";
    		setBuyDialog = true;
    		break;   
    		
    	case EMARKET_JAPANTAIWAN:
            break;
            
    	case EMARKET_SAMSUNGAPP:
    		
    		enableAllGameModes = true;
            break;
            
    	case EMARKET_MOBIREACH:
    		
    		MoreGamesLink = "superstore://search?q=pub:127538";
    		break;
    		
    	case EMARKET_BLACKBERRY:
    		
    		publisherID = "YOUR_BLACKBERRY_AD_UNIT_ID";
    		soundChannels = 8;
    		MoreGamesLink        		= "http://appworld.blackberry.com/webstore/vendor/87726";
             
             platform                    = "blackberry";
            
             enableAllGameModes      = true;
    		
           break;
            
    	case EMARKET_NOKIAX:
    		
    		publisherID = "YOUR_NOKIAX_AD_UNIT_ID";
    		platform 		         = "nokiax";
    		
    		MoreGamesLink  			 = "market://search?q=pub:PrilaNor";
            
            enableAllGameModes   = true;
    		
           break;
            
            
    	case EMARKET_YANDEX:
    		
    		publisherID = "YOUR_YANDEX_AD_UNIT_ID";
            platform         	    = "yandex";
            MoreGamesLink = "market://search?q=pub:PrilaNor";
            
            enableAllGameModes   = true;
    		
           break;
            
    	case EMARKET_GETJAR:
    		
    		publisherID = "YOUR_GETJAR_AD_UNIT_ID";
            platform = "getjar";
            
            MoreGamesLink = "market://search?q=pub:PrilaNor";

            
            enableAllGameModes      = true;
    		
    		break;
    		
		default:       	
			break;    		
    	}
		
		screenSize =  new Vector2(768, 1024);
		
		// Positions set in this class, such as tapFieldPos and fullScreenAdButtonPos, are given in
		// this 768 by 1024 space.
		setNativeResolution(screenSize.X, screenSize.Y);
		
		defaultSceneColorFadeOut = new Color(Color.White);
		
		setGameListener(this);
		
		// Sets the layout before super.onCreate; setAd later sets it again when it attaches the
		// banner.
		setContentView(R.layout.main);
          
        super.onCreate(savedInstanceState);
        
        // Only EMARKET_ANDROID builds a client, and only when Play Services reports SUCCESS;
        // otherwise mGamesClient stays null and the Play Games methods that check for null return
        // early.
        if (market == EMARKET.EMARKET_ANDROID)
        {
			if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS)
			{
				// Create the Google API Client with access to Games
				mGamesClient = new GoogleApiClient.Builder(this)
		        .setGravityForPopups(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL)
		        .addApi(Games.API).addScope(Games.SCOPE_GAMES)
		        .addConnectionCallbacks(this)
		        .addOnConnectionFailedListener(this)
		        .build();
			}
			
			if (mGamesClient != null)
			{
				// The client has only just been built and not yet connected, so this yields false;
				// onConnected sets it later.
				signedIn = mGamesClient.isConnected();
			}
        }       
	}
	
	/**
	 * Engine content hook: sets the clear color, sets up ads and the first-start work on the UI
	 * thread, fixes block geometry and the texture scale, then loads the splash screen and
	 * switches to it.
	 */
	@Override
	public void LoadContent(ContentManager content)
	{
		
		// The channels are 46, 139 and 214 out of 255, scaled into the 0 to 1 range.
		Renderer.setClearColor((46f/255f), (139f/255f), (214f/255f), 1);		

		// Views and ads are created in this posted runnable because Android only lets the UI
		// thread build and attach views; the rest of LoadContent continues without waiting for it.
		runOnUiThread(new Runnable()
		{
			public void run() 
			{	
				// The engine's static listener cast back to this activity, used as the Context for
				// the interstitial and the connectivity service.
				TapBloxActivity listener = (TapBloxActivity) GameActivity.listener;
				
				// Builds and attaches the banner at top center; adViewGoogle must exist before
				// loadAd is called below.
				setAd(publisherID, EAdPosition.TOP_CENTER, false, 0);  
				
					AdRequest.Builder adRequestBuilder = new AdRequest.Builder().setGender(AdRequest.GENDER_MALE);
						
					// Non-personalized consent adds the AdMob "npa" extra set to "1";
					// loadFullScreenAd applies the same rule to interstitial requests.
					if(consentStatus == ConsentStatus.NON_PERSONALIZED)
					{
						Bundle extras = new Bundle();
						extras.putString("npa", "1");
						adRequestBuilder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
					}
					
					adRequest = adRequestBuilder.build();	
					
					adViewGoogle.loadAd(adRequest);
					
					// Marks this AdView as current; the banner listener ignores callbacks from any
					// other view.
					adMView = adViewGoogle;
					
					interstitial = new InterstitialAd(listener);
					interstitial.setAdUnitId(interstitialPublisherID);
					
					interstitial.setAdListener(new AdListener() 
					{
			            @Override
			            public void onAdLoaded()
			            {
			            	Log.v("PrilaNorGameEngine", "FS Ad Loaded");
			                	interstitialLoaded = true;
			            }

			            @Override
			            public void onAdFailedToLoad(int errorCode)
			            {
			            	String errorReason = "";
			            	
			            	// Maps the numeric load error to a log text; any other code logs an
			            	// empty reason.
			            	switch(errorCode)
			            	{
			            	case 0:
			            		errorReason = "Internal error";
			            		break;
			            			
			            	case 1:
			            		errorReason = "Invalid request";
			            		break;
			            			
			            	case 2:
			            		errorReason = "Network Error";
			            		break;
			            			
			            	case AdRequest.ERROR_CODE_NO_FILL:
			            		errorReason = "No fill";
			            		break;
			            	}
			            	
			            	Log.e("PrilaNorGameEngine", "FS Ad loading error: " + errorReason);
			            }
			            
			            @Override
						public void onAdClosed()
				        {
			            	// Closing the interstitial leaves the splash screen the same way
			            	// showFullScreenAd does when no ad is ready.
			            	handleSplashSwitch();							
				        }
			     });
					
					try 
					{					
						ConnectivityManager cm = (ConnectivityManager) listener.getSystemService(Context.CONNECTIVITY_SERVICE);
						NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
						NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
					  
						boolean isWifiConn = false;
						boolean isMobileConn = false;
						
						isWifiConn = wifi == null ? false : wifi.isConnected();
					  	isMobileConn = mobile == null ? false : mobile.isConnected();
					  
						// The first-start check runs only with a Wi-Fi or mobile connection, so an
						// offline first launch is not recorded and the next online launch still
						// counts as the first.
						if (isWifiConn || isMobileConn)
						{					
							int firstStart = 0;
							
							try
							{
								FileInputStream fIn = openFileInput("firstStart");
								// read returns the first byte, or -1 for an empty file; a missing
								// file throws and keeps 0, so anything but 1 means first start.
								firstStart = fIn.read();
								fIn.close();
							}
							catch(Exception e)
							{
		
							}
							
							if (firstStart != 1)
							{
								// this is the first start
								firstAppStart = true;
							
								try
								{
									
									// Writes the marker byte 1 so later launches skip this block.
									FileOutputStream fOut = openFileOutput("firstStart", MODE_PRIVATE);
									fOut.write(1);
									fOut.close();
									
									// The request runs on its own thread because Android forbids
									// network calls on the UI thread; it sends platform, package
									// name and language, reads at most 256 bytes, and ignores both
									// the reply and all errors.
									Thread connectThread = new Thread(new Runnable()
									{
										public void run()
										{
											try
										    {										    	
										    	String pkg = getClass().getPackage().getName();
										    	String link ="http://www.devstudio.example/client/news.php?platform=" + platform + "&game=" + pkg + "&language=" + language + "&clientNewsId=0";
												
										    	URL page = new URL(link);
												  
											    HttpURLConnection conn = (HttpURLConnection) page.openConnection();

											    try
											    {
												    BufferedInputStream in = new BufferedInputStream(conn.getInputStream());
												    byte[] contents = new byte[256];
												    
												    in.read(contents);
											    }
											    catch(Exception e)
											    {
											    }
							
											    conn.disconnect();
											}
											catch(Exception e)
											{
											}
										}
									});
									
									connectThread.start();
								}
								catch(Exception e)
								{
									
								}																

								// sign in the user on the first app start
								signIn();
							}							
					  }
			
					}
					catch(Exception e)
					{
						
					}
				
			}});

		// Blocks are 82 by 82 virtual pixels; blockOrigin is half of that, 41 by 41.
		blockSize = new Vector2(82, 82);
		blockOrigin = new Vector2(blockSize.X/2, blockSize.Y/2);
		
		tapFieldPos =   new CRectangle(138, 100, 600, 1000);

		// This initial value is always replaced by the chain below, which picks a scale from
		// scalefactor: above 8 gives 1/8, above 4 gives 1/4, above 2 gives 1/2, otherwise 1; for
		// example, scalefactor 3 yields 1/2.
		textureScaleFactor = 1.0f/8.0f;
		
		if (scalefactor > 8)
		{			
			textureScaleFactor = 1f/8f;
		}
		else if(scalefactor > 4 )
		{
			textureScaleFactor = 1f/4f;
		}
		else if (scalefactor > 2)
		{
			textureScaleFactor = 1f/2f;
		} 
		else
		{
			textureScaleFactor = 1f;
		}
		
		fullScreenAdButtonPos = new Vector2(500, 20);
		fullScreenAdButtonTexture = content.LoadTexture2D("gfx/AdExit");
					
		splashScreen = new CSplashScreen(this);
		splashScreen.LoadContent(content);
		
		// Entering the splash screen hides the banner and starts the fade of whatever lastGameMode
		// now holds.
		switchGameMode(EGMODE.GMODE_SPLASHSCREEN);		
	}

	/**
	 * Saves the game state whenever the screens exist; during play it also records the score,
	 * which submits it and rewrites the score file, and sets showPause so play resumes paused.
	 */
	@Override
	protected void onPause()
	{
		super.onPause();
        
        if (allGameDataLoaded)
        {
        	gameLoopScreen.saveGameState();
  
        	if (GameMode == EGMODE.GMODE_GAME)
        	{
        		saveHighscore();
        		gameLoopScreen.showPause = true;
        	}
        }
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}
	
	/**
	 * Music follows window focus, restarting on gain and stopping on loss, and losing focus also
	 * sets showPause; before loadGameData finishes nothing happens.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		
		if (hasFocus)
		{
			if (allGameDataLoaded)
    	 	{
            		playMusic();
    	 	}
		}
		else
		{
			if (allGameDataLoaded)
    	 	{
					stopMusic();
				
            	gameLoopScreen.showPause = true;
    	 	}
		}
	}
	
	/**
	 * Shows nothing unless createBuyDialog has already built the dialog.
	 */
	@Override
	public void showBuyDialog()
	{	
        if (BuyDialog != null)
        {
        	BuyDialog.show();
        }
	}
	
	/**
	 * Builds the support dialog in German when the locale's ISO 639-2 code is "deu" and in English
	 * otherwise. Each of its three buttons writes the byte 1 to the private "buyDialog" file, and
	 * only the rate button also opens TapBloxMarketLink, which onCreate may have changed per
	 * market.
	 */
	@Override
	public void createBuyDialog()
	{	
		if (locale.getISO3Language().equals("deu"))
		{
			buyDialogMessage = "Wenn Du Tap Blox magst, bitte unterst\ufffdtze uns, mit einer Bewertung oder dem Kauf der Werbefreien Version";
			buyDialogBuy = "zur Vollversion";
			buyDialogRate = "zur Bewertung";
			buyDialogNo = "Nein Danke";
		}
		else
		{
			buyDialogMessage = "If you like Tap Blox, please support us. Please rate this game or buy Ad-Free Version";
			buyDialogBuy = "Buy Fullversion";
			buyDialogRate = "Rate";
			buyDialogNo = "No Thanks";
		}
		
		BuyDialog = new AlertDialog.Builder(this);
	    BuyDialog.setMessage(buyDialogMessage);
	    
	    BuyDialog.setPositiveButton(buyDialogBuy, new DialogInterface.OnClickListener()
	    {
	        public void onClick(DialogInterface dialog, int which)
	        {
	        	try
	        	{	        		
				    FileOutputStream fOut = openFileOutput("buyDialog", MODE_PRIVATE);
				    fOut.write(1);
				    fOut.close();      	
				}
				catch (Exception e)
				{
				}	        	
	        }
	    });
	    
	    BuyDialog.setNeutralButton(buyDialogRate, new DialogInterface.OnClickListener()
	    {
	        public void onClick(DialogInterface dialog, int which)
	        {
	        	try
	        	{    
				    FileOutputStream fOut = openFileOutput("buyDialog", MODE_PRIVATE);
				    fOut.write(1);
				    fOut.close();      	
				}
				catch (Exception e)
				{
				}
	        	
	    		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(TapBloxMarketLink));
	    		startActivity(intent);    			
	        }
	    });
	    
	    BuyDialog.setNegativeButton(buyDialogNo, new DialogInterface.OnClickListener() 
	    {
	        public void onClick(DialogInterface dialog, int which)
	        {            
	        	try
	        	{
	        		
				    FileOutputStream fOut = openFileOutput("buyDialog", MODE_PRIVATE);
				    fOut.write(1);
				    fOut.close();      	
				}
				catch (Exception e)
				{
					
				}
	        }
	    });
	}
	
	/**
	 * Called from Update once the fade reaches zero; leaving the help screen puts it to sleep, and
	 * other screens need nothing.
	 */
	public void onPreviouseScreenDisappeared()
	{
		switch(lastGameMode)
		{
		case GMODE_HOWTOPLAY:
			helpScreen.goSleep();
			break;
		default:
			break;
		}	
	}
	
	/**
	 * Per-frame step: counts down adTimer, advances the fade, updates the active screen, then
	 * handles the ad exit overlay.
	 */
	@Override
	public void Update(float elapsedTime)
	{
		if (adTimer > 0)
		{
			adTimer -= elapsedTime;
		}
		
		// Fade speed is 700 alpha steps out of 256 per second, so a full fade lasts about 0.37 s;
		// at about 0.0167 s per frame, each frame removes about 11.7.
		double timer = elapsedTime * 700;
		
		if (globalScreenTimer < 10)
		{
			globalScreenTimer += elapsedTime;
		}
		
		// Runs only while alpha is above zero, so the callback below fires once per fade; the
		// branch that reaches zero also sets alpha to 0 and stops further passes.
		if ((defaultSceneColorFadeOut.a * 256) > 0)
		{
			double timerTest = (defaultSceneColorFadeOut.a * 256);
			timerTest -= timer;
			
			if (timerTest <= 0)
			{
				onPreviouseScreenDisappeared();
			}
			
			// This only happens when the step is at most one unit, that is, elapsedTime up to
			// about 1/700 s, and it keeps the color fully opaque.
			if (timerTest >= 255)
			{
				defaultSceneColorFadeOut.r = 1;
				defaultSceneColorFadeOut.g = 1;
				defaultSceneColorFadeOut.b = 1;
				defaultSceneColorFadeOut.a = 1;	
			}
			else if (timerTest <= 0)
			{
				defaultSceneColorFadeOut.r = 0;
				defaultSceneColorFadeOut.g = 0;
				defaultSceneColorFadeOut.b = 0;
				defaultSceneColorFadeOut.a = 0;	
			}
			else
			{
				// Example: alpha 1 and elapsed 0.0167 give 256 - 11.69 = 244.31, so all four
				// channels become about 0.954.
				defaultSceneColorFadeOut.r = defaultSceneColorFadeOut.g = defaultSceneColorFadeOut.b = defaultSceneColorFadeOut.a = (float)(timerTest/256);
			}		
		}
		
		switch(GameMode)
		{
		case GMODE_SPLASHSCREEN:			
			splashScreen.update(elapsedTime);
			break;
		case GMODE_ENDSCREEN:			
			endScreen.update(elapsedTime);
			break;
		case GMODE_HOWTOPLAY:			
			helpScreen.update(elapsedTime);			
			break;
		case GMODE_GAME:
			
			gameLoopScreen.update(elapsedTime);
			
			break;
		case GMODE_MENU:
			
			// While the ad exit overlay is up, the menu does not update and the welcome timer does
			// not advance.
			if (!showFullScreenadButton)
			{
				menuScreen.update(elapsedTime);
				
				// Plays the welcome sound once, after one second in the menu; setting 1.1 keeps it
				// from counting again.
				if (welcome < 1)
				{
					welcome += elapsedTime;
					if (welcome >= 1)
					{
						welcome = 1.1f;				
						welcomeSnd.play();
					}
				
				}
		
			}
		default:
			break;
		}	
		
		if (showFullScreenadButton)
		{
			hideAd();
			
			// Clears the overlay on a touch release, meaning a touch in the previous frame and
			// none in this one, or on back; the banner is hidden every frame while the overlay is
			// up.
			if (!currentToucheState.AnyTouch() && previousToucheState.AnyTouch() || isPressedBack())
			{
				showFullScreenadButton = false;
			}
		}
	}

	/**
	 * Draws the active screen at full color, then the previous screen on top tinted by the fade
	 * color so the old one fades out over the new; the ad exit overlay, if up, is drawn last over
	 * both.
	 */
	@Override
	public void Draw()
	{	
		switch(GameMode)
		{
		case GMODE_SPLASHSCREEN:
			
			splashScreen.draw(Color.White);
			
			break;
		case GMODE_ENDSCREEN:
			
			endScreen.draw(Color.White);
			
			break;
			
		case GMODE_HOWTOPLAY:
			
			helpScreen.draw(Color.White);
			
			break;
			
		case GMODE_MENU:
			menuScreen.draw(Color.White);
			break;
			
		case GMODE_GAME:
			
			gameLoopScreen.draw(Color.White);
			
			break;
	
			
		default:
			
			break;
		}
		
		// draw the previous screen fading out
		if (defaultSceneColorFadeOut.a > 0)
		{
			switch(lastGameMode)
			{
			case GMODE_SPLASHSCREEN:
				splashScreen.draw(defaultSceneColorFadeOut);
				break;
			case GMODE_ENDSCREEN:			
				endScreen.draw(defaultSceneColorFadeOut);			
				break;
			case GMODE_HOWTOPLAY:			
				helpScreen.draw(defaultSceneColorFadeOut);			
				break;
			case GMODE_GAME:
				gameLoopScreen.draw(defaultSceneColorFadeOut);			
				break;
			case GMODE_MENU:
				{
					menuScreen.draw(defaultSceneColorFadeOut);
				}		
			default:				
				break;
			}
			
		}	
		
		if (showFullScreenadButton)
		{
			spriteBatch.Begin();	
			spriteBatch.Draw(backGround, Vector2.Zero, Color.White);
			spriteBatch.Draw(fullScreenAdButtonTexture, fullScreenAdButtonPos, Color.White);	
			spriteBatch.End();
		}		
	}
	
	/**
	 * On the UI thread, marks the attempt as user-requested so onConnectionFailed may show a
	 * resolution, then reconnects an existing connection or starts a new one; without a client it
	 * does nothing.
	 */
	public void signIn()
	{
		 runOnUiThread(new Runnable()
	     {
	         @Override
	         public void run()
	         {                         
	             if (mGamesClient != null)
	             {
	            	 userSignIn = true; 
	            	 
	            	 if (mGamesClient.isConnected())
	            	 {
	            		 mGamesClient.reconnect();
	            	 }
	            	 else
	            	 {
	            		 mGamesClient.connect();
	            	 }
	             }              
	         }
	     });	
	}
	
    /**
     * Connections started here leave userSignIn as it is, so after a cleared flag a failure only
     * resets signedIn without prompting the user; onStop disconnects again.
     */
    @Override
    public void onStart()
    {
        super.onStart();
        
    	if (mGamesClient != null)
    	{
    		mGamesClient.connect();  		
    	}
    }

    @Override
    public void onStop()
    {
        super.onStop();
        
    	if (mGamesClient != null)
    	{
    		mGamesClient.disconnect();
    	}
    }
	
	/**
	 * Opens the Play Games leaderboard list on the UI thread, only when a client exists and
	 * signedIn is true.
	 */
	public void showHighscore()
	{
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {           	
            	if (mGamesClient != null &&  signedIn)
            	{
	            	startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent(mGamesClient), RC_UNUSED);
            	}            	
            }
        });
	}
	
	
    @Override
    public void onConnectionSuspended(int cause)
    {
        signedIn = false;
    }
    
    /**
     * Request code for the leaderboard and achievement screens; onActivityResult only reacts to
     * RC_RESOLVE.
     */
    static final int RC_UNUSED = 5001;
    
    /**
     * After a successful resolution, connects again unless the client is already connected.
     */
    @Override
    public void onActivityResult(int requestCode, int responseCode, Intent intent)
    {
        super.onActivityResult(requestCode, responseCode, intent);
        
        if (requestCode == RC_RESOLVE && responseCode == RESULT_OK)
        {
        	if (!mGamesClient.isConnected())
        	{
        		mGamesClient.connect();
        	}
         }
    }
    
    /**
     * Always clears signedIn; only a user-requested attempt that has a resolution starts the
     * resolution activity, and userSignIn is reset so later automatic failures stay silent.
     */
    @Override
    public void onConnectionFailed(ConnectionResult result)
    {
    	signedIn = false;

    	if (userSignIn)
    	{ 
    		if (result.hasResolution())
    		{
    			try
	            {  	              
	            	result.startResolutionForResult(this, RC_RESOLVE);
	            }
	            catch(IntentSender.SendIntentException e)
	            {
	            	e.printStackTrace();         	
	            }    			
    		}
            
            userSignIn = false;
    	}
    }
	
    @Override
    public void onConnected(Bundle connectionHint)
    {	
    	signedIn = true;
    }
    
    
    /**
     * Unlocks each score tier once while signed in: 25000 bronze, 100000 silver, 500000 gold,
     * 1000000 platinum. The checks are independent, so a score of 120000 unlocks bronze and silver
     * in the same call.
     */
    public void setAchievmentByScore(int score)
    {
    	if(signedIn == false)
    	{
    		return;
    	}
    	
    	if (score >= 25000 && !achievmentBronze)
    	{
    		Games.Achievements.unlockImmediate(mGamesClient, getString(R.string.achievement_bronze));
    		achievmentBronze = true;
    	}
    	
    	if (score >= 100000 && !achievmentSilver)
    	{
    		Games.Achievements.unlockImmediate(mGamesClient, getString(R.string.achievement_silver));
    		achievmentSilver = true;
    	}
    	
    	if (score >= 500000 && !achievmentGold)
    	{
    		Games.Achievements.unlockImmediate(mGamesClient, getString(R.string.achievement_gold));
    		achievmentGold = true;
    	}
    	
    	if (score >= 1000000 && !achievmentPlatinium)
    	{
    		Games.Achievements.unlockImmediate(mGamesClient, getString(R.string.achievement_platinum));
    		achievmentPlatinium = true;
    	}
    	
    }
    
    /**
     * Unlocks the master achievement once per activity instance, and only while signed in.
     */
    public void setMasterAchievment()
    {
    	if(signedIn == false)
    	{
    		return;
    	}
    	
    	if (!achievmentMaster)
    	{
    		Games.Achievements.unlockImmediate(mGamesClient, getString(R.string.achievement_master));
    		achievmentMaster = true;
    	}
    }
	
    /**
     * Submits to the leaderboard of the given play mode; an unlisted mode, a missing client or no
     * sign-in sends nothing.
     */
    public void sendHighscore(int score, EPlayMode playMode)
	{
    	if (mGamesClient == null )
    	{
    		return;
    	}
    	
    	if(signedIn == false)
    	{
    		return;
    	}
    	
    	switch(playMode)
        {
    	case PMODE_PUZZLEQUEST:	
    		Games.Leaderboards.submitScore(mGamesClient, getString(R.string.leaderboard_puzzle), score);  		
    		break;
    	case PMODE_CLASSIC:	
    		Games.Leaderboards.submitScore(mGamesClient, getString(R.string.leaderboard_classic), score);    		
    		break;
    		
    	case PMODE_ENHANCED:		
    		Games.Leaderboards.submitScore(mGamesClient, getString(R.string.leaderboard_enhanced), score);  		
    		break;
    		
    	default:
    		break;    		
        }	
	}
	
	/**
	 * Same guards as sendHighscore, but it starts the activity directly instead of posting to the
	 * UI thread.
	 */
	public void showAchievements()
	{
		
    	if (mGamesClient == null )
    	{
    		return;
    	}
    	
    	if(signedIn == false)
    	{
    		return;
    	}
    	
    	startActivityForResult(Games.Achievements.getAchievementsIntent(mGamesClient), RC_UNUSED);	
	}
	
	/**
	 * Leaves the splash screen. A restored game resumes with showPause set, welcome at 1.1 so the
	 * welcome sound is skipped, and the timer string and addScore(0) refreshed; otherwise the menu
	 * opens and the update timer is reset. switchToGame is cleared so a later call goes to the
	 * menu.
	 */
	public void handleSplashSwitch()
	{		
		if (switchToGame)
		{
			switchToGame = false;
			switchGameMode(EGMODE.GMODE_GAME);
			welcome = 1.1f;
			gameLoopScreen.showPause = true;
			gameLoopScreen.updateTimerString(true);
			gameLoopScreen.addScore(0);

		}
		else
		{
			switchGameMode(EGMODE.GMODE_MENU);
			resetUpdateTimer();
		}
	}
	
	/**
	 * Creates the banner AdView and adds it to rl at the requested position. adSize 1 gives a
	 * smart banner and 2 a medium rectangle; any other value picks by width: LEADERBOARD if
	 * viewPortWidth is at least its 728 dp times the density, else FULL_BANNER at 468 dp, else
	 * BANNER. At density 2, for example, LEADERBOARD needs 1456 pixels.
	 */
	public void setAd(String publisherId, EAdPosition position, boolean wideAd, int adSize)
	{
		{
			// Resets the content view before rebuilding; rl becomes the content view again at the
			// end, with the banner added.
			setContentView(R.layout.main);
			float scale = this.getResources().getDisplayMetrics().density;
				
			adPosition = position;
			
			if (adSize == 1)
			{
				adViewGoogle = new AdView(this);		
				
				adViewGoogle.setAdSize(AdSize.SMART_BANNER);
				adViewGoogle.setAdUnitId(publisherId);
				
			}
			else if (adSize == 2)
			{
				adViewGoogle = new AdView(this);		
				
				adViewGoogle.setAdSize(AdSize.MEDIUM_RECTANGLE);
				adViewGoogle.setAdUnitId(publisherId);
				
			}
			else if (wideAd)
			{
				// get the width for a banner
				if (viewPortWidth >= (AdSize.LEADERBOARD.getWidth() * scale))
				{
					adViewGoogle = new AdView(this);	
					adViewGoogle.setAdSize(AdSize.LEADERBOARD);
					adViewGoogle.setAdUnitId(publisherId);
				}
				else if (viewPortWidth >= (AdSize.FULL_BANNER.getWidth() * scale))
				{
					adViewGoogle = new AdView(this);
					adViewGoogle.setAdSize(AdSize.FULL_BANNER);
					adViewGoogle.setAdUnitId(publisherId);
				}
				else
				{
					adViewGoogle = new AdView(this);
					adViewGoogle.setAdSize(AdSize.BANNER);
					adViewGoogle.setAdUnitId(publisherId);
				}
			}
				
			else
			{
				if (viewPortWidth >= (AdSize.LEADERBOARD.getWidth() * scale))
				{
					adViewGoogle = new AdView(this);		
					
					adViewGoogle.setAdSize(AdSize.LEADERBOARD);
					adViewGoogle.setAdUnitId(publisherId);
				}
				else if (viewPortWidth >= (AdSize.FULL_BANNER.getWidth() * scale))
				{
					adViewGoogle = new AdView(this);		
					
					adViewGoogle.setAdSize(AdSize.FULL_BANNER);
					adViewGoogle.setAdUnitId(publisherId);
				}
				else
				{
					adViewGoogle = new AdView(this);
					adViewGoogle.setAdSize(AdSize.BANNER);
					adViewGoogle.setAdUnitId(publisherId);
				}
			}	
			
			adViewGoogle.setAdListener(new AdListener()
			{
			    @Override
			    public void onAdLoaded()
			    {
			    	// A callback from an AdView that is no longer adMView is ignored, so an old
			    	// view cannot change adIsThere.
			    	if (adMView != adViewGoogle) return;
			    	
			    	adIsThere = true;
			    	// Requests a new layout so the loaded banner gets its space.
			    	rl.requestLayout();

			    }
			    
			    @Override
			    public void onAdFailedToLoad(int errorCode)
			    {
			    	
			    	if (adMView != adViewGoogle) return;
	            	
			    	// Both branches clear adIsThere, so any load failure means no banner.
			    	switch(errorCode)             		
			    	{
			    	
			    	case AdRequest.ERROR_CODE_NO_FILL:
			    		adIsThere = false;
                        break;
                	default:
                		adIsThere = false;
		    			break;	                	
			    	}
			    }
			    
			    @Override
			    public void onAdOpened()
			    {
			    	
			    }
			    
			    @Override
			    public void onAdClosed()
			    {
			    	
			    }
			    
			    @Override
			    public void onAdLeftApplication()
			    {
			    	
			    }
			});
			
			
			RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
			
			// A position not listed here adds no rule, leaving the banner at the RelativeLayout
			// default of top left.
			switch(position)
			{
		        case BOTTOM_LEFT:
		        	adParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		        	adParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		        	break;
		        case BOTTOM_CENTER:
		        	adParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		        	adParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		        	break;    	
		        case BOTTOM_RIGHT:
		        	adParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		        	adParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		        	break;   
		        case TOP_LEFT:
		        	adParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		        	adParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		        	break;
		        case TOP_CENTER:
		        	adParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		        	adParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		        	break;    	
		        case TOP_RIGHT:
		        	adParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		        	adParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		        	break;	        
			}	
						
			rl.addView(adViewGoogle, adParams);
	
			setContentView(rl);

		}	
	}

	/**
	 * Shows the interstitial if it is ready and clears interstitialLoaded, and its listener calls
	 * handleSplashSwitch on close; with no ready ad handleSplashSwitch runs at once, so either way
	 * the splash screen is left.
	 */
	public void showFullScreenAd()
	{
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {         
            	if (interstitial != null && interstitial.isLoaded())                               
                {  
    	        	interstitialLoaded = false; 	

                	interstitial.show();
                }
                else
                {
                	handleSplashSwitch();
                }   
            }
        });
	}
	
	/**
	 * Requests a new interstitial on the UI thread with the same consent rule as the banner;
	 * interstitialLoaded turns true only when the listener later reports the load.
	 */
	public void loadFullScreenAd()
	{
        
        if (interstitial != null)
    	{           	
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {      
                	if (interstitial != null)
                    { 
        				AdRequest.Builder adRequestBuilder = new AdRequest.Builder().setGender(AdRequest.GENDER_MALE);
    					
						if(consentStatus == ConsentStatus.NON_PERSONALIZED)
						{
							Bundle extras = new Bundle();
							extras.putString("npa", "1");
							adRequestBuilder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
						}
						adRequest = adRequestBuilder.build();	
        			
        				interstitial.loadAd(adRequest);    
                    }
                }
            });
    	}
	}
	
	/**
	 * Reports the listener's flag rather than asking the interstitial itself.
	 */
	public boolean fullScreenAdLoaded()
	{
		return interstitialLoaded;
	}
	
	@Override
	public void newSufaceCreated()
	{
		
	}
	
	@Override
	public void surfaceChanged()
	{
		
	}
}
