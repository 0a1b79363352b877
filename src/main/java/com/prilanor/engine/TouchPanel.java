/*
 * Static bridge that fills a TouchCollection from the GameActivity passed to init. init must run
 * before any GetState call, because mGameA starts null.
 */
package com.prilanor.engine;

public final class TouchPanel {

	static GameActivity mGameA;

	public static void init(GameActivity activity) {
		mGameA = activity;

	}

	public static void GetState(TouchCollection outValue) {

		// Every read sits between lockTouchEvents and unLockTouchEvents, so both pointers are read
		// within one locked section.
		mGameA.lockTouchEvents();
		outValue.isTouched[0] = mGameA.isTouchedID(0);
		outValue.isTouched[1] = mGameA.isTouchedID(1);
		outValue.pointerCount = mGameA.isTouched();
		outValue.Pos[0].X = mGameA.getTouchX(0);
		outValue.Pos[0].Y = mGameA.getTouchY(0);
		outValue.Pos[1].X = mGameA.getTouchX(1);
		outValue.Pos[1].Y = mGameA.getTouchY(1);
		outValue.deltaPos[0].X = mGameA.getDeltaTouchX(0);
		outValue.deltaPos[0].Y = mGameA.getDeltaTouchY(0);
		outValue.deltaPos[1].X = mGameA.getDeltaTouchX(1);
		outValue.deltaPos[1].Y = mGameA.getDeltaTouchY(1);

		mGameA.unLockTouchEvents();

	}

	/**
	 * Allocates a fresh collection on each call, while the overload above fills one the caller
	 * supplies.
	 */
	static public TouchCollection GetState() {
		TouchCollection touch = new TouchCollection();
		GetState(touch);
		return touch;
	}

}
