/*
 * Loads a scene from OpenGEX text by plain string searching and brace matching, uploads its vertex
 * and index data to GPU buffers through the static Renderer, and then animates, draws and frees
 * it. loadFile sets the static activity and content manager, then load reads the whole file into
 * one string. Each find method scans that string for one structure type, and load joins the node
 * records to the object records they reference, building per-node Mesh instances sorted into
 * opaque and additive draw lists. Each frame, setMeshTo sets a scene transform that Mesh.getMatrix
 * folds into every mesh matrix, update advances morph animation, and draw binds buffers, materials
 * and matrices for each item. dispose releases buffers, textures and lights and resets the static
 * buffer cache.
 */
package com.prilanor.engine;

import static com.prilanor.engine.GameActivity.Renderer;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Vector;

/**
 * One instance holds one loaded scene. The private collections keep the parsed records that
 * dispose releases, and the public lists hold what draw and update work on.
 */
public class COpenGex
{
	/**
	 * Parsed GeometryObject records, each owning one vertex buffer. Node instances share their
	 * arrays and buffer id through copyFromMesh, so dispose deletes vertex buffers only by walking
	 * this list.
	 */
	private Vector<Mesh> geos = null;//non transformed meshes and non instanced
	/**
	 * GeometryNode records. load sorts them by name before building instances, which fixes the
	 * order in which meshes enter the draw lists.
	 */
	private ArrayList<ObjectNode> nodes = null;// non transformed meshes
	/**
	 * Parsed materials, looked up by name when a node's index arrays are turned into draw items.
	 */
	private Vector<Material> mats = null;//textures and materials

	private Vector<Camera> cams = null;//non instanced camera
	private Vector<Light> ligs = null;//non instanced lights

	private Vector<CameraNode> cameraNodes=null;//we store only transformation matrix
	private Vector<LightNode> lightNodes = null;//we store only matrix

	/**
	 * meshs holds every instance, the sky mesh included. A mesh goes into meshsBlend when at least
	 * one of its items has an additive material, otherwise into meshsNoBlend; the sky mesh is in
	 * neither.
	 */
	public Vector<Mesh> meshsNoBlend= new Vector<Mesh>();//opaque meshes
	public Vector<Mesh> meshsBlend= new Vector<Mesh>();//blend meshes
	public Vector<Mesh> meshs= new Vector<Mesh>();//transformed meshes
	/**
	 * Set for the node named sky. Only drawSky draws it, and draw exempts it from the
	 * player-distance culling.
	 */
	public Mesh skyMesh=null;//big sphere for background
	public Vector<Camera> cameras = new Vector<Camera>();
	public Vector<Light> lights = new Vector<Light>();
	public Fog fogNode;
	private CMatrix drawMatrix=new CMatrix();
	/**
	 * Scratch matrix shared by setMeshTo, which holds a copy in it before the second multiply, and
	 * by draw, which stores dMatrix times the mesh matrix in it. Each use overwrites it.
	 */
	private CMatrix tmpMatrix=new CMatrix();


	/**
	 * Translation times rotation times scale, rebuilt by setMeshTo. The flag is cleared at the
	 * start of each setMeshTo call and set only when an input differs from the cached values.
	 * While it is set, every Mesh.getMatrix call recomposes that mesh's world matrix.
	 */
	CMatrix sceneMatrix = new CMatrix();
	boolean sceneMatrixChanged = false;
	/**
	 * Last values applied by setMeshTo. They are compared field by field so unchanged component
	 * matrices are not rebuilt.
	 */
	Vector3 pos = new Vector3();
	Vector3 scale = new Vector3();
	Vector3 rotation = new Vector3();
	CMatrix translMa = new CMatrix();
	CMatrix rotaMa = new CMatrix();
	CMatrix scaleMa = new CMatrix();

	/**
	 * When set, setVertexInfo switches to shader 1 with this color as a solid color, instead of
	 * choosing a shader from the vertex format.
	 */
	public Color sceneColor = null;

	/**
	 * Static, so every scene uses the values the latest loadFile call assigned. load, the parsers
	 * and draw read them, and loadFile assigns them before it calls load.
	 */
	static GameActivity gameActivity;
	static ContentManager Content;

	/**
	 * Running totals raised by draw: vertexCounter adds each drawn item's index count and
	 * meshCounter counts drawn items. Neither is reset in this class.
	 */
	public static int vertexCounter=0;
	/**
	 * Id of the vertex buffer that setVertexInfo bound last, shared by all scenes. The value -1
	 * makes the next draw rebind.
	 */
	public static int lastvbo=-1;
	
	public static int meshCounter=0;
	
	public COpenGex() {}

	/**
	 * One GeometryNode: its instance name, the geometry it references, its material names in
	 * MaterialRef order, its transform, and the morph key times taken from its animation tracks.
	 */
	public class ObjectNode implements Comparable<ObjectNode>
	{
		static final String type="GeometryNode ";
		String name;
		String meshName;
		/**
		 * A name's position in this list is the material index that an IndexArray's (material = n)
		 * tag refers to.
		 */
		Vector<String> materialName=new Vector<String>();
		boolean fogEnabled=true;
		CMatrix matrix=new CMatrix();
		/**
		 * keyTime holds one time per animation track, namely the time of that track's first key
		 * whose value is 1. keyTimeCount is its length and animTime its last entry.
		 */
		int keyTimeCount;
		float[] keyTime = null;
		float animTime=0;
		
		/**
		 * Copies the values in order into matrix elements 0 to 15, so the file's transform must
		 * already be column major. Values past the sixteenth are ignored, and missing ones leave
		 * those elements as the CMatrix constructor set them.
		 */
		public void setMatrix(Vector<Float> f)
		{
			//the matrix need to be column major! 
			int i=0;
			for(Float m:f)
			{
				matrix.changeElementIndexWith(i, m);
				i++;
				if(i>=16)break;
			}
		}
		
		/**
		 * Orders nodes by name for the sort in load.
		 */
		public int compareTo(ObjectNode other)
		{
			return name.compareTo(other.name);
		}
	}

	/**
	 * A LightNode's transform plus the name of the LightObject it references. load pairs the two
	 * to make an active Light.
	 */
	public class LightNode
	{
		static final String type="LightNode ";
		String lightName;//name of the ogex file export! not of the orginal node!
		CMatrix matrix=new CMatrix();
		String refName; //ref to the LightObject

		public void setMatrix(Vector<Float> f)
		{
			//the matrix need to be column major! 
			int i=0;
			for(Float m:f)
			{
				matrix.changeElementIndexWith(i, m);
				i++;
				if(i>=16)break;
			}
		}
	}

	/**
	 * A CameraNode's transform plus the name of the CameraObject it references. load pairs the
	 * two, and the transform becomes the camera's view matrix.
	 */
	public class CameraNode
	{
		static final String type="CameraNode ";
		String cameraName;//name of the ogex file export! not of the orginal node!
		CMatrix matrix=new CMatrix();
		String refName; //ref to the CameraObject

		public void setMatrix(Vector<Float> f)
		{
			//the matrix need to be column major! 
			int i=0;
			for(Float m:f)
			{
				matrix.changeElementIndexWith(i, m);
				i++;
				if(i>=16)break;
			}
		}
	}

	/**
	 * Values from the first FogNode. Fields the file does not supply keep Java defaults: fogColor
	 * stays null, and fogType stays 0, which is FogTypeLinear.
	 */
	public class Fog
	{
		public static final int FogTypeLinear=0;
		public static final int FogTypeExp=1;
		public static final int FogTypeExp2=2;
		static final String type="FogNode";
		public float start;
		public float end;
		public float density;
		public Color fogColor;
		public int fogType;
	}

	/**
	 * Serves two roles. findGeoObject fills one per GeometryObject with vertex data and a vertex
	 * buffer. load makes one per node that shares those arrays and the buffer id through
	 * copyFromMesh and adds its own matrix, items, bounding box and animation state.
	 */
	public class Mesh
	{
		CMatrix matrix;
		String name;	//object name

		static final String type="GeometryObject ";
		/**
		 * Indices into arrayFormat, marking which vertex attributes the vertex buffer holds.
		 */
		static final int arrayFormatPos=0;
		static final int arrayFormatNorm=1;
		static final int arrayFormatTex0=2;
		static final int arrayFormatTex1=3;
		static final int arrayFormatTex2=4;
		static final int arrayFormatTex3=5;
		static final int arrayFormatCol=6;

		COpenGex parentScene=null;
		/**
		 * Holds scene matrix times matrix once setMeshTo has changed the scene transform. Until
		 * then getMatrix returns matrix itself.
		 */
		CMatrix cacheMatrix=null;
		/**
		 * Direct native-order buffer sized for the positions. It is created on the first animated
		 * update and reused for every later upload.
		 */
		FloatBuffer tmpBuffer=null;

		boolean[] arrayFormat=new boolean[7];

		/**
		 * Vertex count: the float count of the position attribute divided by three.
		 */
		int vertizes=0;
		public BoundingBox boundingBox;

		/**
		 * Base (morph 0) positions. For animated meshes update overwrites this array with
		 * interpolated values, and because copyFromMesh shares the array, all instances of one
		 * geometry write the same one.
		 */
		float[] positions=null;
		/**
		 * One position array per morph target numbered above 0, in file order. update treats entry
		 * k as the shape reached at keyTime[k].
		 */
		Vector<float[]> animPositions=null;
		Vector<Float> normal=null;
		Vector<Float> colors=null;
		Vector<Vector<Float>> texcoord=new Vector<Vector<Float>>();

		/**
		 * One index buffer per IndexArray, parallel to matToIndexArray and indexArraySize.
		 */
		Vector<ShortBuffer> IndexArray=new Vector<ShortBuffer>();
		public boolean fogEnabled=true;

		//animation sampling
		float animTimer=0;
		float keyTimer=0;
		/**
		 * Index of the key the animation is heading toward. Interpolation runs from key
		 * animKeyFrameIndex-1 to this key, so it starts one past startIndexFrame.
		 */
		int animKeyFrameIndex=1;
		int animCount=0;
		float animTime=0;
		float[] keyTime = null;
		/**
		 * Inclusive key range set by setFrameRange. load sets endIndexFrame to the node's last
		 * key.
		 */
		int startIndexFrame=0;
		int endIndexFrame=0;
		boolean isStop=false;

		//buffer and vbo
		int vboId;

		/**
		 * Stays 0 because the attributes are stored as separate consecutive blocks, not
		 * interleaved, so each one is found only by its byte offset.
		 */
		int arrayStride;

		/**
		 * Byte offsets of each attribute block in the vertex buffer. Positions come first at 0,
		 * which update relies on when it rewrites the buffer from byte 0.
		 */
		int posOffset;
		int normOffset;
		int colOffset;
		int tex0Offset;
		int tex1Offset;
		int tex2Offset;
		int tex3Offset;

		/**
		 * For each index array, the material index from its (material = n) tag, or 0 when the tag
		 * is absent.
		 */
		Vector<Integer> matToIndexArray=new Vector<Integer>();//Material Index to IndexArray Index
		/**
		 * For each index array, its size in bytes: two per 16-bit index.
		 */
		Vector<Integer> indexArraySize = new Vector<Integer>();//there can be more then one indexarray for every material

		/**
		 * Draw units, one per index array that resolved to a material.
		 */
		Vector<Meshitem> items= new Vector<Meshitem>();

