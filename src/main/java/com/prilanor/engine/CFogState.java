/*
 * Holds fog color, density, start and end distance and the GL fog mode for a renderer to read; the
 * setters pick the mode.
 */
package com.prilanor.engine;

import javax.microedition.khronos.opengles.GL10;

public class CFogState 
{
	int fogType;
	
	float density = 1.0f;
	float []fogColor = new float[4];
	
	float start;
	float end;
	
	
	public CFogState(Color color,float start,float end)
	{
		fogColor[0] = color.r;
		fogColor[1] = color.g;
		fogColor[2] = color.b;
		// Alpha is always forced to 1, whatever the given color holds.
		fogColor[3] = 1.0f;		
		
		this.start = start;
		this.end = end;
		
	}
	public void setFogToExp(float f)
	{
		fogType = GL10.GL_EXP;
		density = f;
	}
	public void setFogToExp2(float f)
	{
		fogType = GL10.GL_EXP2;
		density = f;
	}
	public void setFogToLinear()
	{
		fogType = GL10.GL_LINEAR;
	}
}
