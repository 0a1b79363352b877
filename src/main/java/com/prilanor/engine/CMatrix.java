/*
 * Wraps a 4x4 column-major float matrix, the layout android.opengl.Matrix uses, with static
 * helpers that write into a target and set its changed flag. Vector mapping multiplies points with
 * w taken as 1 and does no perspective divide. rotateM uses one static scratch array for every
 * call, and setScaleM reads the shared IdentityMatrix, which must still hold identity.
 */
package com.prilanor.engine;

import android.opengl.Matrix;

import java.util.Vector;

public class CMatrix 
{	
	public static CMatrix IdentityMatrix = new CMatrix();
	
	public float [] matrix = new float[16];
	/**
	 * Every mutator here sets this; nothing in this class clears it.
	 */
	public boolean changed = true;
	
	/**
	 * Two 16-float blocks: the rotation goes in the first, a copy of the target in the second.
	 */
	static float [] tmpR = new float[2 * 16];

	public CMatrix() 
	{
		CMatrix.setIdentityM(this);
		changed = true;
	}
	
	public void getRotation(Vector4 vec4)
	{		
		Vector3 vec3 = new Vector3();
		
		float sx = (float)Math.signum( matrix[0] * matrix[1] * matrix[2] * matrix[3]);
		sx = (sx<0.0f)?-1.0f: 1.0f;
		float sy = (float)Math.signum( matrix[4] * matrix[5] * matrix[6] * matrix[7]);
		sy = (sy<0.0f)?-1.0f: 1.0f; 
		float sz = (float)Math.signum( matrix[8] * matrix[9] * matrix[10] * matrix[11]);
		sz = (sz<0.0f)?-1.0f: 1.0f;	
		vec3.X = sx * (float) Math.sqrt(matrix[0] * matrix[0] + matrix[1] * matrix[1] + matrix[2] * matrix[2]);  //scalex
		vec3.Y = sy * (float) Math.sqrt(matrix[4] * matrix[4] + matrix[5] * matrix[5] + matrix[6] * matrix[6]);  //scaley
		vec3.Z = sz * (float) Math.sqrt(matrix[8] * matrix[8] + matrix[9] * matrix[9] + matrix[10] * matrix[10]);  //scalez
		// W = sqrt(m0 + m5 + m10 + 1) / 2, and X, Y, Z are off-diagonal differences times 0.5 over
		// that root. For identity the root is 2, so W = 1 and X = Y = Z = 0.
		float trace = (float)Math.sqrt( matrix[0] + matrix[5] + matrix[10] + 1.0f);
		
		 vec4.W = 0.5f* trace;
		 float s = 0.5f /trace;
		 vec4.X = (matrix[6] - matrix[9]) * s;
		 vec4.Y = (matrix[8] - matrix[2]) * s;
		 vec4.Z = (matrix[1] - matrix[4]) * s;
	}
	public void mapVectors(float [] vertices,float[] out,int count)
	{
		// copy first, then transform out in place
		System.arraycopy(vertices, 0, out, 0, count);
		// count is a float count, not a vertex count: with count 7, two vertices are transformed
		// and the seventh float is copied unchanged.
		for(int i = 0; i < count / 3; i++)
		{
			vectorMatrixMult(out,i * 3);
		}		
	}
	public void mapVectors(float [] vertices,int count)
	{
		for(int i = 0; i < count / 3; i++)
		{
			vectorMatrixMult(vertices,i * 3);
		}		
	}
	/**
	 * Transforms the point at place to place + 2 in place; translation is read from entries 12,
	 * 13, 14 and the bottom row is ignored.
	 */
	public void vectorMatrixMult(float [] vec3,int place)
	{
		float x =  matrix[0 + 0] * vec3[place + 0] + 
				   matrix[0 + 4] * vec3[place + 1] + 
				   matrix[0 + 8] * vec3[place + 2] + 
				   matrix[0 + 12] * 1.0f;
		float y =  matrix[1 + 0] * vec3[place + 0] + 
				   matrix[1 + 4] * vec3[place + 1] + 
				   matrix[1 + 8] * vec3[place + 2] + 
				   matrix[1 + 12] * 1.0f;
		float  z = matrix[2 + 0] * vec3[place + 0] + 
				   matrix[2 + 4] * vec3[place + 1] + 
				   matrix[2 + 8] * vec3[place + 2] + 
				   matrix[2 + 12] * 1.0f;
		vec3[place + 0] = x;
		vec3[place + 1] = y;
		vec3[place + 2] = z;
	}
	public void mapVectors(Vector<Float> vertices,Vector<Float> out)
	{
		// Appends to out without clearing it; the input size should be a multiple of 3, or
		// elementAt runs past the end and throws.
		for(int i = 0; i < vertices.size();i += 3)
		{
			float x =  matrix[0] * vertices.elementAt(i) + matrix[4] * vertices.elementAt(i + 1) + matrix[8] * vertices.elementAt(i + 2) + matrix[12] * 1.0f;
			float y =  matrix[1] * vertices.elementAt(i) + matrix[5] * vertices.elementAt(i + 1) + matrix[9] * vertices.elementAt(i + 2) + matrix[13] * 1.0f;
			float  z =  matrix[2] * vertices.elementAt(i) + matrix[6] * vertices.elementAt(i + 1) + matrix[10] * vertices.elementAt(i + 2) + matrix[14] * 1.0f;

			out.add(x);
			out.add(y);
			out.add(z);
		}
	}
	public void vectorMatrixMult(Vector3 vec3)
	{
		float x =  matrix[0] * vec3.X + matrix[4] * vec3.Y + matrix[8] * vec3.Z + matrix[12] * 1.0f;
		float y =  matrix[1] * vec3.X + matrix[5] * vec3.Y + matrix[9] * vec3.Z + matrix[13] * 1.0f;
		float  z = matrix[2] * vec3.X + matrix[6] * vec3.Y + matrix[10] * vec3.Z + matrix[14] * 1.0f;
		vec3.X = x;
		vec3.Y = y;
		vec3.Z = z;
	}
	
