/*
 * Keeps an axis-aligned box that can be re-fitted under a transform. The constructor stores base
 * extents, and setMatrix maps the eight base corners through a CMatrix, derives face centres, a
 * centre point, six planes and a size, then re-fits Min and Max around the mapped corners.
 * Contains and the box and plane Intersects overloads read only Min and Max, so their answers
 * follow the last setMatrix call. getBoundingBoxValuesFromPoints is the fitting routine shared by
 * setMatrix and CreateFromPoints.
 */
package com.prilanor.engine;

public class BoundingBox
{

	/**
	 * Base extents: setMatrix restarts from these on every call, so each matrix is applied to the
	 * base box rather than to the previous result.
	 */
	private Vector3 _Min=new Vector3();
	private Vector3 _Max=new Vector3();
	/**
	 * Current bounds: the base extents after construction, and after setMatrix the axis-aligned
	 * fit around the mapped corners.
	 */
	public Vector3 Min=new Vector3();
	public Vector3 Max=new Vector3();
	public Vector3 origin=new Vector3();
	public float radius=0;
	/**
	 * Mapped corners, in the order of the points array in setMatrix; the entries of planes stay
	 * null until the first setMatrix call.
	 */
	public Vector3 bb[]=new Vector3[8];
	public Vector3 bbMid[]=new Vector3[6];
	public Plane planes[] = new Plane[6];
	Vector4 rotation=new Vector4();
	/**
	 * Threshold below which isect_line_plane_v3_4d treats the line as parallel to the plane.
	 */
	double epsilon = 1.0e-5;
	
	
	public BoundingBox(Vector3 min, Vector3 max) {
		this._Min.copyFromVector(min);this._Max.copyFromVector(max);
		this.Min.copyFromVector(min);this.Max.copyFromVector(max);
		for(int i=0;i<bb.length;i++)
			bb[i]=new Vector3();
		for(int i=0;i<bbMid.length;i++)
			bbMid[i]=new Vector3();
	}
	
