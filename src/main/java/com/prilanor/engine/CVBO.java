/*
 * Builds a four-vertex quad in direct, native-order buffers. A single float buffer holds all
 * positions, then all texture coordinates, then all colors, and a short buffer holds the indices
 * of two triangles. The byte offset of each block is kept in the public offset fields so callers
 * can find it. setQuadWithTexCoords later rewrites only the texture block. Each create call
 * allocates new buffers and replaces the old ones.
 */
package com.prilanor.engine;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public class CVBO{
    public int posOffset;
    public int texOffset;
    public int colorOffset;
    
    public ShortBuffer mIndexBuffer = null;
    public FloatBuffer mVertexBuffer = null;
    public int vertexBufferSize = 0;
    public int indexBufferSize = 0;
    public int mNrOfVertices;
    
    /**
     * Overwrites only the 8 texture-coordinate floats in place, starting at texOffset (bytes). This
     * requires createQuad... to have run first. The position is then reset to 0 for the drawing
     * code.
     */
    public void setQuadWithTexCoords(float texX, float texY, float texWidth, float texHeight)
    {
        
        ((Buffer) mVertexBuffer).position(texOffset / 4); // Tex
        mVertexBuffer.put(texX);
        mVertexBuffer.put(texY);
        mVertexBuffer.put(texX+texWidth);
        mVertexBuffer.put(texY);
        mVertexBuffer.put(texX+texWidth);
        mVertexBuffer.put(texY+texHeight);
        mVertexBuffer.put(texX);
        mVertexBuffer.put(texY+texHeight);
        ((Buffer) mVertexBuffer).position(0);
    }
    
    /**
     * Fills a quad in the XY plane at z = 0 with corners in the order (X,Y), (X+Width,Y),
     * (X+Width,Y+Height), (X,Y+Height); each corner gets the texture corner at the same index.
     */
    public void createQuadWithTextureCoords(float X, float Y, float Width, float Height, float texX, float texY, float texWidth, float texHeight )
    {
        // Triangles 0-1-3 and 1-2-3 share the diagonal from vertex 1 to vertex 3.
        short[] indices = { 0, 1, 3, 1, 2, 3 };
        
        mNrOfVertices = 4;
        // 9 floats per vertex (3 position, 2 texture, 4 color) at 4 bytes each gives 4 × 9 × 4 =
        // 144 bytes.
        vertexBufferSize = mNrOfVertices * 9 * 4;
        
        
        
        float[] texCoords = {
                texX, texY,
                texX+texWidth, texY,
                texX+texWidth, texY+texHeight,
                texX, texY+texHeight
            };

             float[] vertices = {
                X, Y, 0.0f,
                X+Width, Y, 0.0f,
                X+Width, Y+Height , 0.0f,
                X, Y+Height, 0.0f 
            };

            ByteBuffer vbb = ByteBuffer.allocateDirect(vertexBufferSize);
            vbb.order(ByteOrder.nativeOrder());
            
            mVertexBuffer = vbb.asFloatBuffer();
            // positions (x, y, z)
            posOffset = 0;
            // After these 12 floats the buffer position is 12, so texOffset becomes 48 bytes;
            // after the 8 texture floats, colorOffset becomes 20 × 4 = 80 bytes.
            mVertexBuffer.put(vertices); 
                 
            // texture coordinates
            texOffset = mVertexBuffer.position() * 4;
            mVertexBuffer.put(texCoords);
            
            // vertex colors (RGBA)
            colorOffset = mVertexBuffer.position() * 4;
            
            // Every vertex is opaque white, with all four channels at 1.0: 16 floats for 4
            // vertices.
            float[] colors = new float[16];
            
             for(int w = 0 ; w < 16 ; w++)
              colors[w] = 1.0f;
             
             mVertexBuffer.put(colors);
              
            ((Buffer) mVertexBuffer).position(0);

            // Six shorts at 2 bytes each make 12 bytes.
            indexBufferSize = indices.length * 2;
            
            
            ByteBuffer vbb1 = ByteBuffer.allocateDirect(indexBufferSize);
            vbb1.order(ByteOrder.nativeOrder());
            mIndexBuffer = vbb1.asShortBuffer();
            mIndexBuffer.put(indices);
            ((Buffer) mIndexBuffer).position(0);
     }
    
    
    
     /**
      * Same layout and sizes as createQuadWithTextureCoords, but the quad lies flat in the XZ
      * plane at y = 0, with Y and Height applied along z.
      */
     public void create3DQuadWithTextureCoords(float X, float Y, float Width, float Height, float texX, float texY, float texWidth, float texHeight )
    {
        short[] indices = { 0, 1, 3, 1, 2, 3 };
        mNrOfVertices = 4;
        vertexBufferSize = mNrOfVertices * 9 * 4;
        
        float[] texCoords = {
                texX, texY,
                texX+texWidth, texY,
                texX+texWidth, texY+texHeight,
                texX, texY+texHeight
            };

             float[] vertices = {
                X, 0, Y,
                X+Width, 0, Y,
                X+Width, 0 , Y+Height,
                X, 0, Y+Height
            };

            ByteBuffer vbb = ByteBuffer.allocateDirect(vertexBufferSize);
            vbb.order(ByteOrder.nativeOrder());
            
            mVertexBuffer = vbb.asFloatBuffer();
            // positions (x, y, z)
            posOffset = 0;
            mVertexBuffer.put(vertices); 
                 
            // texture coordinates
            texOffset = mVertexBuffer.position() * 4;
            mVertexBuffer.put(texCoords);
            
            // vertex colors (RGBA)
            colorOffset = mVertexBuffer.position() * 4;
            float[] colors = new float[16];
            
             for(int w = 0 ; w < 16 ; w++)
              colors[w] = 1.0f;
             
             mVertexBuffer.put(colors);
              
            ((Buffer) mVertexBuffer).position(0);

            indexBufferSize = indices.length * 2;
            
            ByteBuffer vbb1 = ByteBuffer.allocateDirect(indexBufferSize);
            vbb1.order(ByteOrder.nativeOrder());
            mIndexBuffer = vbb1.asShortBuffer();
            mIndexBuffer.put(indices);
            ((Buffer) mIndexBuffer).position(0);
     }
}
