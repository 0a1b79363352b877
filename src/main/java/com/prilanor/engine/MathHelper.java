/*
 * Static geometry and math helpers: converting a direction vector to a heading in degrees,
 * building per-vertex tangents for a mesh, rotating 2D points, testing segments against segments
 * and rectangles, and overlap tests for axis-aligned boxes. The two heading methods share one
 * static scratch vector, so calls to them from different threads must not overlap.
 */
package com.prilanor.engine;

import java.util.Vector;

public class MathHelper {
	public static final float Pi = (float) Math.PI;
    public static final float TwoPi = Pi * 2.0f;
    public static final float PiOver2 = Pi / 2.0f;
    public static final float PiOver4 = Pi / 4.0f;
    public static final float PiOver360 = Pi / 360.0f;
    
    /**
     * Scratch vector shared by getRotationFromVector and getNearestRotationFromVector; each call
     * overwrites it.
     */
    static Vector2 tmpVector = new Vector2();
    /**
     * Y is negated before atan2(X, Y), so the result is measured from the -Y direction toward +X,
     * in (-180, 180]: (0,-1) gives 0 and (1,0) gives 90.
     */
    public static float getRotationFromVector(Vector2 vector)
    {
    	tmpVector.copyFromVector(vector);
    	tmpVector.Normalize();
    	tmpVector.Y *= -1;
    	
    	return toDegrees((float) Math.atan2(tmpVector.X, tmpVector.Y));
    }
    
    /**
     * Returns the heading equal, modulo 360, to the vector's angle that lies within 180 of
     * oldAngle, so the result can fall outside [0, 360).
     */
    public static float getNearestRotationFromVector(Vector2 vector, float oldAngle)
    {
    	float returnValue = 0.0f;
    	
    	tmpVector.copyFromVector(vector);
    	tmpVector.Normalize();
    	tmpVector.Y *= -1;
    	
    	returnValue = toDegrees((float) Math.atan2(tmpVector.X, tmpVector.Y));
    	// Maps the raw atan2 result into [0, 360) before comparing with oldAngle.
    	if(returnValue < 0.0f)
    		returnValue += 360.0f;
    	
    	float delta = returnValue - oldAngle;
    	// Applies only one shift of 360: with oldAngle 350 and a raw heading of 10, delta is -340,
    	// so 370 is returned.
    	if(delta > 180.0f || delta == 180.0f)
    		returnValue -= 360.0f;
    	else if(delta < -180.0f || delta == -180.0f)
    		returnValue += 360.0f;
    	
    	return returnValue;
    }
    