	public void setMatrix(CMatrix mat)
	{
		Min.copyFromVector(_Min);
		Max.copyFromVector(_Max);
		
		mat.getRotation(rotation);
		
		// the eight corners of the untransformed box
		float points[]={
				Min.X,Min.Y,Min.Z,
				Max.X,Min.Y,Min.Z,
				Max.X,Max.Y,Min.Z,
				Min.X,Max.Y,Min.Z,
				Min.X,Min.Y,Max.Z,
				Max.X,Min.Y,Max.Z,
				Max.X,Max.Y,Max.Z,
				Min.X,Max.Y,Max.Z};
		
		// The mapped corners are read back from points below, and the count given is 24 floats
		// rather than 8 points.
		mat.mapVectors(points, points.length);
		origin.X=0;
		origin.Y=0;
		origin.Z=0;

		int i=0;
		for(i=0;i<8;i++)
		{
			bb[i].X=points[0+(i*3)];
			bb[i].Y=points[1+(i*3)];
			bb[i].Z=points[2+(i*3)];
		}
	
		
		// Each face centre is the average of that face's four corners: 0 and 1 are the faces built
		// at Min.Z and Max.Z, 2 and 3 at Min.Y and Max.Y, and 4 and 5 at Min.X and Max.X.
		this.bbMid[0].X=(bb[0].X+bb[1].X+bb[2].X+bb[3].X)/4;
		this.bbMid[0].Y=(bb[0].Y+bb[1].Y+bb[2].Y+bb[3].Y)/4;
		this.bbMid[0].Z=(bb[0].Z+bb[1].Z+bb[2].Z+bb[3].Z)/4;
		
		this.bbMid[1].X=(bb[4].X+bb[5].X+bb[6].X+bb[7].X)/4;
		this.bbMid[1].Y=(bb[4].Y+bb[5].Y+bb[6].Y+bb[7].Y)/4;
		this.bbMid[1].Z=(bb[4].Z+bb[5].Z+bb[6].Z+bb[7].Z)/4;
		
		this.bbMid[2].X=(bb[4].X+bb[5].X+bb[0].X+bb[1].X)/4;
		this.bbMid[2].Y=(bb[4].Y+bb[5].Y+bb[0].Y+bb[1].Y)/4;
		this.bbMid[2].Z=(bb[4].Z+bb[5].Z+bb[0].Z+bb[1].Z)/4;
		
		this.bbMid[3].X=(bb[6].X+bb[7].X+bb[2].X+bb[3].X)/4;
		this.bbMid[3].Y=(bb[6].Y+bb[7].Y+bb[2].Y+bb[3].Y)/4;
		this.bbMid[3].Z=(bb[6].Z+bb[7].Z+bb[2].Z+bb[3].Z)/4;

		this.bbMid[4].X=(bb[7].X+bb[3].X+bb[4].X+bb[0].X)/4;
		this.bbMid[4].Y=(bb[7].Y+bb[3].Y+bb[4].Y+bb[0].Y)/4;
		this.bbMid[4].Z=(bb[7].Z+bb[3].Z+bb[4].Z+bb[0].Z)/4;
		
		this.bbMid[5].X=(bb[5].X+bb[6].X+bb[1].X+bb[2].X)/4;
		this.bbMid[5].Y=(bb[5].Y+bb[6].Y+bb[1].Y+bb[2].Y)/4;
		this.bbMid[5].Z=(bb[5].Z+bb[6].Z+bb[1].Z+bb[2].Z)/4;
		
		
		
		// The mean of the six face centres is the box centre; base extents (0,0,0) to (2,2,2)
		// under an identity matrix give (1,1,1).
		this.origin.X=(this.bbMid[0].X+this.bbMid[1].X+this.bbMid[2].X+this.bbMid[3].X+this.bbMid[4].X+this.bbMid[5].X)/6;
		this.origin.Y=(this.bbMid[0].Y+this.bbMid[1].Y+this.bbMid[2].Y+this.bbMid[3].Y+this.bbMid[4].Y+this.bbMid[5].Y)/6;
		this.origin.Z=(this.bbMid[0].Z+this.bbMid[1].Z+this.bbMid[2].Z+this.bbMid[3].Z+this.bbMid[4].Z+this.bbMid[5].Z)/6;
		// Each plane uses the normalized difference between the centre and one face centre as its
		// normal, and that difference's length as D; in the example above, face 0 sits at (1,1,0),
		// so D is 1.
		Vector3 vec=new Vector3();
		Vector3.Sub(origin,bbMid[0],vec);
		float d1=vec.Length();
		vec.Normalize();
		planes[0] =	new Plane(vec.X,vec.Y,vec.Z,d1);
		
		Vector3.Sub(origin,bbMid[1],vec);
		d1=vec.Length();
		vec.Normalize();
		planes[1] =	new Plane(vec.X,vec.Y,vec.Z,d1);
		
		Vector3.Sub(origin,bbMid[2],vec);
		d1=vec.Length();
		vec.Normalize();
		planes[2] =	new Plane(vec.X,vec.Y,vec.Z,d1);
		
		Vector3.Sub(origin,bbMid[3],vec);
		d1=vec.Length();
		vec.Normalize();
		planes[3] =	new Plane(vec.X,vec.Y,vec.Z,d1);
		
		Vector3.Sub(origin,bbMid[4],vec);
		d1=vec.Length();
		vec.Normalize();
		planes[4] =	new Plane(vec.X,vec.Y,vec.Z,d1);
		
		Vector3.Sub(origin,bbMid[5],vec);
		d1=vec.Length();
		vec.Normalize();
		planes[5] =	new Plane(vec.X,vec.Y,vec.Z,d1);
		
		// Re-fitting around the mapped corners makes a rotated box grow to the axis-aligned box
		// that encloses it.
		BoundingBox.getBoundingBoxValuesFromPoints(points, points.length, this.Min, this.Max);
		
		// radius is set to the largest full extent along any axis, for example 4 for extents of 4,
		// 2 and 3; it is only ever raised, so it also keeps larger values from earlier calls.
		float distance=Max.X-Min.X;
		if(distance>radius)
			radius=distance;
		distance=Max.Y-Min.Y;
		if(distance>radius)
			radius=distance;
		distance=Max.Z-Min.Z;
		if(distance>radius)
			radius=distance;
	}
	
