/*
 * Holds a centre and a radius; move shifts the centre, and the two-argument overload shifts it
 * only in X and Y.
 */
package com.prilanor.engine;

public class BoundingSphere
{
	Vector3 pos;
	float size;
	
	
	public BoundingSphere(Vector3 center,float radius)
	{
		pos=new Vector3(center);
		size=radius;
	}
	
	public void move(float x,float y,float z)
	{
		pos.X+=x;
		pos.Y+=y;
		pos.Z+=z;
	}
	
	public void move(float x,float y)
	{
		pos.X+=x;
		pos.Y+=y;
	}
}