		/**
		 * Keeps the owning scene so getMatrix can read the scene matrix and its change flag.
		 */
		public Mesh(COpenGex _parentScene) {
			for(int i=0;i<7;i++)
				arrayFormat[i]=false;//init boolean

			parentScene=_parentScene;
		}

		/**
		 * While isStop is set, update returns at once and positions stay as they are.
		 */
		public void stopAnim()
		{
			isStop=true;
		}

		/**
		 * Jumps back to the key after startIndexFrame and sets the timer to startIndexFrame's key
		 * time, so the next update interpolates from the start of the range.
		 */
		public void restartAnim()
		{
			animKeyFrameIndex=startIndexFrame+1;
			if(keyTime!=null)
			animTimer=0+keyTime[animKeyFrameIndex-1];//because at start animindex is 1
		}

		/**
		 * Moves the timer forward, steps past keys whose time the timer has passed, and writes
		 * positions linearly interpolated between the previous and the current key's morph arrays
		 * into the vertex buffer. Example: key times 0, 1, 2 with animKeyFrameIndex 1 and a timer
		 * of 0.5 blend morph arrays 0 and 1 half and half; a timer of 1.5 moves the index to 2 and
		 * blends arrays 1 and 2 at 0.5.
		 */
		public void update(float elapsed)
		{
			// Meshes without morph targets, and stopped ones, skip both the interpolation and the
			// buffer upload.
			if(animPositions==null || isStop)return;
			animTimer+=elapsed;
			boolean resetAnim=false;
			while(animTimer>keyTime[animKeyFrameIndex])
			{
				animKeyFrameIndex++;
				// Passing endIndexFrame wraps to the start of the range. When the scene's loop
				// field is 0, the mesh also stops and its positions are reset to the first morph
				// array instead of being interpolated. Example: keys 0, 1, 2 with end 2 and a
				// timer of 2.1 push the index to 3, which wraps it to 1 and the timer to 0.
				if(animKeyFrameIndex>endIndexFrame)
				{
					if(loop==0)
					{
						isStop=true;
						resetAnim=true;
						for(int i=0;i<vertizes*3;i++)
							positions[i]=animPositions.get(0)[i];
					}
					animKeyFrameIndex=startIndexFrame+1;
					animTimer=0+keyTime[animKeyFrameIndex-1];
					// Leaves the loop after one wrap, so a large elapsed step does not skip
					// further keys in the same call.
					break;
				}
			}
			if(!resetAnim)
			{
				float t0=keyTime[animKeyFrameIndex-1];
				float t1=keyTime[animKeyFrameIndex];
				// Fraction of the way from key t0 to key t1. After the loop above the timer does
				// not exceed t1, so the weight is at most 1.
				float deltaTime=(animTimer-t0)/(t1-t0);
				for(int i=0;i<vertizes*3;i++)
				{
					float v0=animPositions.get(animKeyFrameIndex-1)[i];
					float v1=animPositions.get(animKeyFrameIndex)[i];
					positions[i]=v0 + (v1-v0) * (deltaTime);
				}
			}
			if(tmpBuffer==null)
			{
				ByteBuffer vbb = ByteBuffer.allocateDirect(vertizes*3*4);
				vbb.order(ByteOrder.nativeOrder());				
				tmpBuffer = vbb.asFloatBuffer();
			}
			// The buffer is rewound before the put and again after it, so the upload reads from
			// the first float.
			tmpBuffer.position(0);
			tmpBuffer.put(positions, 0, vertizes*3);
			tmpBuffer.position(0);

			// Rewrites only the position block at byte 0 of this mesh's vertex buffer; the other
			// attribute blocks stay as they were uploaded at load.
			Renderer.bindBuffer(vboId);
			Renderer.replaceCurrentBufferWith(0, vertizes*3*4, tmpBuffer);

		}

		/**
		 * Draws the twelve bounding-box edges in red as 24 line endpoints: corners 0-1-2-3 and
		 * 4-5-6-7 as two loops, plus corner i joined to i+4. It then draws the box origin as a
		 * point with depth testing off, so the point shows through geometry. New direct buffers
		 * are allocated on every call.
		 */
		public void drawDebug()
		{		
			//only for debug

			Renderer.enableColorArray(false);
			Renderer.setSolidColor(1, 0, 0, 1);
			Renderer.enableNormaleArray(false);
			Renderer.enableTextureMapping(0, false);
			
			float[] p={boundingBox.bb[0].X,boundingBox.bb[0].Y,boundingBox.bb[0].Z,boundingBox.bb[1].X,boundingBox.bb[1].Y,boundingBox.bb[1].Z,
					boundingBox.bb[1].X,boundingBox.bb[1].Y,boundingBox.bb[1].Z,boundingBox.bb[2].X,boundingBox.bb[2].Y,boundingBox.bb[2].Z,
					boundingBox.bb[2].X,boundingBox.bb[2].Y,boundingBox.bb[2].Z,boundingBox.bb[3].X,boundingBox.bb[3].Y,boundingBox.bb[3].Z,
					boundingBox.bb[3].X,boundingBox.bb[3].Y,boundingBox.bb[3].Z,boundingBox.bb[0].X,boundingBox.bb[0].Y,boundingBox.bb[0].Z,
					boundingBox.bb[4].X,boundingBox.bb[4].Y,boundingBox.bb[4].Z,boundingBox.bb[5].X,boundingBox.bb[5].Y,boundingBox.bb[5].Z,
					boundingBox.bb[5].X,boundingBox.bb[5].Y,boundingBox.bb[5].Z,boundingBox.bb[6].X,boundingBox.bb[6].Y,boundingBox.bb[6].Z,
					boundingBox.bb[6].X,boundingBox.bb[6].Y,boundingBox.bb[6].Z,boundingBox.bb[7].X,boundingBox.bb[7].Y,boundingBox.bb[7].Z,
					boundingBox.bb[7].X,boundingBox.bb[7].Y,boundingBox.bb[7].Z,boundingBox.bb[4].X,boundingBox.bb[4].Y,boundingBox.bb[4].Z,
					boundingBox.bb[0].X,boundingBox.bb[0].Y,boundingBox.bb[0].Z,boundingBox.bb[4].X,boundingBox.bb[4].Y,boundingBox.bb[4].Z,
					boundingBox.bb[1].X,boundingBox.bb[1].Y,boundingBox.bb[1].Z,boundingBox.bb[5].X,boundingBox.bb[5].Y,boundingBox.bb[5].Z,
					boundingBox.bb[2].X,boundingBox.bb[2].Y,boundingBox.bb[2].Z,boundingBox.bb[6].X,boundingBox.bb[6].Y,boundingBox.bb[6].Z,
					boundingBox.bb[3].X,boundingBox.bb[3].Y,boundingBox.bb[3].Z,boundingBox.bb[7].X,boundingBox.bb[7].Y,boundingBox.bb[7].Z,}; 
			ByteBuffer vbb = ByteBuffer.allocateDirect(p.length*4);
			vbb.order(ByteOrder.nativeOrder());
			// Create a floating point buffer from the ByteBuffer
			FloatBuffer posBuffer=vbb.asFloatBuffer();
			posBuffer.put(p);
			posBuffer.position(0);

			Renderer.setVertexPositionsBuffer(posBuffer);
			Renderer.drawLines(0, p.length/3);
			Renderer.setDepthTest(false);
			float[] d={boundingBox.origin.X,boundingBox.origin.Y,boundingBox.origin.Z};
			ByteBuffer vbb2 = ByteBuffer.allocateDirect(d.length*4);
			vbb2.order(ByteOrder.nativeOrder());
			FloatBuffer dotBuffer=vbb2.asFloatBuffer();
			dotBuffer.put(d);
			dotBuffer.position(0);
			Renderer.setVertexPositionsBuffer(dotBuffer);
			Renderer.drawPoints(0, d.length/3);
			Renderer.setDepthTest(true);
		}

		/**
		 * Returns the node matrix, or scene matrix times node matrix once the scene transform has
		 * changed. While sceneMatrixChanged is true, the product is recomputed on every call. Once
		 * the flag is false, the last product stays cached and is returned, so a scene transform
		 * stays in effect until setMeshTo changes it again.
		 */
		public CMatrix getMatrix()
		{
			if(parentScene.sceneMatrixChanged)
			{
				if(cacheMatrix==null)cacheMatrix=new CMatrix();
				CMatrix.multiplyMM(cacheMatrix, parentScene.sceneMatrix, matrix);
			}
			if(cacheMatrix==null)return matrix;
			return cacheMatrix;
		}

		/**
		 * Copies references, not contents: the arrays, vectors and vertex buffer id are shared
		 * with the geometry mesh, so clearing them through either mesh affects all instances.
		 * matrix, name, items and animation state stay per instance.
		 */
		void copyFromMesh(Mesh m)
		{
			//only copy a part and not all!

			positions=m.positions;//pointer to positions
			animPositions=m.animPositions;
			animCount=m.animCount;
			normal=m.normal;
			colors=m.colors;
			texcoord=m.texcoord;
			IndexArray=m.IndexArray;
			matToIndexArray=m.matToIndexArray;
			indexArraySize=m.indexArraySize;
			arrayFormat=m.arrayFormat;//shares the array of boolean 

			arrayStride=m.arrayStride;
			posOffset=m.posOffset;
			normOffset=m.normOffset;
			colOffset=m.colOffset;
			tex0Offset=m.tex0Offset;
			tex1Offset=m.tex1Offset;
			tex2Offset=m.tex2Offset;
			tex3Offset=m.tex3Offset;

			vertizes=m.vertizes;

			vboId=m.vboId;
		}

		public Mesh getInterpolationFrom(Mesh m, float f)
		{
			return null;
		}

	};

	/**
	 * One drawable piece of a mesh: an index buffer on the GPU and the material it is drawn with.
	 * indexArraySize is in bytes and is halved to get the index count at draw time.
	 */
	public class Meshitem
	{
		ShortBuffer IndexArray=null;
		int vboIndxId;
		Material material=null;
		int indexArraySize;



		public Meshitem() {}
	}

	/**
	 * Values from one Material structure. A blendingType of ADD routes the whole mesh to the blend
	 * list and selects additive blending in draw; MIX and MULTIPLY both draw with alpha blending.
	 */
	public class Material
	{
		String name;
		static final String type="Material ";
		static final  int MIX=0;
		static final  int ADD=1;
		static final  int MULTIPLY=2;
		int blendingType=MIX;

		CMaterial cMaterial;

		/**
		 * Defaults used when the file has no matching Color entry.
		 */
		Color diffuseColor=new Color(0.8f,0.8f,0.8f,1.0f);
		Color emissionColor=new Color(0.0f,0.0f,0.0f,1.0f);
		Color specularColor=new Color(0.0f,0.0f,0.0f,1.0f);
		float specularPower=0.0f;
		Vector<Texture2D> diffuseTexture=new Vector<Texture2D>();
		Vector<Texture2D> normalTexture=new Vector<Texture2D>();
		Vector<Texture2D> specularTexture=new Vector<Texture2D>();

	}

	/**
	 * Records parsed from CameraObject carry refName and a projection matrix. load makes one
	 * camera per matching CameraNode, combining that projection with the node's transform as the
	 * view matrix.
	 */
	public class Camera
	{
		static final  String type="CameraObject ";
		String refName;//refname to the orginal CameraObject
		String name;//from CameraNode
		CMatrix projectionMatrix;
		CMatrix viewMatrix;