	/**
	 * True when dest lies fully inside this box or overlaps it on every axis.
	 */
	public boolean Contains(BoundingBox dest)
	{
		// Test if the box contains Min and Max
		boolean containsMin = (dest.Min.X >= this.Min.X) &&
						(dest.Min.Y >= this.Min.Y) &&
						(dest.Min.Z >= this.Min.Z);
		boolean containsMax = (dest.Max.X <= this.Max.X) &&
						(dest.Max.Y <= this.Max.Y) &&
						(dest.Max.Z <= this.Max.Z);

		// If both min and max are contained, then we contain the entire box.
		if (containsMin && containsMax)
			return true;

		// Test if the boxes intersect on all axes. If so, then at least part of
		// this box is inside the other box.
		if ((dest.Max.X < this.Min.X) || (dest.Min.X > this.Max.X))
			return false;
		if ((dest.Max.Y < this.Min.Y) || (dest.Min.Y > this.Max.Y))
			return false;
		if ((dest.Max.Z < this.Min.Z) || (dest.Min.Z > this.Max.Z))
			return false;

		// Boxes whose edges only touch count as overlapping, because each rejection test uses a
		// strict comparison.
		return true;
		
	}

	/**
	 * Intersects the infinite line through p0 and p1 with the plane N·p + D = 0; the point may
	 * fall outside the segment, and null is returned when the line is nearly parallel. Example:
	 * Normal (0,0,1), D -5, p0 (0,0,0) and p1 (0,0,10) give denom 10, near1 (0,0,5), v1Mag 0.5 and
	 * the result (0,0,5).
	 */
	Vector3 isect_line_plane_v3_4d(Vector3 p0, Vector3 p1, Plane plane)
	{
		Vector3 u = new Vector3();
		Vector3.Sub(p1, p0, u);
		float denom = Vector3.Dot(plane.Normal, u);
		// skip lines parallel to the plane
	    if(Math.abs(denom) > epsilon)
	    {   
	    	float lineMag;
	    	Vector3 near1;
	    	Vector3 near2 = new Vector3();
	    	float v1Mag;
	    	 	    	
	    	lineMag =-plane.D/plane.Normal.LengthSquared();
	        near1 = new Vector3(plane.Normal.X * (lineMag),plane.Normal.Y * (lineMag), plane.Normal.Z * (lineMag));
	        Vector3.Sub(p0, near1, near2);
	        v1Mag = - Vector3.Dot(plane.Normal, near2);
	        v1Mag /= denom;
	        Vector3 offset = new Vector3();
	        Vector3.Mul(u, v1Mag, offset);
	        Vector3 result = new Vector3();
	        Vector3.Add(p0, offset, result);
	        return result;
	    }
	    else
	       return null;
	}

	/*
	Returns true if the line hits the sphere
	*/
	
	Vector3 tmpVector=new Vector3();
	/**
	 * Solves a·t² + b·t + c = 0 for the point start + t·direction on the sphere, where c is |start
	 * - center|² - radius². Only the smaller root is used, and only when it is positive, so a
	 * start inside the sphere or a sphere behind the start returns false. tmpVector is scratch
	 * space shared by all calls.
	 */
	boolean intersectLineToSphere(Vector3 direction, Vector3 start, Vector3 center, float radius, Vector3 intersection, Float lambda, Vector3 normal) {
		float a, b, c, d, sqrtD;
		a = direction.LengthSquared();
		Vector3.Sub(start, center, tmpVector);
		tmpVector.Mul(2f);
		b = Vector3.Dot(direction,tmpVector);
		c = center.LengthSquared() + start.LengthSquared() - 2.0f * Vector3.Dot(start, center) - radius * radius;
		d = b * b + -4.0f * a * c;
		
		// if no intersection with sphere
		if (d < 0) {
			return false;
		}

		// Example: start (0,0,-5), direction (0,0,1), centre at the origin and radius 1 give a =
		// 1, b = -10, c = 24, d = 4 and t = 4, so the hit point is (0,0,-1).
		sqrtD = (float) Math.sqrt(d);

		// calculate first (smallest) intersection
		a = (float) ((b + sqrtD) * -0.5f / a);
		if (a > 0f) {
			lambda = (float) (Math.sqrt(direction.LengthSquared()) * a);

			// calculate real intersection point with sphere
			Vector3.Mul(direction, a, tmpVector);
			Vector3.Add(start, tmpVector, tmpVector);
			intersection.copyFromVector(tmpVector);

			// calculate normal in intersection point
			Vector3.Sub(intersection, center, tmpVector);
			// Dividing by radius gives a unit normal because the intersection lies on the sphere.
			tmpVector.Mul(1f / radius);
			normal.copyFromVector(tmpVector);

			return true;
		}

		return false;
	}
	
