/*
 * Holds one controller's input as 25 float slots, indexed by the BUTTON_ and AXIS_ constants.
 * Buttons count as pressed when their value is above 0, and axes run from -1 to 1.
 * copyToStateIfTrue lets several pads be merged into one state, where the strongest input on each
 * slot wins.
 */
package com.prilanor.engine;

import android.os.Vibrator;

public class GamePadState
{
	/**
	 * Media keys use the last three slots, 22 to 24, after the stick axes.
	 */
	public static final int BUTTON_MEDIA_PLAY_PAUSE = 22;
	public static final int BUTTON_MEDIA_REWIND = 23;
	public static final int BUTTON_MEDIA_FAST_FORWARD = 24;

	public static int BUTTON_A = 0;
	public static int BUTTON_B = 1;
	public static int BUTTON_X = 2;
	public static int BUTTON_Y = 3;

	public static int BUTTON_SHOULDER_LEFT = 4;
	public static int BUTTON_SHOULDER_RIGHT = 5;

	// Half-analog
	public static int BUTTON_TRIGGER_LEFT = 6;
	public static int BUTTON_TRIGGER_RIGHT = 7;

	public static int BUTTON_SELECT = 8;
	public static int BUTTON_START = 9;
	public static int BUTTON_MENU = 10;

	public static int BUTTON_STICK_LEFT = 11;
	public static int BUTTON_STICK_RIGHT = 12;

	public static int BUTTON_DPAD_LEFT = 13;
	public static int BUTTON_DPAD_RIGHT = 14;
	public static int BUTTON_DPAD_UP = 15;
	public static int BUTTON_DPAD_DOWN = 16;
	public static int BUTTON_DPAD_CENTER = 17;

	// Analogs
	public static int AXIS_STICK_LEFT_X = 18;
	public static int AXIS_STICK_LEFT_Y = 19;
	public static int AXIS_STICK_RIGHT_X = 20;
	public static int AXIS_STICK_RIGHT_Y = 21;
	/**
	 * The analog triggers share slots 6 and 7 with BUTTON_TRIGGER_LEFT and BUTTON_TRIGGER_RIGHT,
	 * so the button reading and the axis reading are the same value.
	 */
	public static int AXIS_TRIGGER_LEFT = 6;
	public static int AXIS_TRIGGER_RIGHT = 7;

	int deviceID;
	/**
	 * While this is null, vibrate does nothing.
	 */
	Vibrator vibrator=null;

	public void vibrate(int time)
	{
		if(vibrator==null)
			return;

		try
		{
			vibrator.vibrate(time);
		}
		catch (Exception ec)
		{
			ec.printStackTrace();
		}
	}

	boolean dPadKeyCode=true;

	/**
	 * Slot count; valid indices are 0 to 24, and any index outside that range reads as not pressed
	 * or 0.
	 */
	final int triggers=25;

	//index: BUTTON_A, ..., AXIS_STICK_LEFT_X, ...
	//values: -1.0f to 1.0f
	public boolean isConnected = false;
	public float[] trigger=new float[triggers]; //trigger for buttons and axes

	public GamePadState()
	{

	}

	public void reset()
	{
		for(int i=0;i<triggers;i++)
			trigger[i]=0.0f;
	}

	public boolean isButtonPressed(int button)
	{
		if(button<0 || button>triggers-1)
			return false;

		// A negative value, such as a stick pushed left, does not count as a press.
		if(trigger[button] > 0.0f)
			return true;
		else
			return false;
	}

	public float getAxisValue(int axis)
	{
		if(axis<0 || axis>triggers-1)
			return 0.0f;

		return trigger[axis];
	}

	public void copyToState(GamePadState gpstate_out)
	{
		for(int i=0;i<triggers;i++)
			gpstate_out.trigger[i]=trigger[i];

		gpstate_out.vibrator=vibrator;
	}

	/**
	 * Compares absolute values: a source of 0.5 over a target of -0.3 writes 0.5, while a source
	 * of 0.08 is ignored because of the deadzone.
	 */
	public void copyToStateIfTrue(GamePadState gpstate_out)
	{
		for(int i=0;i<triggers;i++)
		{
			if(trigger[i]==0.0f)
				continue;

			final float currenttriggerstateValue =  trigger[i]>0.0f?trigger[i]:-trigger[i];
			final float newTriggerstateValue = gpstate_out.trigger[i]>0.0f?gpstate_out.trigger[i]:-gpstate_out.trigger[i];

			//deadzone
			float deadzone=0.10f;
			if(currenttriggerstateValue > deadzone )
			{
				if(currenttriggerstateValue > newTriggerstateValue )
				{
					gpstate_out.trigger[i]=trigger[i];
					
					// The first pad that wins a slot supplies the vibrator; pads that win later do
					// not replace it.
					if(gpstate_out.vibrator==null)
					{
						gpstate_out.vibrator=vibrator;
					}
				}
			}
		}
	}
}