		/**
		 * Shares the projection matrix and node matrix objects rather than copying them.
		 */
		public void copyFromCamera(Camera c,CameraNode n)
		{
			projectionMatrix=c.projectionMatrix;
			name=n.cameraName;
			viewMatrix=n.matrix;
		}
	}

	/**
	 * Values from one LightObject. copyFromLight combines them with a LightNode into an active
	 * CLight.
	 */
	public class Light
	{
		static final  String type="LightObject ";
		String refName;//refname to the orginal LightObject
		String name;//from LightNode
		CMatrix matrix;
		/**
		 * Stays infinite when the file gives no type or an unknown one.
		 */
		int LightType=LightType_Infinite;
		final static int LightType_Infinite=1;
		final static int LightType_Point=0;
		boolean linear=false;
		boolean square=false;
		/**
		 * Holds the reciprocal of the file's scale parameter, set in findLights. It is passed as
		 * the attenuation argument for linear or square falloff.
		 */
		float scale=1;//  Attenuation Curve	scale
		float inverseSquareScale=1;//	Attenuation Curve
		Color color;
		float end;//Atten End
		Vector3 pos = new Vector3();

		CLight cLight;
		/**
		 * Copies the object's parameters, shares the node matrix, and creates a CLight from the
		 * color, positioned at pos after pos is passed through the node matrix. Attenuation is
		 * linear when an inverse curve was read, square when inverse_square was read, checked in
		 * that order, and infinite when neither was read.
		 */
		public void copyFromLight(Light l,LightNode n)
		{
			name=n.lightName;
			matrix=n.matrix;
			LightType=l.LightType;
			linear=l.linear;
			scale=l.scale;
			square=l.square;
			color=l.color;
			inverseSquareScale=l.inverseSquareScale;
			end=l.end;
			cLight = new CLight(color);
			matrix.vectorMatrixMult(pos);
			cLight.setPosition(pos);

			if(linear)cLight.setLightAttenuationToLinear(scale);
			else if (square)cLight.setLightAttenuationToSquare(scale);
			else cLight.setLightAttenuationToInfinite();


		}
	}


	/**
	 * Advances animation on every instance, the sky mesh included, since all of them are in meshs.
	 */
	public void update(float elapsed)
	{
		for(Mesh m:meshs)
		{
			m.update(elapsed);
		}
	}

	public void stopAnim()
	{
		for(Mesh m:meshs)
		{
			m.stopAnim();
		}
	}
	/**
	 * True only when every instance has isStop set; an empty scene counts as stopped. update never
	 * sets isStop on meshes without morph targets, so any such mesh keeps this false unless
	 * stopAnim was called.
	 */
	public boolean isAnimStopped()
	{
		for(Mesh m:meshs)
		{
			if(!m.isStop)return false;
		}
		return true;
	}
	/**
	 * Read by Mesh.update. With 0 the range plays once and then stops; any other value, the
	 * default -1 included, wraps around.
	 */
	int loop=-1;
	/**
	 * A nonzero value also clears isStop on all instances, so stopped animations resume from their
	 * current state. Setting 0 leaves running meshes running until they pass the end of the range.
	 */
	public void setLoop(int _loop)
	{
		loop=_loop;
		if(loop!=0)
		{
			for(Mesh m:meshs)
			{
				m.isStop=false;
			}
		}
	}
	/**
	 * Applies the same inclusive key range to every instance and restarts each one at startIndex.
	 * The indices are not checked against the key count.
	 */
	public void setFrameRange(int startIndex, int endIndex)
	{
		for(Mesh m:meshs)
		{
			m.startIndexFrame=startIndex;
			m.endIndexFrame=endIndex;
			m.restartAnim();
		}
	}
	/**
	 * Builds the scene transform as translation, then rotation, then scale, rebuilding only the
	 * components that differ from the cached values. A null s restores unit scale; a null r keeps
	 * the previous rotation. Call it before drawing, because it clears sceneMatrixChanged, which
	 * getMatrix reads.
	 */
	public void setMeshTo(Vector3 p, Vector3 r, Vector3 s)
	{
		sceneMatrixChanged=false;
		if(pos.X!=p.X || pos.Y!=p.Y || pos.Z!=p.Z)
		{	
			pos.copyFromVector(p);
			// Elements 12 to 14 are the translation column of the column-major matrix.
			translMa.changeElementIndexWith(12, p.X);
			translMa.changeElementIndexWith(13, p.Y);
			translMa.changeElementIndexWith(14, p.Z);
			sceneMatrixChanged=true;
		}
		if(s!=null)
		{
			if(scale.X!=s.X || scale.Y!=s.Y || scale.Z!=s.Z)
			{
				scale.copyFromVector(s);
				CMatrix.setScaleM(scaleMa, scale.X, scale.Y, scale.Z);
				sceneMatrixChanged=true;
			}
		}
		else
		{
			// A null scale resets to identity.
			if(scale.X!=1 || scale.Y!=1 || scale.Z!=1)
			{
				scale.X=1.0f;
				scale.Y=1.0f;
				scale.Z=1.0f;
				scaleMa.setIdentityM();
				sceneMatrixChanged=true;
			}

		}

		if(r!=null)
		{
			if(rotation.X!=r.X || rotation.Y!=r.Y || rotation.Z!=r.Z)
			{
				rotation.copyFromVector(r);

				// Only r.Y is used, as the rotation angle about the Z axis.
				CMatrix.setRotateM(rotaMa, r.Y, 0.0f, 0.0f, 1.0f);
				sceneMatrixChanged=true;
			}
		}
		
		if(sceneMatrixChanged)
		{
			// The product goes through tmpMatrix so the second multiply does not read sceneMatrix
			// while it writes it.
			CMatrix.multiplyMM(sceneMatrix, translMa, rotaMa);
			gameActivity.copyMatrix(sceneMatrix, tmpMatrix);
			CMatrix.multiplyMM(sceneMatrix, tmpMatrix, scaleMa);
		}
	}
	
	/**
	 * Same as the three-component overload but with a 2D position: only the X and Y translation
	 * are compared and set, so the Z translation keeps its last value.
	 */
	public void setMeshTo(Vector2 p, Vector3 r, Vector3 s)
	{
		sceneMatrixChanged=false;
		if(pos.X!=p.X || pos.Y!=p.Y)
		{	
			pos.X=p.X;
			pos.Y=p.Y;
			translMa.changeElementIndexWith(12, p.X);
			translMa.changeElementIndexWith(13, p.Y);
			sceneMatrixChanged=true;
		}
		if(s!=null)
		{
			if(scale.X!=s.X || scale.Y!=s.Y || scale.Z!=s.Z)
			{
				scale.copyFromVector(s);
				CMatrix.setScaleM(scaleMa, scale.X, scale.Y, scale.Z);
				sceneMatrixChanged=true;
			}
		}
		else
		{
			if(scale.X!=1 || scale.Y!=1 || scale.Z!=1)
			{
				scale.X=1.0f;
				scale.Y=1.0f;
				scale.Z=1.0f;
				scaleMa.setIdentityM();
				sceneMatrixChanged=true;
			}

		}

		if(r!=null)
		{
			if(rotation.X!=r.X || rotation.Y!=r.Y || rotation.Z!=r.Z)
			{
				rotation.copyFromVector(r);

				CMatrix.setRotateM(rotaMa, r.Y, 0.0f, 0.0f, 1.0f);
				sceneMatrixChanged=true;
			}
		}
		
		if(sceneMatrixChanged)
		{
			CMatrix.multiplyMM(sceneMatrix, translMa, rotaMa);
			gameActivity.copyMatrix(sceneMatrix, tmpMatrix);
			CMatrix.multiplyMM(sceneMatrix, tmpMatrix, scaleMa);
		}
	}
	
	/**
	 * Draws the sky mesh with two projection elements overridden and the depth function set to
	 * always, so no sky fragment fails the depth test. It then restores the depth function and
	 * both elements. Returns false and draws nothing when no node was named sky.
	 */
	public boolean drawSky()
	{
		if(skyMesh!=null)
		{
			float oldpm=gameActivity.projectionMatrix.getElement(10);
			float oldpm3=gameActivity.projectionMatrix.getElement(14);
			
			gameActivity.projectionMatrix.changeElementIndexWith(10, -1.00001f);
			gameActivity.projectionMatrix.changeElementIndexWith(14, -2.00001f);
			Renderer.setDepthFuncAlways();

			draw(skyMesh,null);

			Renderer.setDepthFuncLEqual();
			gameActivity.projectionMatrix.changeElementIndexWith(10, oldpm);
			gameActivity.projectionMatrix.changeElementIndexWith(14, oldpm3);
			
			return true;
				
		}
		return false;
	}
	
	/**
	 * Opaque meshes are drawn first, then the meshs with additive items.
	 */
	public void draw()
	{
		draw(meshsNoBlend,null);
		draw(meshsBlend,null);
	}

	/**
	 * Draws each item of one mesh. It binds vertex state when the buffer changes, sets material,
	 * blend mode and textures per item, uploads the model and view matrices, and draws the item's
	 * triangles. A non-null dMatrix is multiplied in front of the mesh's own matrix.
	 */
	public void draw(Mesh m,CMatrix dMatrix)
	{
		CMatrix transformMatrix = m.getMatrix();
		// Skips meshes far from the player: vertically by the Y offset between player and box
		// origin, horizontally by the X distance only. Example with radius 5: a player 16 units
		// above the origin exceeds 5+10 and the mesh is skipped; 30 units below is kept, because
		// the limit below is 5+30; an X gap of 26 exceeds 5+20 and is skipped.
		if(playerPos!=null && m!=skyMesh)//dont use playerpos against skyMesh!!
		{
			float dist=playerPos.Y-m.boundingBox.origin.Y;
			if(dist>m.boundingBox.radius+10 || dist<-(m.boundingBox.radius+30))return;//too far above or below the player
			// Max minus min gives the absolute X difference.
			float centerX=MathHelper.Max(playerPos.X,m.boundingBox.origin.X)-MathHelper.Min(playerPos.X,m.boundingBox.origin.X);
			if(centerX>m.boundingBox.radius+20)return;
		}
		// tmpMatrix keeps this product until the item loop below uploads it; nothing in between
		// writes tmpMatrix.
		if(dMatrix!=null)
			CMatrix.multiplyMM(tmpMatrix,dMatrix,transformMatrix);


		setVertexInfo(m);//set Verts etc.

		if(m.fogEnabled)Renderer.enableFog(true);
		else Renderer.enableFog(false);

		for(Meshitem item:m.items)
		{
			meshCounter++;
			Material mat=item.material;

			if(mat!=null)
			{
				if(Renderer.lightEnabled)
					Renderer.setMaterial(mat.cMaterial);



				// indexArraySize is in bytes, so halving it gives the index count: 72 bytes hold
				// 36 indices.
				vertexCounter+=item.indexArraySize/2;
				
				//set blendingType

				if(mat.blendingType!=Material.ADD)
				{

					// MIX and MULTIPLY both use the alpha test with alpha blending; only ADD
					// switches to additive blending without the alpha test.
					Renderer.enableAlphaTest(true);
					Renderer.setBlendState(BlendState.AlphaBlend);
				}
				else
				{
					Renderer.enableAlphaTest(false);
					Renderer.setBlendState(BlendState.Additive);

				}

				if(mat.diffuseTexture.size()!=0)
				{

					// With two or more diffuse textures, the first two go to units 0 and 1 and any
					// further ones are not bound. With none, nothing is bound here, so the earlier
					// binding stays.
					if(mat.diffuseTexture.size()>1)
					{
						Texture2D sourceTexture = mat.diffuseTexture.elementAt(0);
						Renderer.bindTexture(sourceTexture);
						Texture2D sourceTexture1 = mat.diffuseTexture.elementAt(1);
						Renderer.bindTexture1(sourceTexture1);
					}
					else
					{
						Texture2D sourceTexture = mat.diffuseTexture.firstElement();
						Renderer.bindTexture(sourceTexture);
					}
				}

			}
			// Binds this item's index buffer, which the triangle draw below reads its indices
			// from.
			setItemInfo(item);
			if(dMatrix!=null)
				Renderer.calcAndSetProjectionModelViewMatrix(tmpMatrix,gameActivity.viewMatrix);//send matrixes to shader
			else
				Renderer.calcAndSetProjectionModelViewMatrix(transformMatrix,gameActivity.viewMatrix);//send matrixes to shader

			Renderer.drawTriangles(item.indexArraySize/2);


		}



	}