	  public static void translateM ( CMatrix resultMatrix,float x, float y, float z) 
      {
		  Matrix.translateM(resultMatrix.matrix, 0, x, y, z);
		  resultMatrix.changed = true;
      }
	  public void copyFrom(CMatrix from)
	  {
		  System.arraycopy(from.matrix, 0, matrix, 0, matrix.length);
		  changed = true;
	  }
	  public static void rotateM (CMatrix resultMatrix,float angle, float x, float y, float z) 
      {    
    	  // An angle of exactly 0 returns with the matrix and its changed flag untouched.
    	  if(angle == 0) return;
    	  
	  	  Matrix.setRotateM(tmpR, 0, angle, x, y, z);
	  	  System.arraycopy(resultMatrix.matrix, 0, tmpR, 16, 16);// t = M
		  // The copy is needed because android.opengl.Matrix.multiplyMM leaves overlapping output
		  // undefined; the result M times R applies the rotation in the local frame before the
		  // existing transform.
		  Matrix.multiplyMM(resultMatrix.matrix, 0, tmpR, 16, tmpR, 0);
		  resultMatrix.changed = true;
      }
	  

	 /**
	  * With angle 0 the matrix is set to identity, whatever the axis.
	  */
	 public static void setRotateM(CMatrix resultMatrix,float angle, float x, float y, float z) 
     { 
		 if(angle == 0) { setIdentityM(resultMatrix); return; }
		 
		  Matrix.setRotateM(resultMatrix.matrix, 0, angle, x, y, z);
		  resultMatrix.changed = true;
     }
	  /**
	   * Overwrites the target with a pure scale built from identity.
	   */
	  public static void setScaleM(CMatrix resultMatrix,float x, float y, float z) 
	  {
		  // This scaleM form writes source times scale into the target, so starting from identity
		  // gives diag(x, y, z, 1).
		  Matrix.scaleM(resultMatrix.matrix, 0,IdentityMatrix.matrix, 0, x, y, z);
		  resultMatrix.changed = true;
	  }
	  public static void LookAtRH ( Vector3 eye,Vector3 lookat,Vector3 up, CMatrix resultMatrix) 
	  {
	        Matrix.setLookAtM(resultMatrix.matrix, 0, eye.X, eye.Y, eye.Z, lookat.X, lookat.Y, lookat.Z, up.X, up.Y, up.Z);
	        resultMatrix.changed = true;
      }
	  public static void invertM(CMatrix result,CMatrix mat)
	  {
		  Matrix.invertM(result.matrix, 0, mat.matrix, 0);
		  result.changed = true;
	  }
	  public static void orthoM(CMatrix target,float left, float right, float bottom, float top, float near, float far) 
      {
          Matrix.orthoM(target.matrix, 0, left, right, bottom, top, near, far);
          target.changed = true;
      }
	  public static CMatrix orthoM(float left, float right, float bottom, float top, float near, float far) 
      {
          float [] matrix = new float[16];
    	  Matrix.orthoM(matrix, 0, left, right, bottom, top, near, far);
          // The constructor's identity array is discarded and replaced by the filled one.
          CMatrix mat = new CMatrix();
          mat.matrix = matrix;
          mat.changed = true;
          return mat;
      }
	  public static CMatrix perspectiveM (float fovy, float aspect, float zNear, float zFar) 
      {
          // half of fovy, converted from degrees to radians
          final float f = (float)(1.0 / Math.tan(fovy * MathHelper.PiOver360));
          final float d = zNear - zFar;


        // The literal is column-major, so each written row is a column. With fovy 90, aspect 2,
        // near 1, far 101: f = 1, entry 0 = 0.5, d = -100, entry 10 = -1.02, entry 14 = -2.02, and
        // entry 11 = -1 puts -z into w.
        float [] matrix = { 	
		          		  	f / aspect, 0, 0, 0,
		                  	0, f, 0, 0,
		                  	0, 0, (zFar + zNear) / d, -1,
		                  	0, 0, 2.0f * zNear * zFar / d, 0  };
          
          CMatrix mat = new CMatrix();
          mat.matrix = matrix;
          mat.changed = true;
          return mat;
      }
	
