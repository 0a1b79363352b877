/*
 * Tracks render state for a GLSurfaceView and forwards its surface, frame and touch callbacks to a
 * GameActivity, which owns the viewport and matrix data. It switches between a 2D state and a 3D
 * state, taking the 3D values from a Mode3DStates instance. Each switch calls the enable and load
 * hooks, which are empty in this class. The is2DMode flag makes each switch run only on a real
 * transition. onSurfaceCreated resets everything and marks 2D mode, so the first set3DMode call
 * applies the full 3D state.
 */
package com.prilanor.engine;

import android.opengl.GLSurfaceView;
import android.view.MotionEvent;
import android.view.View;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class CStateRenderer implements GLSurfaceView.Renderer, View.OnTouchListener
{

    public int NEAREST = 0, LINEAR = 0, CLAMP_TO_EDGE = 0, REPEAT = 0;
    GLSurfaceView glSurface = null;

    public final int Shader3DNormal = 0;
    public final int Shader3DSolidColor = 1;
    public final int Shader3DMultiTexturing = 2;
    
    
    /**
     * Holds the state that set3DMode applies when leaving 2D mode. By default alpha test, depth
     * test, the vertex array and texture unit 0 coordinates are on, and colors, normals and
     * lighting are off.
     */
    class Mode3DStates
    {   
        boolean alphaTest = true;
        boolean depthTest = true;
        
        boolean colorArray = false;
        boolean[] texCoordArray;
        boolean vertexArray = true;
        boolean normalArray = false;
        boolean lighting = false;

        Mode3DStates()
        {
            // The length comes from the outer maxTextureUnits, which is 4 here only because that
            // field is declared above mode3DState and is therefore initialized first; reordering
            // them would give a zero-length array and make the next line throw.
            texCoordArray =  new boolean[maxTextureUnits] ;
            texCoordArray[0] = true;
        }
        
    }
    //States
    BlendState lastBlend = BlendState.AlphaBlend;
    boolean alphaTestEnabled = false;
    boolean depthTestEnabled = false;
    boolean colorArrayEnabled = false;
    boolean vertexArrayEnabled = false;
    boolean normaleArrayEnabled = false;
    int maxTextureUnits = 4;
    /**
     * One flag per texture unit, sized from maxTextureUnits.
     */
    boolean[] texCoordArrayEnabled = new boolean[maxTextureUnits];
    boolean[] textureMappingEnabled = new boolean[maxTextureUnits];
    int maxLights = 8;
    float solidColorR = 0, solidColorG = 0, solidColorB = 0, solidColorA = 1;
    float clearColorR = 0, clearColorG = 0, clearColorB = 0, clearColorA = 1;
    /**
     * Scratch matrix that setUpView uses to hold view times model before uploading it; its
     * contents matter only right after that multiply.
     */
    CMatrix tmpMatrix = new CMatrix();
    CMaterial lastMaterial = null;
    CFogState lastFogState = null;
   
    boolean fogEnabled = false;
    
    /**
     * True while the 2D state is in effect. It starts true, so set2DMode does nothing until
     * set3DMode has run once.
     */
    boolean is2DMode = true;
    public boolean lightEnabled;
    CLight[] lights = null;
    Mode3DStates mode3DState = new Mode3DStates();
    GameActivity mainGame;
    
    /**
     * Creates maxLights (8) empty light slots; no CLight objects are made here.
     */
    CStateRenderer(GameActivity mainGame)
    {
        lights = new CLight[maxLights];
        for (int i = 0; i < maxLights; i++)
            lights[i] = null;

        this.mainGame = mainGame;
    }
    /**
     * Drops the camera and lights and marks 2D mode without calling any hooks, so the next
     * set3DMode reapplies the whole 3D state.
     */
    public void disposeObjects()
    {  
        
        currentCamera = null;
        for (int i = 0; i < maxLights; i++)
            lights[i] = null;
        is2DMode = true;
    }
    /**
     * Clears the textures held statically in GameActivity, the last material and fog, and every
     * per-unit flag, so nothing is remembered from a previous surface.
     */
    public void resetStateValues()
    {
        GameActivity.currentTexture0 = null;
        GameActivity.currentTexture1 = null;
        GameActivity.currentTexture2 = null;
        alphaTestEnabled = false;
        colorArrayEnabled = false;
        vertexArrayEnabled = false;
        normaleArrayEnabled = false;
        for (int i = 0; i < maxTextureUnits; i++)
        {
            texCoordArrayEnabled[i] = false;
            textureMappingEnabled[i] = false;
        }
        lightEnabled = false;
        lastMaterial = null;
        lastFogState = null;
    }

    public boolean onTouch(View v, MotionEvent event)
    {
        return mainGame.onTouch(v, event);
    }

    public void onDrawFrame(GL10 gl)
    {
        mainGame.onDrawFrame();
    }

    /**
     * GameActivity computes the viewport from the new size first, then the values it stored in
     * viewport are applied as x, y, width, height.
     */
    public void onSurfaceChanged(GL10 gl, int width, int height)
    {
        mainGame.setUpViewPort(width, height);
        setViewPort(mainGame.viewport[0],mainGame.viewport[1],mainGame.viewport[2],mainGame.viewport[3]);
    }
    
    public void setSolidColor(float r, float g, float b, float a)
    {
        solidColorR = r;
        solidColorG = g;
        solidColorB = b;
        solidColorA = a;
    }
    
    public void setClearColor(float r, float g, float b, float a)
    {
        clearColorR = r;
        clearColorB = b;
        clearColorG = g;
        clearColorA = a;
    }

    /**
     * The order matters: objects and cached state are cleared before the defaults are set (white
     * solid color, vertex array and texture unit 0 coordinates on), and only then does the game
     * get its own callback.
     */
    public void onSurfaceCreated(GL10 gl, EGLConfig config)
    {
        disposeObjects();
        resetStateValues();
        setSolidColor(1,1,1,1);
        enableVertexArray(true);
        enableTexCoordArray(0, true);
        mainGame.onSurfaceCreated(gl, config);
    }

    /**
     * Requires glSurface to be set, since its width and height are read. Builds an orthographic
     * projection from the native size and keeps it as the standard projection, resets the view to
     * identity, then uploads the projection and view times model.
     */
    public void setUpView()
    {  
        
        mainGame.setUpViewPort(glSurface.getWidth(), glSurface.getHeight());
        setViewPort(mainGame.viewport[0],mainGame.viewport[1],mainGame.viewport[2],mainGame.viewport[3]);
        
        CMatrix.orthoM(mainGame.projectionMatrix, 0.0f, mainGame.nativeWidth, mainGame.nativeHeight, 0, -1, 1);
        mainGame.copyMatrix(mainGame.projectionMatrix, mainGame.standardProjectionsMatrix);
        
        CMatrix.setIdentityM(mainGame.standardViewMatrix);
        mainGame.copyMatrix(mainGame.standardViewMatrix, mainGame.viewMatrix);
        
        loadProjectionMatrix(mainGame.projectionMatrix);
        CMatrix.multiplyMM(tmpMatrix, mainGame.viewMatrix, mainGame.modelMatrix);
        loadModelViewMatrix(tmpMatrix);
    }
    /**
     * Acts only when coming from 3D. It turns on texture mapping and coordinates for unit 0 only,
     * turns off alpha test, colors, normals, lighting and depth test, and has the game reload its
     * matrices with null.
     */
    public void set2DMode()
    {
        if(!is2DMode)
        {
            is2DMode = true;
            enableAlphaTest(false);

            enableTextureMapping(0, true);
            enableColorArray(false);
            enableTexCoordArray(1, false);
            enableTexCoordArray(2, false);
            enableTexCoordArray(3, false);
            enableTexCoordArray(0, true);
            enableVertexArray(true);

            enableNormaleArray(false);
            enableLighting(false);

            mainGame.loadProjectionMatrix(null);  
            mainGame.loadModelMatrix(null);      
            mainGame.loadViewMatrix(null);      

            setDepthTest(false);
        }  
        

    }

    public CCamera currentCamera = null;
    /**
     * The camera is stored on every call, but its matrices are loaded only when switching from 2D,
     * so a second call with another camera while already in 3D changes currentCamera alone. The
     * camera must be non-null on a switching call, since its matrices are read.
     */
    public void set3DMode(CCamera camera)
    {

        currentCamera = camera;
        if(is2DMode)
        {
            
            is2DMode = false;
            enableAlphaTest(mode3DState.alphaTest);
            
            enableColorArray(mode3DState.colorArray);
            // Restores texture coordinates for each unit from the saved 3D state; by default only
            // unit 0 is on.
            for(int i = 0 ; i < maxTextureUnits; i++)
                enableTexCoordArray(i, mode3DState.texCoordArray[i]);
            enableVertexArray(mode3DState.vertexArray);

            enableNormaleArray(mode3DState.normalArray);

            mainGame.loadProjectionMatrix(camera.projectionMatrix, true);
            mainGame.loadViewMatrix(camera.getInverseMatrix(), true);
            setDepthTest(mode3DState.depthTest);
            enableLighting(mode3DState.lighting);
        }
    }

    // Rendering hooks; this base implementation does nothing.

    public void enableTexCoordArray(int textureUnit, boolean doEnable)
    {
    }

    public void enableTextureMapping(int textureUnit, boolean doEnable)
    {
    }

    public void enableAlphaTest(boolean doEnable)
    {
    }

    public void enableColorArray(boolean doEnable)
    {
    }

    public void enableVertexArray(boolean doEnable)
    {
    }
    
     public void enableNormaleArray(boolean doEnable)
    {
    }

    public void setTexCoordBuffer(int textureUnit, int vbo)
    {
    }

    public void setTexCoordBuffer(FloatBuffer texCoordArray)
    {
    }
    public void setNormaleBuffer(int posAndNormVbo, int stride)
    {
    }
    public void setColorBuffer(int posAndNormAndColorVbo, int stride)
    {
    }

    public void setVertexPositionsBuffer(FloatBuffer vertexArray)
    {
    }
    
     public void setVertexPositionsBuffer(int vbo, int stride)
    {
    }
    
    
    public void disableLight(CLight light)
    {
  
    }
    public void enableLight(CLight light)
    {

    }

    public void setDepthFuncLEqual()
    {
    }
    public void setDepthFuncAlways()
    {
    }
    
    public void setBlendState(BlendState blendState)
    {
    }
    
    /**
     * Returns 0 in this class, as do createTextureID and createIndexBuffer.
     */
    public int createBuffer(int sizeInBytes, FloatBuffer data)
    {
        return 0;
    }
    
    
    public void bindBuffer(int buffer)
    {
    }
    
    public void replaceCurrentBufferWith(int sizeInBytes, int buffer, FloatBuffer newBufferData)
    {
    }
    
     public void deleteBuffer(int buffer)
    {
    }

    public void loadProjectionMatrix(CMatrix matrix)
    {
    }
    public void loadModelViewMatrix(CMatrix matrix)
    {
    }

    
    public void calcAndSetProjectionModelViewMatrix(CMatrix model, CMatrix view)
    {
    }
    
    public void activate3DShader(int activeShaderMode)
    {
    }
     
    public void setTextureFiltering(int glType, int glValue)
    {
    }
    
    public void setTextureWrapMode(int glType, int glValue)
    {
    }

    public int createTextureID()
    {
        return 0;
    }
    
    public void bindIndexBuffer(int iboId)
    {
    }
    
    public int createIndexBuffer(int numSizeInByte, ShortBuffer indicesBuffer)
    {
        return 0;
    }
    
    public void deleteTexturID(int textureID)
    {
    }
    
    public void drawTriangles(int offset, int count)
    {
    }
    
    public void drawTriangles(int count, ShortBuffer indices)
    {
    }
    
    public void drawPoints(int offset, int count)
    {
      
    }
    
    public void drawTriangles(int count)
    {
    }
    public void drawLines(int offset, int count)
    {
     
    }
    
    public void calcProjectionModelViewMatrixAndDrawTriangles(int offset, ShortBuffer indices)
    {
    }
    
    public void clearColorBuffer()
    {
    }
    public void clearDepthBuffer()
    {
    }
    
    public void setLightPos(CLight light, float[] data)
    {
    }
    public void setLightColor(CLight light, float[] data)
    {
    }
    public void setViewPort(int x, int y, int width, int height)
    {
    }
    public void bindTextureNormale(Texture2D texture)
    {
      
    }
    public void bindTextureSpecular(Texture2D texture)
    {
    
    }
    public void enableLighting(boolean enable)
    {
    }
    public void setAttenuation(CLight light, int mode, float value)
    {
    }
    public void setMaterial(CMaterial material)
    {
    }
    public void setFog(CFogState fogState)
    {
    }
    public void enableFog(boolean enable)
    {
       

    }
    public void bindTexture(Texture2D texture)
    {
    }
    public void bindTexture1(Texture2D texture)
    {
        
    }
    public void setDepthTest(boolean enabled)
    {
    }
}