	/**
	 * Positions and normals hold 3 floats per vertex, texcoords 2, and triangle 3 indices per
	 * triangle. Four floats per vertex (tangent xyz plus a handedness sign) are appended to
	 * tangent in vertex order, so tangent should start empty for the output to line up with the
	 * vertex indices.
	 */
	public static void calculateTangentArray(int vertexCount, Vector<Float> position,
			Vector<Float> normal, Vector<Float> texcoords,
			int triangleCount, Vector<Integer> triangle, Vector<Float> tangent)
	{
		Vector3 tan1[] = new Vector3[vertexCount];
		Vector3 tan2[] = new Vector3[vertexCount];
		
		for(int i = 0; i < vertexCount; i++)
		{
			tan1[i] = new Vector3();
			tan2[i] = new Vector3();
		}
		
		int idx = 0;
		Vector3 v1,v2,v3;
		int i1, i2, i3;
		int j1, j2, j3;
		Vector2 w1,w2,w3;
		float x1,x2,y1,y2,z1,z2,s1,s2,t1,t2,r;
		Vector3 sdir;
		Vector3 tdir;
		
		// idx advances 3 per triangle through the flat index list.
		for(long a = 0; a < triangleCount; a++)
		{
			i1 = triangle.elementAt(idx++);
			i2 = triangle.elementAt(idx++);
			i3 = triangle.elementAt(idx++);
			
			j1=i1*3;
			v1 = new Vector3(position.elementAt(j1++), position.elementAt(j1++), position.elementAt(j1++));
			j2=i2*3;
			v2 = new Vector3(position.elementAt(j2++), position.elementAt(j2++), position.elementAt(j2++));
			j3=i3*3;
			v3 = new Vector3(position.elementAt(j3++), position.elementAt(j3++), position.elementAt(j3++));
			
			j1=i1*2;
			w1 = new Vector2(texcoords.elementAt(j1++), texcoords.elementAt(j1++));
			j2=i2*2;
			w2 = new Vector2(texcoords.elementAt(j2++), texcoords.elementAt(j2++));
			j3=i3*2;
			w3 = new Vector2(texcoords.elementAt(j3++), texcoords.elementAt(j3++));
			
			x1 = v2.X - v1.X;
			x2 = v3.X - v1.X;
			y1 = v2.Y - v1.Y;
			y2 = v3.Y - v1.Y;
			z1 = v2.Z - v1.Z;
			z2 = v3.Z - v1.Z;
			
			s1 = w2.X - w1.X;
			s2 = w3.X - w1.X;
			t1 = w2.Y - w1.Y;
			t2 = w3.Y - w1.Y;
			
			// r is the inverse of the texture-space determinant; a triangle with zero UV area
			// divides by zero, giving infinity or NaN in the sums of its three vertices.
			r = 1.0f / (s1 * t2 - s2 * t1);
			sdir = new Vector3(r * (t2 * x1 - t1 * x2), r * (t2 * y1 - t1 * y2), r * (t2 * z1 - t1 * z2));
			tdir = new Vector3(r * (s1 * x2 - s2 * x1), r * (s1 * y2 - s2 * y1), r * (s1 * z2 - s2 * z1));
			
			// A vertex shared by several triangles sums all their directions; the sums are
			// normalized only in the second loop.
			tan1[i1].Add(sdir);
			tan1[i2].Add(sdir);
			tan1[i3].Add(sdir);
			
			tan2[i1].Add(tdir);
			tan2[i2].Add(tdir);
			tan2[i3].Add(tdir);
		}
		
		Vector3 n;
		Vector3 t;
		Vector3 tmp = new Vector3();
		Vector3 tmp2 = new Vector3();
		for(long a = 0; a < vertexCount; a++)
		{
			j1 = (int)a*3;
			n = new Vector3(normal.elementAt(j1++), normal.elementAt(j1++), normal.elementAt(j1++));
			t = tan1[(int)a];
		
			// Gram-Schmidt orthogonalize the tangent against the normal
			Vector3.Mul(n, Vector3.Dot(n, t), tmp);
			Vector3.Sub(t, tmp, tmp2);
			tmp2.Normalize();
			
			tangent.add(tmp2.X);
			tangent.add(tmp2.Y);
			tangent.add(tmp2.Z);
			// handedness of the tangent frame
			tangent.add(Vector3.Dot(Vector3.Cross(n, t), tan2[(int)a]) < 0.0f ? -1.0f : 1.0f);
		}
	}
	
    
    /**
     * angle is in degrees; the point in x[0], y[0] is rotated about the origin, then moved by
     * (xin, yin), and written back into the arrays. Example: angle 90, point (1,0), offset (0,0)
     * gives roughly (0,1).
     */
    public static void rotate_point(float[] x, float[] y, float angle, float xin, float yin, boolean align_origin) {

		double rangle = (angle*Pi)/180.0f;
		
		float sin = (float) Math.sin(rangle);
		float cos = (float) Math.cos(rangle);
		float xt = x[0];
		float yt = y[0];

		x[0] = ((xt * cos) - (yt * sin)) + xin;
		y[0] = ((yt * cos) + (xt * sin)) + yin;
	}
	