	/**
	 * Draws each mesh of the list in order with the same optional extra matrix.
	 */
	public void draw(Vector<Mesh> meshs,CMatrix dMatrix)
	{
		for(Mesh m:meshs)
		{
			draw(m,dMatrix);
		}
	}
	
	private void setItemInfo(Meshitem item)
	{
		Renderer.bindIndexBuffer(item.vboIndxId);
	}

	/**
	 * Vertex state is rebound only when the VBO changes. lastvbo is static, so instances of the
	 * same geometry drawn one after another skip the rebinding; dispose clears it, as the next
	 * scene's buffers may reuse the freed ids.
	 */
	private void setVertexInfo(Mesh m)
	{
		if(lastvbo!=m.vboId)
		{
			// Bind vbo
			Renderer.bindBuffer(m.vboId);
			
			// sceneColor takes priority over the vertex format. This block runs only when the
			// buffer changes, so a sceneColor set between draws of the same buffer takes effect at
			// the next buffer switch.
			if(sceneColor!=null)
			{
				Renderer.activate3DShader(1);
				Renderer.setSolidColor(sceneColor.r, sceneColor.g, sceneColor.b, sceneColor.a);	
			}
			else if(m.arrayFormat[Mesh.arrayFormatTex1])
				Renderer.activate3DShader(2);
			else
				Renderer.activate3DShader(0);
			
			// Stride 0 with per-attribute offsets matches the block layout built in findGeoObject.
			Renderer.setVertexPositionsBuffer(m.arrayStride,m.posOffset);
			// Missing attributes are disabled explicitly, so arrays left enabled by the previously
			// bound mesh are not read.
			if(m.arrayFormat[Mesh.arrayFormatTex0])
			{
				Renderer.enableTexCoordArray(0,true);
				Renderer.setTexCoordBuffer(m.arrayStride,m.tex0Offset);
				Renderer.enableTextureMapping(0, true);
			}
			else 
			{
				Renderer.enableTexCoordArray(0,false);
				Renderer.enableTextureMapping(0, false);
			}

			if(m.arrayFormat[Mesh.arrayFormatTex1])
			{
				Renderer.enableTexCoordArray(1,true);
				Renderer.setTexCoordBuffer(m.arrayStride,m.tex1Offset);
				Renderer.enableTextureMapping(1, true);
			}
			else 
			{
				Renderer.enableTexCoordArray(1,false);
				Renderer.enableTextureMapping(1, false);
			}

			if(m.arrayFormat[Mesh.arrayFormatNorm])
			{
				Renderer.enableNormaleArray(true);
				Renderer.setNormaleBuffer(m.arrayStride,m.normOffset);	
			}
			else 
				Renderer.enableNormaleArray(false);
			if(m.arrayFormat[Mesh.arrayFormatCol])
			{
				Renderer.enableColorArray(true);
				Renderer.setColorBuffer(m.arrayStride, m.colOffset);
			}
			else 
				Renderer.enableColorArray(false);

			lastvbo=m.vboId;
		}
	}

	/**
	 * Sets the static activity and content manager that every scene uses, then parses the named
	 * file into a new scene. A file that fails to open gives a scene with empty lists.
	 */
	public static COpenGex loadFile(final GameActivity PrilaNorEngine,String name)
	{
		COpenGex ogex=new COpenGex();
		gameActivity=PrilaNorEngine;
		Content=gameActivity.Content;
		ogex.load(name);
		return ogex;
	}

	/**
	 * When the data is not on external storage, opens the file from the expansion zip or the app
	 * assets; otherwise opens it from SDCardDirectory under the external storage root. Any
	 * exception gives null, which load reports before it stops.
	 */
	InputStream getInputStream(String f)
	{
		InputStream is = null;
		try
		{
			if(!gameActivity.onSDCard)
			{	
				if(((GameActivity)GameActivity.listener).dataIsInZip)		
					is=((GameActivity)GameActivity.listener).expansionFile.getInputStream(f);
				else 
					is = ((GameActivity)GameActivity.listener).getAssets().open(f);
			}
			else
			{	
				String PATH = Environment.getExternalStorageDirectory().getAbsolutePath();
				is = new FileInputStream(PATH+"/"+gameActivity.SDCardDirectory+f);
			}
		} 
		catch (Exception e)
		{
			//a missing file is reported by returning null
		}
		return is;
	}

	public void load(String f) 
	{
		InputStream inputStream;
		// A name without a dot gets the .ogex extension.
		if(f.contains("."))
			inputStream = getInputStream(f);
		else
		{
			inputStream = getInputStream(f+".ogex");
		}

		if(inputStream==null)
		{
			Log.w("DemoSceneLoader", "OpenGex failed to load: Couldn't open "+f+".\n");
			return;
		}

		String tmphelp;
		try
		{
			BufferedReader rd = new BufferedReader( new InputStreamReader(inputStream));
			StringBuilder sb = new StringBuilder();
			String line = null;
			// Lines are joined without separators, so the parsers depend on tabs, spaces and
			// braces, never on line breaks, to end names and numbers.
			while ((line = rd.readLine()) != null) 
			{
				sb.append(line);
			}
			rd.close();
			tmphelp = sb.toString();
		} catch (Exception e1)
		{
			// A read failure leaves every public list empty and the private record lists null.
			return;
		}

		// Each finder scans the whole text on its own and returns a list; the pairing steps below
		// join these lists by name.
		nodes=findObjectNode(tmphelp);

		geos=findGeoObject(tmphelp);//all geos
		mats=findMaterial(tmphelp);
		fogNode=findFogNode(tmphelp);

		lightNodes=findLightNode(tmphelp);
		cameraNodes=findCameraNode(tmphelp);

		//load lights
		ligs=findLights(tmphelp);
		cams=findCameras(tmphelp);

		//create cameraNodes
		for(CameraNode camN:cameraNodes)
		{
			// Pairs the node's ObjectRef with the CameraObject name; a node whose reference
			// matches nothing is dropped.
			Camera c=getCameraWithName(cams,camN.refName);
			if(c!=null)
			{
				Camera camera=new Camera();
				camera.copyFromCamera(c, camN);
				cameras.add(camera);
			}
		}

		// Fallback when no pair was made: a 70 degree field of view, near 1, far 100, and a newly
		// constructed CMatrix as the view matrix.
		if(cameras.size()<1)
		{
			//no camera was found
			//create default camera
			Camera dc = new Camera();
			dc.name = "defaultCamera";
			dc.projectionMatrix = CMatrix.perspectiveM(70, gameActivity.nativeWidth / gameActivity.nativeHeight, 1, 100);
			dc.viewMatrix = new CMatrix();
			cameras.add(dc);
		}


		//create lightNodes
		for(LightNode lightN:lightNodes)
		{
			// Lights pair the same way, by LightNode ObjectRef against LightObject name, and a
			// light is created and positioned only for a match.
			Light c=getLightWithName(ligs,lightN.refName);
			if(c!=null)
			{
				Light light=new Light();
				light.copyFromLight(c, lightN);
				lights.add(light);
			}

		}

		//Sorting!!

		Collections.sort(nodes);//sort on name


		//create meshes with transformations
		for(ObjectNode node:nodes)
		{
			// The node's ObjectRef names a parsed geometry. That geometry's data is shared into a
			// new instance, which takes the node's own matrix, name and fog flag.
			Mesh mesh1=getMeshWithName(geos,node.meshName);

			Mesh tmpm=createNewMesh();
			tmpm.copyFromMesh(mesh1);//share the data of mesh with tmpmesh
			tmpm.matrix=node.matrix;//fill this for every node with different matrix
			tmpm.name=node.name;
			tmpm.fogEnabled=node.fogEnabled;

			if(tmpm.name.compareTo("MonsterBase.001")==0)
			{
				if(testMeshes==null)testMeshes=new Vector<Mesh>();
				testMeshes.add(tmpm);
			}
			if(tmpm.name.compareTo("Cube.002")==0)
			{
				if(testMeshes==null)testMeshes=new Vector<Mesh>();
				testMeshes.add(tmpm);
			}

			// The box is built from the shared base positions in local space and is then given the
			// node matrix.
			tmpm.boundingBox=BoundingBox.CreateFromPoints(tmpm.positions, tmpm.vertizes*3);
			tmpm.boundingBox.setMatrix(tmpm.matrix);

			tmpm.keyTime = node.keyTime;
			tmpm.animTime = node.animTime;
			// Animation spans all the keys the node has; setFrameRange can narrow this.
			tmpm.endIndexFrame=node.keyTimeCount-1;
			//Create Items for Meshes

			int i=0;
			boolean allMeshesNoBlend=true;
			// Walks the index arrays in step with matToIndexArray and indexArraySize through i. An
			// array becomes an item only when the node has material references and the referenced
			// name matches a parsed material; otherwise it is left out and never drawn. Example:
			// an array tagged (material = 1) takes the node's second MaterialRef.
			for(ShortBuffer sb:tmpm.IndexArray)
			{
				Meshitem newItem=createNewMeshItem();

				if(sb!=null)
				{
					if(node.materialName.size()>0)
					{
						newItem.IndexArray=sb;
						newItem.indexArraySize=tmpm.indexArraySize.elementAt(i);
						Material tmpmat=getMaterialWithName(mats,
								node.materialName.elementAt(tmpm.matToIndexArray.elementAt(i)));
						if(tmpmat!=null)
						{
							if(tmpmat.blendingType==Material.ADD)
								allMeshesNoBlend=false;//at least one item is ADD, so put the hole mesh into the blend list
							newItem.material=tmpmat;
							newItem.IndexArray.position(0);

							// Each instance uploads its own index buffer, although the ShortBuffer
							// is shared with the geometry.
							newItem.vboIndxId=Renderer.createIndexBuffer(newItem.indexArraySize, newItem.IndexArray);
							tmpm.items.add(newItem);
						}
						else
						{
							i++;
							continue;
						}
					}
				}
				i++;
			}
			// The node named sky becomes skyMesh with fog off and is kept out of both draw lists,
			// so only drawSky draws it. It still goes into meshs for animation and disposal.
			if(node.name.compareTo("sky")==0)
			{
				skyMesh=tmpm;
				tmpm.fogEnabled=false;
			}
			else
			{
				tmpm.fogEnabled=node.fogEnabled;
				if(allMeshesNoBlend)
					meshsNoBlend.add(tmpm);
				else
					meshsBlend.add(tmpm);
			}
			meshs.add(tmpm);
		}
	}
	static Vector<Mesh> testMeshes;
	/**
	 * Reads the first FogNode only. The type comes from the text between the keyword and the first
	 * brace. Inside the block, the first Color entry supplies fogColor if its attrib is fog, and
	 * Params named start, end and density set those fields, with 1 used when a value block cannot
	 * be extracted. Returns null when there is no FogNode, no brace after it, or the block never
	 * closes.
	 */
	private Fog findFogNode(String source) 
	{
		Fog fn = null;
		int start = source.indexOf(Fog.type);
		if(start!=-1)
		{
			start+=Fog.type.length()+1;
			int end = source.indexOf("{",start);
			if(end!=-1)
			{
				fn=new Fog();
				String props = source.substring(start, end);
				int startProps = props.indexOf("type =");
				if(startProps!=-1)
				{
					startProps+="type =".length()+1;
					startProps=props.indexOf("\"",startProps);
					int endProps=props.indexOf("\"",startProps+1);
					String test = props.substring(startProps+1, endProps);
					if(test.compareTo("linear")==0)
						fn.fogType=Fog.FogTypeLinear;
					else if(test.compareTo("exp")==0)
						fn.fogType=Fog.FogTypeExp;
					else if(test.compareTo("exp2")==0)
						fn.fogType=Fog.FogTypeExp2;
				}

				String mfobject=getObject(source, end);
				if(mfobject!=null)
				{
					int c1=mfobject.indexOf("Color");
					if(c1!=-1)
					{
						int cndt=mfobject.indexOf("attrib =",c1);
						if(cndt!=-1)
						{
							int cndts=mfobject.indexOf("\"",cndt+"attrib =".length())+1;

							String cndtf=mfobject.substring(cndts, mfobject.indexOf("\"",cndts));
							int startc=mfobject.indexOf("{",c1);
							Vector<Float> floatArray =null;
							if(startc!=-1)
							{
								String floatobject=getObject(mfobject, startc);
								if(floatobject!=null)
									floatArray=getFloatArray(floatobject);
								if(cndtf.compareTo("fog")==0)
								{
									if(floatArray!=null && floatArray.size()>2)
										fn.fogColor = new Color(floatArray.elementAt(0), floatArray.elementAt(1), floatArray.elementAt(2),1);
								}
							}
						}
					}
					int last=mfobject.indexOf("Param");
					while(last!=-1)
					{
						int cndt=mfobject.indexOf("attrib =",last);
						if(cndt!=-1)
						{
							int cndts=mfobject.indexOf("\"",cndt+"attrib =".length())+1;

							String cndtf=mfobject.substring(cndts, mfobject.indexOf("\"",cndts));
							int startc=mfobject.indexOf("{",last);
							last=startc;
							float tmpf=1;
							if(startc!=-1)
							{
								String floatobject=getObject(mfobject, startc);
								if(floatobject!=null)
									tmpf=getFloat(floatobject);
								if(cndtf.compareTo("start")==0)
								{
									fn.start=tmpf;
								}
								else if(cndtf.compareTo("end")==0)
								{
									fn.end=tmpf;
								}
								else if(cndtf.compareTo("density")==0)
								{
									fn.density=tmpf;
								}
							}
						}
						last=mfobject.indexOf("Param",last);
					}
				}
				else
					fn=null;
			}
		}
		return fn;
	}

