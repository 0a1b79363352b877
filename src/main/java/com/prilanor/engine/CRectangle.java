/*
 * Axis-aligned rectangle with float position and size, hit tests that count the edges as inside,
 * and a snapshot of the last applied bounds in the i-prefixed fields for change detection. It also
 * carries a cached vertex buffer that beginUpdate drops.
 */
package com.prilanor.engine;

import java.nio.FloatBuffer;

public class CRectangle 
{
	public float iHeight;
	public float iX;
	public float iY;
	public float iWidth;
	
	VBO tmpvbo = null;
	FloatBuffer mCustomVertexBuffer = null;

	public float X, Y, Width, Height;

	public CRectangle ( )
	{
		X = 0;
		Y = 0;
		Width = 0;
		Height = 0;
	}
	public CRectangle ( float x, float y,float width, float height )
	{
		X = x;
		Y = y;
		Width = width;
		Height = height;
	}
	public CRectangle ( int x, int y,int width, int height )
	{
		X = x;
		Y = y;
		Width = width;
		Height = height;
	}
	
	public CRectangle ( Vector2 location, float width, float height )
	{
		X = location.X;
		Y = location.Y;
		Width = width;
		Height = height;
	}

	/**
	 * A new rectangle's snapshot is all 0, so needUpdate is true until the first endUpdate, unless
	 * the bounds are also all 0.
	 */
	public void endUpdate()
	{// merkt sich den aktuellen Stand, needUpdate meldet danach jede Aenderung
		iX = X;
		iY = Y;
		iWidth = Width;
		iHeight = Height;
	}
	public boolean needUpdate() 
	{
		if(iX != X) return true;
		if(iY != Y) return true;
		if(iWidth != Width) return true;
		if(iHeight != Height) return true;
		return false;
	}

	public void copyFromRectangle( CRectangle rect )
	{
		X = rect.X;
		Y = rect.Y;
		Width = rect.Width;
		Height = rect.Height;
	}
	void beginUpdate()
	{
		tmpvbo = null;
		this.mCustomVertexBuffer = null;
	}
	/**
	 * Edges are inclusive: with X = 0 and Width = 10, another rectangle starting at X = 10 still
	 * intersects, because 10 > 10 is false.
	 */
	public boolean Intersects( CRectangle value )//Kollision zwischen Rechtecken
	{
		if ( value.X + value.Width < this.X )
			return false;
		if ( value.X > this.X + this.Width )
			return false;
		if ( value.Y + value.Height < this.Y )
			return false;
		if ( value.Y > this.Y + this.Height )
			return false;
		return true;
	}
	/**
	 * A point on the border counts as inside, so x = X + Width passes; a negative Width or Height
	 * makes every point fail.
	 */
	public boolean Intersects ( Vector2 vec )
	{
		if ( vec.X < this.X )
			return false;
		if ( vec.X > this.X + this.Width )
			return false;
		if ( vec.Y < this.Y )
			return false;
		if ( vec.Y > this.Y + this.Height )
			return false;
		return true;
	}
	public boolean Intersects ( float x,float y )
	{
		if ( x < this.X )
			return false;
		if ( x > this.X + this.Width )
			return false;
		if ( y < this.Y )
			return false;
		if ( y > this.Y + this.Height )
			return false;
		return true;
	}
}
