/*
 * Plain holder for two stick axis pairs, four button flags and a controller index, which is -1 by
 * default.
 */
package com.prilanor.engine;

public class InputState
{
	public float xaxis=0.0f;
	public float yaxis=0.0f;
	public float xaxis2=0.0f;
	public float yaxis2=0.0f;
	public boolean gamepadButton=false;
	public boolean gamepadButton2=false;
	public boolean gamepadButton3=false;
	public boolean gamepadButton4=false;
	public int controllerIndex=-1;
}
