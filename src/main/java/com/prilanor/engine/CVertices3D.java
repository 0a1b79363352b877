/*
 * Stores position, color and texture data for each vertex in flat float arrays with 3, 4 and 2
 * floats per vertex, so vertex i starts at index 3i, 4i and 2i.
 */
package com.prilanor.engine;

public class CVertices3D
{
    float []vert;
    float[]color;
    float[]tex;
    int count = 0;
    public CVertices3D(int count)
    {
         this.count = count;
         vert = new float[count*3];
         // Colors stay zero, alpha included, until setColor is called.
         color = new float[count*4];
         tex = new float[count*2];
    }
    
    public void setPos(int vertexIndex , float x, float y, float z)
    {
        vert[vertexIndex*3] = x;
        vert[vertexIndex*3+1] = y;
        vert[vertexIndex*3+2] = z;
    }
    
    public void setColor(int vertexIndex , float r, float g, float b, float a)
    {
        color[vertexIndex*4] = r;
        color[vertexIndex*4+1] = g;
        color[vertexIndex*4+2] = b;
        color[vertexIndex*4+3] = a;
    }
    public void setTexCoord(int vertexIndex , float x, float y)
    {
        tex[vertexIndex*2] = x;
        tex[vertexIndex*2+1] = y;
    }
}
