/*
 * Two-dimensional pose made of position, angle and x/y scale. equal and nequal compare every field
 * exactly, lerp blends toward a target pose, and apply_parent_transform rewrites a child pose into
 * its parent's space.
 */
package com.prilanor.engine;

public class Transform {
	float x = 0, y = 0,angle=0, scale_x = 1,scale_y=1;
	Transform()
	{
		
	}
	Transform(float x, float y, float angle, float scale_x, float scale_y)
	{
		this.x = x;
		this.y = y ;
		this.angle = angle;
		this.scale_x = scale_x;
		this.scale_y = scale_y;
	}
	
	boolean equal(Transform other)
	{
		return (x == other.x && y == other.y && angle == other.angle && 
		scale_x == other.scale_x && scale_y == other.scale_y);
	}
		
	boolean nequal(Transform other)
	{
		return (x != other.x || y != other.y || angle != other.angle || 
		scale_x != other.scale_x || scale_y != other.scale_y);
	}
		
	void lerp(Transform to, float amt, int shortest_angle)
	{
		x = MathHelper.lerp(x, to.x, amt);
		y = MathHelper.lerp(y, to.y, amt);

		// The sign picks the direction of travel: when positive and angle is above the target, it
		// aims at target plus 360, so from 350 toward 10 at amt 0.5 the result is 360; the
		// negative case mirrors this with minus 360.
		if (shortest_angle==0)
		{
			// angle stays unchanged
		}	
		else if (shortest_angle>0 && angle > to.angle)
			angle = MathHelper.lerp(angle, to.angle+360, amt);
		else if (shortest_angle<0 && angle < to.angle)
			angle = MathHelper.lerp(angle, to.angle-360, amt);
		else
			angle = MathHelper.lerp(angle, to.angle, amt);	    

		scale_x = MathHelper.lerp(scale_x, to.scale_x, amt);
		scale_y = MathHelper.lerp(scale_y, to.scale_y, amt);
	}

	void apply_parent_transform(Transform parent)
	{	
		x *= parent.scale_x;
		y *= parent.scale_y;
		
		boolean flip = ( (parent.scale_x < 0) != (parent.scale_y < 0) );		
		// One-element arrays let rotate_point write the new coordinates back, which are then
		// copied into the fields.
		float[] x={this.x};
		float[] y={this.y};
		MathHelper.rotate_point(x, y, parent.angle, parent.x, parent.y, flip);
		this.x=x[0];
		this.y=y[0];
		angle += parent.angle;
		scale_x *= parent.scale_x;
		scale_y *= parent.scale_y;
	}
}
