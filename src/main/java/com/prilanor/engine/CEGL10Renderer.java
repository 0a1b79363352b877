/*
 * Fixed-function OpenGL ES 1.x back end for CStateRenderer. The constructor creates the
 * GLSurfaceView, registers this object as its renderer and touch listener, and adds the surface to
 * the activity's layout. State setters compare against cached fields and issue GL calls only on a
 * change, mirroring 3D-mode values into mode3DState. Buffer objects live in client memory as a
 * fixed pool of slots holding NIO buffers. bindBuffer and bindIndexBuffer select slots, which the
 * stride/offset pointer setters and drawTriangles(int) then read. Lighting and material hooks do
 * nothing here.
 */
package com.prilanor.engine;

import android.opengl.GLES10;
import android.opengl.GLSurfaceView;
import android.widget.RelativeLayout;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class CEGL10Renderer extends CStateRenderer{

    /**
     * Pool size; buffer ids handed out are slot indices 0..1023.
     */
    int bufferObjectsArraySize = 1024;
    /**
     * One pool slot: isThere marks it in use, and it holds either a short index buffer or a float
     * vertex buffer, with the caller's size stored as given.
     */
    class BufferObject {
        int index;
        boolean isThere = false;

        ShortBuffer shortBuffer=null;
        FloatBuffer floatBuffer=null;
        int size;

        public BufferObject(int i){
            index = i;
        }
    }
    BufferObject[] bufferObjects = new BufferObject[bufferObjectsArraySize];

    /**
     * Slots most recently bound; null until bound and again after switching to 2D mode.
     */
    BufferObject lastIndexBuffer = null;
    BufferObject lastBufferObject = null;


    @Override
    public void setBlendState(BlendState b){
        // lastBlend caches the current mode so repeated calls skip glBlendFunc.
        if (b != lastBlend){
            if (b == BlendState.Additive){
                GLES10.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE);
            } else if (b == BlendState.Multiply){
                GLES10.glBlendFunc(GL10.GL_DST_COLOR, GL10.GL_ZERO);
            } else {
                // Any other mode uses (ONE, ONE_MINUS_SRC_ALPHA), the same function setUpView
                // installs.
                GLES10.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
            }
            lastBlend = b;
        }
    }

    @Override
    public void disposeObjects(){
        super.disposeObjects();
        // Only marks slots free; their buffer references stay until a create call reuses the slot.
        for (int i = 0;i<bufferObjectsArraySize;i++)
        {
            bufferObjects[i].isThere=false;
        }
    }

    @Override
    public void resetStateValues(){
        super.resetStateValues();
    }

    @Override
    public int createTextureID(){
        int[] array_texture_id = new int[1];
        //Id Generieren..
        GLES10.glGenTextures(1,array_texture_id,0);
        return array_texture_id[0];
    }
    @Override
    public void bindTexture(Texture2D t){
        if (t == null)
            return;

        // The GL bind and active-unit switch are skipped when the static cache already holds this
        // texture, but setNearest still runs on every call so pixelPerfect changes take effect.
        if (GameActivity.currentTexture0 != t) {
            GLES10.glActiveTexture(GLES10.GL_TEXTURE0);
            GLES10.glBindTexture(GLES10.GL_TEXTURE_2D, t.texture);
        }
        t.setNearest(GameActivity.pixelPerfect);
        GameActivity.currentTexture0 = t;
    }
    @Override
    public void bindTexture1(Texture2D t){
        if (t==null)
            return;

        if (GameActivity.currentTexture1 != t) {
            GLES10.glActiveTexture(GLES10.GL_TEXTURE1);
            GLES10.glBindTexture(GLES10.GL_TEXTURE_2D, t.texture);
        }
        t.setNearest(GameActivity.pixelPerfect);
        GameActivity.currentTexture1 = t;
    }
    @Override
    public void bindTextureNormale(Texture2D t){
        if (t==null)
            return;

        if (GameActivity.currentTexture2 != t) {
            GLES10.glActiveTexture(GLES10.GL_TEXTURE2);
            GLES10.glBindTexture(GLES10.GL_TEXTURE_2D, t.texture);
        }
        t.setNearest(GameActivity.pixelPerfect);
        GameActivity.currentTexture2 = t;
    }
    @Override
    public void bindTextureSpecular(Texture2D t){
        if (t==null)
            return;

        // Shares texture unit 2 and the currentTexture2 cache with bindTextureNormale, so binding
        // one replaces the other.
        if (GameActivity.currentTexture2 != t) {
            GLES10.glActiveTexture(GLES10.GL_TEXTURE2);
            GLES10.glBindTexture(GLES10.GL_TEXTURE_2D, t.texture);
        }
        t.setNearest(GameActivity.pixelPerfect);
        GameActivity.currentTexture2 = t;
    }


    @Override
    public void setDepthFuncAlways(){
        GLES10.glDepthFunc(GLES10.GL_ALWAYS);
    }
    @Override
    public void setDepthFuncLEqual(){
        GLES10.glDepthFunc(GLES10.GL_LEQUAL);
    }

    /**
     * Applies to the texture currently bound on the active unit, so bind first.
     */
    public void setTextureWrapMode(int wrap_s, int wrap_t){

        GLES10.glTexParameterf(GLES10.GL_TEXTURE_2D, GLES10.GL_TEXTURE_WRAP_S,
                wrap_s );
        GLES10.glTexParameterf(GLES10.GL_TEXTURE_2D, GLES10.GL_TEXTURE_WRAP_T,
                wrap_t);
    }
    public void setTextureFiltering(int filter_min, int filter_max){

        GLES10.glTexParameterf(GLES10.GL_TEXTURE_2D, GLES10.GL_TEXTURE_MIN_FILTER,
                filter_min);
        GLES10.glTexParameterf(GLES10.GL_TEXTURE_2D, GLES10.GL_TEXTURE_MAG_FILTER,
                filter_max);
    }
    @Override
    public void enableAlphaTest(boolean v){
        // The GL call is made only on change, but the cached flag is always written.
        if (alphaTestEnabled != v) {
            if (v)
                GLES10.glEnable(GLES10.GL_ALPHA_TEST);
            else
                GLES10.glDisable(GLES10.GL_ALPHA_TEST);
        }
        alphaTestEnabled = v;
        // Recorded into mode3DState only outside 2D mode, so values set while drawing 2D do not
        // overwrite the saved 3D state.
        if (!is2DMode){
            mode3DState.alphaTest = v;
        }
    }
    @Override
    public void setDepthTest(boolean v){
        if (depthTestEnabled != v) {
            if (v)
                GLES10.glEnable(GLES10.GL_DEPTH_TEST);
            else
                GLES10.glDisable(GLES10.GL_DEPTH_TEST);
        }
        depthTestEnabled = v;
        if (!is2DMode){
            mode3DState.depthTest = v;
        }
    }
    @Override
    public void enableColorArray(boolean b){
        if (b) {
            if (!colorArrayEnabled) {
                GLES10.glEnableClientState(GLES10.GL_COLOR_ARRAY);
            }
        } else {
            if (colorArrayEnabled) {
                GLES10.glDisableClientState(GLES10.GL_COLOR_ARRAY);
            }
        }
        colorArrayEnabled =b;
        if (!is2DMode){
            mode3DState.colorArray = b;
        }
    }
    @Override
    public void enableVertexArray(boolean b){
        if (b) {
            if (!vertexArrayEnabled) {
                GLES10.glEnableClientState(GLES10.GL_VERTEX_ARRAY);
            }
        } else {
            if (vertexArrayEnabled) {
                GLES10.glDisableClientState(GLES10.GL_VERTEX_ARRAY);
            }
        }
        vertexArrayEnabled =b;
        if (!is2DMode){
            mode3DState.vertexArray = b;
        }
    }
    @Override
    public void enableNormaleArray(boolean b){
        if (b) {
            if (!normaleArrayEnabled) {
                GLES10.glEnableClientState(GLES10.GL_NORMAL_ARRAY);
            }
        } else {
            if (normaleArrayEnabled) {
                GLES10.glDisableClientState(GLES10.GL_NORMAL_ARRAY);
            }
        }
        normaleArrayEnabled =b;
        if (!is2DMode){
            mode3DState.normalArray = b;
        }
    }

    @Override
    public void enableTexCoordArray(int index,boolean b){
        // Indices at or beyond maxTextureUnits are ignored. glClientActiveTexture runs on every
        // call because it picks which unit's coordinate array the enable or disable targets.
        if(index >= maxTextureUnits)
            return;
        GLES10.glClientActiveTexture(GLES10.GL_TEXTURE0 + index);
        if (b) {
            if (!texCoordArrayEnabled[index]) {
                GLES10.glEnableClientState(GLES10.GL_TEXTURE_COORD_ARRAY);
            }
        } else {
            if (texCoordArrayEnabled[index]) {
                GLES10.glDisableClientState(GLES10.GL_TEXTURE_COORD_ARRAY);
            }
        }
        texCoordArrayEnabled[index] = b;
        if (!is2DMode){
            mode3DState.texCoordArray[index] = b;
        }
    }
    @Override
    public void enableTextureMapping(int index,boolean b){
        if(index >= maxTextureUnits)
            return;
        // Leaves the active texture unit at this index; unlike the array setters, this is not
        // mirrored into mode3DState.
        GLES10.glActiveTexture(GLES10.GL_TEXTURE0+index);
        if (textureMappingEnabled[index] != b) {
            if (b)
                GLES10.glEnable(GLES10.GL_TEXTURE_2D);
            else
                GLES10.glDisable(GLES10.GL_TEXTURE_2D);
        }
        textureMappingEnabled[index] =b;
    }
    //CONSTRUCTOR
    CEGL10Renderer(GameActivity game){
        super(game);
        // Fills the base class's constants with GL values so shared code can pass them to
        // setTextureFiltering and setTextureWrapMode.
        NEAREST = GL10.GL_NEAREST;
        LINEAR = GL10.GL_LINEAR;
        CLAMP_TO_EDGE =GL10.GL_CLAMP_TO_EDGE;
        REPEAT= GL10.GL_REPEAT;

        // Every slot is created up front so the pool scans and disposeObjects never meet a null
        // slot.
        for (int i = 0;i<bufferObjectsArraySize;i++)
        {
            bufferObjects[i] = new BufferObject(i);
        }
        glSurface = new GLSurfaceView(mainGame);
        // The flag is set true just before the check, so setEGLConfigChooser(true) is used:
        // GLSurfaceView picks a config close to 16-bit RGB with a depth buffer.
        mainGame.is16BitScreenMode = true;
        if (mainGame.is16BitScreenMode){
            glSurface.setEGLConfigChooser(true);
        }else {
            glSurface.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        }
        glSurface.setRenderer(this);
        // The layout is created and set as content only once; later renderers add their surface
        // to it.
        if (mainGame.rl == null){
            mainGame.rl = new RelativeLayout(mainGame);

            mainGame.setContentView(mainGame.rl);
        }
        mainGame.rl.addView(glSurface);
        glSurface.setOnTouchListener(this);
    }

    public void setSolidColor(float r,float g,float b,float a) {
        // Sends glColor4f only when a channel differs from the stored solid colour; super updates
        // the stored values first.
        if ( solidColorA != a ||  solidColorB != b || solidColorG != g || solidColorR != r) {
            super.setSolidColor(r, g, b, a);
            GLES10.glColor4f(r, g, b, a);
        }
    }

    public void setClearColor(float r,float g,float b,float a){
        if ( clearColorA != a ||  clearColorB != b || clearColorG != g || clearColorR != r) {
            super.setClearColor(r, g, b, a);
            GLES10.glClearColor(clearColorR, clearColorG, clearColorB, clearColorA);
        }
    }
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        super.onSurfaceCreated(gl,config);
        // A new surface starts with GL defaults, so the stored clear colour is applied again.
        GLES10.glClearColor(clearColorR, clearColorG, clearColorB, clearColorA);
    }

    public void setUpView(){
        super.setUpView();
        GLES10.glClearColor(clearColorR, clearColorG, clearColorB, clearColorA);
        GLES10.glClear(GLES10.GL_COLOR_BUFFER_BIT);
        GLES10.glDisable(GLES10.GL_DEPTH_TEST);
        GLES10.glDepthFunc(GLES10.GL_LEQUAL);
        GLES10.glEnable(GLES10.GL_TEXTURE_2D);
        GLES10.glEnable(GLES10.GL_BLEND);
        if (mainGame.is16BitScreenMode)
            GLES10.glEnable(GLES10.GL_DITHER);
        GLES10.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
    }

    @Override
    public void setFog(CFogState f){
        // Fog is always switched on; parameters are uploaded only when a different CFogState
        // object arrives. Comparison is by reference, so changing fields of the same object does
        // not resend them.
        enableFog(true);
        if (lastFogState != f){
            GLES10.glFogfv(GLES10.GL_FOG_COLOR,f.fogColor,0);
            GLES10.glFogf(GLES10.GL_FOG_MODE,f.fogType);
            GLES10.glFogf(GLES10.GL_FOG_START,f.start);
            GLES10.glFogf(GLES10.GL_FOG_END, f.end);
            GLES10.glFogf(GLES10.GL_FOG_DENSITY, f.density);
            lastFogState = f;
        }
    }
    @Override
    public void enableFog(boolean b){
        if (fogEnabled != b){
            if (!b)
                GLES10.glDisable(GLES10.GL_FOG);
            else
                GLES10.glEnable(GLES10.GL_FOG);

            fogEnabled = b;
        }
    }

    @Override
    public void loadModelViewMatrix(CMatrix matrix) {
        // Leaves the GL matrix mode at MODELVIEW.
        GLES10.glMatrixMode(GLES10.GL_MODELVIEW);
        GLES10.glLoadMatrixf(matrix.matrix,0);
    }

    @Override
    public void loadProjectionMatrix(CMatrix proj){
        GLES10.glMatrixMode(GLES10.GL_PROJECTION);
        GLES10.glLoadMatrixf(proj.matrix,0);

    }

    public void clearColorBuffer(){
        GLES10.glClear(GLES10.GL_COLOR_BUFFER_BIT);
    }
    public void clearDepthBuffer(){
        GLES10.glClear(GLES10.GL_DEPTH_BUFFER_BIT);
    }

    public void setViewPort(int x, int y, int width, int height){
        GLES10.glViewport(x,y,width,height);
    }

    public void setTexCoordBuffer(FloatBuffer buffer){
        // Tightly packed client array of two floats per vertex, unlike the stride/offset overloads
        // below that read the bound slot.
        GLES10.glTexCoordPointer(2,GLES10.GL_FLOAT,0,buffer);
    }
    public void setVertexPositionsBuffer(FloatBuffer buffer){
        GLES10.glVertexPointer(3,GLES10.GL_FLOAT,0,buffer);
    }

    @Override
    public void setMaterial(CMaterial m){
    }

    public void setNormaleBuffer(int stride, int offset){
        // Offsets are in bytes and divided by 4 to get a float index, e.g. stride 32 and offset 12
        // give position 3. Each setter moves the shared buffer's position, so it must run just
        // before its own pointer call, and bindBuffer must have selected a float slot first.
        GLES10.glNormalPointer( GLES10.GL_FLOAT, stride ,lastBufferObject.floatBuffer.position(offset/4));
    }
    public void setColorBuffer(int stride, int offset){
        GLES10.glColorPointer( 4, GLES10.GL_FLOAT, stride ,lastBufferObject.floatBuffer.position(offset/4));
    }
    public void setTexCoordBuffer(int stride, int offset){
        GLES10.glTexCoordPointer(2,GLES10.GL_FLOAT,stride,lastBufferObject.floatBuffer.position(offset/4));
    }
    public void setVertexPositionsBuffer(int stride, int offset){
        GLES10.glVertexPointer(3,GLES10.GL_FLOAT,stride,lastBufferObject.floatBuffer.position(offset/4));
    }


    @Override
    public void setLightPos(CLight l,float[] arr){
    }

    @Override
    public void setLightColor(CLight l,float[] arr){
    }
    @Override
    public void setAttenuation(CLight l,int Type, float value){
    }
    @Override
    public void enableLighting(boolean v){
    }
    @Override
    public void enableLight(CLight l){
    }
    @Override
    public void disableLight(CLight l){
    }



    /**
     * Loads the projection again on every call; modelview is view × model, so the model transform
     * applies first.
     */
    public void calcProjectionModelViewMatrixAndDrawTriangles(int size, ShortBuffer shortBuffer){
        loadProjectionMatrix(mainGame.projectionMatrix);
        CMatrix.multiplyMM(tmpMatrix,mainGame.viewMatrix,mainGame.modelMatrix);
        loadModelViewMatrix(tmpMatrix);
        GLES10.glDrawElements( GLES10.GL_TRIANGLES, size, GLES10.GL_UNSIGNED_SHORT, shortBuffer);
    }

    public void calcAndSetProjectionModelViewMatrix(CMatrix model, CMatrix view){
        loadProjectionMatrix(mainGame.projectionMatrix);
        CMatrix.multiplyMM(tmpMatrix,view,model);

        loadModelViewMatrix(tmpMatrix);
    }

    /**
     * i is the first vertex and e the vertex count, as glDrawArrays takes them.
     */
    public void drawLines(int i, int e)
    {
        GLES10.glDrawArrays( GLES10.GL_LINES, i, e);
    }
    public void drawPoints(int i, int e)
    {
        GLES10.glDrawArrays( GLES10.GL_POINTS, i, e);

    }
    public void drawTriangles(int i, int e)
    {
        GLES10.glDrawArrays( GLES10.GL_TRIANGLES, i, e);
    }


    public void drawTriangles(int size, ShortBuffer shortBuffer){
        GLES10.glDrawElements( GLES10.GL_TRIANGLES, size, GLES10.GL_UNSIGNED_SHORT, shortBuffer);
    }

    public void drawTriangles(int size)
    {
        // Draws nothing if no index buffer is bound, for example right after set2DMode.
        if (lastIndexBuffer!=null)
            GLES10.glDrawElements( GLES10.GL_TRIANGLES, size, GLES10.GL_UNSIGNED_SHORT, lastIndexBuffer.shortBuffer);

    }

    @Override
    public void set3DMode(CCamera camera){
        if (is2DMode){
            // Set on the switch from 2D to 3D, so an enabled alpha test keeps only fragments with
            // alpha above 0.7.
            GLES10.glAlphaFunc(GLES10.GL_GREATER, 0.7f);
        }
        super.set3DMode(camera);
    }

    @Override
    public void set2DMode(){
        if (!is2DMode)
        {
            // Leaving 3D clears the bound slots, so 2D drawing must bind its own buffers.
            lastIndexBuffer = null;
            lastBufferObject = null;
        }
        super.set2DMode();
    }


    /**
     * Linear scan returning the first free slot, or null when all 1024 are in use.
     */
    BufferObject getFreeBufferObject()
    {
        for (int i = 0;i<bufferObjectsArraySize;i++){
            if (!bufferObjects[i].isThere){
                return bufferObjects[i];
            }
        }
        return null;
    }

    /**
     * id must be a slot index from createBuffer or createIndexBuffer; there is no bounds check, so
     * -1 throws.
     */
    public void bindIndexBuffer(int id){
        if (bufferObjects[id] != lastIndexBuffer)
            lastIndexBuffer = bufferObjects[id];
    }
    public void bindBuffer(int id){
        if (bufferObjects[id] != lastBufferObject)
            lastBufferObject = bufferObjects[id];
    }

    /**
     * Stores a reference to the caller's buffer in a free slot and uploads nothing to GL; returns
     * -1 when the pool is full.
     */
    public int createIndexBuffer(int size, ShortBuffer buffer)
    {
        BufferObject tmp = getFreeBufferObject();
        if (tmp==null)
            return -1;

        tmp.shortBuffer =buffer;
        tmp.size = size;
        tmp.isThere = true;

        return tmp.index;
    }
    public int createBuffer(int size, FloatBuffer buffer)
    {
        BufferObject tmp = getFreeBufferObject();
        if (tmp==null)
            return -1;

        tmp.floatBuffer =buffer;
        tmp.size = size;
        tmp.isThere = true;

        return tmp.index;
    }
    /**
     * pos is a float index, not bytes, while size is in bytes: size 48 copies 12 floats from the
     * source's current position. The slot's position is reset to 0 afterwards.
     */
    public void replaceCurrentBufferWith(int pos, int size, FloatBuffer buffer){
        lastBufferObject.floatBuffer.position(pos);
        for (int i = 0;i<size/4;i++){
            lastBufferObject.floatBuffer.put(buffer.get());
        }
        lastBufferObject.floatBuffer.position(0);
    }

    public void deleteBuffer(int id){
        // Out-of-range ids, including the -1 from a full pool, are ignored.
        if (id<0||id>bufferObjectsArraySize-1)
            return;
        bufferObjects[id].isThere = false;
    }

    @Override
    public void deleteTexturID(int id){
        // Frees the GL texture name; the currentTexture caches in GameActivity are not cleared
        // here.
        GLES10.glDeleteTextures(1,new int[]{id},0);
    }


}