	private Mesh createNewMesh()
	{
		return new Mesh(this);
	}

	private Meshitem createNewMeshItem() {

		return new Meshitem();
	}

	/**
	 * Linear search by exact name that returns the first match or null; getMeshWithName below
	 * works the same way.
	 */
	Material getMaterialWithName(Vector<Material> source, String name)
	{
		for(Material m:source)
		{
			if(m.name.compareTo(name)==0)
			{
				return m;
			}
		}
		return null;
	}

	Mesh getMeshWithName(Vector<Mesh> source, String name)
	{
		for(Mesh m:source)
		{
			if(m.name.compareTo(name)==0)
			{
				return m;
			}
		}
		return null;
	}

	/**
	 * Matches refName, the CameraObject's own name, not the node name; getLightWithName does the
	 * same for lights.
	 */
	Camera getCameraWithName(Vector<Camera> source, String name)
	{
		for(Camera m:source)
		{
			if(m.refName.compareTo(name)==0)
			{
				return m;
			}
		}
		return null;
	}

	Light getLightWithName(Vector<Light> source, String name)
	{
		for(Light m:source)
		{
			if(m.refName.compareTo(name)==0)
			{
				return m;
			}
		}
		return null;
	}

	/**
	 * Creates one Camera per CameraObject, named by the text up to the first tab, brace or space.
	 * The Params fov, near and far feed a perspective projection at the display aspect ratio, with
	 * fov converted from radians by MathHelper.toDegrees; absent Params keep 70 degrees, 1 and
	 * 100. Example: fov 1.0 becomes about 57.3 degrees.
	 */
	private Vector<Camera> findCameras(String source)
	{
		int start = source.indexOf(Camera.type);
		Vector<Camera> tmpcams=new Vector<COpenGex.Camera>();

		while(start!=-1)
		{
			Camera md=new Camera();

			start+=Camera.type.length();
			//CameraObject name ends at a tab, curly brace or space
			int endTab = source.indexOf('\t', start);
			int endCr = source.indexOf('{', start);
			int endSpace = source.indexOf(' ', start);

			// When no tab follows, the earlier of brace and space ends the name; otherwise the
			// earliest of all three that are found ends it.
			if(endTab==-1)
				endTab=Math.min(endCr, endSpace);
			else
			{
				if(endCr!=-1)
					endTab=Math.min(endTab, endCr);
				if(endSpace!=-1)
					endTab=Math.min(endTab, endSpace);
			}
			md.refName=source.substring(start, endTab);
			int endBr = source.indexOf("{",start);

			float fov=70;
			float curveStart=1;
			float curveEnd=100;

			//Objects
			if(endBr!=-1)
			{
				//props
				//Param	attrib = "fov"
				String tmphelp=getObject(source, endBr);

				if(tmphelp!=null)
				{
					//tmphelp contains param entries

					int last=tmphelp.indexOf("Param");
					while(last!=-1)
					{
						int cndt=tmphelp.indexOf("attrib =",last);
						if(cndt!=-1)
						{
							int cndts=tmphelp.indexOf("\"",cndt+"attrib =".length())+1;

							String cndtf=tmphelp.substring(cndts, tmphelp.indexOf("\"",cndts));
							int startc=tmphelp.indexOf("{",last);
							last=startc;
							float tmpf=1;
							if(startc!=-1)
							{
								String floatobject=getObject(tmphelp, startc);
								if(floatobject!=null)
									tmpf=getFloat(floatobject);
								if(cndtf.compareTo("fov")==0)
								{
									fov=MathHelper.toDegrees(tmpf);
								}
								else if(cndtf.compareTo("near")==0)
								{
									curveStart=tmpf;
								}
								else if(cndtf.compareTo("far")==0)
								{
									curveEnd=tmpf;
								}
							}
						}
						last=tmphelp.indexOf("Param",last);
					}
				}

			}

			md.projectionMatrix = CMatrix.perspectiveM(fov, gameActivity.nativeWidth / gameActivity.nativeHeight, curveStart, curveEnd);

			tmpcams.add(md);
			// The search resumes past the keyword just consumed, so each CameraObject is read
			// once.
			start = source.indexOf(Camera.type,start);
		}

		//return all cameras
		return tmpcams;

	}

	/**
	 * Creates one Light per LightObject. The type attribute before the brace picks point or
	 * infinite. Each Atten block sets linear or square from its curve and reads the Params scale,
	 * stored as its reciprocal, and end. A Color with attrib light sets the RGB color with alpha
	 * 1. Example: scale 4 is stored as 0.25.
	 */
	private Vector<Light> findLights(String source)
	{
		int start = source.indexOf(Light.type);//use find index to search iterative!!!
		Vector<Light> tmplights=new Vector<Light>();

		while(start!=-1)
		{
			Light md=new Light();

			start+=Light.type.length();
			//LightObject name ends at a tab, curly brace or space
			int endTab = source.indexOf('\t', start);
			int endCr = source.indexOf('{', start);
			int endSpace = source.indexOf(' ', start);

			if(endTab==-1)
				endTab=Math.min(endCr, endSpace);
			else
			{
				if(endCr!=-1)
					endTab=Math.min(endTab, endCr);
				if(endSpace!=-1)
					endTab=Math.min(endTab, endSpace);
			}
			md.refName=source.substring(start, endTab);

			int endBr = source.indexOf("{",start);

			String tmphelp=null;
			if(endBr!=-1)
			{	

				//props between the name and the first brace
				String props=source.substring(start, endBr);
				int startprop=props.indexOf("type =");
				if(startprop!=-1)
				{
					startprop+="type =".length()+1;
					startprop=props.indexOf("\"",startprop);
					int endprop=props.indexOf("\"",startprop+1);
					if(props.substring(startprop+1, endprop).compareTo("point")==0)
						md.LightType=Light.LightType_Point;
					else if(props.substring(startprop+1, endprop).compareTo("infinite")==0)
						md.LightType=Light.LightType_Infinite;
				}

				tmphelp=getObject(source, endBr);
				if(tmphelp!=null)
				{

					//tmphelp contains atten entries

					int last1=tmphelp.indexOf("Atten");
					while(last1!=-1)
					{

						int start2=tmphelp.indexOf("{",last1);
						// attendesc is the Atten header before its brace, which is where the curve
						// attribute sits.
						String attendesc=tmphelp.substring(last1, start2);
						//		 	Atten	curve = "inverse_square" 

						int cndt=attendesc.indexOf("curve =");
						if(cndt!=-1)
						{
							int cndts=attendesc.indexOf("\"",cndt+"curve =".length()+1)+1;

							String cndtf=attendesc.substring(cndts, attendesc.indexOf("\"",cndts));
							if(cndtf.compareTo("inverse_square")==0)
								md.square=true;
							else if(cndtf.compareTo("inverse")==0)
								md.linear=true;
						}

						String tmphelp1=getObject(tmphelp, start2);
						int last=tmphelp1.indexOf("Param");
						while(last!=-1)
						{
							int cndt1=tmphelp1.indexOf("attrib =",last);
							if(cndt1!=-1)
							{
								int cndts=tmphelp1.indexOf("\"",cndt1+"attrib =".length())+1;

								String cndtf=tmphelp1.substring(cndts, tmphelp1.indexOf("\"",cndts));
								int startc=tmphelp1.indexOf("{",last);
								last=startc;
								float tmpf=1;
								if(startc!=-1)
								{
									String floatobject=getObject(tmphelp1, startc);
									if(floatobject!=null)
										tmpf=getFloat(floatobject);
									if(cndtf.compareTo("scale")==0)
									{
										md.scale=1/tmpf;
									}
									else if(cndtf.compareTo("end")==0)
									{
										md.end=tmpf;
									}
								}
							}
							last=tmphelp1.indexOf("Param",last);
						}
						// The next Atten is searched from this one's brace, so the same header is
						// not read again.
						last1=tmphelp.indexOf("Atten", start2);
					}

					//close Atten

					//Color Object	only Diffuse
					int cndt=tmphelp.indexOf("Color");
					while(cndt!=-1)
					{
						int cndts=tmphelp.indexOf("attrib =",cndt);
						if(cndts!=-1)
						{
							cndts=tmphelp.indexOf("\"",cndts+"attrib =".length())+1;

							String cndtf=tmphelp.substring(cndts, tmphelp.indexOf("\"",cndts));
							int startc=tmphelp.indexOf("{",cndt);
							cndt=startc;
							Vector<Float> floatArray =null;
							if(startc!=-1)
							{
								String floatobject=getObject(tmphelp, startc);
								if(floatobject!=null)
									floatArray=getFloatArray(floatobject);
								if(cndtf.compareTo("light")==0)
								{
									if(floatArray!=null && floatArray.size()>2)
										md.color = new Color(floatArray.elementAt(0), floatArray.elementAt(1), floatArray.elementAt(2),1);
								}
							}
						}
						cndt=tmphelp.indexOf("Color",cndt);
					}
				}

			}
			start = source.indexOf(Light.type,start);
			tmplights.add(md);

		}

		//return all lights
		return tmplights;
	}

