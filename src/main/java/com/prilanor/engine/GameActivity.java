/*
 * Runs the game side of an Android activity: the frame loop, input collection, audio, ad display
 * and a consent gate, all around one GameListener. onSurfaceCreated, setUpViewPort and onDrawFrame
 * form the rendering side, and onDrawFrame does nothing until onSurfaceCreated has run. The UI
 * thread feeds touch records into two synchronized lists and button or axis values into per-device
 * GamePadState and RemoteState objects. Each unpaused frame takes a capped delta time, calls
 * listener.Update and listener.Draw, then copies current input into previous and rebuilds current
 * from the device lists and TouchPanel. Subclasses set fields such as nativeWidth, dataIsInZip or
 * showLicenseScreenOnStart before calling super.onCreate, which reads them.
 */
package com.prilanor.engine;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.opengl.GLES10;
import android.opengl.GLU;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Xml;
import android.view.Display;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import com.android.vending.expansion.zipfile.APKExpansionSupport;
import com.android.vending.expansion.zipfile.ZipResourceFile;
import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.Random;
import java.util.Vector;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xmlpull.v1.XmlSerializer;

/**
 * Implements SensorEventListener for the accelerometer and Animation.AnimationListener so that
 * onAnimationEnd can detach the ad view after it slides out. It is declared abstract, so it only
 * runs through a subclass.
 */
public abstract class GameActivity extends Activity implements SensorEventListener, Animation.AnimationListener {
    public static final String TAG = "SampleGameEngine";

    public enum EAspectRatio {
        EA854, EA800, EA480, EA320, EAUNKNOWN
    }

    /**
     * Caps on tracked devices. getNewControllers stops adding devices past these counts, and
     * onSurfaceCreated sizes the state arrays with them, so the values must not change once the
     * surface exists.
     */
    int maxGamePads = 16;
    int maxRemotecontrollers=16;
    /**
     * Union of all pads and remotes for the current frame. onDrawFrame resets it, then
     * getRemoteState and getGamePadStates set isConnected when any device exists and pass each
     * device's state to copyToStateIfTrue with it.
     */
    public GamePadState currentCommonGamePadState;
    public GamePadState previousCommonGamePadState;
    /**
     * Slot i holds the per-frame copy of gameContollers.get(i). onSurfaceCreated allocates
     * maxGamePads entries, so the arrays are null until the first surface exists.
     */
    public GamePadState[] currentGamePadState;
    public GamePadState[] previousGamePadState;
    public RemoteState[] currentRemoteState;
    public RemoteState[] previousRemoteState;
    /**
     * TouchPanel snapshots for this frame and the one before. onDrawFrame copies current into
     * previous before refreshing current, so both are valid after onSurfaceCreated.
     */
    public TouchCollection currentToucheState;
    public TouchCollection previousToucheState;
    /**
     * Number of upcoming unpaused frames whose listener.Update is skipped while drawing goes on.
     * For example, 2 skips two updates and the third frame updates again.
     */
    public int skipUpdate = 0;
    /**
     * Maximum number of simultaneous SoundPool streams. It is read only when onCreate builds the
     * pool, so change it before that.
     */
    public int soundChannels = 16;
    public int mainVersion = 1;// version of the main expansion file
    public int patchVersion = 0;// version of the patch expansion file
    public boolean dataIsInZip = false;// set if the game data is read from the
    // APK expansion file
    public ZipResourceFile expansionFile;
    public SoundPool soundPool = null;
    public MediaPlayer mediaPlayer;
    /**
     * When true, onWindowFocusChanged does not pause, resume or schedule the ad on a focus change.
     */
    public boolean donotPauseOnWindowFocusChanged = false;
    public boolean doNotClearColorBufferBit = false;// keeps the last frame so
    // the same thing can be drawn
    // again until it is cleared
    float[] acceleration = new float[3];
    long lastFrameStart;
    public boolean noSound, noMusic;
    /**
     * When set, onPause ends the whole process with System.exit after pausing audio and the
     * surface.
     */
    public boolean shutDown = false;
    /**
     * It is static, so it outlives activity recreation until onDestroy nulls it. initBuyDialog and
     * the ad animations use it without a null check.
     */
    public static GameListener listener;
    public Locale locale;
    public String language;
	/**
	 * Set at the start of each unpaused frame when back is not held. After drawing, it lets
	 * onDrawFrame clear previouseBack, so a back release is reported to one Update only.
	 */
	boolean bbackKey=false;
    public boolean currentBack=false;
    public boolean previouseBack=false;
    public ContentManager Content = null;
    /**
     * It is static, so onCreate builds a renderer only when none exists in the process. onDestroy
     * clears it so the next activity builds its own.
     */
    public static CStateRenderer Renderer;
    public static SpriteBatch spriteBatch;
    /**
     * Design resolution in game units, mapped to pixels by scalefactor. Set it through
     * setNativeResolution before onCreate, which computes scalefactor from it first.
     */
    public float nativeWidth = 480;
    public float nativeHeight = 800;
    /**
     * Chooses which native dimension fills the screen: width when true, height otherwise.
     * setUpViewPort then letterboxes or crops the other axis.
     */
    boolean scaleToWidth = false;
    public int viewPortWidth, viewPortHeight;
    /**
     * viewArea is the whole visible screen in native units and may extend past the native
     * rectangle. tileSafeArea is the same area clipped to 0..nativeWidth and 0..nativeHeight.
     * setUpViewPort rebuilds both.
     */
    public CRectangle tileSafeArea, viewArea;
    boolean isPaused = false;
    boolean buyDialog = false;
    /**
     * Launch count, stored as a single byte in the startCounter file by initBuyDialog.
     */
    int startCounter = 0;
    public AlertDialog.Builder Message = null;
    public Vibrator vibrator = null;
    public float displayInch;
    public boolean is16BitScreenMode;
    public boolean useMediaButtons = false;
    public boolean isTV = false;
    public boolean isStick = false;
    boolean newsReaded = false;
    public boolean isNewsOpened = false;
    int lastNewsID;
    /**
     * Heap limit in megabytes once onCreate has run. The 24 stays only if the runtime query
     * throws.
     */
    public long maxMemory = 24;
    /**
     * When true, onCreate always builds CEGL10Renderer. When false, it tries CEGL20Renderer first
     * and falls back when that leaves no glSurface.
     */
    public boolean forceEGL10 = true;
    /**
     * Both static texture flags are set only by dontFilterTextures, and nothing in this class
     * resets them, so the choice lasts for the process.
     */
    public static boolean pixelPerfect = false;
    public static boolean bDontFilterTexture;
    /**
     * Outcome of the consent flow. It is set at once when no license screen is needed, otherwise
     * by the consent callbacks or the form's close callback.
     */
    public ConsentStatus consentStatus = null;
    /**
     * Set once the consent request has finished. onDrawFrame does nothing past its consent check
     * until this is true or bstartListener has been set directly.
     */
    boolean consentStatusReceived = false;
    public boolean buttonLicenseNeeded = true;
    /**
     * Set by a subclass before super.onCreate to require the consent form at start. A known prior
     * choice, a location outside the region or startListener clears it, and startListener clears
     * it only after saving isFirstRun as false.
     */
    public boolean showLicenseScreenOnStart = false;

    /**
     * Toggled by switch3DMode. When on, onDrawFrame draws each frame twice into side-by-side
     * halves, with inGameXOffset at 10 for the left half and -10 for the right.
     */
    public static boolean is3DMode = false;
    public static float inGameXOffset = 0;

    /**
     * Set to 0 when the display's unrotated width exceeds its height, otherwise 1. onSensorChanged
     * uses it to choose the accelerometer axis mapping.
     */
    int mNaturalOrientation;

    /**
     * Inserted between the external storage root and each relative path, as root + "/" +
     * SDCardDirectory + path. A value of "game/" with "music" therefore gives root/game/music, so
     * it needs its own trailing slash.
     */
    public static String SDCardDirectory = "";

    /**
     * When true, loadMusic and getFileList read from external storage instead of the expansion
     * file or the assets.
     */
    public static boolean onSDCard = false;

    /**
     * Non-null once onDrawFrame has built the consent form, which stops later frames from building
     * another.
     */
    ConsentForm.Builder licenseScreenBuilder = null;

    /**
     * Raw per-device states written by key and motion handlers on the UI thread. getNewControllers
     * replaces each list with new objects, and getGamePadStates and getRemoteState copy them into
     * the fixed slot arrays each frame.
     */
    public ArrayList<GamePadState> gameContollers = new ArrayList<GamePadState>();
    public ArrayList<RemoteState> remoteContollers = new ArrayList<RemoteState>();
    /**
     * Pending touch records for pointer ids 0 and 1. The synchronized add methods append to them,
     * and lockTouchEvents and unLockTouchEvents drain them under the same lock.
     */
    volatile Vector<CTouchHelper> touchList0 = new Vector<CTouchHelper>();
    volatile Vector<CTouchHelper> touchList1 = new Vector<CTouchHelper>();
    /**
     * When true, getRemoteControllerIds drops devices whose full name matches the HDMI, Virtual,
     * i2c or button patterns.
     */
    public boolean skipVirtualDevices = false;
    public CMatrix backupMatrix = new CMatrix();

    public void dontFilterTextures() {
        bDontFilterTexture = true;
        pixelPerfect = true;

    }

	/**
	 * Sets isTV when the system UI mode is television and never clears it. checkTVMode calls it
	 * only on HONEYCOMB_MR2 or newer.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    void checkGoogleTVMode() {
        UiModeManager uiManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);

        if (uiManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION) {
            isTV = true;
        }
    }

    /**
     * Treats a device as a TV when its model string starts with AFT, and also as a stick when it
     * starts with AFTM. String.matches must match the whole model, so the trailing (.*) is what
     * allows any suffix.
     */
    void checkAmazonTVMode() {
        if (Build.MODEL.matches("AFT(.*)")) {
            isTV = true;

            // Now we seem to have a Amazon TVdevice check if it is a stick
            if (Build.MODEL.matches("AFTM(.*)")) {
                isStick = true;
            }

        }

    }

    /**
     * Checks the model string first, and checks the UI mode only if the model did not mark a TV
     * and the system supports it. A TV starts with gamepad input active, so isGamePadActive is
     * forced on.
     */
    public void checkTVMode() {
        checkAmazonTVMode();

        if (!isTV && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            checkGoogleTVMode();
        }

        // TV devices start with gamepad input
        if (isTV) {
            isGamePadActive = true;

        }
    }

    /**
     * Reads the lastNewsID attribute of the root element from the private file that
     * savePrilaNorNewsId writes, and keeps it only if it is larger. A stored 7 with lastNewsID 5
     * gives 7, while a current 9 stays 9. Returns true when the file parsed. A missing file, bad
     * XML or a non-numeric value all end in the catch and return false.
     */
    boolean loadPrilaNorNewsId() {
        FileInputStream file = null;
        try {
            file = this.openFileInput("prilaNorNewsId");
            FileInputStream in = new FileInputStream(file.getFD());

            DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory
                    .newInstance();
            docBuilderFactory.setExpandEntityReferences(false);
            DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
            Document doc = docBuilder.parse(in);
            Element element = doc.getDocumentElement();

            String sValue = element.getAttribute("lastNewsID");// get new
            // lastNewsID
            int NewID = 0;
            if (sValue != null) {
                NewID = Integer.parseInt(sValue);
            }
            // only keep a newer id
            if (lastNewsID < NewID) {
                lastNewsID = NewID;

            }
            in.close();
            file.close();
            return true;
        } catch (Exception e) {
            try { if (file != null) file.close(); } catch (Exception e2) { }
        }
        return false;

    }

