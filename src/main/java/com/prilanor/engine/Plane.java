/*
 * A plane stored as Normal·p + D = 0, which can be built from a triangle and used to classify
 * points by the sign of that expression; the default plane is y-up through the origin.
 */
package com.prilanor.engine;

public class Plane {
	public Vector3 Normal = new Vector3();
	public float D; 
	
	public Plane()
	{
		Normal.X = 0;
		Normal.Y = 1;
		Normal.Z = 0;
		D = 0;
	}
	public Plane(float x, float y, float z, float d)
	{
		Normal.X = x;
		Normal.Y = y;
		Normal.Z = z;
		D = d;
	}
	
	/**
	 * Normal follows the winding v0, v1, v2, and D puts the plane through the triangle; distance
	 * is not used.
	 */
	public static Plane createPlaneFromTriangle(Vector3[] vertices, float distance)
	{
		// u and v are the edges from vertex 0, and their cross product gives the normal.
		Vector3 u, v, n;
		u = new Vector3(vertices[1].X - vertices[0].X, vertices[1].Y - vertices[0].Y, vertices[1].Z - vertices[0].Z);
		v = new Vector3(vertices[2].X - vertices[0].X, vertices[2].Y - vertices[0].Y, vertices[2].Z - vertices[0].Z);
		n = new Vector3();
		n.X = (u.Y * v.Z) - (u.Z * v.Y);
		n.Y = (u.Z * v.X) - (u.X * v.Z);
		n.Z = (u.X * v.Y) - (u.Y * v.X);
		n.Normalize();
		return new Plane(n.X, n.Y, n.Z, -Vector3.Dot(n, vertices[0]));
	}
	
	public void changePlane(float x, float y, float z, float d)
	{
		Normal.X = x;
		Normal.Y = y;
		Normal.Z = z;
		
		D = d;
	}
	
	/**
	 * Gives the signed distance to the plane when Normal has unit length; positive values lie on
	 * the side Normal points to.
	 */
	public float DotCoordinate(Vector3 point)
	{
		return Normal.X * point.X + Normal.Y * point.Y + Normal.Z * point.Z + D;
	}
	
	public PlaneIntersectionType Intersects(Vector3 point)
	{
		float t = DotCoordinate(point);
		
		// There is no tolerance: only an exact 0 yields Intersecting.
		if(t > 0.0f)
			return PlaneIntersectionType.Front;
		if(t < 0.0f)
			return PlaneIntersectionType.Back;
		return PlaneIntersectionType.Intersecting;
	}
}