	/**
	 * Creates one Material per Material structure, named by the text up to the first tab or brace.
	 * Each Texture entry is loaded by file name through Content and appended to the diffuse,
	 * normal or specular list according to its attrib. The Colors diffuse and specular and the
	 * Param specular_power follow, and the CMaterial is built last from the final values.
	 */
	private Vector<Material> findMaterial(String source)
	{
		int start = source.indexOf(Material.type);//use find index to search iterative!!!
		Vector<Material> tmpMaterials=new Vector<Material>();

		while(start!=-1)
		{
			Material md=new Material();

			start+=Material.type.length();
			//Material name ends at a tab or curly brace
			int endTab = source.indexOf('\t', start);
			int endCr = source.indexOf('{', start);

			if(endTab==-1)
				endTab=endCr;
			else
			{
				if(endCr!=-1)
					endTab=Math.min(endTab, endCr);
			}
			md.name=source.substring(start, endTab);

			//Objects
			int startTexture;
			int endBr = source.indexOf("{",start);
			if(endBr!=-1)
			{
				String tmphelp = getObject(source, endBr);
				if(tmphelp!=null)
				{
					int tmpIt = tmphelp.indexOf("Texture");
					while(tmpIt!=-1)
					{

						Texture2D t2d=null;
						String useTexture=null;
						String textureName=null;
						int pt = tmphelp.indexOf("attrib =",tmpIt);
						if(pt!=-1)
						{
							pt=tmphelp.indexOf("\"",pt+"attrib =".length());
							int endt=tmphelp.indexOf("\"",pt+1);
							useTexture = tmphelp.substring(pt+1, endt);
							startTexture=tmphelp.indexOf("{", tmpIt);
							tmpIt=startTexture;

							//blend type is given before the texture brace
							String btype="mix";
							// Only a blend_type that comes before this texture's brace counts. An
							// add or multiply type changes the material's blending, while mix
							// leaves it as it was, so across several textures the last add or
							// multiply wins.
							int startprop=tmphelp.indexOf("blend_type =",pt);
							if(startprop!=-1 && startprop<startTexture)
							{
								startprop=tmphelp.indexOf("\"",startprop)+1;
								btype = tmphelp.substring(startprop, tmphelp.indexOf("\"",startprop));
							}

							//add textures
							if(startTexture!=-1)
							{
								String f=getObject(tmphelp, startTexture);
								if(f!=null)
								{
									// The path has // removed and is cut at its first dot.
									// Example: //tex/stone.png becomes tex/stone.
									textureName=getString(f).replace("//", "");
									int endSeparate = textureName.indexOf(".");


									if(endSeparate!=-1)
										textureName=textureName.substring(0, endSeparate);

									// A texture that cannot be loaded shows an alert on the UI
									// thread, and a null entry is still added to the list below.
									t2d=Content.LoadManagedTexture2D(textureName);

									if(t2d==null)
									{
										final String texn=textureName;
										gameActivity.runOnUiThread(new Runnable(){

											@Override
											public void run() {
												new AlertDialog.Builder(gameActivity)
												.setTitle("Dou")
												.setMessage(texn+ " not found")
												.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
													public void onClick(DialogInterface dialog, int which) {
													}
												})
												.setIcon(android.R.drawable.ic_dialog_alert)
												.show();
											}

										});
									}
									Renderer.setTextureWrapMode(Renderer.REPEAT, Renderer.REPEAT);
								}

								if(useTexture.compareTo("diffuse")==0)
									md.diffuseTexture.add(t2d);
								else if(useTexture.compareTo("normal")==0)
									md.normalTexture.add(t2d);

								else if(useTexture.compareTo("specular")==0)
									md.specularTexture.add(t2d);

								if(btype.compareTo("add")==0)
									md.blendingType=Material.ADD;
								else if(btype.compareTo("multiply")==0)
									md.blendingType=Material.MULTIPLY;
							}

						}
						tmpIt = tmphelp.indexOf("Texture",tmpIt);
					}

					//close Textures
				}

				//Color Object Diffuse, Specular
				int cndt=tmphelp.indexOf("Color");
				while(cndt!=-1)
				{
					int cndts=tmphelp.indexOf("attrib =",cndt);
					if(cndts!=-1)
					{
						cndts=tmphelp.indexOf("\"",cndts+"attrib =".length())+1;

						String cndtf=tmphelp.substring(cndts, tmphelp.indexOf("\"",cndts));
						int startc=tmphelp.indexOf("{",cndt);
						cndt=startc;
						Vector<Float> floatArray =null;
						if(startc!=-1)
						{
							String floatobject=getObject(tmphelp, startc);
							if(floatobject!=null)
								floatArray=getFloatArray(floatobject);
							if(cndtf.compareTo("diffuse")==0)
							{
								if(floatArray!=null && floatArray.size()>2)
									md.diffuseColor.setColor(floatArray.elementAt(0), floatArray.elementAt(1), floatArray.elementAt(2), 1);
							}
							else if(cndtf.compareTo("specular")==0)
							{
								if(floatArray!=null && floatArray.size()>2)
									md.specularColor.setColor(floatArray.elementAt(0), floatArray.elementAt(1), floatArray.elementAt(2), 1);
							}
						}
					}
					cndt=tmphelp.indexOf("Color",cndt);
				}

				//close Colors

				//get Params specular_power
				//<Param attrib = "specular_power" {float {100}}>

				int last=tmphelp.indexOf("Param");
				while(last!=-1)
				{
					int cndt1=tmphelp.indexOf("attrib =",last);
					if(cndt1!=-1)
					{
						int cndts=tmphelp.indexOf("\"",cndt1+"attrib =".length())+1;

						String cndtf=tmphelp.substring(cndts, tmphelp.indexOf("\"",cndts));
						int startc=tmphelp.indexOf("{",last);
						last=startc;
						// specular_power falls back to 0 here, unlike the 1 that the other Param
						// readers use.
						float tmpf=0;
						if(startc!=-1)
						{
							String floatobject=getObject(tmphelp, startc);
							if(floatobject!=null)
								tmpf=getFloat(floatobject);
							if(cndtf.compareTo("specular_power")==0)
							{
								md.specularPower=tmpf;
							}
						}
					}
					last=tmphelp.indexOf("Param",last);
				}
			}

			//now create new CMaterial
			md.cMaterial=new CMaterial(md.diffuseColor,md.diffuseColor,md.emissionColor,md.specularColor,md.specularPower);

			tmpMaterials.add(md);

