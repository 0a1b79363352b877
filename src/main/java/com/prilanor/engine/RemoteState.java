/*
 * Stores one float per remote button, indexed by the BUTTON_ constants, with any value above 0
 * read as pressed. The state can be copied whole into another RemoteState or merged into a
 * GamePadState, where only non-zero entries are written.
 */
package com.prilanor.engine;

import android.os.Vibrator;

public class RemoteState {
	public static final int BUTTON_SELECT = 0;
	public static final int BUTTON_BACK = 1;
	public static final int BUTTON_START = 2;
	public static final int BUTTON_MENU = 3;
	public static final int BUTTON_DPAD_LEFT = 4;
	public static final int BUTTON_DPAD_RIGHT = 5;
	public static final int BUTTON_DPAD_UP = 6;
	public static final int BUTTON_DPAD_DOWN = 7;
	public static final int BUTTON_DPAD_CENTER = 8;
	public static final int BUTTON_MEDIA_PLAY_PAUSE = 9;
	public static final int BUTTON_MEDIA_REWIND = 10;
	public static final int BUTTON_MEDIA_FAST_FORWARD = 11;
	
	/**
	 * Twelve slots, one per BUTTON_ constant from 0 to 11.
	 */
	public float[] trigger;
	final int triggers = 12;
	int deviceID;
	Vibrator vibrator = null;
	public boolean isConnected = false;
	public RemoteState()
	{
		trigger = new float[triggers];
	}
	public void reset()
	{
		int i;
		for(i = 0; i < triggers; i++)
			trigger[i] = 0.0f;
	}
	
	/**
	 * Out-of-range indices give false instead of throwing.
	 */
	public boolean isButtonPressed(int button)
	{
		if(button < 0 || button >= triggers)
			return false;
		if(trigger[button] > 0.0f)
			return true;
		return false;
	}
	public float getAxisValue(int index)
	{
		if(index < 0 || index >= triggers)
			return 0.0f;
		return trigger[index];
	}
	/**
	 * Copies the button values and the vibrator reference; deviceID and isConnected are not
	 * copied.
	 */
	public void copyToState(RemoteState state)
	{
		int i;
		for(i = 0; i < triggers; i++)
			state.trigger[i] = trigger[i];
		state.vibrator = vibrator;
	}
	
/**
 * Zero entries are skipped, so presses already set in state are kept rather than cleared, and
 * remote indices are translated to GamePadState indices case by case.
 */
public void copyToStateIfTrue(GamePadState state)
	{
		int i;
		for(i = 0; i < triggers; i++)
		{
			if(trigger[i] != 0.0f)
			{
				switch(i)
				{
				case BUTTON_SELECT:
					state.trigger[GamePadState.BUTTON_SELECT] = trigger[i];
					break;
				case BUTTON_BACK:
					state.trigger[GamePadState.BUTTON_SELECT] = trigger[i];
					break;
				case BUTTON_START:
					state.trigger[GamePadState.BUTTON_START] = trigger[i];
					break;
				case BUTTON_MENU:
					state.trigger[GamePadState.BUTTON_MENU] = trigger[i];
					break;
				case BUTTON_DPAD_LEFT:
					state.trigger[GamePadState.BUTTON_DPAD_LEFT] = trigger[i];
					break;
				case BUTTON_DPAD_RIGHT:
					state.trigger[GamePadState.BUTTON_DPAD_RIGHT] = trigger[i];
					break;
				case BUTTON_DPAD_UP:
					state.trigger[GamePadState.BUTTON_DPAD_UP] = trigger[i];
					break;
				case BUTTON_DPAD_DOWN:
					state.trigger[GamePadState.BUTTON_DPAD_DOWN] = trigger[i];
					break;
				case BUTTON_DPAD_CENTER:
					state.trigger[GamePadState.BUTTON_DPAD_CENTER] = trigger[i];
					break;
				case BUTTON_MEDIA_PLAY_PAUSE:
					state.trigger[GamePadState.BUTTON_MEDIA_PLAY_PAUSE] = trigger[i];
					break;
				case BUTTON_MEDIA_FAST_FORWARD:
					state.trigger[GamePadState.BUTTON_MEDIA_FAST_FORWARD] = trigger[i];
					break;
				case BUTTON_MEDIA_REWIND:
					state.trigger[GamePadState.BUTTON_MEDIA_REWIND] = trigger[i];
					break;
				}
			}
		}
	}
}