    /**
     * Hands the URI to any activity that accepts ACTION_VIEW. If no activity handles it, the
     * exception is only printed and the game continues.
     */
    public void openUrl(String url) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as openUrl, but with a fixed web address.
     */
    public void showFaceBookSite() {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri
                    .parse("http://www.facebook.com/examplestudio")));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes a one-attribute XML file, Config with lastNewsID, into private storage;
     * loadPrilaNorNewsId reads it back. Any failure is rethrown unchecked.
     */
    public void savePrilaNorNewsId() {
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        try {
            serializer.setOutput(writer);

            serializer.startDocument("UTF-8", true);
            serializer.startTag("", "Config");

            serializer.attribute("", "lastNewsID", Integer.toString(lastNewsID));// save
            // last
            // NewsID

            serializer.endTag("", "Config");
            serializer.endDocument();
            // MODE_PRIVATE creates or replaces the file, so each save overwrites the previous XML
            // instead of appending to it.
            FileOutputStream outputStream = this.openFileOutput(
                    "prilaNorNewsId", Context.MODE_PRIVATE);
            outputStream.write(writer.toString().getBytes());// now write the
            // XML File
            outputStream.close();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Shows the prepared Message dialog once: it needs newsReaded, and isNewsOpened blocks any
     * later call. The show is posted to the UI thread because dialogs may only be shown there. If
     * Message is still null, isNewsOpened stays false and a later call can try again.
     */
    public void showNews() {
        if (!newsReaded || isNewsOpened) {
            return;
        }
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (Message != null) {
                    isNewsOpened = true;
                    Message.show();// show it and mark that it is shown so next time is not opened
                }
            }
        });

    }

    /**
     * Delegates with id 0 to readNews(int, String), which returns the id unchanged.
     */
    public int readNews(String textName) {
        return readNews(0, textName);
    }

    /**
     * Decides on each call whether the buy dialog is due. A buyDialog file whose first byte is 1
     * turns it off for good. Otherwise the counter in startCounter is incremented and written
     * back. The fifth call posts listener.showBuyDialog and saves 0, so a stored 4 becomes 5,
     * shows the dialog and is reset. A missing file counts from 0. Returns true only when the
     * dialog was posted.
     */
    public boolean initBuyDialog() {
        boolean shown = false;
        buyDialog = true;
        // Runs on every call, including when the purchase flag found below suppresses the dialog.
        listener.createBuyDialog();
        try {
            FileInputStream startCount = openFileInput("buyDialog");
            if (startCount.read() == 1) {
                // if we found 1 the User has bought the App
                buyDialog = false;// set buyDialog to false so it never shows up again
            }
        } catch (IOException e1) {
        }
        if (buyDialog) {
            try {
                FileInputStream startCount = openFileInput("startCounter");
                startCounter = startCount.read();
            } catch (FileNotFoundException e) {
                startCounter = 0;
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
                startCounter = 0;
            }
            startCounter++;
            if (startCounter >= 5) {
                startCounter = 0;
                this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.showBuyDialog();
                    }
                });
                shown = true;
            }
            try {
                FileOutputStream outputStream = this.openFileOutput(
                        "startCounter", Context.MODE_PRIVATE);
                // write(int) keeps only the low byte. The reset at 5 keeps the counter far below
                // 256.
                outputStream.write(startCounter);
                outputStream.close();
            } catch (Exception e) {

            }
        }
        return shown;
    }

    /**
     * Decodes four big-endian bytes, so {0x00, 0x00, 0x01, 0x02} gives 258. Masking each byte with
     * 0xFF stops sign extension, so a 0xFF byte contributes 255 instead of filling the upper bits
     * with ones. Any length other than 4 throws IllegalArgumentException.
     */
    public int convertByteArrayToInt(byte[] bytes) {

        if (bytes.length != 4) {
            throw new IllegalArgumentException(
                    "buffer length must be 4 bytes!");
        }

        int result = ((bytes[0] & 0x000000FF) << 24); // significant bit
        result |= ((bytes[1] & 0x000000FF) << 16);
        result |= ((bytes[2] & 0x000000FF) << 8);
        result |= (bytes[3] & 0x000000FF); // less significant bit

        return result;
    }

    /**
     * Inverse of convertByteArrayToInt: 258 becomes {0, 0, 1, 2} and -1 becomes four 0xFF bytes.
     * The unsigned shift plus the byte cast keeps only eight bits per slot.
     */
    public byte[] convertIntToByteArray(int value) {
        byte[] b = new byte[4];
        b[0] = (byte) (value >>> 24); // significant
        b[1] = (byte) (value >>> 16);
        b[2] = (byte) (value >>> 8);
        b[3] = (byte) value; // less significant

        return b;
    }

    /**
     * Takes effect only if called before onCreate computes scalefactor or before the next
     * setUpViewPort recomputes it.
     */
    public void setNativeResolution(float width, float height) {
        nativeWidth = width;
        nativeHeight = height;

    }

    public void setScaleToWidth(boolean scaleToWidth) {
        this.scaleToWidth = scaleToWidth;
    }

    /**
     * Releases the sound pool and the music player and stops accelerometer updates. It also nulls
     * the static listener, renderer and sprite batch, so the next activity instance rebuilds them
     * in onCreate and onSurfaceCreated.
     */
    @Override
    public void onDestroy() {
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        ((SensorManager) getSystemService(Context.SENSOR_SERVICE)).unregisterListener(this);
        listener = null;
        Content = null;
        spriteBatch = null;
        Renderer = null;
        super.onDestroy();
    }

    /**
     * Returns the display size in pixels for the current rotation, with X as width and Y as
     * height, so the two swap when the device turns.
     */
    public Vector2 getDeviceScreenSize() {
        Vector2 screenSize = new Vector2();
        Display display = getWindow().getWindowManager().getDefaultDisplay();

        screenSize.Y = display.getHeight();
        screenSize.X = display.getWidth();

        return screenSize;
    }


    /**
     * Order matters here. Consent setup runs first, then controller scanning and the daily reward,
     * then super.onCreate, then the expansion file, renderer, display metrics, content manager and
     * audio. Subclass settings such as showLicenseScreenOnStart, dataIsInZip, nativeWidth,
     * scaleToWidth, forceEGL10 and soundChannels must therefore be in place before this runs.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Without a license screen the game counts as consented with personalized ads, and content
        // loads on the first surface.
        if (!showLicenseScreenOnStart) {
            consentStatus = ConsentStatus.PERSONALIZED;
            consentStatusReceived = true;
            bstartListener = true;// Start right away
            buttonLicenseNeeded = false;

        } else {
            try {
                final ConsentInformation consentInformation = ConsentInformation.getInstance(this);
                // The request is asynchronous. Until a callback sets consentStatusReceived or
                // bstartListener, onDrawFrame returns before loading content.
                consentInformation.requestConsentInfoUpdate(new String[]{"pub-0000000000000000"}, new ConsentInfoUpdateListener() {
                    @Override
                    public void onConsentInfoUpdated(ConsentStatus logStatus) {
                        // Outside the region that needs a consent form, the game starts exactly as
                        // in the no-license case. Inside it, the status is only recorded, and
                        // onDrawFrame decides whether to show the form.
                        if (!consentInformation.isRequestLocationInEeaOrUnknown()) {
                            Log.d(TAG, "user is not in EU: ");
                            showLicenseScreenOnStart = false;
                            consentStatus = ConsentStatus.PERSONALIZED;
                            buttonLicenseNeeded = false;
                            bstartListener = true;

                        } else {
                            // A status other than UNKNOWN means the user already chose, so
                            // onDrawFrame will start the listener without the form.
                            if (logStatus != ConsentStatus.UNKNOWN) {
                                // the user has already decided
                                showLicenseScreenOnStart = false;
                            }
                            consentStatus = logStatus;
                            consentStatusReceived = true;
                            Log.d(TAG, "logstatus: " + logStatus.toString());
                        }
                    }

                    // When the update fails inside the region, the status becomes UNKNOWN and
                    // showLicenseScreenOnStart stays set, so onDrawFrame builds and shows the
                    // form.
                    @Override
                    public void onFailedToUpdateConsentInfo(String errorDescription) {
                        if (!consentInformation.isRequestLocationInEeaOrUnknown()) {
                            Log.d(TAG, "user is not in EU: ");
                            showLicenseScreenOnStart = false;
                            consentStatus = ConsentStatus.PERSONALIZED;
                            buttonLicenseNeeded = false;
                            bstartListener = true;

                        } else {
                            // User's consent status failed to update.
                            consentStatus = ConsentStatus.UNKNOWN;
                            consentStatusReceived = true;
                            Log.d(TAG, errorDescription);
                        }
                    }
                });
            } catch (Exception e) {
                // consent check failed, start without the license screen
                consentStatus = ConsentStatus.PERSONALIZED;
                consentStatusReceived = true;
                bstartListener = true;// Start right away
                showLicenseScreenOnStart = false;
                buttonLicenseNeeded = false;
            }
        }

        CFileSystem.gameActivity = this;
        // Filling both device lists now lets key events that arrive before the first frame find
        // their device.
        getNewControllers();

        CDailyReward.onCreate(this);

        try {
            // Converts bytes to megabytes, so a 268435456-byte heap gives 256.
            maxMemory = Runtime.getRuntime().maxMemory();

            maxMemory = (long) (maxMemory / 1048576F);// set to MB

        } catch (Exception e1) {

        }

        super.onCreate(savedInstanceState);

        // If the expansion file cannot be opened, onCreate returns early, before the renderer,
        // content manager and audio exist.
        if (dataIsInZip) {
            try {
                expansionFile = APKExpansionSupport.getAPKExpansionZipFile(
                        this, mainVersion, patchVersion);

                if (expansionFile == null) {
                    return;
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        locale = Locale.getDefault();// can used for e.g. {en,de}
        language = locale.getLanguage();
        tileSafeArea = new CRectangle();
        viewArea = new CRectangle();
        random = new Random();

        // A reqGlEsVersion of 0 is treated as no hardware GL, and that also selects 16-bit screen
        // mode.
        if (Renderer == null) {
            ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            ConfigurationInfo configurationInfo = activityManager
                    .getDeviceConfigurationInfo();
            softwareRenderer = configurationInfo.reqGlEsVersion == 0;

            is16BitScreenMode = softwareRenderer;

            if (forceEGL10) {
                Renderer = new CEGL10Renderer(this);
            } else {
                Renderer = new CEGL20Renderer(this);

                // If the GLES2 renderer could not create its surface, an EGL10 renderer replaces
                // it.
                if (Renderer.glSurface == null) {
                    Renderer = new CEGL10Renderer(this);
                }

            }
        }

        Display display = getWindow().getWindowManager().getDefaultDisplay();
        viewPortHeight = display.getHeight();
        viewPortWidth = display.getWidth();


        int width = 0;
        int height = 0;
        // Swapping width and height for 90 and 270 degrees recovers the unrotated size. A portrait
        // phone held sideways reports 1920x1080, which becomes 1080x1920, so mNaturalOrientation
        // is 1.
        switch (display.getOrientation()) {
            case Surface.ROTATION_0:
            case Surface.ROTATION_180:
                width = display.getWidth();
                height = display.getHeight();

                break;

            case Surface.ROTATION_90:
            case Surface.ROTATION_270:
                width = display.getHeight();
                height = display.getWidth();

                break;
            default:
                break;

        }
        if (width > height) {
            mNaturalOrientation = 0;// landscape
        } else {
            mNaturalOrientation = 1;// portrait
        }


        // Native units per screen pixel along the chosen axis: native height 800 on a
        // 1920-pixel-high screen gives about 0.417. setUpViewPort later recomputes it from the
        // actual surface size.
        if (scaleToWidth) {
            scalefactor = nativeWidth / viewPortWidth;
        } else {
            scalefactor = nativeHeight / viewPortHeight;
        }

        DisplayMetrics dm = getResources().getDisplayMetrics();

        // Computes the diagonal in inches from pixel counts and dpi. Pixel counts of 1920 and 1080
        // at 440 dpi give 4.36 and 2.45 inches, a diagonal of about 5.0. densityFactor is then
        // about 1.35 against the 3.7-inch divisor.
        float x = dm.heightPixels / dm.ydpi;
        float y = dm.widthPixels / dm.xdpi;

        displayInch = (float) Math.sqrt(x * x + y * y);

        densityFactor = displayInch / 3.7f;

        TouchPanel.init(this);
        if (Content == null) {
            Content = new ContentManager(this);
        }
        // Audio is built once per activity instance. LOLLIPOP and newer use the builder with game
        // audio attributes, and older systems use the stream-type constructor. Both are capped at
        // soundChannels streams.
        if (soundPool == null) {
            this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                soundPool = createSoundPool();
            } else {
                soundPool = createSoundPoolAPI20();

            }

            try {
                // On GINGERBREAD and older, onDrawFrame adds each frame's delta time to
                // nextSoundPlay.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD) {
                    soundPoolWorkaround = true;

                }
            } catch (Exception e) {

            }

            // A new player, reset to idle and routed to the music stream. loadMusic later sets its
            // source and prepares it.
            mediaPlayer = new MediaPlayer();
            mediaPlayer.reset();
            mediaPlayer.setVolume(1.0f, 1.0f);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        }
    }

    /**
     * Builds a pool tagged as game sonification with at most soundChannels concurrent streams.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SoundPool createSoundPool() {
        AudioAttributes audioAttrib = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_GAME)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build();
        SoundPool.Builder builder = new SoundPool.Builder();
        builder.setAudioAttributes(audioAttrib).setMaxStreams(soundChannels);

        return builder.build();
    }

    /**
     * Pool for pre-LOLLIPOP systems on the music stream, with the same stream cap and a source
     * quality of 0.
     */
    public SoundPool createSoundPoolAPI20() {
        return new SoundPool(soundChannels, AudioManager.STREAM_MUSIC, 0);

    }

    /**
     * Asks the GL surface to keep its EGL context across pauses. If the context is lost anyway,
     * onSurfaceCreated reloads content. Requires Renderer.glSurface to be non-null.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void preserveContext() {
        Renderer.glSurface.setPreserveEGLContextOnPause(true);

    }

    /**
     * On KITKAT and newer, hides the navigation bar in sticky immersive mode, so the bar hides
     * again after the user swipes it in. On HONEYCOMB up to KITKAT it only dims the system bars,
     * and older systems are left unchanged. The work is posted to the UI thread because view flags
     * may only change there.
     */
    public void hideBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

            this.runOnUiThread(new Runnable() {
                @TargetApi(Build.VERSION_CODES.KITKAT)
                @Override
                public void run() {
                    if (Renderer != null && Renderer.glSurface != null) {
                        Renderer.glSurface
                                .setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                    }
                }
            });
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

            this.runOnUiThread(new Runnable() {
                @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                @Override
                public void run() {
                    if (Renderer != null && Renderer.glSurface != null) {
                        Renderer.glSurface.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
                    }
                }
            });
        }
    }

    public void Exit() {
        finish();
    }

    /**
     * True from a back release, which sets previouseBack, until the end of the next unpaused
     * frame, which clears it. A held back key keeps currentBack true and reports nothing.
     */
    public boolean isPressedBack() {
        return previouseBack && !currentBack;
    }


    /**
     * First pointer of the current frame's snapshot. Valid only after onSurfaceCreated has created
     * currentToucheState.
     */
    public Vector2 getCurrentTouchPos() {
        return currentToucheState.Position(0);
    }

    /**
     * If the service lookup throws, vibrator stays null and vibrate becomes a no-op.
     */
    public void initVibrator() {
        try {
            vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        } catch (Exception e) {
        }
    }

    public void vibrate(int Millisecond) {
        if (vibrator == null) {
            return;
        }
        try {
            vibrator.vibrate(Millisecond);
        } catch (Exception e) {
        }
    }

    /**
     * Keeps the screen on while this window is visible, using a window flag instead of a wake lock
     * object.
     */
    public void initWakeLock() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Registers for the first accelerometer at the game rate, only if one exists. onDestroy
     * unregisters it.
     */
    public void initAccelerometer() {
        SensorManager sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER).size() > 0) {
            sensorManager.registerListener(this, sensorManager
                            .getSensorList(Sensor.TYPE_ACCELEROMETER).get(0),
                    SensorManager.SENSOR_DELAY_GAME);
        }
    }

    /**
     * Returns a value in [min, max), so min 3 and max 7 give 3 to 6. Equal bounds return min
     * without drawing. If max is below min, nextInt throws, the exception is printed and the
     * result is 0. Needs onCreate to have created random.
     */
    public int randomNext(int min, int max) {
        if (min == max) {
            return min;
        }
        try {
            return random.nextInt(max - min) + min;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Static variant over [0, max). max must be positive, and random must already exist.
     */
    public static int randomNext(int max) {
        return random.nextInt(max);
    }

    public static Random random;
    public float xaxis;
    public float yaxis;
    public static boolean isGamePadActive = false;

    boolean resetUpdateTimer;

    /**
     * Makes the next unpaused frame use a delta time of 0 instead of the time since the last
     * frame, so time spent paused does not become one large update step.
     */
    public void resetUpdateTimer() {
        resetUpdateTimer = true;
    }

    public float densityFactor;

    /**
     * Brings the ad back only if it exists and is currently hidden. setShowAd records the request
     * at once. The rest runs on the UI thread, where the checks repeat because state can change
     * before the runnable runs. The view is reattached to rl, and its first child slides in over
     * 500 ms from one child-height away: downward offset for bottom positions, upward otherwise.
     */
    public void showAd() {
        if (adMView == null) {
            return;
        }

        if (!isHideAd) {
            return;
        }
        setShowAd = true;

        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isHideAd) {
                    return;
                }
                // No ad has loaded yet, so there is nothing to attach.
                if (!adIsThere){
                    return;

                }
                if (adMView.getParent() != null) {
                    return;
                }
                isHideAd = false;
                Animation anim;
                if (adPosition == EAdPosition.BOTTOM_CENTER
                        || adPosition == EAdPosition.BOTTOM_LEFT
                        || adPosition == EAdPosition.BOTTOM_RIGHT) {
                    anim = new TranslateAnimation(0f, 0f,
                            adMView.getChildAt(0).getHeight(), 0);

                } else {
                    anim = new TranslateAnimation(0f, 0f, -adMView.getChildAt(0).getHeight(), 0);
                }
                anim.setDuration(500);
                anim.setFillAfter(true);
                // The game listener receives the slide callbacks, so it must implement
                // Animation.AnimationListener or this cast throws.
                anim.setAnimationListener((Animation.AnimationListener) listener);
                adMView.getChildAt(0).setAnimation(anim);
                adMView.postInvalidate();
                rl.addView(adMView);// add it back

            }
        });

    }

    /**
     * Marks the ad hidden and slides its first child out by its own height over 500 ms, down for
     * bottom positions and up otherwise. The view stays attached here, and onAnimationEnd in this
     * class detaches it when it receives the end callback with isHideAd still true.
     */
    public void hideAd() {
        if (adMView == null) {
            return;
        }

        if (isHideAd) {
            return;
        }
        setShowAd = false;

        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isHideAd) {
                    return;
                }
                if (!adIsThere){
                    return;

                }
                if (adMView.getParent() == null) {
                    return;
                }

                isHideAd = true;
                Animation anim;
                if (adPosition == EAdPosition.BOTTOM_CENTER
                        || adPosition == EAdPosition.BOTTOM_LEFT
                        || adPosition == EAdPosition.BOTTOM_RIGHT) {
                    anim = new TranslateAnimation(0f, 0f, 0f,
                            adMView.getChildAt(0).getHeight());
                } else {
                    anim = new TranslateAnimation(0f, 0f, 0f, -adMView.getChildAt(0).getHeight());
                }
                anim.setDuration(500);
                anim.setFillAfter(true);
                anim.setAnimationListener((Animation.AnimationListener) listener);
                adMView.getChildAt(0).setAnimation(anim);
                adMView.postInvalidate();

            }
        });
    }

    /**
     * Toggles side-by-side mode and sets the GL viewport to the left half or the full stored
     * viewport, so 0, 0, 1080, 1920 becomes 0, 0, 540, 1920. It calls GL directly and so must run
     * on the GL thread.
     */
    public void switch3DMode() {
        is3DMode = !is3DMode;
        if (is3DMode) {
            GLES10.glViewport(viewport[0], viewport[1], viewport[2] / 2,
                    viewport[3]);
        } else {
            GLES10.glViewport(viewport[0], viewport[1], viewport[2],
                    viewport[3]);
        }
    }

    public EAspectRatio aspectRatio;
    public RelativeLayout rl;
    public ViewGroup adMView;
    /**
     * Chooses the slide direction in showAd and hideAd: the three BOTTOM values slide vertically
     * from below, all others from above.
     */
    public EAdPosition adPosition;
    boolean landscape;
    /**
     * True while the ad is hidden or sliding out. It starts false, so showAd does nothing until
     * hideAd or onPause has set it.
     */
    public boolean isHideAd = false;


    /**
     * Builds and loads the consent form on the UI thread and shows it once loaded. Closing this
     * form only stores the new status, unlike the form built in onDrawFrame, which also starts or
     * finishes the game. The listener is cast to Activity, so it must be one.
     */
    public void showLicenseScreen() {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                URL privacyUrl = null;

                try {
                    privacyUrl = new URL("http://www.studio.example/privacypolicy.php");
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
                licenseScreenBuilder = new ConsentForm.Builder((Activity) listener, privacyUrl)
                        .withListener(new ConsentFormListener() {
                            @Override
                            public void onConsentFormLoaded() {
                                Log.d(TAG, "consentForm Loaded now showing");
                                licenseScreen.show();
                                // Consent form loaded successfully.
                            }

                            @Override
                            public void onConsentFormOpened() {
                                // Consent form was displayed.
                                Log.d(TAG, "consentForm Opened");
                            }

                            @Override
                            public void onConsentFormClosed(
                                    ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                                GameActivity.this.consentStatus = consentStatus;
                                Log.d(TAG, "consentForm Closed status: " + GameActivity.this.consentStatus.toString());
                            }

                            @Override
                            public void onConsentFormError(String errorDescription) {
                                // Consent form error.
                                Log.d(TAG, "consentForm Error: " + errorDescription);
                            }
                        }).withPersonalizedAdsOption()
                        .withNonPersonalizedAdsOption();

                licenseScreen = licenseScreenBuilder.build();
                licenseScreen.load();
            }
        });
    }

    /**
     * Assigned on the UI thread before load. The loaded callback shows it.
     */
    ConsentForm licenseScreen = null;

    /**
     * Runs one frame in a fixed order: wait for the surface, wait for the consent decision,
     * measure time, count down the ad timer, start the listener once, run Update and Draw, then
     * roll input states. Each gate returns early, so listener.Update never runs before
     * startListener has been called from here.
     */
    public void onDrawFrame() {

		/*
         * do nothing till surface is not created
		 */
        if (!bSurfaceCreated) {
            return;
        }

        // Consent is known but content has not started. Either start now, or build the form once
        // and keep returning until its close callback sets bstartListener.
        if (consentStatusReceived && (!bstartListener)) {
            if (!showLicenseScreenOnStart) {
                bstartListener = true;// Start right away
                Log.d(TAG, "start Listener");
            }else {


                if (licenseScreenBuilder == null) {

                    URL privacyUrl = null;

                    try {
                        privacyUrl = new URL("http://www.studio.example/privacypolicy.php");
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    }
                    // In this form, closing with UNKNOWN or any form error finishes the activity.
                    // Any other status sets bstartListener, so the next frame starts the game.
                    licenseScreenBuilder = new ConsentForm.Builder((Activity) listener, privacyUrl)
                            .withListener(new ConsentFormListener() {
                                @Override
                                public void onConsentFormLoaded() {
                                    Log.d(TAG, "consentForm Loaded now showing");
                                    licenseScreen.show();
                                    // Consent form loaded successfully.
                                }

                                @Override
                                public void onConsentFormOpened() {
                                    // Consent form was displayed.
                                    Log.d(TAG, "consentForm Opened");
                                }

                                @Override
                                public void onConsentFormClosed(
                                        ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                                    GameActivity.this.consentStatus = consentStatus;

                                    if (consentStatus == ConsentStatus.UNKNOWN) {
                                        finish();
                                    } else {
                                        bstartListener = true;
                                    }
                                    Log.d(TAG, "consentForm Closed status: " + GameActivity.this.consentStatus.toString());
                                }

                                @Override
                                public void onConsentFormError(String errorDescription) {
                                    finish();
                                    // Consent form error.
                                    Log.d(TAG, "consentForm Error: " + errorDescription);
                                }
                            }).withPersonalizedAdsOption()
                            .withNonPersonalizedAdsOption();
                    Log.d(TAG, "run builder");
                    // The builder is made on this thread, but build and load are posted to the UI
                    // thread.
                    this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.d(TAG, "load Consens");
                            licenseScreen = licenseScreenBuilder.build();
                            licenseScreen.load();
                        }
                    });

                }

            }
            return;
        }

        // Delta time is in seconds since the previous unpaused frame. Frames 50 ms apart give
        // 0.05, which the cap below cuts to about 0.0333. While paused, deltaTime keeps its last
        // value.
        if (!isPaused) {
            if (!currentBack) {
                bbackKey = true;
            } else {
                bbackKey = false;
            }


            long currentTime = System.currentTimeMillis();

            // lastFrameTime starts at 0, so the first delta spans the whole epoch time and the cap
            // reduces it to maxTime.
            if (!resetUpdateTimer) {
                deltaTime = (System.currentTimeMillis() - lastFrameTime) * 0.001f;
            } else {

                deltaTime = 0;
                resetUpdateTimer = false;
            }
            // cap the frame time so the physics is the same on every device
            if (deltaTime > maxTime) {
                deltaTime = maxTime;
            }
            lastFrameTime = currentTime;
        }
        // fshowAd counts down in frame time, so 0.5 s at capped steps of 1/30 s reaches 0 after 15
        // frames. The ad returns only if it is hidden, not removed by purchase and still requested
        // through setShowAd.
        if (adMView != null) {

            if (fshowAd > 0) {
                fshowAd -= deltaTime;
                if (fshowAd <= 0) {
                    if (isHideAd && !isAdRemoverPurchased && setShowAd) {
                        showAd();
                    }
                }
            }
        }
        // The first frame past the gates starts the listener, so LoadContent runs on this thread.
        // That frame skips Update and Draw, and until bstartListener is set every frame returns
        // here.
        if (!skipLicenceUpdate) {
            if (this.bstartListener) {
                startListener();
                skipLicenceUpdate = true;
            }
            ConsentForm tmpForm = licenseScreen;

            return;
        }
        // Logic
        if (listener != null) {
            if (!isPaused) {
                // we add delta time
                if (soundPoolWorkaround) {
                    nextSoundPlay += deltaTime;
                }

                // While skipUpdate is positive, the frame is drawn with the previous state and the
                // counter drops by one.
                if (skipUpdate > 0) {
                    skipUpdate--;

                } else {
                    listener.Update(deltaTime);
                }
            }

            // With doNotClearColorBufferBit set, the previous frame stays in the color buffer and
            // this frame draws over it.
            if (!doNotClearColorBufferBit) {
                Renderer.clearColorBuffer();
            }

            // Draws once, or twice in 3D mode: first the left half with offset 10, then the right
            // half starting half a width in with offset -10. For 0, 0, 1080, 1920 the halves cover
            // x 0..540 and 540..1080. The sprite batch is flushed after each pass, so each half
            // gets its own sprites.
            for (int i = 0; i < (is3DMode ? 2 : 1); i++) {
                if (is3DMode) {
                    if (i == 0) {
                        Renderer.setViewPort(viewport[0], viewport[1],
                                viewport[2] / 2, viewport[3]);
                        inGameXOffset = 10;

                    } else {
                        GLES10.glViewport(viewport[0] + viewport[2] / 2,
                                viewport[1], viewport[2] / 2, viewport[3]);
                        inGameXOffset = -10;

                    }
                } else {
                    inGameXOffset = 0;

                }

                listener.Draw();
                // draw SpriteBatch
                if (spriteBatch != null) {
                    spriteBatch.drawSpriteBatch();
                }
            }

        }

        // Runs only while not paused. Previous states take the current values before the current
        // ones are refilled, so each frame sees the prior frame's input as previous.
        if (!isPaused) {
            // Update not do if the game is paused
            currentToucheState.copyToState(previousToucheState);

            for (int i = 0; i < gameContollers.size(); i++) {
                currentGamePadState[i].copyToState(previousGamePadState[i]);
            }
            for (int i = 0; i < remoteContollers.size(); i++) {
                currentRemoteState[i].copyToState(previousRemoteState[i]);
            }

            currentCommonGamePadState.copyToState(previousCommonGamePadState);

            // A back release from an earlier frame has now been seen by one Update, so clearing
            // previouseBack ends isPressedBack.
            if (!currentBack && bbackKey) {
                previouseBack = false;
            }

            TouchPanel.GetState(currentToucheState);

            // a touch switches back from gamepad input


            if (currentToucheState.AnyTouch()) {
                isGamePadActive = false;
            } else if (commonGamePadEvent) {
                isGamePadActive = true;
            }

            // Cleared every frame, so only controller events since the last frame can switch to
            // gamepad mode. With no touch and no such event, the mode stays as it was.
            commonGamePadEvent = false;
			/*
             * copy the current state RemoteState to the previous State and get the new
			 * State. Gamepad state will only be changed if a Controller is
			 * connected
			 */

            currentCommonGamePadState.reset();

            // The common state was reset just above, so these two merges rebuild it from every
            // connected device.
            getRemoteState();
            getGamePadStates();

        }

    }

    /**
     * Copies each remote's raw state into its fixed slot, in list order and up to
     * maxRemotecontrollers, and marks that slot and the common pad connected. It then passes the
     * raw state to copyToStateIfTrue with the common pad, so slot i matches the i-th remote from
     * the last getNewControllers.
     */
    private void getRemoteState() {


        int all = 0;
        for (RemoteState tmpRemoteState : remoteContollers) {

            if (all >= maxRemotecontrollers) {
                break;
            }

            currentRemoteState[all].reset();
            tmpRemoteState.copyToState(currentRemoteState[all]);
            currentRemoteState[all].isConnected = true;
            currentCommonGamePadState.isConnected = true;
            tmpRemoteState.copyToStateIfTrue(currentCommonGamePadState);
            all++;
        }


    }

    /**
     * Same as getRemoteState, for gamepads and capped at maxGamePads.
     */
    void getGamePadStates() {

        int all = 0;
        for (GamePadState tmpGamePad : gameContollers) {
            if (all >= maxGamePads) {
                break;

            }
            currentGamePadState[all].reset();
            tmpGamePad.copyToState(currentGamePadState[all]);
            currentGamePadState[all].isConnected = true;
            currentCommonGamePadState.isConnected = true;
            tmpGamePad.copyToStateIfTrue(currentCommonGamePadState);
            all++;
        }


    }

    /**
     * Fallbacks copied when null is passed to the load methods. getUnProjectPos and the touch
     * handlers always unproject with the standard view and projection, not the currently loaded
     * ones.
     */
    public CMatrix standardViewMatrix = new CMatrix();
    public CMatrix standardModelMatrix = new CMatrix();
    CMatrix standardProjectionsMatrix = new CMatrix();

    /**
     * The matrix object copied last, compared by reference, so loading the same object again skips
     * the copy.
     */
    CMatrix lastViewMatrix = null;
    CMatrix lastModelMatrix = null;
    CMatrix lastProjectionMatrix = null;

    /**
     * Copies in, or standardViewMatrix when in is null, into viewMatrix. The copy happens only
     * when reset is true or a different object than last time is passed. After changing the
     * contents of the same object, pass reset true, or viewMatrix keeps the old values.
     */
    public void loadViewMatrix(CMatrix in, boolean reset) {
        if (reset || lastViewMatrix != in) {
            if (in == null) {
                copyMatrix(standardViewMatrix, viewMatrix);
            } else {
                copyMatrix(in, viewMatrix);
            }
            lastViewMatrix = in;

        }
    }

    /**
     * Same caching rule as loadViewMatrix, for modelMatrix and standardModelMatrix.
     */
    public void loadModelMatrix(CMatrix in, boolean reset) {
        if (reset || lastModelMatrix != in) {
            if (in == null) {
                copyMatrix(standardModelMatrix, modelMatrix);
            } else {
                copyMatrix(in, modelMatrix);
            }

            lastModelMatrix = in;
        }
    }

    /**
     * Does not force the copy, so passing the same object again is skipped.
     */
    public void loadViewMatrix(CMatrix in) {
        loadViewMatrix(in, false);

    }

    public void loadModelMatrix(CMatrix in) {
        loadModelMatrix(in, false);

    }

    /**
     * Same caching rule as loadViewMatrix, for projectionMatrix and standardProjectionsMatrix.
     */
    public void loadProjectionMatrix(CMatrix in, boolean reset) {
        if (reset || lastProjectionMatrix != in) {
            if (in == null) {
                copyMatrix(standardProjectionsMatrix, projectionMatrix);
            } else {
                copyMatrix(in, projectionMatrix);
            }

            lastProjectionMatrix = in;
        }
    }

    public void loadProjectionMatrix(CMatrix in) {
        loadProjectionMatrix(in, false);

    }

    public float scalefactor = 1;
    public float posXFactor = 1;
    public float posYFactor = 1;

    /**
     * Guards LoadContent so it runs once per activity instance, even when the surface is
     * recreated.
     */
    boolean isLoaded = false;
    /**
     * Divisor for the letterbox offset: 2 centres the native area, and 1 would put the whole gap
     * before it.
     */
    public float offsetRatio = 2;
    /**
     * Seconds added up by onDrawFrame while soundPoolWorkaround is set.
     */
    float nextSoundPlay = 0;
    public boolean softwareRenderer = false;
    public boolean soundPoolWorkaround = false;
    /**
     * When true, the delayed re-show of the ad in onDrawFrame is suppressed.
     */
    public boolean isAdRemoverPurchased = false;

    /**
     * Fits the native rectangle into the width x height surface at aspect ratio ar = nativeWidth /
     * nativeHeight, centred by offset. Example: native 480x800 scaled by height on a 1080x1920
     * portrait surface. scalefactor is 800/1920 and offset is (1080 - 1152)/2 = -36, giving
     * viewport -36, 0, 1152, 1920 with both sides cropped. viewArea then starts at x 15, 450 wide
     * and 800 high.
     */
    void setUpViewPort(int width, int height) {
        viewPortWidth = width;
        viewPortHeight = height;
        if (scaleToWidth) {
            scalefactor = nativeWidth / viewPortWidth;
        } else {
            scalefactor = nativeHeight / viewPortHeight;
        }

        landscape = width > height;

        float ar = nativeWidth / nativeHeight;

        int offset = 0;

        // A negative offset means the scaled native area is larger than the surface on that axis,
        // so it is cropped evenly on both sides instead of letterboxed.
        if (landscape) {
            if (scaleToWidth) {
                offset = (int) ((height - width / ar) / offsetRatio);

            } else {
                offset = (int) ((width - height * ar) / offsetRatio);

            }
        } else {
            if (scaleToWidth) {
                offset = (int) ((height - width / ar) / offsetRatio);

            } else {
                offset = (int) ((width - height * ar) / offsetRatio);

            }

        }

        // viewport holds x, y, width and height in pixels, in GL order, for glViewport and
        // gluUnProject.
        if (landscape) {

            if (scaleToWidth) {
                viewport[0] = 0;
                viewport[1] = offset;
                viewport[2] = width;
                viewport[3] = (int) (width / ar);
            } else {
                viewport[0] = offset;
                viewport[1] = 0;
                viewport[2] = (int) (height * ar);
                viewport[3] = height;
            }
        } else {
            // portrait

            if (scaleToWidth) {
                viewport[0] = 0;
                viewport[1] = offset;

                viewport[2] = width;
                viewport[3] = (int) (width / ar);
            } else {
                viewport[0] = offset;
                viewport[1] = 0;
                viewport[2] = (int) (height * ar);
                viewport[3] = height;
            }

        }

        // Converts the surface edges to native units, so the pixel offset becomes a native origin
        // with the opposite sign. A 1920x1080 landscape surface scaled by height gives offset 636
        // and scalefactor 800/1080. viewArea.X is then about -471 and its width about 1422, which
        // tileSafeArea clips to X 0 and width 480.
        viewArea.X = -(viewport[0] * scalefactor);
        viewArea.Y = -(viewport[1] * scalefactor);

        viewArea.Width = viewPortWidth * scalefactor;
        viewArea.Height = viewPortHeight * scalefactor;

        tileSafeArea.copyFromRectangle(viewArea);

        if (tileSafeArea.X < 0) {
            tileSafeArea.X = 0;
        }
        if (tileSafeArea.Y < 0) {
            tileSafeArea.Y = 0;
        }

        if (tileSafeArea.Width > nativeWidth) {
            tileSafeArea.Width = nativeWidth;
        }

        if (tileSafeArea.Height > nativeHeight) {

            tileSafeArea.Height = nativeHeight;
        }

        // Called last, so the listener sees the final viewport, scalefactor and both areas.
        if (listener != null) {
            listener.surfaceChanged();
        }
    }

    /**
     * Cleared at the start of onSurfaceCreated, so after a new GL context none of them refers to a
     * texture from the old one.
     */
    static Texture2D currentTexture0;
    static Texture2D currentTexture1;
    static Texture2D currentTexture2;

    /**
     * Runs on every GL context creation. Builds the sprite batch once, sets up the view, allocates
     * new touch and controller state arrays, and starts the listener at once when no consent form
     * is pending. Otherwise onDrawFrame starts it later.
     */
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        currentTexture0 = null;
        currentTexture1 = null;
        currentTexture2 = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            preserveContext();
        }

        // A second or later call means the context was recreated. Content is marked unready and
        // reloaded, and startListener will call newSufaceCreated.
        if (bSurfaceCreated) {
            if (Content != null) {
                Content.clearReadyForce();
                reloadExternalTextures = true;
                Content.makeReady();
            }
        }
        bSurfaceCreated = true;

        if (spriteBatch == null) {
            spriteBatch = new SpriteBatch(this);
        }

        Renderer.setUpView();

        lastFrameStart = System.nanoTime();

        currentToucheState = TouchPanel.GetState();
        previousToucheState = TouchPanel.GetState();

        // New arrays on each call replace those from an earlier surface, so per-device input
        // starts empty after a context loss.
        currentRemoteState=new RemoteState[maxRemotecontrollers];
        previousRemoteState=new RemoteState[maxRemotecontrollers];

        currentGamePadState = new GamePadState[maxGamePads];
        previousGamePadState = new GamePadState[maxGamePads];
        for (int i = 0; i < maxGamePads; i++) {
            currentGamePadState[i] = new GamePadState();
            previousGamePadState[i] = new GamePadState();

        }

        currentCommonGamePadState = new GamePadState();
        previousCommonGamePadState = new GamePadState();

        for (int i = 0; i < maxRemotecontrollers; i++) {
            currentRemoteState[i] = new RemoteState();
            previousRemoteState[i] = new RemoteState();

        }


        if (!showLicenseScreenOnStart) {
            startListener();// if there is no FormLicense needed
        }

    }

    /**
     * Set once a surface has been recreated. startListener then calls listener.newSufaceCreated.
     */
    boolean reloadExternalTextures = false;
    /**
     * False until the first onSurfaceCreated. It gates onDrawFrame and resetInputDeviceStates, and
     * marks any later creation as a recreation.
     */
    boolean bSurfaceCreated = false;
    /**
     * Permission to start. It is set when no form is needed, when the user is outside the consent
     * region, or when the form closes with a known status.
     */
    boolean bstartListener = false;
    /**
     * Becomes true once onDrawFrame has called startListener. Until then, every frame returns
     * before Update.
     */
    boolean skipLicenceUpdate = false;

    /**
     * Loads content once a listener exists. With no listener, isLoaded stays false and a later
     * call tries again. When the consent form was required, it saves isFirstRun as false in
     * localPreferences and clears the flag, so that write happens once.
     */
    void startListener() {
        if (!isLoaded) {
            if (listener != null) {
                listener.LoadContent(Content);
                isLoaded = true;
            }
        }
        if (reloadExternalTextures) {
            if (listener != null) {
                listener.newSufaceCreated();
            }
        }

        if (showLicenseScreenOnStart) {
            getSharedPreferences("localPreferences", Context.MODE_PRIVATE)
                    .edit().putBoolean("isFirstRun", false).commit();
            showLicenseScreenOnStart=false;
        }

    }

    /**
     * Set once an ad has loaded. Until then, showAd and hideAd do nothing.
     */
    public boolean adIsThere = false;

    /**
     * Detaches a visible ad at once, without animation, and marks it hidden, so the focus-return
     * timer in onDrawFrame can show it again. It then pauses the GL surface and the music.
     */
    @Override
    protected void onPause() {
        isPaused = true;
        if (adMView != null) {
            if (!isHideAd) {
                this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (adMView.getParent() != null) {
                            rl.removeView(adMView);
                        }
                    }
                });
                isHideAd = true;

            }

        }

        super.onPause();

        if (Renderer != null && Renderer.glSurface != null) {
            Renderer.glSurface.onPause();
        }

        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
        }

        // Ends the process only after the surface and music have been paused.
        if (shutDown) {
            System.exit(0);
        }

    }

    /**
     * Pixel rectangle from setUpViewPort, read by switch3DMode, the stereo passes and every
     * gluUnProject call.
     */
    public int[] viewport = new int[4];
    /**
     * Scratch output reused by every gluUnProject call in this class; each caller reads it right
     * after the call.
     */
    float[] out = new float[4];

    public CMatrix viewMatrix = new CMatrix();
    public CMatrix modelMatrix = new CMatrix();
    public CMatrix projectionMatrix = new CMatrix();
    public boolean npotSupported = false;
    public float textureScaleFactor = 1;

    /**
     * Returns path unchanged, as do getResourcePath and getSavePath.
     */
    public String getLoadPath(String path) {
        // get the path asset Manager needs

        return path;

    }

    public String getResourcePath(String path) {
        // get the path asset Manager needs

        return path;

    }

    public String getSavePath(String path) {

        return path;

    }

    /**
     * Reads path plus ".txt" as UTF-8 from the expansion file or the assets. If opening fails, it
     * tries the same name under external storage. A file that cannot be opened anywhere yields an
     * empty string.
     */
    public String readTextFile(String path) {

        String content = "";
        InputStream reader = null;
        try {
            // dataIsInZip needs expansionFile from onCreate. If that is null, the call throws and
            // the external storage fallback is used.
            if (dataIsInZip) {
                reader = expansionFile.getInputStream(path + ".txt");
            } else {
                reader = this.getAssets().open(path + ".txt");

            }
        } catch (final Exception e) {
            // fall back to the external storage
            String sdCardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
            try {
                reader = new FileInputStream(sdCardPath + "/" + SDCardDirectory + path + ".txt");
            } catch (Exception e2) {

            }

        }
        if (reader != null) {
            try {

                BufferedReader fin = new BufferedReader(
                        new InputStreamReader(reader, "UTF-8"));

                String text = fin.readLine();

                if (text != null && text.length() > 0 && text.codePointAt(0) == 65279) {// remove BOM
                    text = text.substring(1);
                }
                // Every line, including the last, is followed by a newline, so "a\r\nb" reads as
                // "a\nb\n". A read error keeps the lines collected so far.
                while (text != null) {
                    content += text;
                    content += "\n";
                    text = fin.readLine();
                }
                fin.close();

            } catch (Exception e) {
            }
        }

        return content;
    }

    /**
     * Loads at full volume on both channels.
     */
    public void loadMusic(String location) {
        loadMusic(location, 1);
    }

    /**
     * Resets the player and points it at the first source that exists among location, location.mp3
     * and location.ogg, from external storage, the expansion file or the assets depending on
     * onSDCard and dataIsInZip. It then sets looping and prepares synchronously. Any failure,
     * including finding no source, is only printed and leaves the player unprepared, and playMusic
     * then retries prepare.
     */
    public void loadMusic(String location, float volume) {

        mediaPlayer.reset();
        mediaPlayer.setVolume(volume, volume);
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        AssetFileDescriptor assetFileDescriptor;

        try {

            // Each setDataSource attempt throws when the file is missing, which moves on to the
            // next extension. If all three fail, prepare below throws.
            if (onSDCard) {

                String sdCardPath = Environment
                        .getExternalStorageDirectory().getAbsolutePath();

                try {
                    // Try to load without adding a
                    //if the extension is already set
                    mediaPlayer.setDataSource(sdCardPath + "/" + SDCardDirectory + location);

                } catch (Exception e) {
                    try {


                        mediaPlayer.
                                setDataSource(sdCardPath + "/" + SDCardDirectory + location + ".mp3");
                    } catch (Exception e6) {
                        try {
                            mediaPlayer.
                                    setDataSource(sdCardPath + "/" + SDCardDirectory + location + ".ogg");
                        } catch (Exception e7) {
                        }

                    }
                }

            } else {

                // The expansion file returns null for a missing entry instead of throwing, so the
                // candidates are checked for null here.
                if (dataIsInZip) {
                    assetFileDescriptor = expansionFile
                            .getAssetFileDescriptor(location);
                    if (assetFileDescriptor == null) {
                        assetFileDescriptor = expansionFile
                                .getAssetFileDescriptor(location + ".mp3");
                    }
                    if (assetFileDescriptor == null) {

                        assetFileDescriptor = expansionFile
                                .getAssetFileDescriptor(location + ".ogg");
                    }
                } else {
                    try {

                        assetFileDescriptor = this.getAssets().openFd(
                                location);
                    } catch (Exception e3) {
                        try {
                            assetFileDescriptor = this.getAssets().openFd(
                                    location + ".mp3");
                        } catch (Exception e4) {
                            try {
                                assetFileDescriptor = this.getAssets().openFd(
                                        location + ".ogg");
                            } catch (Exception e5) {
                                assetFileDescriptor = null;
                            }
                        }
                    }
                }
                // The descriptor can point inside a larger package file, so the start offset and
                // length select just this entry.
                FileDescriptor fileDescriptor = assetFileDescriptor
                        .getFileDescriptor();

                mediaPlayer.setDataSource(fileDescriptor,
                        assetFileDescriptor.getStartOffset(),
                        assetFileDescriptor.getLength());
                assetFileDescriptor.close();
            }
            // Looping is set before prepare, so the track repeats as soon as playMusic starts it.
            mediaPlayer.setLooping(true);
            mediaPlayer.prepare();


        } catch (Exception e2) {
            e2.printStackTrace();
        }

    }

    /**
     * Pauses instead of stopping, so playMusic resumes from the same position without preparing
     * again.
     */
    public void stopMusic() {
        if (mediaPlayer == null) {
            return;

        }
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }

    }

    /**
     * Returns the entry names under path. From external storage they are sorted by path; from the
     * assets they come in the asset manager's order. When data is in the expansion file and not on
     * the card, the list is empty, and a missing folder also gives an empty list.
     */
    public Vector<String> getFileList(String path) {
        Vector<String> result = new Vector<String>();

        if (onSDCard) {

            String sdCardPath = Environment
                    .getExternalStorageDirectory().getAbsolutePath();

            File folder = new File(sdCardPath + "/" + SDCardDirectory + path);
            File[] files = folder.listFiles();

            if (files != null) {
                Arrays.sort(files);
                for (File file : files) {
                    result.add(file.getName());
                }
            }

        } else {
            if (!dataIsInZip) {

                try {
                    String[] files = getAssets().list(path);

                    for (String f : files) {
                        result.add(f);

                    }

                } catch (Exception e2) {
                }
            }
        }
        return result;
    }

    /**
     * Starts the loaded track unless sound or music is off or it is already playing. If start
     * throws, it prepares, sets looping and starts again, and a second failure is only printed.
     */
    public void playMusic() {
        if (mediaPlayer == null) {
            return;

        }

        if (noSound || noMusic) {
            return;
        }

        try {
            if (!mediaPlayer.isPlaying()) {
                try {

                    mediaPlayer.start();
                } catch (Exception e) {

                    mediaPlayer.prepare();
                    mediaPlayer.setLooping(true);
                    mediaPlayer.start();

                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    /**
     * Rebuilds both device lists with new state objects, so any button held on a known device is
     * dropped. It takes at most maxGamePads pads and maxRemotecontrollers remotes, in the order
     * the system reports them. On JELLY_BEAN and newer, each device also gets its vibrator when it
     * has one. Runs in onCreate, in onResume and whenever an event comes from an unknown device.
     */
    void getNewControllers() {

        ArrayList<Integer> newControllers = getGameControllerIds();

        gameContollers = new ArrayList<GamePadState>();

        int index = 0;

        for (int deviceID : newControllers) {
            index++;
            if (index > maxGamePads) {
                break;
            }
            GamePadState tmp = new GamePadState();
            tmp.deviceID = deviceID;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                getVibrator(deviceID, tmp);

            }
            gameContollers.add(tmp);

        }

        newControllers = getRemoteControllerIds();

        remoteContollers = new ArrayList<RemoteState>();

        index = 0;

        for (int deviceID : newControllers) {
            index++;
            if (index > maxRemotecontrollers) {
                break;
            }
            RemoteState tmp = new RemoteState();
            tmp.deviceID = deviceID;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                getRemoteVibrator(deviceID, tmp);

            }
            remoteContollers.add(tmp);

        }

    }

    /**
     * Returns the vibrator that the input device reports, which may have no motor.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public Vibrator getDeviceVibrator(InputDevice device) {
        return device.getVibrator();
    }

    /**
     * Stores the vibrator only if it has a motor, so tmp.vibrator keeps its previous value
     * otherwise.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    void getVibrator(int deviceID, GamePadState tmp) {
        Vibrator tmpVibrator = getDeviceVibrator(InputDevice
                .getDevice(deviceID));

        if (tmpVibrator.hasVibrator()) {
            tmp.vibrator = tmpVibrator;

        }

    }


    /**
     * Same as getVibrator, for a remote.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    void getRemoteVibrator(int deviceID, RemoteState tmp) {
        Vibrator tmpVibrator = getDeviceVibrator(InputDevice
                .getDevice(deviceID));

        if (tmpVibrator.hasVibrator()) {
            tmp.vibrator = tmpVibrator;

        }

    }

    /**
     * Resumes the GL surface, rescans the controllers and clears all input state, so nothing held
     * before the pause counts as held now.
     */
    @Override
    protected void onResume() {
        isPaused = false;
        super.onResume();
        if (Renderer != null && Renderer.glSurface != null) {
            Renderer.glSurface.onResume();
        }

        if (spriteBatch != null) {// reset activeBatch Texture so we render
            // context again in the onDrawFrame Method
            spriteBatch.activeBatch(0);

        }
        getNewControllers();

        CDailyReward.onResume();

        resetInputDeviceStates();

    }

    /**
     * Touches the arrays that onSurfaceCreated allocates, hence the bSurfaceCreated guard.
     */
    void resetInputDeviceStates() {
        if (!bSurfaceCreated) {
            return;
        }
        currentToucheState = TouchPanel.GetState();
        previousToucheState = TouchPanel.GetState();

        for (int i = 0; i < maxGamePads; i++) {
            currentGamePadState[i].reset();
            previousGamePadState[i].reset();

        }
        for (int i = 0; i < maxRemotecontrollers; i++) {
            currentRemoteState[i].reset();
            previousRemoteState[i].reset();

        }
        currentCommonGamePadState.reset();
        previousCommonGamePadState.reset();

    }

    /**
     * Converts a screen pixel to world coordinates on the near plane, using the standard view and
     * projection and the current viewport. Screen y grows downward and GL window y upward, so with
     * viewPortHeight 1920 a point at y 100 is unprojected at window y 1820.
     */
    public Vector2 getUnProjectPos(Vector2 pos) {
        GLU.gluUnProject(pos.X, (viewPortHeight - pos.Y), 0,
                standardViewMatrix.matrix, 0, standardProjectionsMatrix.matrix, 0,
                viewport, 0, out, 0);

        return new Vector2(out[0], out[1]);
    }


    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    void logKeyCode(int keyCode) {
    }


    /**
     * Synchronized on this activity, the same lock that lockTouchEvents and unLockTouchEvents use,
     * so an append cannot interleave with a drain.
     */
    synchronized void addItemToTouchList0(CTouchHelper itm) {
        touchList0.add(itm);
    }

    synchronized void addItemToTouchList1(CTouchHelper itm) {
        touchList1.add(itm);
    }

    /**
     * Records a press for pointer id 0 or 1 in world coordinates truncated to int, tagged with the
     * current pointer count. Ids above 1 are ignored, so at most two pointers are tracked.
     */
    public void processMouseDown(int x, int y, int id, long when) {

        if (id > 1) {
            return;
        }

        CTouchHelper tmp = new CTouchHelper();
        tmp.id = id;
        tmp.touchCount = itouchCount;
        tmp.isTouched = true;

        GLU.gluUnProject(x, viewPortHeight - y, 0,
                standardViewMatrix.matrix, 0, standardProjectionsMatrix.matrix, 0, viewport,
                0, out, 0);

        tmp.touchX = (int) out[0];
        tmp.touchY = (int) out[1];

        if (id == 0) {
            addItemToTouchList0(tmp);
        } else {
            addItemToTouchList1(tmp);
        }

    }

    /**
     * Same as processMouseDown. A move is stored as a touched record too.
     */
    void processMouseMove(int x, int y, int id, long when) {

        if (id > 1) {
            return;
        }


        CTouchHelper tmp = new CTouchHelper();
        tmp.id = id;
        tmp.touchCount = itouchCount;
        tmp.isTouched = true;

        GLU.gluUnProject(x, viewPortHeight - y, 0,
                standardViewMatrix.matrix, 0, standardProjectionsMatrix.matrix, 0, viewport,
                0, out, 0);

        tmp.touchX = (int) out[0];
        tmp.touchY = (int) out[1];

        if (id == 0) {
            addItemToTouchList0(tmp);
        } else {
            addItemToTouchList1(tmp);
        }

    }

    /**
     * Same as processMouseDown but stores a release. lockTouchEvents ranks a release below any
     * press in the same frame.
     */
    void processMouseUp(int x, int y, int id, long when) {
        if (id > 1) {
            return;
        }

        CTouchHelper tmp = new CTouchHelper();
        tmp.id = id;
        tmp.isTouched = false;
        tmp.touchCount = itouchCount;

        GLU.gluUnProject(x, viewPortHeight - y, 0,
                standardViewMatrix.matrix, 0, standardProjectionsMatrix.matrix, 0, viewport,
                0, out, 0);

        tmp.touchX = (int) out[0];
        tmp.touchY = (int) out[1];

        if (id == 0) {
            addItemToTouchList0(tmp);
        } else {
            addItemToTouchList1(tmp);
        }

    }

    /**
     * 2 while the last touch event had more than one pointer, otherwise 1.
     */
    int itouchCount;

    /**
     * Turns a MotionEvent into per-pointer records. Down and pointer-down record the pointer that
     * changed, move records every pointer, and up and pointer-up record the one lifted. On a
     * pointer-up the lifting pointer is still counted, so itouchCount stays 2. Returns true in
     * every case.
     */
    public boolean onTouch(View view, MotionEvent event) {

        int count = event.getPointerCount();

        if (count > 1) {
            itouchCount = 2;
        } else {
            itouchCount = 1;
        }

        int index = event.getActionIndex();// index of the pointer that caused the action

        // Masking with ACTION_MASK drops the pointer index bits, so pointer-down and pointer-up
        // from any finger reach their cases.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                processMouseDown((int) event.getX(index),
                        (int) event.getY(index), event.getPointerId(index),
                        event.getEventTime());

                break;
            case MotionEvent.ACTION_MOVE:

                for (int pointer = 0; pointer < event.getPointerCount(); pointer++) {
                    processMouseMove((int) event.getX(pointer),
                            (int) event.getY(pointer), event.getPointerId(pointer),
                            event.getEventTime());

                }

                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                processMouseUp((int) event.getX(index),
                        (int) event.getY(index), event.getPointerId(index),
                        event.getEventTime());

                break;

            default:
                break;
        }
        return true;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * Reports x and y along the portrait axes. On a landscape-natural device, x takes values[1]
     * and y takes -values[0], so a raw 1, 2, 9.8 becomes 2, -1, 9.8. z passes through unchanged.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {

            if (mNaturalOrientation == 1) {// portrait
                acceleration[0] = event.values[0];
                acceleration[1] = event.values[1];
            } else {
                acceleration[0] = event.values[1];
                acceleration[1] = -event.values[0];
            }

            acceleration[2] = event.values[2];
        }
    }

    /**
     * The field is static, so this replaces the listener for every instance.
     */
    public void setGameListener(GameListener listener) {
        GameActivity.listener = listener;
    }

    public int getViewportWidth() {
        return viewPortWidth;
    }

    public int getViewportHeight() {
        return viewPortHeight;
    }

    /**
     * Seconds between unpaused frames, set by onDrawFrame and capped at maxTime.
     */
    float deltaTime;
    long lastFrameTime = 0;
    /**
     * Upper bound of 1/30 s for deltaTime. Slower frames advance the game by this amount only, so
     * the game runs slower instead of jumping.
     */
    public float maxTime = 1 / 30f;

    /**
     * Copies out.matrix.length entries, so in.matrix must be at least that long.
     */
    public void copyMatrix(CMatrix in, CMatrix out) {
        System.arraycopy(in.matrix, 0, out.matrix, 0, out.matrix.length);
    }

    public float getDeltaTime() {
        return deltaTime;

    }

    public float getAccelerationOnXAxis() {
        return acceleration[0];
    }

    public float getAccelerationOnYAxis() {
        return acceleration[1];
    }

    public float getAccelerationOnZAxis() {
        return acceleration[2];
    }

    /**
     * Lists devices with a DPAD or KEYBOARD source and neither a GAMEPAD nor a JOYSTICK source, so
     * no device ends up in both lists. GINGERBREAD and older get an empty list. Ids already
     * present are not added again.
     */
    public ArrayList<Integer> getRemoteControllerIds() {

        ArrayList<Integer> tmpdeviceIds = new ArrayList<Integer>();

        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD) {
            return tmpdeviceIds;

        }

        for (int i : InputDevice.getDeviceIds()) {
            InputDevice device = InputDevice.getDevice(i);
            int sources = device.getSources();

            if (((sources & InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD)
                    || (sources & InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK) {
                continue;// it is a gamepad so it shall be at the other list
            }
            if (((sources & InputDevice.SOURCE_DPAD) == InputDevice.SOURCE_DPAD)
                    || (sources & InputDevice.SOURCE_KEYBOARD) == InputDevice.SOURCE_KEYBOARD) {

            } else {
                continue;
            }
            String name = device.getName();

            // String.matches needs the whole name to match and is case-sensitive, so "Virtual
            // keyboard" is skipped and "My Virtual pad" is not.
            if (skipVirtualDevices) {

                if (name != null) {
                    // skip virtual and built-in devices
                    if (name.matches("HDMI(.*)"))
                        continue;
                    if (name.matches("Virtual(.*)"))
                        continue;
                    if (name.matches("(.*)i2c(.*)"))
                        continue;
                    if (name.matches("(.*)button(.*)"))
                        continue;

                }
            }
            if (!tmpdeviceIds.contains(i)) {
                tmpdeviceIds.add(i);
            }

        }
        return tmpdeviceIds;

    }


    /**
     * Lists devices with a GAMEPAD or JOYSTICK source, without duplicates. GINGERBREAD and older
     * get an empty list.
     */
    public ArrayList<Integer> getGameControllerIds() {

        ArrayList<Integer> tmpdeviceIds = new ArrayList<Integer>();

        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD) {
            return tmpdeviceIds;

        }
        for (int i : InputDevice.getDeviceIds()) {
            InputDevice device = InputDevice.getDevice(i);
            int sources = device.getSources();

            if (((sources & InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD)
                    || ((sources & InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK)) {

            } else {
                continue;
            }
            if (!tmpdeviceIds.contains(i)) {

                tmpdeviceIds.add(i);
            }

        }
        return tmpdeviceIds;

    }


    /**
     * Reads the axis from the current sample when historyPos is negative, otherwise from that
     * batched sample. It applies the device's flat range as a dead zone: with flat 0.1, 0.05
     * becomes 0 and -0.3 stays -0.3. Returns 0 when the device has no range for the axis.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    private static float getCenteredAxis(MotionEvent event, InputDevice device,
                                         int axis, int historyPos) {

        final InputDevice.MotionRange range = device.getMotionRange(axis,
                event.getSource());

        if (range != null) {

            final float flat = range.getFlat();

            final float value = historyPos < 0 ? event.getAxisValue(axis)
                    : event.getHistoricalAxisValue(axis, historyPos);

            if (Math.abs(value) > flat) {

                return value;
            }
        }

        return 0;
    }

    /**
     * Maps one sample into state.trigger. The left stick comes from X and Y and the right stick
     * from Z and RZ, both with dead zones. The triggers are read raw, and the hat switch becomes
     * the four d-pad buttons.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    private void processJoystickInput(GamePadState state, MotionEvent event,
                                      int historyPos) {

        InputDevice mInputDevice = event.getDevice();

        float value = getCenteredAxis(event, mInputDevice,
                MotionEvent.AXIS_X, historyPos);
        state.trigger[GamePadState.AXIS_STICK_LEFT_X] = value;

        value = getCenteredAxis(event,
                mInputDevice, MotionEvent.AXIS_Z, historyPos);

        state.trigger[GamePadState.AXIS_STICK_RIGHT_X] = value;

        value = getCenteredAxis(event, mInputDevice, MotionEvent.AXIS_Y, historyPos);
        state.trigger[GamePadState.AXIS_STICK_LEFT_Y] = value;

        value = getCenteredAxis(event, mInputDevice, MotionEvent.AXIS_RZ, historyPos);
        state.trigger[GamePadState.AXIS_STICK_RIGHT_Y] = value;

        float tmpl;
        float tmpr;
        if (historyPos < 0) {
            tmpl = event.getAxisValue(MotionEvent.AXIS_BRAKE);
        } else {
            tmpl = event.getHistoricalAxisValue(MotionEvent.AXIS_BRAKE,
                    historyPos);
        }

        if (historyPos < 0) {
            tmpr = event.getAxisValue(MotionEvent.AXIS_LTRIGGER);
        } else {
            tmpr = event.getHistoricalAxisValue(MotionEvent.AXIS_LTRIGGER, historyPos);
        }

        // BRAKE wins whenever it is non-zero; otherwise LTRIGGER is used.
        state.trigger[GamePadState.AXIS_TRIGGER_LEFT] = tmpl == 0 ? tmpr : tmpl;

        float tmpThrottle;
        if (historyPos < 0) {
            tmpThrottle = event.getAxisValue(MotionEvent.AXIS_THROTTLE);
        } else {
            tmpThrottle = event.getHistoricalAxisValue(MotionEvent.AXIS_THROTTLE,
                    historyPos);
        }

        if (historyPos < 0) {
            tmpl = event.getAxisValue(MotionEvent.AXIS_RTRIGGER);
        } else {
            tmpl = event.getHistoricalAxisValue(MotionEvent.AXIS_RTRIGGER,
                    historyPos);
        }

        if (historyPos < 0) {
            tmpr = event.getAxisValue(MotionEvent.AXIS_GAS);
        } else {
            tmpr = event.getHistoricalAxisValue(MotionEvent.AXIS_GAS,
                    historyPos);
        }

        // use the first right trigger axis the device reports
        state.trigger[GamePadState.AXIS_TRIGGER_RIGHT] = tmpThrottle != 0 ? tmpThrottle : (tmpl == 0 ? tmpr : tmpl);

        float dPadX;
        float dPadY;
        if (historyPos < 0) {
            dPadX = event.getAxisValue(MotionEvent.AXIS_HAT_X);
        } else {
            dPadX = event.getHistoricalAxisValue(
                    MotionEvent.AXIS_HAT_X, historyPos);
        }

        if (historyPos < 0) {
            dPadY = event.getAxisValue(MotionEvent.AXIS_HAT_Y);
        } else {
            dPadY = event.getHistoricalAxisValue(
                    MotionEvent.AXIS_HAT_Y, historyPos);
        }

        // Key events set dPadKeyCode, and motion samples without hat movement then leave those
        // key-driven buttons alone. The first non-zero hat value hands the d-pad back to the hat,
        // which also writes zeros when centred. Hat y is positive downward, so dPadY 1 presses
        // DOWN.
        if ((dPadX != 0) || (dPadY != 0)) {
            state.dPadKeyCode = false;
        }

        if (state.dPadKeyCode == false) {

            if (dPadX > 0) {
                state.trigger[GamePadState.BUTTON_DPAD_RIGHT] = 1;
                state.trigger[GamePadState.BUTTON_DPAD_LEFT] = 0;

            } else if (dPadX < 0) {
                state.trigger[GamePadState.BUTTON_DPAD_RIGHT] = 0;
                state.trigger[GamePadState.BUTTON_DPAD_LEFT] = 1;
            } else {
                state.trigger[GamePadState.BUTTON_DPAD_RIGHT] = 0;
                state.trigger[GamePadState.BUTTON_DPAD_LEFT] = 0;
            }

            if (dPadY > 0) {
                state.trigger[GamePadState.BUTTON_DPAD_UP] = 0;
                state.trigger[GamePadState.BUTTON_DPAD_DOWN] = 1;
            } else if (dPadY < 0) {
                state.trigger[GamePadState.BUTTON_DPAD_UP] = 1;
                state.trigger[GamePadState.BUTTON_DPAD_DOWN] = 0;
            } else {
                state.trigger[GamePadState.BUTTON_DPAD_UP] = 0;
                state.trigger[GamePadState.BUTTON_DPAD_DOWN] = 0;
            }
        }
    }

    /**
     * Set when a known pad or remote sends a key down or a move. onDrawFrame reads it to switch to
     * gamepad mode and then clears it.
     */
    public boolean commonGamePadEvent = false;

    /**
     * Handles joystick and gamepad move events from known pads. An unknown device triggers a
     * rescan and goes to the superclass, so that event is not applied and the next one finds the
     * pad. Batched history samples are applied oldest first and the current sample last, so the
     * state ends at the newest values.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    public boolean onGenericMotionEvent(MotionEvent event) {
        // Check that the event came from a joystick or gamepad since a generic
        // motion event could be almost anything.

        if (((event.getSource() & InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK
                || (event.getSource() & InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD)
                && event.getAction() == MotionEvent.ACTION_MOVE) {

            GamePadState currentEventGamePad = null;

            // If several entries share the id, the last one wins.
            for (GamePadState tmp : gameContollers) {
                if (tmp.deviceID == event.getDeviceId()) {
                    currentEventGamePad = tmp;
                }
            }

            if (currentEventGamePad != null) {
                commonGamePadEvent = true;

            } else {
                // reInitialize the GamePadControllers
                getNewControllers();
                return super.onGenericMotionEvent(event);
            }
            final int historySize = event.getHistorySize();

            // Process the movements starting from the
            // earliest historical position in the batch
            for (int i = 0; i < historySize; i++) {
                processJoystickInput(currentEventGamePad, event, i);

            }

            // Process the current movement sample in the batch (position -1)
            processJoystickInput(currentEventGamePad, event, -1);

            return true;

        }

        return super.onGenericMotionEvent(event);
    }

    /**
     * World x of the record lockTouchEvents or unLockTouchEvents last chose for pointer 0 or 1.
     * Other ids, or no record yet, give 0.
     */
    public int getTouchX(int id) {
        switch (id) {
            case 0:
                if (touchHelper0 != null) {
                    return touchHelper0.touchX;
                }

                break;
            case 1:
                if (touchHelper1 != null) {
                    return touchHelper1.touchX;
                }

                break;

            default:
                break;
        }

        return 0;
    }

    /**
     * World y, following the same rules as getTouchX.
     */
    public int getTouchY(int id) {

        switch (id) {
            case 0:
                if (touchHelper0 != null) {
                    return touchHelper0.touchY;
                }
                break;
            case 1:
                if (touchHelper1 != null) {
                    return touchHelper1.touchY;
                }
                break;
            default:
                break;
        }
        return 0;
    }

    /**
     * Returns 2 when pointer 1 is down, whatever pointer 0 is doing, 1 when only pointer 0 is
     * down, and 0 otherwise.
     */
    public int isTouched() {
        if (isTouchedID(1)) {
            return 2;
        } else if (isTouchedID(0)) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * Pressed state of the chosen record for id 0 or 1. Other ids, or no record yet, give false.
     */
    public boolean isTouchedID(int id) {

        switch (id) {
            case 0:
                if (touchHelper0 != null) {
                    return touchHelper0.isTouched;
                }
                break;
            case 1:
                if (touchHelper1 != null) {
                    return touchHelper1.isTouched;
                }
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * Movement since the previous touched frame, for ids 0 and 1 only, since other ids throw
     * ArrayIndexOutOfBoundsException. unLockTouchEvents zeroes it.
     */
    public float getDeltaTouchX(int id) {
        return deltaTouchX[id];
    }

    public float getDeltaTouchY(int id) {
        return deltaTouchY[id];
    }

    /**
     * Chooses this frame's record per pointer from the pending lists and marks every record seen
     * for removal. The last press wins over any release, so a tap that goes down and up within one
     * frame still reads as touched for that frame. The delta uses the last touched position: 100,
     * 200 followed by 110, 195 gives 10, -5. unLockTouchEvents removes what this marked.
     */
    public synchronized void lockTouchEvents() {
        int size = touchList0.size();
        CTouchHelper touched1 = null;
        if (size > 0) {
            CTouchHelper touched0 = null;
            for (CTouchHelper itm : touchList0) {
                removeTouchHelper0.add(itm);
                if (itm.isTouched) {
                    touched0 = itm;
                }
            }
            // prefer the last pressed entry, else the last one
            CTouchHelper newHelper0 = touched0 == null ? touchList0.lastElement() : touched0;
            touchHelper0 = newHelper0;
        }
        if (touchList1.size() > 0) {
            for (CTouchHelper itm : touchList1) {
                removeTouchHelper1.add(itm);
                if (itm.isTouched) {
                    touched1 = itm;
                }
            }
            if (touched1 == null) {
                touched1 = touchList1.lastElement();
            }
            touchHelper1 = touched1;
        }
        if (touchHelper0 != null && touchHelper0.isTouched) {
            deltaTouchX[0] = touchHelper0.touchX - lastTouchX[0];
            deltaTouchY[0] = touchHelper0.touchY - lastTouchY[0];
            lastTouchX[0] = touchHelper0.touchX;
            lastTouchY[0] = touchHelper0.touchY;
        }
        if (touchHelper1 != null && touchHelper1.isTouched) {
            deltaTouchX[1] = touchHelper1.touchX - lastTouchX[1];
            deltaTouchY[1] = touchHelper1.touchY - lastTouchY[1];
            lastTouchX[1] = touchHelper1.touchX;
            lastTouchY[1] = touchHelper1.touchY;
        }
    }

    /**
     * Moves each helper to the newest record, so a release queued after a press is reported on the
     * next frame. It removes only the records that lockTouchEvents marked, keeping any appended
     * since, and zeroes the deltas so they hold for the locked frame only.
     */
    public synchronized void unLockTouchEvents() {
        if (touchList0.size() > 0) {
            if (touchHelper0 != touchList0.lastElement()) {
                touchHelper0 = touchList0.lastElement();
            }
            for (CTouchHelper itm : removeTouchHelper0) {
                touchList0.remove(itm);
            }
        }
        if (touchList1.size() > 0) {
            if (touchHelper1 != touchList1.lastElement()) {
                touchHelper1 = touchList1.lastElement();
            }
            for (CTouchHelper itm : removeTouchHelper1) {
                touchList1.remove(itm);
            }
        }
        deltaTouchY[0] = 0;
        deltaTouchY[1] = 0;
        deltaTouchX[0] = 0;
        deltaTouchX[1] = 0;
    }

    /**
     * Record reported for each pointer. After release it stays on the last record, with isTouched
     * false.
     */
    CTouchHelper touchHelper0;
    CTouchHelper touchHelper1;

    /**
     * Per-frame movement for pointers 0 and 1, set by lockTouchEvents and zeroed by
     * unLockTouchEvents.
     */
    float[] deltaTouchX = {0, 0};
    float[] deltaTouchY = {0, 0};

    /**
     * Position at the last touched frame, the base for the next delta.
     */
    float[] lastTouchX = {0, 0};
    float[] lastTouchY = {0, 0};

    /**
     * Records seen by lockTouchEvents, removed from the pending lists by unLockTouchEvents.
     */
    Vector<CTouchHelper> removeTouchHelper0 = new Vector<CTouchHelper>();
    Vector<CTouchHelper> removeTouchHelper1 = new Vector<CTouchHelper>();


    /**
     * The first press of back is consumed and tracked unless Alt is held, so onKeyUp can check
     * isTracking. Other keys go to the pad or remote whose device id matches, and a remote is
     * searched only when no pad matched. When neither list has the device, both are rebuilt and
     * searched again before the key is applied.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode==KeyEvent.KEYCODE_BACK){
            // Auto-repeats of a held back key skip this block. No case below handles back, so they
            // end in super.onKeyDown.
            if ((event.getRepeatCount() == 0) && !event.isAltPressed()) {
                event.startTracking();
                currentBack = true;
                previouseBack = false;

                return true;
            }

        }




        // Both stay null for a device in neither list, and the key handlers then return true for
        // mapped keys without changing any state.
        RemoteState tmpRemoteState=null;
        GamePadState currentEventGamePad = null;
        for (GamePadState tmp : gameContollers) {
            if (tmp.deviceID == event.getDeviceId()) {
                commonGamePadEvent = true;
                currentEventGamePad = tmp;
            }
        }

        if (currentEventGamePad == null) {
            for (RemoteState tmp : remoteContollers) {
                if (tmp.deviceID == event.getDeviceId()) {
                    commonGamePadEvent = true;
                    tmpRemoteState = tmp;
                }
            }

        }

        // A newly connected device is found by rescanning here. Its first key therefore counts at
        // once, unlike an unknown device's first motion event.
        if (tmpRemoteState==null && currentEventGamePad==null){
            getNewControllers();

            //rescan
            for (GamePadState tmp : gameContollers) {
                if (tmp.deviceID == event.getDeviceId()) {
                    commonGamePadEvent = true;
                    currentEventGamePad = tmp;
                }
            }

            if (currentEventGamePad == null) {
                for (RemoteState tmp : remoteContollers) {
                    if (tmp.deviceID == event.getDeviceId()) {
                        commonGamePadEvent = true;
                        tmpRemoteState = tmp;
                    }
                }

            }



        }



        // HONEYCOMB_MR1 and newer use the mapping that also accepts the numbered button codes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
            return performKeyDownAPI12(keyCode, event, currentEventGamePad,tmpRemoteState);
        } else {
            return performKeyDownAPI9(keyCode, event, currentEventGamePad, tmpRemoteState);
        }

    }

    /**
     * Sets the pressed button to 1 in the pad's or remote's trigger array. D-pad keys also set
     * dPadKeyCode, and NUMPAD 8, 2, 4 and 6 act as the d-pad, ENTER as centre and TAB as menu.
     * Face, shoulder and stick buttons reach pads only. Mapped keys return true even without a
     * matching device, and unmapped keys go to super.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    private boolean performKeyDownAPI12(int keyCode, KeyEvent event, GamePadState currentEventGamePad,RemoteState tmpRemoteState) {
        // do PressEvents
        switch (keyCode) {

            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_NUMPAD_8:
                if (currentEventGamePad != null) {
                    currentEventGamePad.dPadKeyCode = true;
                    currentEventGamePad.trigger[GamePadState.BUTTON_DPAD_UP] = 1;
                }else if (tmpRemoteState!=null){
                    tmpRemoteState.isConnected=true;
                    tmpRemoteState.trigger[RemoteState.BUTTON_DPAD_UP]=1;

                }
                return true;

            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_NUMPAD_2:
                if (currentEventGamePad != null) {
                    currentEventGamePad.dPadKeyCode = true;
                    currentEventGamePad.trigger[GamePadState.BUTTON_DPAD_DOWN] = 1;
                }else if (tmpRemoteState!=null){
                    tmpRemoteState.isConnected=true;
                    tmpRemoteState.trigger[RemoteState.BUTTON_DPAD_DOWN]=1;

                }
                return true;
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_NUMPAD_4:
                if (currentEventGamePad != null) {
                    currentEventGamePad.dPadKeyCode = true;
                    currentEventGamePad.trigger[GamePadState.BUTTON_DPAD_LEFT] = 1;
                }else if (tmpRemoteState!=null){
                    tmpRemoteState.isConnected=true;
                    tmpRemoteState.trigger[RemoteState.BUTTON_DPAD_LEFT]=1;

                }
                return true;

            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_NUMPAD_6:

                if (currentEventGamePad != null) {
                    currentEventGamePad.dPadKeyCode = true;
                    currentEventGamePad.trigger[GamePadState.BUTTON_DPAD_RIGHT] = 1;
                }else if (tmpRemoteState!=null){
                    tmpRemoteState.isConnected=true;
                    tmpRemoteState.trigger[RemoteState.BUTTON_DPAD_RIGHT]=1;

                }
                return true;

            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                if (currentEventGamePad != null) {
                    currentEventGamePad.trigger[GamePadState.BUTTON_DPAD_CENTER] = 1;
                }else if (tmpRemoteState!=null){
                    tmpRemoteState.isConnected=true;
                    tmpRemoteState.trigger[RemoteState.BUTTON_DPAD_CENTER]=1;
                }

                return true;
            case KeyEvent.KEYCODE_TAB:
            case KeyEvent.KEYCODE_MENU:
                if (currentEventGamePad != null) {
                    currentEventGamePad.trigger[GamePadState.BUTTON_MENU] = 1;
                }else if (tmpRemoteState!=null){
                    tmpRemoteState.isConnected=true;
                    tmpRemoteState.trigger[RemoteState.BUTTON_MENU]=1;

                }
                return true;
            // Media keys reach remotes only, never pads. Without useMediaButtons, they fall
            // through to super.onKeyDown.
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:

                if (useMediaButtons) {
                    if (currentEventGamePad == null) {
                        if (tmpRemoteState != null) {
                            tmpRemoteState.isConnected = true;
                            tmpRemoteState.trigger[RemoteState.BUTTON_MEDIA_PLAY_PAUSE] = 1;

                        }
                    }
                    return true;

                }

                break;

            case KeyEvent.KEYCODE_MEDIA_REWIND:
                if (useMediaButtons) {
                    if (currentEventGamePad == null) {
                        if (tmpRemoteState != null) {
                            tmpRemoteState.isConnected = true;
                            tmpRemoteState.trigger[RemoteState.BUTTON_MEDIA_REWIND] = 1;

                        }
                    }
                    return true;

                }
                break;

            case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                if (useMediaButtons) {
                    if (currentEventGamePad == null) {
                        if (tmpRemoteState != null) {
                            tmpRemoteState.isConnected = true;
                            tmpRemoteState.trigger[RemoteState.BUTTON_MEDIA_FAST_FORWARD] = 1;


                        }
                    }
                    return true;

                }
                break;

            // BUTTON_1 to BUTTON_4 map to A, B, X and Y, and BUTTON_7 below maps to SELECT.
            case KeyEvent.KEYCODE_BUTTON_A:
            case KeyEvent.KEYCODE_BUTTON_1:
                if (currentEventGamePad != null) {
                    currentEventGamePad.trigger[GamePadState.BUTTON_A] = 1;
                }

                return true;
            case KeyEvent.KEYCODE_BUTTON_B:
            case KeyEvent.KEYCODE_BUTTON_2:
                if (currentEventGamePad != null) {
                    currentEventGamePad.trigger[GamePadState.BUTTON_B] = 1;
                }
                return true;
            case KeyEvent.KEYCODE_BUTTON_X:
            case KeyEvent.KEYCODE_BUTTON_3:
                if (currentEventGamePad != null) {
                    currentEventGamePad.trigger[GamePadState.BUTTON_X] = 1;
                }
                return true;
            case KeyEvent.KEYCODE_BUTTON_Y:
            case KeyEvent.KEYCODE_BUTTON_4:
                if (currentEventGamePad != null) {
                    currentEventGamePad.trigger[GamePadState.BUTTON_Y] = 1;
                }
                return true;

            case KeyEvent.KEYCODE_BUTTON_L1:
                if (currentEventGamePad != null) {
                    currentEventGamePad.trigger[GamePadState.BUTTON_SHOULDER_LEFT] = 1;
                }
                return true;
            case KeyEvent.KEYCODE_BUTTON_R1:
                if (currentEventGamePad != null) {
                    currentEventGamePad.trigger[GamePadState.BUTTON_SHOULDER_RIGHT] = 1;
                }

                return true;

            case KeyEvent.KEYCODE_BUTTON_THUMBL:
                if (currentEventGamePad != null) {
                    currentEventGamePad.trigger[GamePadState.BUTTON_STICK_LEFT] = 1;
                }
                return true;
            case KeyEvent.KEYCODE_BUTTON_THUMBR:
                if (currentEventGamePad != null) {
                    currentEventGamePad.trigger[GamePadState.BUTTON_STICK_RIGHT] = 1;
                }
                return true;

            case KeyEvent.KEYCODE_BUTTON_START:
                if (currentEventGamePad != null) {
                    currentEventGamePad.trigger[GamePadState.BUTTON_START] = 1;
                }else if (tmpRemoteState!=null){
                    tmpRemoteState.isConnected=true;
                    tmpRemoteState.trigger[RemoteState.BUTTON_START]=1;

                }
                return true;

            case KeyEvent.KEYCODE_BUTTON_SELECT:
            case KeyEvent.KEYCODE_BUTTON_7:
                if (currentEventGamePad != null) {
                    currentEventGamePad.trigger[GamePadState.BUTTON_SELECT] = 1;
                }else if (tmpRemoteState!=null){
                    tmpRemoteState.isConnected=true;
                    tmpRemoteState.trigger[RemoteState.BUTTON_SELECT]=1;

                }
                return true;
        }

        return super.onKeyDown(keyCode, event);
    }


    /**
     * Same mapping for older systems, except that among the numbered buttons only BUTTON_4 is
     * mapped, to Y.
     */
    private boolean performKeyDownAPI9(int keyCode, KeyEvent event, GamePadState currentEventGamePad,RemoteState tmpRemoteState) {
        // do PressEvents
        switch (keyCode) {

            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_NUMPAD_8:

                if (currentEventGamePad != null) {
                    currentEventGamePad.dPadKeyCode = true;
                    currentEventGamePad.trigger[GamePadState.BUTTON_DPAD_UP] = 1;
                }else if (tmpRemoteState!=null){
                    tmpRemoteState.isConnected=true;
                    tmpRemoteState.trigger[RemoteState.BUTTON_DPAD_UP]=1;

                }
                return true;

            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_NUMPAD_2:
                if (currentEventGamePad != null) {
                    currentEventGamePad.dPadKeyCode = true;
                    currentEventGamePad.trigger[GamePadState.BUTTON_DPAD_DOWN] = 1;
                }else if (tmpRemoteState!=null){
                    tmpRemoteState.isConnected=true;
                    tmpRemoteState.trigger[RemoteState.BUTTON_DPAD_DOWN]=1;

                }
                return true;
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_NUMPAD_4:
                if (currentEventGamePad != null) {
                    currentEventGamePad.dPadKeyCode = true;
                    currentEventGamePad.trigger[GamePadState.BUTTON_DPAD_LEFT] = 1;
                }else if (tmpRemoteState!=null){
                    tmpRemoteState.isConnected=true;
                    tmpRemoteState.trigger[RemoteState.BUTTON_DPAD_LEFT]=1;

                }
                return true;

            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_NUMPAD_6:
                if (currentEventGamePad != null) {
                    currentEventGamePad.dPadKeyCode = true;
                    currentEventGamePad.trigger[GamePadState.BUTTON_DPAD_RIGHT] = 1;
                }else if (tmpRemoteState!=null){
                    tmpRemoteState.isConnected=true;
                    tmpRemoteState.trigger[RemoteState.BUTTON_DPAD_RIGHT]=1;

                }
                return true;

            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                if (currentEventGamePad != null) {
                    currentEventGamePad.trigger[GamePadState.BUTTON_DPAD_CENTER] = 1;
                }else if (tmpRemoteState!=null){
                    tmpRemoteState.isConnected=true;
                    tmpRemoteState.trigger[RemoteState.BUTTON_DPAD_CENTER]=1;
                }

                return true;

            case KeyEvent.KEYCODE_TAB:
            case KeyEvent.KEYCODE_MENU:
                if (currentEventGamePad != null) {
                    currentEventGamePad.trigger[GamePadState.BUTTON_MENU] = 1;
                }else if (tmpRemoteState!=null){
                    tmpRemoteState.isConnected=true;
                    tmpRemoteState.trigger[RemoteState.BUTTON_MENU]=1;

                }
                return true;


            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:

                if (useMediaButtons) {
                    if (currentEventGamePad == null) {
                        if (tmpRemoteState != null) {
                            tmpRemoteState.isConnected = true;
                            tmpRemoteState.trigger[RemoteState.BUTTON_MEDIA_PLAY_PAUSE] = 1;

                        }
                    }
                    return true;

                }

                break;

            case KeyEvent.KEYCODE_MEDIA_REWIND:
                if (useMediaButtons) {
                    if (currentEventGamePad == null) {
                        if (tmpRemoteState != null) {
                            tmpRemoteState.isConnected = true;
                            tmpRemoteState.trigger[RemoteState.BUTTON_MEDIA_REWIND] = 1;

                        }
                    }
                    return true;

                }
                break;

            case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                if (useMediaButtons) {
                    if (currentEventGamePad == null) {
                        if (tmpRemoteState != null) {
                            tmpRemoteState.isConnected = true;
                            tmpRemoteState.trigger[RemoteState.BUTTON_MEDIA_FAST_FORWARD] = 1;


                        }
                    }
                    return true;

                }
                break;

            case KeyEvent.KEYCODE_BUTTON_A:
                if (currentEventGamePad != null) {
                    currentEventGamePad.trigger[GamePadState.BUTTON_A] = 1;
                }

                return true;
            case KeyEvent.KEYCODE_BUTTON_B:
                if (currentEventGamePad != null) {
                    currentEventGamePad.trigger[GamePadState.BUTTON_B] = 1;
                }
                return true;
            case KeyEvent.KEYCODE_BUTTON_X:
                if (currentEventGamePad != null) {
                    currentEventGamePad.trigger[GamePadState.BUTTON_X] = 1;
                }
                return true;
            case KeyEvent.KEYCODE_BUTTON_Y:
            case KeyEvent.KEYCODE_BUTTON_4:
                if (currentEventGamePad != null) {
                    currentEventGamePad.trigger[GamePadState.BUTTON_Y] = 1;
                }
                return true;

            case KeyEvent.KEYCODE_BUTTON_L1:
                if (currentEventGamePad != null) {
                    currentEventGamePad.trigger[GamePadState.BUTTON_SHOULDER_LEFT] = 1;
                }
                return true;
            case KeyEvent.KEYCODE_BUTTON_R1:
                if (currentEventGamePad != null) {
                    currentEventGamePad.trigger[GamePadState.BUTTON_SHOULDER_RIGHT] = 1;
                }

                return true;

            case KeyEvent.KEYCODE_BUTTON_THUMBL:
                if (currentEventGamePad != null) {
                    currentEventGamePad.trigger[GamePadState.BUTTON_STICK_LEFT] = 1;
                }

                return true;

            case KeyEvent.KEYCODE_BUTTON_THUMBR:
                if (currentEventGamePad != null) {
                    currentEventGamePad.trigger[GamePadState.BUTTON_STICK_RIGHT] = 1;
                }
                return true;


            case KeyEvent.KEYCODE_BUTTON_START:
                if (currentEventGamePad != null) {
                    currentEventGamePad.trigger[GamePadState.BUTTON_START] = 1;
                }else if (tmpRemoteState!=null){
                    tmpRemoteState.isConnected=true;
                    tmpRemoteState.trigger[RemoteState.BUTTON_START]=1;

                }
                return true;

            case KeyEvent.KEYCODE_BUTTON_SELECT:
                if (currentEventGamePad != null) {
                    currentEventGamePad.trigger[GamePadState.BUTTON_SELECT] = 1;
                }else if (tmpRemoteState!=null){
                    tmpRemoteState.isConnected=true;
                    tmpRemoteState.trigger[RemoteState.BUTTON_SELECT]=1;

                }
                return true;

        }

        return super.onKeyDown(keyCode, event);
    }


    /**
     * A tracked back release that was not cancelled sets previouseBack, so isPressedBack reports
     * it on the next frame. Other releases are routed like onKeyDown but without a rescan, so a
     * release from an unknown device changes no state.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.isTracking() ) {
            if ( !event.isCanceled() && !event.isAltPressed()) {
                currentBack = false;
                previouseBack = true;

                return true;

            }

        }


        // Unlike onKeyDown, a release does not set commonGamePadEvent, so releasing alone never
        // switches to gamepad mode.
        RemoteState tmpRemoteState=null;
        GamePadState currentEventGamePad=null;
        for (GamePadState tmp : gameContollers) {
            if (tmp.deviceID == event.getDeviceId()) {
                currentEventGamePad = tmp;
            }
        }
        if (currentEventGamePad == null) {
            for (RemoteState tmp : remoteContollers) {
                if (tmp.deviceID == event.getDeviceId()) {
                    tmpRemoteState = tmp;
                }
            }

        }

        // The same version split as onKeyDown, so each press is released through the matching
        // mapping.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
            return performKeyUpAPI12(keyCode, event, currentEventGamePad,tmpRemoteState);
        } else {
            return performKeyUpAPI9(keyCode, event, currentEventGamePad, tmpRemoteState);
        }

    }

    /**
     * Writes 0 for the released button, using the same mapping as performKeyDownAPI12. D-pad
     * releases set dPadKeyCode again, and remotes keep isConnected unchanged.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    private boolean performKeyUpAPI12(int keyCode, KeyEvent event, GamePadState currentEventGamePad,RemoteState tmpRemoteState) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_NUMPAD_8: {
                if (currentEventGamePad != null) {
                    currentEventGamePad.dPadKeyCode = true;
                    currentEventGamePad.trigger[GamePadState.BUTTON_DPAD_UP] = 0;
                }else if (tmpRemoteState!=null){
                    tmpRemoteState.trigger[RemoteState.BUTTON_DPAD_UP]=0;

                }
                return true;
            }

            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_NUMPAD_2: {
                if (currentEventGamePad != null) {
                    currentEventGamePad.dPadKeyCode = true;
                    currentEventGamePad.trigger[GamePadState.BUTTON_DPAD_DOWN] = 0;
                }else if (tmpRemoteState!=null){
                    tmpRemoteState.trigger[RemoteState.BUTTON_DPAD_DOWN]=0;

                }
                return true;
            }

            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_NUMPAD_4: {
                if (currentEventGamePad != null) {
                    currentEventGamePad.dPadKeyCode = true;
                    currentEventGamePad.trigger[GamePadState.BUTTON_DPAD_LEFT] = 0;
                }else if (tmpRemoteState!=null){
                    tmpRemoteState.trigger[RemoteState.BUTTON_DPAD_LEFT]=0;

                }
                return true;
            }

            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_NUMPAD_6: {
                if (currentEventGamePad != null) {
                    currentEventGamePad.dPadKeyCode = true;
                    currentEventGamePad.trigger[GamePadState.BUTTON_DPAD_RIGHT] = 0;
                }else if (tmpRemoteState!=null){
                    tmpRemoteState.trigger[RemoteState.BUTTON_DPAD_RIGHT]=0;

                }
                return true;
            }

            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                if (currentEventGamePad != null) {
                    currentEventGamePad.trigger[GamePadState.BUTTON_DPAD_CENTER] = 0;
                }else if (tmpRemoteState!=null){
                    tmpRemoteState.trigger[RemoteState.BUTTON_DPAD_CENTER]=0;
                }

                return true;

            case KeyEvent.KEYCODE_TAB:
            case KeyEvent.KEYCODE_MENU:
                if (currentEventGamePad != null) {
                    currentEventGamePad.trigger[GamePadState.BUTTON_MENU] = 0;
                }else if (tmpRemoteState!=null){
                    tmpRemoteState.trigger[RemoteState.BUTTON_MENU]=0;

                }
                return true;


            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:

                if (useMediaButtons) {
                    if (currentEventGamePad == null) {
                        if (tmpRemoteState != null) {
                            tmpRemoteState.trigger[RemoteState.BUTTON_MEDIA_PLAY_PAUSE] = 0;

                        }
                    }
                    return true;

                }

                break;

            case KeyEvent.KEYCODE_MEDIA_REWIND:
                if (useMediaButtons) {
                    if (currentEventGamePad == null) {
                        if (tmpRemoteState != null) {
                            tmpRemoteState.trigger[RemoteState.BUTTON_MEDIA_REWIND] = 0;

                        }
                    }
                    return true;

                }
                break;

            case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                if (useMediaButtons) {
                    if (currentEventGamePad == null) {
                        if (tmpRemoteState != null) {
                            tmpRemoteState.trigger[RemoteState.BUTTON_MEDIA_FAST_FORWARD] = 0;


                        }
                    }
                    return true;

                }
                break;

            case KeyEvent.KEYCODE_BUTTON_A:
            case KeyEvent.KEYCODE_BUTTON_1: {
                if (currentEventGamePad != null) {
                    currentEventGamePad.trigger[GamePadState.BUTTON_A] = 0;
                }

                return true;
            }

            case KeyEvent.KEYCODE_BUTTON_B:
            case KeyEvent.KEYCODE_BUTTON_2: {
                if (currentEventGamePad != null) {
                    currentEventGamePad.trigger[GamePadState.BUTTON_B] = 0;
                }

                return true;
            }

            case KeyEvent.KEYCODE_BUTTON_X:
            case KeyEvent.KEYCODE_BUTTON_3: {
                if (currentEventGamePad != null) {
                    currentEventGamePad.trigger[GamePadState.BUTTON_X] = 0;
                }

                return true;
            }
            case KeyEvent.KEYCODE_BUTTON_Y:
            case KeyEvent.KEYCODE_BUTTON_4: {
                if (currentEventGamePad != null) {
                    currentEventGamePad.trigger[GamePadState.BUTTON_Y] = 0;
                }

                return true;
            }

            case KeyEvent.KEYCODE_BUTTON_L1:
                if (currentEventGamePad != null) {
                    currentEventGamePad.trigger[GamePadState.BUTTON_SHOULDER_LEFT] = 0;
                }
                return true;
            case KeyEvent.KEYCODE_BUTTON_R1:
                if (currentEventGamePad != null) {
                    currentEventGamePad.trigger[GamePadState.BUTTON_SHOULDER_RIGHT] = 0;
                }

                return true;

            case KeyEvent.KEYCODE_BUTTON_THUMBL:
                if (currentEventGamePad != null) {
                    currentEventGamePad.trigger[GamePadState.BUTTON_STICK_LEFT] = 0;
                }

                return true;

            case KeyEvent.KEYCODE_BUTTON_THUMBR:
                if (currentEventGamePad != null) {
                    currentEventGamePad.trigger[GamePadState.BUTTON_STICK_RIGHT] = 0;
                }

                return true;

            case KeyEvent.KEYCODE_BUTTON_START: {
                if (currentEventGamePad != null) {
                    currentEventGamePad.trigger[GamePadState.BUTTON_START] = 0;
                }else if (tmpRemoteState!=null){
                    tmpRemoteState.trigger[RemoteState.BUTTON_START]=0;

                }
                return true;
            }

            case KeyEvent.KEYCODE_BUTTON_SELECT:
            case KeyEvent.KEYCODE_BUTTON_7:
                if (currentEventGamePad != null) {
                    currentEventGamePad.trigger[GamePadState.BUTTON_SELECT] = 0;
                }else if (tmpRemoteState!=null){
                    tmpRemoteState.trigger[RemoteState.BUTTON_SELECT]=0;

                }
                return true;

        }

        return super.onKeyUp(keyCode, event);
    }



    /**
     * Release mapping that matches performKeyDownAPI9, including the BUTTON_4 alias for Y.
     */
    private boolean performKeyUpAPI9(int keyCode, KeyEvent event, GamePadState currentEventGamePad,RemoteState tmpRemoteState) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_NUMPAD_8: {

                if (currentEventGamePad != null) {
                    currentEventGamePad.dPadKeyCode = true;
                    currentEventGamePad.trigger[GamePadState.BUTTON_DPAD_UP] = 0;
                }else if (tmpRemoteState!=null){
                    tmpRemoteState.trigger[RemoteState.BUTTON_DPAD_UP]=0;

                }
                return true;
            }

            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_NUMPAD_2: {

                if (currentEventGamePad != null) {
                    currentEventGamePad.dPadKeyCode = true;
                    currentEventGamePad.trigger[GamePadState.BUTTON_DPAD_DOWN] = 0;
                }else if (tmpRemoteState!=null){
                    tmpRemoteState.trigger[RemoteState.BUTTON_DPAD_DOWN]=0;

                }
                return true;
            }

            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_NUMPAD_4: {

                if (currentEventGamePad != null) {
                    currentEventGamePad.dPadKeyCode = true;
                    currentEventGamePad.trigger[GamePadState.BUTTON_DPAD_LEFT] = 0;
                }else if (tmpRemoteState!=null){
                    tmpRemoteState.trigger[RemoteState.BUTTON_DPAD_LEFT]=0;

                }
                return true;
            }

            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_NUMPAD_6: {

                if (currentEventGamePad != null) {
                    currentEventGamePad.dPadKeyCode = true;
                    currentEventGamePad.trigger[GamePadState.BUTTON_DPAD_RIGHT] = 0;
                }else if (tmpRemoteState!=null){
                    tmpRemoteState.trigger[RemoteState.BUTTON_DPAD_RIGHT]=0;

                }
                return true;
            }

            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                if (currentEventGamePad != null) {
                    currentEventGamePad.trigger[GamePadState.BUTTON_DPAD_CENTER] = 0;
                }else if (tmpRemoteState!=null){
                    tmpRemoteState.trigger[RemoteState.BUTTON_DPAD_CENTER]=0;
                }

                return true;

            case KeyEvent.KEYCODE_TAB:
            case KeyEvent.KEYCODE_MENU:
                if (currentEventGamePad != null) {
                    currentEventGamePad.trigger[GamePadState.BUTTON_MENU] = 0;
                }else if (tmpRemoteState!=null){
                    tmpRemoteState.trigger[RemoteState.BUTTON_MENU]=0;

                }
                return true;

            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:

                if (useMediaButtons) {
                    if (currentEventGamePad == null) {
                        if (tmpRemoteState != null) {
                            tmpRemoteState.trigger[RemoteState.BUTTON_MEDIA_PLAY_PAUSE] = 0;

                        }
                    }
                    return true;

                }

                break;

            case KeyEvent.KEYCODE_MEDIA_REWIND:
                if (useMediaButtons) {
                    if (currentEventGamePad == null) {
                        if (tmpRemoteState != null) {
                            tmpRemoteState.trigger[RemoteState.BUTTON_MEDIA_REWIND] = 0;

                        }
                    }
                    return true;

                }
                break;

            case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                if (useMediaButtons) {
                    if (currentEventGamePad == null) {
                        if (tmpRemoteState != null) {
                            tmpRemoteState.trigger[RemoteState.BUTTON_MEDIA_FAST_FORWARD] = 0;


                        }
                    }
                    return true;

                }
                break;

            case KeyEvent.KEYCODE_BUTTON_A: {
                if (currentEventGamePad != null) {
                    currentEventGamePad.trigger[GamePadState.BUTTON_A] = 0;
                }

                return true;
            }


            case KeyEvent.KEYCODE_BUTTON_B: {
                if (currentEventGamePad != null) {
                    currentEventGamePad.trigger[GamePadState.BUTTON_B] = 0;
                }

                return true;
            }

            case KeyEvent.KEYCODE_BUTTON_X: {
                if (currentEventGamePad != null) {
                    currentEventGamePad.trigger[GamePadState.BUTTON_X] = 0;
                }

                return true;
            }
            case KeyEvent.KEYCODE_BUTTON_Y:
            case KeyEvent.KEYCODE_BUTTON_4: {
                if (currentEventGamePad != null) {
                    currentEventGamePad.trigger[GamePadState.BUTTON_Y] = 0;
                }

                return true;
            }

            case KeyEvent.KEYCODE_BUTTON_L1:
                if (currentEventGamePad != null) {
                    currentEventGamePad.trigger[GamePadState.BUTTON_SHOULDER_LEFT] = 0;
                }
                return true;
            case KeyEvent.KEYCODE_BUTTON_R1:
                if (currentEventGamePad != null) {
                    currentEventGamePad.trigger[GamePadState.BUTTON_SHOULDER_RIGHT] = 0;
                }

                return true;

            case KeyEvent.KEYCODE_BUTTON_THUMBL:
                if (currentEventGamePad != null) {
                    currentEventGamePad.trigger[GamePadState.BUTTON_STICK_LEFT] = 0;
                }

                return true;

            case KeyEvent.KEYCODE_BUTTON_THUMBR:
                if (currentEventGamePad != null) {
                    currentEventGamePad.trigger[GamePadState.BUTTON_STICK_RIGHT] = 0;
                }

                return true;

            case KeyEvent.KEYCODE_BUTTON_START: {
                if (currentEventGamePad != null) {
                    currentEventGamePad.trigger[GamePadState.BUTTON_START] = 0;
                }else if (tmpRemoteState!=null){
                    tmpRemoteState.trigger[RemoteState.BUTTON_START]=0;

                }
                return true;
            }

            case KeyEvent.KEYCODE_BUTTON_SELECT:
                if (currentEventGamePad != null) {
                    currentEventGamePad.trigger[GamePadState.BUTTON_SELECT] = 0;
                }else if (tmpRemoteState!=null){
                    tmpRemoteState.trigger[RemoteState.BUTTON_SELECT]=0;

                }
                return true;

        }

        return super.onKeyUp(keyCode, event);
    }

    /**
     * Seconds left before onDrawFrame tries to show the ad again; 0 means no show is pending.
     */
    public float fshowAd = 0;
    /**
     * When true, regaining focus does not schedule the ad.
     */
    public boolean donotDisplayAdsOnResume = false;

    /**
     * Losing focus pauses updates and input rolling. Regaining it resumes them with a zero-length
     * first step and schedules the ad half a second later.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if (donotPauseOnWindowFocusChanged) {
            return;

        }

        if (hasFocus) {// Returning

            isPaused = false;
            resetUpdateTimer();

            if (!donotDisplayAdsOnResume) {
                fshowAd = 0.5f;// show the ad again after half a second

            }
        } else {

            isPaused = true;
        }
    }

    /**
     * Last request from showAd or hideAd. The delayed re-show in onDrawFrame happens only while it
     * is true.
     */
    public boolean setShowAd = true;

    /**
     * Detaches the ad view and drops it for good, after which showAd and hideAd return at once.
     * new Handler() binds to the calling thread's looper, so call this from a thread that has one,
     * such as the UI thread.
     */
    public void removeAd() {
        android.os.Handler handler = new Handler();
        handler.post(new Runnable() {

            @Override
            public void run() {
                if (adMView != null) {

                    if (adMView.getParent() != null) {

                        rl.removeView(adMView);
                    }

                    adMView = null;
                }

            }
        });
    }

    /**
     * Detaches the ad only if it is still meant to be hidden, so a show requested during the
     * slide-out keeps it attached. The removal is posted through a Handler on the calling thread's
     * looper.
     */
    @Override
    public void onAnimationEnd(Animation animation) {

        if (isHideAd) {
            android.os.Handler handler = new Handler();
            handler.post(new Runnable() {


                @Override
                public void run() {
                    if (adMView != null) {
                        if (adMView.getParent() != null) {
                            rl.removeView(adMView);
                        }
                    }

                }
            });


        }

    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    /**
     * Empty in this class, like the next two callbacks, so a subclass can override them.
     */
    public void onInappItemPurchased(InappProductInfo inapp) {

    }

    public void onGetInAppProductInfoResult(Vector<InappProductInfo> iapInfoList) {

    }

    public void loadCloudDataResult(String tmpEventName, byte[] data) {

    }

    /**
     * Returns newsId unchanged without reading anything.
     */
    public int readNews(int newsId, String textName) {
        return newsId;
    }

}