	public boolean Intersects(BoundingSphere sphere)
	{
		return false;
	}
	
	/**
	 * Requires overlap on all three axes, with touching edges counting as overlap.
	 */
	public boolean Intersects(BoundingBox dest)
	{
		if ((Max.X >= dest.Min.X) && (Min.X <= dest.Max.X))
		{
			if ((this.Max.Y < dest.Min.Y) || (this.Min.Y > dest.Max.Y))
			{
				return false;
			}

			return (this.Max.Z >= dest.Min.Z) && (this.Min.Z <= dest.Max.Z);
		}

		return false;
	}

	/**
	 * For each axis, the sign of the normal chooses the box corner farthest along the normal (max)
	 * and the nearest one (min). If even min satisfies N·p + D > 0, the box is Front; if even max
	 * is below 0, it is Back. Example: Normal (1,0,0), D -5 and a box spanning X 6 to 8 give 6 - 5
	 * = 1, so the result is Front.
	 */
	public PlaneIntersectionType Intersects(Plane plane)
	{
		Vector3 max = new Vector3();
		Vector3 min = new Vector3();

		if (plane.Normal.X >= 0)
		{
			max.X =this.Max.X;
			min.X = this.Min.X;
		}
		else
		{
			max.X = this.Min.X;
			min.X = this.Max.X;
		}
		if (plane.Normal.Y >= 0)
		{
			max.Y = this.Max.Y;
			min.Y = this.Min.Y;
		}
		else
		{
			max.Y = this.Min.Y;
			min.Y = this.Max.Y;
		}
		if (plane.Normal.Z >= 0)
		{
			max.Z = this.Max.Z;
			min.Z = this.Min.Z;
		}
		else
		{
			max.Z = this.Min.Z;
			min.Z = this.Max.Z;
		}
		
		if ((plane.Normal.X * min.X) + (plane.Normal.Y * min.Y) + (plane.Normal.Z * min.Z) + plane.D > 0)
		{
			return PlaneIntersectionType.Front;
		}
		
		if ((plane.Normal.X * max.X) + (plane.Normal.Y * max.Y) + (plane.Normal.Z * max.Z) + plane.D < 0)
		{
			return PlaneIntersectionType.Back;
		}

		return PlaneIntersectionType.Intersecting;
	}
	
	public static boolean getBoundingBoxValuesFromPoints(float[] points,int numberOfElements,Vector3 min,Vector3 max)
	{
		boolean isempty = true;
		if (points == null)
            return false;
		
        // With numberOfElements 0 nothing is read and the result is false.
        min.X = min.Y = min.Z = Float.MAX_VALUE;
        max.X = max.Y = max.Z = -Float.MAX_VALUE;

        // Each pass reads one x,y,z triple, so numberOfElements counts floats and must be a
        // multiple of three; eight corners pass 24.
        for (int i = 0; i < numberOfElements;)
        {
            float x = points[i++];
            float y = points[i++];
            float z = points[i++];

            min.X = min.X < x ? min.X : x;
            min.Y = min.Y < y ? min.Y : y;
            min.Z = min.Z < z ? min.Z : z;

            max.X = max.X > x ? max.X : x;
            max.Y = max.Y > y ? max.Y : y;
            max.Z = max.Z > z ? max.Z : z;
            
            isempty = false;
        }
        return !isempty;
	}
    /**
     * Returns null for a null array or when no point is read; otherwise both the base and current
     * extents of the new box are the fitted bounds.
     */
    public static BoundingBox CreateFromPoints(float[] points,int numberOfElements)
    {
        if (points == null)
        {
            return null;
        }
        Vector3 min = new Vector3();
        Vector3 max = new Vector3();
        
        if(!getBoundingBoxValuesFromPoints(points, numberOfElements, min, max))
        		return null;
        return new BoundingBox(min,max);
    }
}
