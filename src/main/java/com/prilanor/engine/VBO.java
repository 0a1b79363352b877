/*
 * Builds direct, native-order NIO buffers for one textured quad drawn as two triangles.
 * createQuadWithTextureCoords fills the vertex, index and texture buffers. createQuad fills only
 * the index and texture buffers, using the full 0 to 1 texture range. setQuadWithTexCoords later
 * overwrites the texture coordinates in place, so a create call must come first.
 */
package com.prilanor.engine;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public class VBO{
	 public ShortBuffer mIndexBuffer = null;
	 FloatBuffer mVertexBuffer = null;
	public FloatBuffer mTexBuffer = null;
	int textureBufferIndex;
	int indexBufferIndex;
	int mNrOfVertices;
	public void setQuadWithTexCoords(float x,float y,float w,float h)
	{
		// Writes eight floats from the buffer's current position, which both create calls leave at
		// zero. It then rewinds so that readers start at the first coordinate.
		mTexBuffer.put(x);
		mTexBuffer.put(y);
		mTexBuffer.put(x + w);
		mTexBuffer.put(y);
		mTexBuffer.put(x + w);
		mTexBuffer.put(y + h);
		mTexBuffer.put(x);
		mTexBuffer.put(y + h);
		mTexBuffer.position(0);
		
	}
	public void createQuadWithTextureCoords(float width, float height, float x, float y, float w, float h)
	{
		// Triangles 0,1,3 and 1,2,3 share the diagonal from corner 1 to corner 3.
		short[] indices = new short[]{0, 1, 3, 1, 2, 3};
	
		mNrOfVertices = 4;
		float[] texCoords = new float[]{x, y, x + w, y, x + w, y + h, x, y + h};		
		float[] vertexArray = new float[] {
		0.0f, 0.0f, 0.0f,
		width, 0.0f, 0.0f, 
		width, height, 0.0f,
		0.0f, height, 0.0f};	
		// Each size is the element count times the bytes per element: 12 floats give 48 bytes and
		// 6 shorts give 12.
		ByteBuffer vbb = ByteBuffer.allocateDirect(vertexArray.length * 4);
		vbb.order(ByteOrder.nativeOrder());
		mVertexBuffer = vbb.asFloatBuffer();
		mVertexBuffer.put(vertexArray);
		mVertexBuffer.position(0);

		ByteBuffer ibb = ByteBuffer.allocateDirect(indices.length * 2);
		ibb.order(ByteOrder.nativeOrder());
		mIndexBuffer = ibb.asShortBuffer();

		ByteBuffer cbb = ByteBuffer.allocateDirect(texCoords.length * 4);
		cbb.order(ByteOrder.nativeOrder());
		mTexBuffer = cbb.asFloatBuffer();	

		mIndexBuffer.put(indices);
		mTexBuffer.put(texCoords);
		mIndexBuffer.position(0);		
		mTexBuffer.position(0);
		
	}
	public void createQuad()
	{
		short[] indices = new short[]{0, 1, 3, 1, 2, 3};
		mNrOfVertices = 4;
		float[] texCoords = new float[] {0, 0, 1, 0, 1, 1, 0, 1};	
		
		ByteBuffer ibb = ByteBuffer.allocateDirect(indices.length * 2);
		ibb.order(ByteOrder.nativeOrder());
		mIndexBuffer = ibb.asShortBuffer();

		ByteBuffer cbb = ByteBuffer.allocateDirect(texCoords.length * 4);
		cbb.order(ByteOrder.nativeOrder());
		mTexBuffer = cbb.asFloatBuffer();	

		mIndexBuffer.put(indices);
		mTexBuffer.put(texCoords);
		mIndexBuffer.position(0);		
		mTexBuffer.position(0);
		
	}
	
}