    /**
     * Tests the segment against the top, right, bottom and left edges in that order and stops at
     * the first hit; a segment lying wholly inside the rectangle crosses no edge and returns
     * false.
     */
    static public boolean Line2BoxIntersect(Vector2 vStart, Vector2 vEnd, CRectangle pRect)
	{
		Vector2 vBoxLine = new Vector2();
		Vector2 vBoxLine2 = new Vector2();

		vBoxLine.X = pRect.X;
		vBoxLine.Y = pRect.Y;
		vBoxLine2.X = pRect.X + pRect.Width;
		vBoxLine2.Y = pRect.Y;
        if (MathHelper.LineIntersects(vStart, vEnd, vBoxLine, vBoxLine2, null)) return true;

		vBoxLine.X = pRect.X + pRect.Width;
		vBoxLine.Y = pRect.Y;
		vBoxLine2.X = pRect.X + pRect.Width;
		vBoxLine2.Y = pRect.Y + pRect.Height;
        if (MathHelper.LineIntersects(vStart, vEnd, vBoxLine, vBoxLine2, null)) return true;

		vBoxLine.X = pRect.X;
		vBoxLine.Y = pRect.Y + pRect.Height;
		vBoxLine2.X = pRect.X + pRect.Width;
		vBoxLine2.Y = pRect.Y + pRect.Height;
        if (MathHelper.LineIntersects(vStart, vEnd, vBoxLine, vBoxLine2, null)) return true;

		vBoxLine.X = pRect.X;
		vBoxLine.Y = pRect.Y;
		vBoxLine2.X = pRect.X;
		vBoxLine2.Y = pRect.Y + pRect.Height;
        if (MathHelper.LineIntersects(vStart, vEnd, vBoxLine, vBoxLine2, null)) return true;

		return false;
	}

	// A
	// |
	// |
	// C------D
	// |
	// |
	// |
	// B
	static public boolean LineIntersects(Vector2 A, Vector2 B, Vector2 C, Vector2 D,
			Vector2 result) {

		// s is the parameter along CD and t along AB. Example: A(0,0), B(2,2), C(0,2), D(2,0) give
		// denominator -8, s = t = 0.5, and the point (1,1).
		float s1_x, s1_y, s2_x, s2_y;
		s1_x = B.X - A.X;
		s1_y = B.Y - A.Y;
		s2_x = D.X - C.X;
		s2_y = D.Y - C.Y;

		float s, t;
		// Parallel segments make the denominator zero, so s and t become infinite or NaN and the
		// range test below fails.
		s = (-s1_y * (A.X - C.X) + s1_x * (A.Y - C.Y)) / (-s2_x * s1_y + s1_x * s2_y);
		t = (s2_x * (A.Y - C.Y) - s2_y * (A.X - C.X)) / (-s2_x * s1_y + s1_x * s2_y);

		// Endpoints are inclusive, so segments that only touch count as intersecting.
		if (s >= 0 && s <= 1 && t >= 0 && t <= 1) {
			if (result != null) {
				result.X = A.X + (t * s1_x);
				result.Y = A.Y + (t * s1_y);
			}
			return true;
		}

		return false;
	}

/**
 * angle is in radians; converts polar (angle, speed) into X and Y components.
 */
public static void getSinCos(float angle, float speed, Vector2 result){
		result.Y = (float) (Math.sin(angle) * speed);
		result.X = (float) (Math.cos(angle) * speed);
	}
	/**
	 * angle is in radians; result must be a different object from source, since result.X is
	 * written before source.X is read for result.Y.
	 */
	public static void rotateVector2(float angle, Vector2 source, Vector2 result)
	{
		float cosA = (float) Math.cos(angle);
		float sinA = (float) Math.sin(angle);
		result.X = source.X * cosA - source.Y * sinA;
		result.Y = source.Y * cosA + source.X * sinA; 
	}

	public static float Max(float a, float b) {
		return Math.max(a, b);
	}
	
	public static float Min(float a, float b) {
		return Math.min(a, b);
	}
	
	public static float Sqrt(float a) {
		return (float) Math.sqrt(a);
	}
	
	public static float Clamp(float a, float min, float max) {
		return a>max?max:a<min?min:a;
	}

	/**
	 * Boxes are given by a corner and extents; the comparisons are strict, so boxes whose edges
	 * just touch count as colliding.
	 */
	public static boolean collision2D(float x1, float y1, float boundWidth1, float boundHeight1,
									  float x2, float y2, float boundWidth2, float boundHeight2)
	{
		if (x1 > x2 + boundWidth2) return false;
		if (y1 > y2 + boundHeight2) return false;
		if (x2 > x1 + boundWidth1) return false;
		if (y2 > y1 + boundHeight1) return false;

		return true;
	}
	public static float lerp(float x0, float x1, float t)
	{
		return x0 + (x1 - x0) * t;
	}
	public static float toDegrees(float rad)
	{
		// 57.29578 is 180/pi as a float.
		return rad*57.29578f;
	}
	public static float toRadians(float degree)
	{
		// 0.017453292 is pi/180 as a float.
		return degree*0.017453292f;
	}
}
