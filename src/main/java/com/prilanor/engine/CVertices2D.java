/*
 * Holds a fixed number of mutable 2D points forming a polygon, with in-place translation, rotation
 * into a second vertex set, copying, and point or rectangle containment tests. Every operation
 * walks the first count entries of vert, so vert must hold at least count non-null vectors.
 */
package com.prilanor.engine;

public class CVertices2D 
{
    Vector2[] vert;
    int count;
    
    public CVertices2D(int count)
    {
         this.count = count;
         vert = new Vector2[count];
         for(int i = 0; i < count; i++)
         {
             vert[i] = new Vector2();
         }
    }
    
    public void setPos(int vertexIndex , float x, float y)
    {
        vert[vertexIndex].X = x;
        vert[vertexIndex].Y = y;
    }
    
    public Vector2 getVertex(int vertexIndex)
    {
        return vert[vertexIndex];
    }
    
    /**
     * If the sizes differ, destination first gets a new array of count fresh vectors.
     * System.arraycopy then copies the Vector2 references over them, so afterwards both sets share
     * the same objects and moving a point in one moves it in the other.
     */
    public void copyVerticesTo(CVertices2D destination)
    { 
        if(count != destination.count)
        {
            for(int i = 0; i < destination.count; i++)
            {
                destination.vert[i] = null;
            } 
            destination.vert = null;
            destination.vert = new Vector2[count];
            for(int i = 0; i < count; i++)
            {
                destination.vert[i] = new Vector2();
            } 
            destination.count = count;
        }
        System.arraycopy(vert, 0, destination.vert, 0, count);
    }
    
    public void translate(Vector2 localoffset)
    {
        for(int i = 0 ; i < count; i++)
        {
             vert[i].X = vert[i].X + localoffset.X;
             vert[i].Y = vert[i].Y + localoffset.Y;
        }
        
    }
        
    /**
     * Writes into the existing vectors of targetTransformedVertices, which needs at least count of
     * them. The angle is in radians. Three passes: shift so the origin is at zero, rotate, shift
     * back.
     */
    public void getRotatedVertices(float rotation, Vector2 relativeWorldOrigin, CVertices2D targetTransformedVertices)
    {
        float cosRot = (float)Math.cos(rotation);
        float sinRot = (float)Math.sin(rotation);
        float oldX ;


        for(int i = 0; i < count; i++)
        {
            targetTransformedVertices.vert[i].X = vert[i].X -  relativeWorldOrigin.X;
            targetTransformedVertices.vert[i].Y = vert[i].Y -  relativeWorldOrigin.Y;
        }

        //       [ c -s ]
        //rotMat:[ s  c ]
        for(int i = 0; i < count; i++)
        {
            // oldX keeps X from before the overwrite so Y uses the unrotated value; with rotation
            // π/2 about (0,0), (1,0) becomes (0,1).
            oldX = targetTransformedVertices.vert[i].X;
            targetTransformedVertices.vert[i].X = targetTransformedVertices.vert[i].X * cosRot - targetTransformedVertices.vert[i].Y *sinRot;
            targetTransformedVertices.vert[i].Y = targetTransformedVertices.vert[i].Y *cosRot  +  oldX * sinRot;
        }
        for(int i = 0; i < count; i++)
        {
            targetTransformedVertices.vert[i].X = targetTransformedVertices.vert[i].X +  relativeWorldOrigin.X;
            targetTransformedVertices.vert[i].Y = targetTransformedVertices.vert[i].Y +  relativeWorldOrigin.Y;
        }

    }
    
    
    static Vector2 tmpVector = new Vector2();
    /**
     * Tests only the four corners and the center of the rectangle, returning true as soon as one
     * of them lies inside the polygon; it uses the shared static tmpVector.
     */
    public boolean Intersects(CRectangle rect)
    {
        tmpVector.X = rect.X;
        tmpVector.Y = rect.Y;
        if(Intersects(tmpVector) == true)
        {
            return true;
        }
        tmpVector.X = rect.X+rect.Width;
        tmpVector.Y = rect.Y;
        if(Intersects(tmpVector) == true)
        {
            return true;
        }
        tmpVector.X = rect.X+rect.Width;
        tmpVector.Y = rect.Y+rect.Height;
        if(Intersects(tmpVector) == true)
        {
            return true;
        }
        tmpVector.X = rect.X;
        tmpVector.Y = rect.Y+rect.Height;
        if(Intersects(tmpVector) == true)
        {
            return true;
        }
         tmpVector.X = rect.X+rect.Width/2.0f;
        tmpVector.Y = rect.Y+rect.Height/2.0f;
        if(Intersects(tmpVector) == true)
        {
            return true;
        }
        
        return false;
    }
    
    /**
     * Even-odd rule: for each edge (j,i) that crosses the horizontal line through the point at an
     * X to the right of the point, the result flips. For the square (0,0),(1,0),(1,1),(0,1) and
     * the point (0.5,0.5), only the edge at x = 1 flips, giving true. With count 0 the loop is
     * skipped and the result is false.
     */
    public boolean Intersects(Vector2 point)
    {
        int j = count - 1;
        boolean intersect = false;
        
        for (int i=0; i<count; i++) 
        {
            // The straddle check ensures the two Y values differ, so the division never divides by
            // zero.
            if (((vert[i].Y > point.Y) != (vert[j].Y > point.Y)) &&
            (point.X < (vert[j].X - vert[i].X) * (point.Y - vert[i].Y) / (vert[j].Y - vert[i].Y) + vert[i].X))
                intersect = !intersect;  // Toggle
            j = i;
        }       
        
        
        return intersect;
    }
    
}