	  /**
	   * Takes a raw column-major index from 0 to 15; index 12, for example, is the x translation.
	   */
	  public void changeElementIndexWith(int index,float value)
	  {
		  matrix[index] = value;		
		changed = true;
	  }
	  public float getElement(int index)
	  {
		  return matrix[index];
	  }
	   public static void setIdentityM(  CMatrix  sm) 
	    {
		   Matrix.setIdentityM(sm.matrix, 0);
		   sm.changed = true;
	    }
	   public void setIdentityM()
	   {
		   Matrix.setIdentityM(matrix, 0);
		   changed = true;
	   }
	   
	   public static void scaleM ( CMatrix resultMatrix,float scaleX,float scaleY ,float scaleZ) 
	    {
		   // Unlike setScaleM, this scales the existing matrix in place by post-multiplying it
		   // with the scale.
		   Matrix.scaleM(resultMatrix.matrix, 0, scaleX, scaleY, scaleZ);
		   resultMatrix.changed = true;
	    }
	public static void multiplyMM ( CMatrix result,CMatrix lhs, CMatrix rhs) 
	  {
	        // result must not be the same object as lhs or rhs, since multiplyMM leaves
	        // overlapping output undefined.
	        Matrix.multiplyMM(result.matrix, 0, lhs.matrix, 0, rhs.matrix, 0);
	        result.changed = true;
	     }

}