			start = source.indexOf(Material.type,start);
		}

		//return all materials
		return tmpMaterials;
	}

	/**
	 * Collects every LightNode. Name, ObjectRef and Transform are searched in the whole text from
	 * the node's opening brace onward, not within the node's block, so each lookup takes the first
	 * such keyword after that brace.
	 */
	private Vector<LightNode> findLightNode(String source)
	{
		Vector<LightNode> n= new Vector<LightNode>();
		int start = source.indexOf(LightNode.type);
		start+=LightNode.type.length()+1;
		int end =source.indexOf("{",start);
		while(end!=-1)
		{
			String g=getObject(source, end);
			if(g!=null)
			{
				LightNode node=new LightNode();

				int tmp=source.indexOf("Name",end);
				if(tmp!=-1)
				{
					String str=getObject(source, source.indexOf('{', tmp));
					if(str!=null)
					{
						node.lightName=getString(str);	//get only the Name String	
					}
				}
				tmp=source.indexOf("ObjectRef",end);
				if(tmp!=-1)
				{
					String str=getObject(source, source.indexOf('{', tmp));
					if(str!=null)
					{
						node.refName=getString(str);	//get only the objektRef String																					   
					}
				}

				tmp=source.indexOf("Transform",end);
				if(tmp!=-1)
				{							
					String floatobject=getObject(source, source.indexOf('{', tmp));
					if(floatobject!=null)
						node.setMatrix(getFloatArray(floatobject));//create column major matrix
				}
				n.add(node);
			}
			end = source.indexOf(LightNode.type, end);
			if(end!=-1)
				end =source.indexOf("{", end);
		}
		return n;
	}

	/**
	 * Same scan as findLightNode, applied to CameraNode structures.
	 */
	private Vector<CameraNode> findCameraNode(String source)
	{
		Vector<CameraNode> n= new Vector<CameraNode>();
		int start = source.indexOf(CameraNode.type);
		start+=CameraNode.type.length()+1;
		int end =source.indexOf("{",start);
		while(end!=-1)
		{
			String g=getObject(source, end);
			if(g!=null)
			{
				CameraNode node=new CameraNode();

				int tmp=source.indexOf("Name",end);
				if(tmp!=-1)
				{
					String str=getObject(source, source.indexOf('{', tmp));
					if(str!=null)
					{
						node.cameraName=getString(str);	//get only the Name String	
					}
				}
				tmp=source.indexOf("ObjectRef",end);
				if(tmp!=-1)
				{
					String str=getObject(source, source.indexOf('{', tmp));
					if(str!=null)
					{
						node.refName=getString(str);	//get only the objektRef String																					   
					}
				}

				tmp=source.indexOf("Transform",end);
				if(tmp!=-1)
				{							
					String floatobject=getObject(source, source.indexOf('{', tmp));
					if(floatobject!=null)
						node.setMatrix(getFloatArray(floatobject));//create column major matrix
				}
				n.add(node);
			}
			end = source.indexOf(CameraNode.type, end);
			if(end!=-1)
				end =source.indexOf("{", end);
		}
		return n;
	}


	/**
	 * Collects every GeometryNode, looking fields up only inside that node's brace block: Name,
	 * ObjectRef as the geometry name, every MaterialRef in order, a useMist Param as the fog flag,
	 * the morph key times from the Animation tracks, and the Transform.
	 */
	private ArrayList<ObjectNode> findObjectNode(String source) 
	{
		ArrayList<ObjectNode> n= new ArrayList<ObjectNode>();
		int start = source.indexOf(ObjectNode.type);
		start+=ObjectNode.type.length()+1;
		int end =source.indexOf("{",start);
		while(end!=-1)
		{
			String g=getObject(source, end);
			if(g!=null)
			{
				ObjectNode node=new ObjectNode();

				int tmp=g.indexOf("Name");
				if(tmp!=-1)
				{
					int br= g.indexOf('{', tmp);
					String str=getObject(g,br);
					if(str!=null)
					{
						node.name=getString(str);	//get only the Name String	
					}
				}
				tmp=g.indexOf("ObjectRef");
				if(tmp!=-1)
				{
					String str=getObject(g, g.indexOf('{', tmp));
					if(str!=null)
					{
						node.meshName=getString(str);	//get only the objektRef String																					   
					}
				}
				tmp=g.indexOf("MaterialRef");
				while(tmp!=-1)
				{
					tmp=g.indexOf('{', tmp);
					String str=getObject(g, tmp);
					if(str!=null)
					{
						node.materialName.add(getString(str));	//get only the objektRef String																					   
					}
					// The search resumes from the brace just read, so each MaterialRef is taken
					// once.
					tmp=g.indexOf("MaterialRef",tmp);
				}
				tmp=g.indexOf("Param");
				while(tmp!=-1)
				{
					int cndt=g.indexOf("attrib =",tmp);
					if(cndt!=-1)
					{
						int cndts=g.indexOf("\"",cndt+"attrib =".length())+1;

						String cndtf=g.substring(cndts, g.indexOf("\"",cndts));
						int startc=g.indexOf("{",tmp);
						tmp=startc;
						if(startc!=-1)
						{
							if(cndtf.compareTo("useMist")==0)
							{
								//we find Param attrib = "useMist"
								String floatobject=getObject(g, startc);
								if(floatobject!=null)
									node.fogEnabled=getBool(floatobject);
							}
						}

					}
					tmp=g.indexOf("Param",tmp);
				}

				//only import animation of sourcenode
				tmp=g.indexOf("Animation");

				// Each Track adds at most one key time: the Time key at the first position where
				// the Value key equals 1. Example: times 0, 0.5, 1 with values 0, 1, 0 add 0.5. A
				// track with more values than times adds nothing.
				if(tmp !=-1)
				{		

					//get time tracks for evtl matrix

					//goto track 
					tmp=g.indexOf("Track",tmp+8);//tmp+8 we skip animation	
					Vector<Float> floatTimes=new Vector<Float>();
					while(tmp!=-1)
					{
						//we have track brackets
						int endtmp=g.indexOf("Time",tmp);
						if(endtmp != -1)
						{
							Vector<Float> timeArray =null;
							//goto key
							int keytmp=g.indexOf("Key",endtmp);
							if(keytmp != -1)
							{
								String floatobject = getObject(g,g.indexOf('{',keytmp)); //now floatobject is made of time float array
								if(floatobject!=null)
								{									
									timeArray=getFloatArray(floatobject);//need array.size and array
								}								
							}

							//we found time key, so we should look for the value

							if(timeArray!=null)
							{
								endtmp=g.indexOf("Value",endtmp);
								if(endtmp != -1)
								{	
									//goto key
									endtmp=g.indexOf("Key",endtmp);
									if(endtmp!=-1)
									{
										String floatobject = getObject(g,g.indexOf('{',endtmp));
										if(floatobject!=null)
										{
											Vector<Float> valueArray=getFloatArray(floatobject);//create values
											if (valueArray.size()<=timeArray.size())
												{
												int j=0;
												for(Float f:valueArray)
													{
													if(f==1)//take the time of the first key whose value is 1
														{
														floatTimes.add(timeArray.elementAt(j));
														break;
														}
													j++;
													}

												}
										}
									}
								}
								else endtmp=keytmp;//we found a track without value
							}
							else endtmp=keytmp;
						}															


						//goto next track
						tmp=g.indexOf("Track",endtmp);
					}

					//creat internal array organisation	
					if(floatTimes.size()>0)
					{
						node.keyTimeCount=floatTimes.size();
						node.keyTime=new float[node.keyTimeCount];

						int idx=0;
						for(Float f:floatTimes)
						{
							node.keyTime[idx]=f.floatValue();
							idx++;
						}
						node.animTime=node.keyTime[node.keyTimeCount-1];//is last index

					}
				}

				tmp=g.indexOf("Transform");
				if(tmp!=-1)
				{
					String floatobject=getObject(g, g.indexOf('{', tmp));
					if(floatobject!=null)
						node.setMatrix(getFloatArray(floatobject));																					   
				}	
				n.add(node);

			}


			end = source.indexOf(ObjectNode.type,end);
			if(end!=-1)
				end =source.indexOf("{",end);
		}
		return n;
	}

	/**
	 * Returns the brace content after the first string keyword, or after ref when there is none,
	 * with all double quotes removed; returns null when neither keyword is found. Example: string
	 * {"Cube"} gives Cube.
	 */
	private String getString(String f)
	{
		int tmpIt = f.indexOf("string");
		if(tmpIt==-1)
			tmpIt=f.indexOf("ref");
		if(tmpIt!=-1)
		{
			tmpIt = f.indexOf("{",tmpIt);
			String tmphelp= getObject(f, tmpIt);
			if(tmphelp!=null)
			{
				return tmphelp.replace("\"", "");
			}
		}
		return null;
	}

	/**
	 * Builds one Mesh per GeometryObject and uploads its vertex data to a new vertex buffer.
	 * Attributes are written as consecutive blocks in the order positions, normals, colors, then
	 * up to four texcoord sets, and their offsets are recorded in bytes. Example for 8 vertices
	 * with normals and one texcoord set: positions 96 bytes at 0, normals 96 at 96, colors 128 at
	 * 192, texcoords 64 at 320, 384 bytes in all.
	 */
	private Vector<Mesh> findGeoObject(String source) //used only to create initial Mesh without matrix op
	{
		Vector<Mesh> tmpmeshes = new Vector<Mesh>();//scenemeshes
		int start = source.indexOf(Mesh.type);
		while(start!=-1)
		{	
			Mesh tmpmesh = new Mesh(this);
			start+=Mesh.type.length();
			//name ends at a tab or curly brace
			int endTab = source.indexOf('\t', start);
			int endCr = source.indexOf('{', start);

			if(endTab==-1)
				endTab=endCr;
			else
			{
				if(endCr!=-1)
					endTab=Math.min(endTab, endCr);
			}
			tmpmesh.name=source.substring(start, endTab);
			int endFrist=source.indexOf("{",start);
			if(endFrist!=-1)
			{
				int bufferSize=0;

				String tmphelp = getObject(source, endFrist);
				if(tmphelp!=null)
				{
					//parse float array positon
					int tmpIt = tmphelp.indexOf("attrib = \"position\"");
					// Every position attribute is read. Those tagged morph = n with n above 0
					// become morph targets in order, and the others become the base positions.
					// vertizes is taken from the last one read.
					while(tmpIt!=-1)
					{
						int pt = tmphelp.indexOf("{",tmpIt);
						String attributeDesk=tmphelp.substring(tmpIt, pt);
						//look for morph
						int morph=0;
						int mIdx=attributeDesk.indexOf("morph = ");
						if(mIdx!=-1)
						{
							int startMorph=mIdx+"morph = ".length();
							char c=attributeDesk.charAt(startMorph);
							// The morph number is read up to the first character outside the ASCII
							// range from minus to nine.
							while((c >= '-') && (c <= '9'))
							{
								startMorph++;
								c=attributeDesk.charAt(startMorph);
							}

							morph=Integer.parseInt(attributeDesk.substring(mIdx+"morph = ".length(), startMorph));
							//	 attrib = "position" {morph = 1 float[3] {	
						}
						String processString=getObject(tmphelp, pt);
						if(processString!=null)
						{
							Vector<Float> floatArray=getFloatArray(processString);
							bufferSize+=floatArray.size()*4;
							tmpmesh.vertizes=floatArray.size()/3;
							tmpmesh.arrayFormat[Mesh.arrayFormatPos]=true;
							if(morph>0)
							{
								if(tmpmesh.animPositions==null)
									tmpmesh.animPositions=new Vector<float[]>();
								float[] tposarray;
								tposarray=new float[floatArray.size()];//trim ArrayList
								int ti=0;
								for(float f:floatArray)
								{
									tposarray[ti]=f;ti++;
								}
								tmpmesh.animPositions.add(tposarray);//copy positions along in animArray
							}
							else
							{	
							tmpmesh.positions=new float[floatArray.size()];//trim ArrayList
							int ti=0;
							for(float f:floatArray)
							{
								tmpmesh.positions[ti]=f;ti++;
							}
							}
						}

						tmpIt = tmphelp.indexOf("attrib = \"position\"",pt);//go on with next position
						//close float array positions
					}
					if(tmpmesh.animPositions!=null)
						tmpmesh.animCount=tmpmesh.animPositions.size();

					//parse float array colors
					tmpIt = tmphelp.indexOf("attrib = \"color\"");
					if(tmpIt!=-1)
					{
						int pt = tmphelp.indexOf("{",tmpIt);
						String processString=getObject(tmphelp, pt);
						if(processString!=null)
						{
							Vector<Float> floatArray=getFloatArray(processString);
							tmpmesh.colors=new Vector<Float>();
							int ind=0;
							// Colors are read as RGB triples and stored as RGBA with alpha 1, so
							// the byte count is 16 per vertex. Example: 6 floats give 2 vertices
							// and 32 bytes.
							bufferSize+=(floatArray.size()/3)*4*4;
							for(Float f:floatArray)
							{
								tmpmesh.colors.add(f);
								if(ind==2)
								{
									tmpmesh.colors.add(1.0f);//alpha after every rgb triple
									ind=-1;
								}
								ind++;
							}
							tmpmesh.arrayFormat[Mesh.arrayFormatCol]=true;
						}	
					}
					//use white color if there are no vertex colors, e.g. Sky
					if(tmpmesh.arrayFormat[Mesh.arrayFormatCol]==false)
					{
						// A mesh without vertex colors gets white RGBA for every vertex, so every
						// mesh built here has a color array.
						int colorSize = tmpmesh.vertizes*4*4;
						bufferSize+=colorSize ;
						tmpmesh.colors=new Vector<Float>();
						for(int i=0;i<colorSize/4;i++)
						{
							tmpmesh.colors.add(1f);
						}
						tmpmesh.arrayFormat[Mesh.arrayFormatCol]=true;
					}


					//parse float array - normal
					tmpIt = tmphelp.indexOf("attrib = \"normal\"");
					if(tmpIt!=-1)
					{
						int pt = tmphelp.indexOf("{",tmpIt);
						String processString=getObject(tmphelp, pt);
						if(processString!=null)
						{
							Vector<Float> floatArray=getFloatArray(processString);
							bufferSize+=floatArray.size()*4;
							tmpmesh.normal=floatArray;//copy normals along!
							tmpmesh.arrayFormat[Mesh.arrayFormatNorm]=true;
						}
					}

					//parse float array - texture
					//up to four texcoord sets, the second coordinate is flipped
					tmpIt = tmphelp.indexOf("attrib = \"texcoord\"");
					int arrayCounter=0;
					boolean flip=false;
					while(tmpIt!=-1)
					{
						int pt = tmphelp.indexOf("{",tmpIt);
						String processString=getObject(tmphelp, pt);
						if(processString!=null)
						{
							Vector<Float> floatArray=new Vector<Float>();
							Vector<Float> tmpArray=getFloatArray(processString);
							bufferSize+=tmpArray.size()*4;

							// Every second value, the V coordinate, becomes 1 minus itself. flip
							// is reset after each set, so every set starts on U. Example: 0.25,
							// 0.2 becomes 0.25, 0.8.
							for(Float f:tmpArray)
							{
								if(flip)
								{
									floatArray.add(1-f);
									flip=false;
								}
								else
								{
									floatArray.add(f);
									flip=true;
								}
							}

							tmpmesh.texcoord.add(floatArray);

							tmpmesh.arrayFormat[arrayCounter+Mesh.arrayFormatTex0]=true;
							arrayCounter++;
						}
						// After set n, the search looks for texcoord[n] from the current brace. A
						// fifth set, or a block that cannot be extracted, ends the search.
						switch(arrayCounter)
						{
						case 1:tmpIt = tmphelp.indexOf("attrib = \"texcoord[1]\"",pt);break;//go on with next texcoord
						case 2:tmpIt = tmphelp.indexOf("attrib = \"texcoord[2]\"",pt);break;//go on with next texcoord
						case 3:tmpIt = tmphelp.indexOf("attrib = \"texcoord[3]\"",pt);break;//go on with next texcoord
						default: tmpIt = -1;break;//load max 4 texcoord sets
						}
						flip=false;
					}

					//parse indexarray
					tmpIt = tmphelp.indexOf("\tIndexArray");//maybe whith tab otherwise comment!
					// Each IndexArray becomes a direct native-order ShortBuffer. Its (material =
					// n) tag counts only if it comes before the array's brace.
					while(tmpIt!=-1) 
					{
						int pt = tmphelp.indexOf("{",tmpIt);
						int materialIndex=0;
						int t = tmphelp.indexOf("(material = ",tmpIt);
						if(t!=-1 && t<pt)
						{
							int tmp = t+"(material = ".length();
							t=tmphelp.indexOf(")",tmp);
							if(t!=-1)
								materialIndex=Integer.parseInt(tmphelp.substring(tmp, t));
						}

						String processString=getObject(tmphelp, pt);

						if(processString!=null)
						{
							Vector<Short> tmpArray=getShortArray(processString);
							// Size in bytes, two per index; the draw code halves it back to a
							// count.
							int arraysize= tmpArray.size()*2;

							ByteBuffer ibb = ByteBuffer.allocateDirect(arraysize);
							ibb.order(ByteOrder.nativeOrder());// Used to translate between the byte buffer and the short buffer
							// Create a short buffer from the ByteBuffer 
							ShortBuffer sBuff= ibb.asShortBuffer();
							for(Short s:tmpArray)
								sBuff.put(s);
							sBuff.position(0);
							tmpmesh.IndexArray.add(sBuff);
							tmpmesh.matToIndexArray.add(materialIndex);
							tmpmesh.indexArraySize.add(arraysize);
						}
						tmpIt = tmphelp.indexOf("\tIndexArray",pt);//go on with next index array
					}					

					//we have arraysize and vertexbuffer arraysize; create now vertexbuffer and fill it

					ByteBuffer vbb = ByteBuffer.allocateDirect(bufferSize);
					vbb.order(ByteOrder.nativeOrder());
					// Create a floating point buffer from the ByteBuffer
					FloatBuffer vertexBuffer=vbb.asFloatBuffer();

					// now fill buffer
					// calc offsets
					int offset=0;
					tmpmesh.posOffset=0;
					for(float p:tmpmesh.positions)
					{
						vertexBuffer.put(p);//int size is fixed to 4 byte
						offset+=4;
					}
					tmpmesh.normOffset=offset;
					//add normal to positions
					if(tmpmesh.normal!=null)
					for(Float f:tmpmesh.normal)
					{
						vertexBuffer.put(f);//int size is fixed to 4 byte
						offset+=4;
					}
					tmpmesh.colOffset=offset;
					//add colors to normals
					for(Float f:tmpmesh.colors)
					{
						vertexBuffer.put(f);//int size is fixed to 4 byte
						offset+=4;
					}

					int offsetCar=0;
					for(Vector<Float> texcoord : tmpmesh.texcoord)
					{
						if(offsetCar==0)tmpmesh.tex0Offset=offset;
						else if(offsetCar==1)tmpmesh.tex1Offset=offset;
						else if(offsetCar==2)tmpmesh.tex2Offset=offset;
						else if(offsetCar==3)tmpmesh.tex3Offset=offset;
						else break;
						offsetCar++;
						for(Float t:texcoord)
						{
							vertexBuffer.put(t);//int size is fixed to 4 byte
							offset+=4;
						}
					}
					vertexBuffer.position(0);

					tmpmesh.arrayStride=0;
					//ready Create vbo...
					tmpmesh.vboId=Renderer.createBuffer(bufferSize, vertexBuffer);

					//finaly add mesh
					tmpmeshes.add(tmpmesh);
				}
			}

			start = source.indexOf(Mesh.type,start);

		}
		//return all meshes
		return tmpmeshes;
	}

	/**
	 * Parses the numbers in the first brace after unsigned_int32 into shorts, and returns an empty
	 * vector when that type is absent. A number is taken once a following non-numeric character,
	 * such as a comma or a closing inner brace, ends it. A value outside the short range throws,
	 * and the catch stops parsing while keeping the values read so far.
	 */
	private Vector<Short> getShortArray(String f)
	{
		Vector<Short> ret=new Vector<Short>();

		char[] ca;

		int tmpIt = f.indexOf("unsigned_int32");
		if(tmpIt!=-1)
		{

			try
			{
				//fix parsing problem by detecting first { behind the type
				tmpIt = f.indexOf("{",tmpIt);
				if(tmpIt!=-1)
				{
					f = getObject(f, tmpIt);//now f is made by the numbers.....
					int ptrChar=0;
					ca=new char[64];
					Arrays.fill(ca, (char) 0);

					for(int i=0;i<f.length();i++)
					{
						char c=f.charAt(i);
						if((c >= '-') && (c <= '9'))
						{
							ca[ptrChar]=c;
							ptrChar++;
						}
						else if(ptrChar>0)
						{
							ret.add(Short.parseShort(new String(ca,0,ptrChar)));
							Arrays.fill(ca, (char) 0);
							ptrChar=0;
						}
					}
				}
			}catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		return ret;
	}
	/**
	 * Parses the brace content after the first float keyword as one float, and returns 0 when
	 * there is no float keyword or no brace. Example: float {100} gives 100.
	 */
	private float getFloat(String f)
	{
		int tmpIt = f.indexOf("float");
		if(tmpIt!=-1)
		{
			tmpIt = f.indexOf("{",tmpIt);
			if(tmpIt!=-1)
			{
				String tmphelp= getObject(f, tmpIt);//now tmphelp is made by the float 32 tag
				return Float.parseFloat(tmphelp);
			}
		}
		return 0;
	}

	/**
	 * Parses the brace content after bool: the text true, ignoring case, gives true and anything
	 * else gives false. When no bool keyword is present it returns true, so fog stays on by
	 * default.
	 */
	private boolean getBool(String f)
	{
		//dig out bool value
		int tmpIt = f.indexOf("bool");
		if(tmpIt!=-1)
		{
			tmpIt = f.indexOf("{",tmpIt);
			if(tmpIt!=-1)
			{
				String tmphelp= getObject(f, tmpIt);//now tmphelp is made by the bool tag
				return Boolean.parseBoolean(tmphelp);
			}
		}
		return true;
	}

	/**
	 * Collects every number in the first brace after float. A number is a run of characters in the
	 * ASCII range from minus to nine, or e, ended by any other character or by the end of the
	 * content. Example: the content 1.5, -2e3 yields 1.5 and -2000.
	 */
	private Vector<Float> getFloatArray(String f)
	{
		Vector<Float> ret=new Vector<Float>();

		//dig out float array
		int tmpIt = f.indexOf("float");//can be float32[1] or float[4 or {0.....1} or float{1}{2}{3}
		if(tmpIt!=-1)
		{
			//fix parsing problem by detecting first { behind float
			tmpIt = f.indexOf("{",tmpIt);
			if(tmpIt!=-1)
			{
				f = getObject(f, tmpIt);//now f is made by floats.....
				int ptrChar=0;
				char[] ca=new char[64];
				boolean isNumber=false;
				for(int i=0;i<f.length();i++)
				{
					char c=f.charAt(i);
					isNumber=((c >= '-') && (c <= '9')) || c=='e';
					if(isNumber)
					{

						ca[ptrChar]=c;
						ptrChar++;
					}
					if((!isNumber||(i==f.length()-1)) && ptrChar>0)
					{
						try
						{
							Float newF= Float.parseFloat(new String(ca,0,ptrChar));
							ret.add(newF);
							Arrays.fill(ca, (char) 0);
							ptrChar=0;
						} catch (Exception e)
						{
							e.printStackTrace();
						}
					}

				}
			}

			//we have now all float values in f
		}

		return ret;
	}

	/**
	 * Returns the text between the brace at start and its matching closing brace, nested braces
	 * included; the character at start must be an opening brace. Returns null when start is out of
	 * range or the braces never balance. Example: for a{b{c}d}e and start 1 the result is b{c}d.
	 */
	private String getObject(String source, int start)
	{
		if(start<0 || start>=source.length())return null;
		int depth=0;
		int endObject=start;
		do {
			if (source.charAt(endObject) == '{') depth++;
			else if (source.charAt(endObject) == '}')  depth--;
			if(depth==0)break;
			endObject++;
			if(endObject>=source.length())
			{
				endObject=-1;
				break;
			}
		} while (true);//get whole content of braces

		if(endObject==-1)return null;
		return source.substring(start+1, endObject);

	}
	
	/**
	 * Frees each instance's index buffers, then each geometry's vertex buffer once, since
	 * instances share it. It clears the geometry arrays that instances also reference, deletes
	 * every material texture through Content, disables the lights, and empties the mesh, light,
	 * geometry, material and node lists, so a later draw finds nothing to draw.
	 */
	public void dispose()
	{
		skyMesh=null;
		lastvbo=-1;
		for(Mesh m:meshs)
		{
			for(Meshitem m1:m.items)
				Renderer.deleteBuffer(m1.vboIndxId);
			if(m.tmpBuffer!=null)
				m.tmpBuffer.clear();
		}
		
		for(Mesh m:geos)
		{
			Renderer.deleteBuffer(m.vboId);
			for(ShortBuffer f:m.IndexArray)
				f.clear();
			m.IndexArray.clear();
			m.indexArraySize.clear();
			if(m.positions!=null)
				m.positions=null;
			if(m.animPositions!=null)
				m.animPositions.clear();
			if(m.colors!=null)
				m.colors.clear();
			if(m.normal!=null)
				m.normal.clear();
			for(Vector<Float> f:m.texcoord)
				f.clear();
			m.texcoord.clear();
			m.items.clear();
			if(m.tmpBuffer!=null)
				m.tmpBuffer.clear();
		}
		for(Material m:mats)
		{
			for(Texture2D t:m.diffuseTexture)
				Content.deleteTexture(t);
			m.diffuseTexture.clear();
			
			for(Texture2D t:m.specularTexture)
				Content.deleteTexture(t);
			m.specularTexture.clear();
			
			for(Texture2D t:m.normalTexture)
				Content.deleteTexture(t);
			m.normalTexture.clear();
		}
		for(ObjectNode n:nodes)
		{
			n.materialName.clear();
			n.matrix=null;
			if(n.keyTime!=null)
				n.keyTime=null;
		}
		for(CameraNode n:cameraNodes)
		{
			n.matrix=null;
		}
		for(LightNode n:lightNodes)
		{
			n.matrix=null;
		}
		for(Light l:lights)
		{
			l.cLight.disable();
			l.cLight=null;
		}
		lights.clear();
		meshsBlend.clear();
		meshsNoBlend.clear();
		meshs.clear();
		geos.clear();
		mats.clear();
		nodes.clear();
	}
	/**
	 * The reference is kept, not copied, so later changes to the caller's vector move the culling
	 * center; null turns the culling in draw off.
	 */
	Vector3 playerPos=null;
	public void setPlayerPos(Vector3 player) 
	{
		playerPos=player;
	}

	CMatrix trm=new CMatrix();
	public void drawDebug() 
	{
	}
}
