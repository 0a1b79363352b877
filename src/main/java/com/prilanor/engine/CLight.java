package com.prilanor.engine;

import javax.microedition.khronos.opengles.GL10;

/**
 * Wraps one fixed-function light: color, position and attenuation are sent to the shared renderer,
 * and each call passes this object along with the values.
 */
public class CLight 
{
	boolean enabled = false;
	int lightIndex = -1;
	
	float [] diffuse = new float[4];
	/**
	 * Only the first three entries are written, so position[3] stays 0, which OpenGL ES reads as a
	 * directional light.
	 */
	float [] position = new float[4];
	
	public  CLight(Color color)
	{
		diffuse[0] = color.r;
		diffuse[1] = color.g;
		diffuse[2] = color.b;
		diffuse[3] = color.a;		

		GameActivity.Renderer.setLightColor(this, diffuse); 
	}
	public void disable()
	{
		GameActivity.Renderer.disableLight(this);
	}
	public void enable()
	{
		GameActivity.Renderer.enableLight(this);
	}
	public void setPosition(Vector3 pos)
	{
		position[0] = pos.X;
		position[1] = pos.Y;
		position[2] = pos.Z;
		GameActivity.Renderer.setLightPos(this, position);
	}
	
	public void setLightAttenuationToLinear(float f)
	{
		GameActivity.Renderer.setAttenuation(this, GL10.GL_LINEAR_ATTENUATION,f);
	}
	public void setLightAttenuationToSquare(float f)
	{
		GameActivity.Renderer.setAttenuation(this, GL10.GL_QUADRATIC_ATTENUATION, f);
	}
	public void setLightAttenuationToInfinite()
	{
		// Only the constant term is sent, with value 1; linear or quadratic values set earlier are
		// not touched by this call.
		GameActivity.Renderer.setAttenuation(this, GL10.GL_CONSTANT_ATTENUATION,1.0f);
	}
	
}
