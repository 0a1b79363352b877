/*
 * Provides the OpenGL ES 2.0 back end of the state renderer. The constructor sets up a
 * GLSurfaceView with an ES 2 context and registers this object as its renderer and touch listener.
 * onSurfaceCreated compiles one 2D program and three 3D programs, then binds the 2D one. set2DMode
 * and set3DMode switch programs through activate2DShader and activate3DShader, which copy the
 * chosen program's cached locations into the shared "current" handle fields that the setters and
 * draw calls write through. Most setters compare against cached state (active unit, bound buffers,
 * blend mode, superclass flags) and call GL only when the value changes.
 */
package com.prilanor.engine;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.opengl.GLES10;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.util.Log;
import android.widget.RelativeLayout;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class CEGL20Renderer extends CStateRenderer{
    /**
     * GL names last bound to GL_ARRAY_BUFFER and GL_ELEMENT_ARRAY_BUFFER. The value -1 matches no
     * name passed to bindBuffer or bindIndexBuffer, so after a reset the next bind always reaches
     * GL.
     */
    int lastBufferObject=-1;
    int lastIndexBuffer=-1;
    /**
     * lastActiveTexture is the unit last sent to glActiveTexture. activeTexture is the unit last
     * requested, which can be a unit the device lacks.
     */
    public int lastActiveTexture=0;
    public int activeTexture=0;
    /**
     * Sizes every per-program array. onSurfaceCreated fills index 0 with the textured fog program,
     * 1 with the solid-color program and 2 with the two-texture program.
     */
    int num3DShaders=3;
    /**
     * True while the 2D program is bound and its locations are in the current handles.
     * resetAllHandles clears it together with every get3DShaderLocation entry, and each activate
     * method then sets only its own flag, so at most one of them is true at a time.
     */
    boolean get2DShaderLocation=false;
    private boolean[] get3DShaderLocation=new boolean[num3DShaders];
    /**
     * Per-program flag that the locations were already queried. resetAllHandles does not clear it,
     * so each program's locations are looked up once and reused on later activations.
     */
    private boolean[] get3DHandles=new boolean[num3DShaders];

    /**
     * Per-program location caches, indexed like mProgram3D. They stay -1 for names a program does
     * not declare: program 1 has no vTexCoord or vColor, so those entries remain -1 after the
     * query.
     */
    int[] vertexPositionsHandle3D=new int[num3DShaders];
    int[] texCoordHandle3D=new int[num3DShaders];
    int[] texCoordHandle23D=new int[num3DShaders];
    int[] vertexColorsHandle3D=new int[num3DShaders];
    int[] solidColorHandle3D=new int[num3DShaders];
    int[] viewMatrixHandle3D=new int[num3DShaders];
    int[] modelMatrixHandle3D=new int[num3DShaders];
    int[] projectionsMatrixHandle3D=new int[num3DShaders];
    int[] multitexHandle3D=new int[num3DShaders];
    int[] textureUnit0Handle3D=new int[num3DShaders];
    int[] textureUnit1Handle3D=new int[num3DShaders];
    int[] fogEnabledHandle3D=new int[num3DShaders];


    /**
     * Locations queried from the 2D program, filled on the first activate2DShader call that finds
     * get2DHandles false.
     */
    int vertexPositionsHandle2D=-1;
    int texCoordHandle2D=-1;
    int solidColorHandle2D=-1;
    int viewMatrixHandle2D=-1;
    int modelMatrixHandle2D=-1;
    int projectionsMatrixHandle2D=-1;
    int textureUnit0Handle2D=-1;
    boolean get2DHandles=false;

    boolean first=true;
    /**
     * Index of the program chosen by the last activate3DShader call, after the fallback from
     * program 2 to program 0 is applied.
     */
    int current3DShader=0;

    private int mProgram2D;
    private int[] mProgram3D=new int[num3DShaders];

    private int solidColorHandle=-1;
    private int colorPixelArrayHandle=-1;

    /**
     * Locations of whichever program is bound, copied in by the activate methods. The setters and
     * draw calls below use these fields. GL ignores glUniform* calls whose location is -1.
     */
    public int vertexPositionsHandle=-1;
    public int vertexColorsHandle=-1;
    public int vertexNormaleHandle=-1;
    public int texCoordHandle=-1;
    public int texCoordHandle2=-1;
    public int fogEnabledHandle=-1;
    public int textureUnit0Handle=-1;
    public int textureUnit1Handle=-1;
    public int textureUnitNormalHandle=-1;
    public int textureUnitSpecularHandle=-1;
    public int worldMatrixHandle=-1;
    public int alphaTestHandle=-1;

    public int multitexHandle=-1;
    public int viewMatrixHandle=-1;
    public int modelMatrixHandle=-1;
    public int projectionsMatrixHandle=-1;

    /**
     * Transforms each vertex by projection times view times model, in that order, and passes the
     * texture coordinate through unchanged.
     */
    final String vertexShaderCode2D =
            "#version 100\nattribute   vec3 vPosition;\n" +
                    "attribute   vec2 vTexCoord;\n" +
                    "uniform mat4 uMMatrix;\n" +
                    "uniform mat4 uVMatrix;\n" +
                    "uniform mat4 uPMatrix;\n" +
                    "varying   vec2 tex_coord;\n" +
                    "void main() {\n" +
                    "tex_coord = vTexCoord;\n" +
                    "vec4 viewPos = (uPMatrix * uVMatrix* uMMatrix* vec4(vPosition, 1.0));\n" +
                    "gl_Position = viewPos;\n" +
                    "}\n";

    /**
     * Multiplies the texel by sColor, so sColor tints the texture and scales its alpha. For
     * example, sColor (1,1,1,0.5) halves every texel's alpha.
     */
    final String fragmentShaderCode2D =
            "#version 100\nprecision mediump float;\n" +
                    "uniform vec4 sColor;\n" +
                    "uniform sampler2D textureUnit0;\n" +
                    "varying   vec2 tex_coord;\n" +
                    "void main() {\n" +
                    "vec4 texCol = texture2D(textureUnit0, tex_coord);" +
                    "gl_FragColor  = sColor*texCol;\n" +
                    "}\n";

    /**
     * Keeps the model-view position in viewSpace so the fragment shader can fog by depth. A point
     * 41 units in front of the camera has |z| = 41, giving a fog factor of (70-41)/(70-12) = 0.5,
     * so the output is an even mix of fog color and lit texel.
     */
    final String vertexShaderCode3D =
            "#version 100\nattribute   vec3 vPosition;\n" +
                    "attribute   vec2 vTexCoord;\n" +
                    "attribute   vec4 vColor;\n" +
                    "attribute   vec2 vTexCoord2;\n" +
                    "uniform mat4 uMMatrix;\n" +
                    "uniform mat4 uVMatrix;\n" +
                    "uniform mat4 uPMatrix;\n" +
                    "varying   vec2 tex_coord;\n" +
                    "varying   vec4 color;\n" +
                    "varying   vec4 viewSpace;\n" +
                    "void main() {\n" +
                    "tex_coord = vTexCoord;\n" +
                    "color = vColor;\n" +
                    "viewSpace = uMMatrix * vec4(vPosition, 1.0);\n" +
                    "viewSpace = uVMatrix * viewSpace;\n" +
                    "gl_Position = uPMatrix * viewSpace;\n" +
                    "}\n";

    // linear fog between view depth 12 and 70
    final String fragmentShaderCode3D =
            "#version 100\nprecision mediump float;\n" +
                    "uniform sampler2D textureUnit0;\n" +
                    "uniform sampler2D textureUnit1;\n" +
                    "uniform int fogEnabled;\n" +

                    "varying   vec2 tex_coord;\n" +
                    "varying   vec2 tex_coord2;\n" +
                    "varying   vec4 color;\n" +
                    "varying   vec4 viewSpace;\n" +
                    "void main() {\n" +

                    "vec4 texCol = texture2D(textureUnit0, tex_coord);" +
                    "if (fogEnabled==1)\n"+
                    "{\n"+
                    "float dist = 0.0;\n"+
                    "float start = 12.0;\n"+
                    "float end = 70.0;\n"+
                    "dist = abs(viewSpace.z);\n"+
                    "vec3 fogColor = vec3(0.35, 0.78, 1.0);\n"+
                    "float fogFactor = (end - dist)/(end - start);\n"+

                    "fogFactor = clamp( fogFactor, 0.0, 1.0 );\n"+
                    "gl_FragColor  = texCol * color;\n" +
                    "fogColor.rgb*=texCol.a;\n"+
                    "gl_FragColor.rgb = mix(fogColor, gl_FragColor.rgb, fogFactor);\n"+
                    "}\n"+
                    "else\n"+
                    "gl_FragColor  = texCol * color;\n"+

                    "}\n";

    /**
     * Same as the 3D vertex shader, but it also forwards vTexCoord2 into tex_coord2. The
     * multitexture fragment shader samples textureUnit1 with that coordinate. As in the fog path
     * above, its fog color is multiplied by the texel alpha before mixing, so the result stays
     * scaled by alpha like the premultiplied default blend expects.
     */
    final String vertexShaderCode3DM =
            "#version 100\nattribute   vec3 vPosition;\n" +
                    "attribute   vec2 vTexCoord;\n" +
                    "attribute   vec4 vColor;\n" +
                    "attribute   vec2 vTexCoord2;\n" +
                    "uniform mat4 uMMatrix;\n" +
                    "uniform mat4 uVMatrix;\n" +
                    "uniform mat4 uPMatrix;\n" +
                    "varying   vec2 tex_coord;\n" +
                    "varying   vec2 tex_coord2;\n" +
                    "varying   vec4 color;\n" +
                    "varying   vec4 viewSpace;\n" +
                    "void main() {\n" +
                    "tex_coord = vTexCoord;\n" +
                    "tex_coord2 = vTexCoord2;\n" +
                    "color = vColor;\n" +
                    "viewSpace = uMMatrix * vec4(vPosition, 1.0);\n" +
                    "viewSpace = uVMatrix * viewSpace;\n" +
                    "gl_Position = uPMatrix * viewSpace;\n" +
                    "}\n";


    // multitexture variant: second texture unit multiplied into the first
    final String fragmentShaderCode3DM =
            "#version 100\nprecision mediump float;\n" +
                    "uniform sampler2D textureUnit0;\n" +
                    "uniform sampler2D textureUnit1;\n" +
                    "uniform int fogEnabled;\n" +
                    "varying   vec2 tex_coord;\n" +
                    "varying   vec2 tex_coord2;\n" +
                    "varying   vec4 viewSpace;\n" +
                    "varying   vec4 color;\n" +
                    "void main() {\n" +
                    "vec4 texCol = texture2D(textureUnit0, tex_coord);" +
                    "texCol *= texture2D(textureUnit1, tex_coord2);\n" +

                    "if (fogEnabled==1)\n"+
                    "{\n"+
                    "float dist = 0.0;\n"+
                    "float start = 12.0;\n"+
                    "float end = 70.0;\n"+
                    "dist = abs(viewSpace.z);\n"+
                    "vec3 fogColor = vec3(0.35, 0.78, 1.0);\n"+
                    "float fogFactor = (end - dist)/(end - start);\n"+

                    "fogFactor = clamp( fogFactor, 0.0, 1.0 );\n"+
                    "gl_FragColor  = texCol * color;\n" +
                    "fogColor.rgb*=texCol.a;\n"+
                    "gl_FragColor.rgb = mix(fogColor, gl_FragColor.rgb, fogFactor);\n"+
                    "}\n"+
                    "else\n"+
                    "gl_FragColor  = texCol * color;\n"+
                    "}\n";



    /**
     * Takes only positions, with no texture coordinates or vertex colors. It pairs with the
     * fragment shader that outputs sColor unchanged.
     */
    final String vertexShaderCode3DS =
            "#version 100\nattribute   vec3 vPosition;\n" +
                    "uniform mat4 uMMatrix;\n" +
                    "uniform mat4 uVMatrix;\n" +
                    "uniform mat4 uPMatrix;\n" +
                    "varying   vec4 viewSpace;\n" +
                    "void main() {\n" +
                    "viewSpace = uMMatrix * vec4(vPosition, 1.0);\n" +
                    "viewSpace = uVMatrix * viewSpace;\n" +
                    "gl_Position = uPMatrix * viewSpace;\n" +
                    "}\n";


    // solid color shader
    final String fragmentShaderCode3DS =
            "#version 100\nprecision mediump float;\n" +
                    "uniform vec4 sColor;\n" +
                    "void main() {\n" +
                    "gl_FragColor  = sColor;\n" +
                    "}\n";


    /**
     * GLSurfaceView needs setEGLContextClientVersion before setRenderer, and setRenderer may only
     * be called once. setEGLConfigChooser(true) asks for a config with a depth buffer.
     */
    CEGL20Renderer(GameActivity context)
    {
        super(context);


        // On API level 10 and below only one texture unit is used. That makes activate3DShader
        // fall back from program 2 and skips unit-1 binds and attribute setup.
        if(Build.VERSION.SDK_INT<=Build.VERSION_CODES.GINGERBREAD_MR1)
            maxTextureUnits=1;
        // The superclass filter and wrap constants take the GLES20 enum values, so callers of
        // setTextureFiltering and setTextureWrapMode pass real GL enums.
        NEAREST=GLES20.GL_NEAREST;
        LINEAR=GLES20.GL_LINEAR;
        CLAMP_TO_EDGE= GLES20.GL_CLAMP_TO_EDGE;
        REPEAT=GLES20.GL_REPEAT;

        glSurface = new GLSurfaceView(context);
        glSurface.setEGLContextClientVersion(2);
        glSurface.setEGLConfigChooser(true);
        glSurface.setRenderer(this);
        ActivityManager activityManager =
                (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ConfigurationInfo configurationInfo = activityManager.getDeviceConfigurationInfo();
        // A reported reqGlEsVersion of 0 is taken as a software renderer.
        mainGame.softwareRenderer=configurationInfo.reqGlEsVersion==0;

        // The layout is created and made the content view only once, and only when mainGame has
        // none yet; every renderer adds its surface to it.
        if(mainGame.rl==null) {

            mainGame.rl = new RelativeLayout(context);
            mainGame.setContentView(mainGame.rl);
        }
        mainGame.rl.addView(glSurface);

        glSurface.setOnTouchListener(this);

        // Java zero-fills new int arrays, and 0 is a valid attribute or uniform location. Every
        // cache is therefore set to -1 so that an unqueried slot cannot point at a real location.
        for(int i=0;i<num3DShaders;i++)
        {
            get3DHandles[i]=false;
            vertexPositionsHandle3D[i]=-1;
            texCoordHandle3D[i]=-1;
            texCoordHandle23D[i]=-1;
            vertexColorsHandle3D[i]=-1;
            solidColorHandle3D[i]=-1;
            viewMatrixHandle3D[i]=-1;
            modelMatrixHandle3D[i]=-1;
            projectionsMatrixHandle3D[i]=-1;
            multitexHandle3D[i]=-1;
            textureUnit0Handle3D[i]=-1;
            textureUnit1Handle3D[i]=-1;
            fogEnabledHandle3D[i]=-1;
        }
    }
    /**
     * Calls glBlendFunc only when type differs from lastBlend. Additive uses (ONE, ONE), which
     * adds source and destination. Multiply uses (DST_COLOR, ZERO), which gives source times
     * destination. Any other value uses premultiplied-alpha blending (ONE, ONE_MINUS_SRC_ALPHA).
     */
    @Override
    public void setBlendState(BlendState type)
    {
        if(type!=lastBlend)
        {
            if(type== BlendState.Additive)
                GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE);
            else if(type==BlendState.Multiply)
                GLES20.glBlendFunc(GLES20.GL_DST_COLOR, GLES20.GL_ZERO);
            else
                GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
            lastBlend=type;
        }



    }
    public void resetStateValues()
    {
        super.resetStateValues();

    }


    /**
     * Resets both buffer caches to -1 so the first bind after disposal goes to GL even if it
     * repeats an old name.
     */
    public void disposeObjects()
    {
        lastBufferObject=-1;
        lastIndexBuffer=-1;
        super.disposeObjects();
    }
    /**
     * Generates one texture name and returns it without binding it.
     */
    public int createTextureID()
    {
        int[] temp=new int[1];
        GLES20.glGenTextures(1, temp, 0);
        return temp[0];
    }
    /**
     * Records every requested unit but calls glActiveTexture only for units the device has. With
     * maxTextureUnits 1, setActiveTexture(1) sets activeTexture to 1 while GL and
     * lastActiveTexture stay on 0. setTexCoordBuffer then sees unit 1 with too few units and does
     * nothing.
     */
    public void setActiveTexture(int unit)
    {
        if(activeTexture==unit)
            return;
        activeTexture=unit;
        if(activeTexture>=maxTextureUnits)
            return;
        // This can be false even when activeTexture changed. For example, after an unsupported
        // unit 1 was requested, returning to 0 finds GL already on unit 0 and issues no call.
        if(lastActiveTexture!=unit)
        {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0+unit);
            lastActiveTexture=unit;
        }

    }

    /**
     * Selects the unit through setActiveTexture and records the flag in
     * textureMappingEnabled[unit], so unit must lie within that array.
     */
    public void enableTextureMapping(int unit,boolean flag) {
        setActiveTexture(unit);
        if(textureMappingEnabled[unit]!=flag) {
            if(unit>maxTextureUnits) {
                if (flag)
                    GLES20.glEnable(GLES20.GL_TEXTURE_2D);
                else
                    GLES20.glDisable(GLES20.GL_TEXTURE_2D);
            }
        }
        textureMappingEnabled[unit] = flag;




    }
    /**
     * Skips null. glBindTexture acts on the active unit, so unit 0 is selected first. The bind is
     * skipped when GameActivity.currentTexture0 already holds tex, but tex.setNearest still runs
     * on every call.
     */
    public void bindTexture(Texture2D tex)
    {
        if(tex==null)
            return;
        if(GameActivity.currentTexture0!=tex)
        {
            setActiveTexture(0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, tex.texture);
        }
        tex.setNearest(GameActivity.pixelPerfect);
        GameActivity.currentTexture0=tex;

    }

    /**
     * With fewer than two units the GL bind and setNearest are skipped, yet currentTexture1 is
     * still updated. Later calls with the same texture are therefore skipped too.
     */
    public void bindTexture1(Texture2D tex)
    {
        if(tex==null)
            return;
        if(GameActivity.currentTexture1!=tex)
        {
            setActiveTexture(1);
            if(maxTextureUnits>=2)
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, tex.texture);
        }
        if(maxTextureUnits>=2)
        tex.setNearest(GameActivity.pixelPerfect);
        GameActivity.currentTexture1=tex;

    }
    /**
     * Needs at least three units. Otherwise it returns before touching the cache or GL. The normal
     * map goes on unit 2.
     */
    public void bindTextureNormale(Texture2D tex)
    {
        if(tex==null)
            return;
        if(maxTextureUnits<3)
            return;
        if(GameActivity.currentTexture2!=tex)
        {
            setActiveTexture(2);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, tex.texture);
        }
        tex.setNearest(GameActivity.pixelPerfect);
        GameActivity.currentTexture2=tex;

    }
    /**
     * Needs at least four units and binds to unit 3. Otherwise it returns without changing any
     * state.
     */
    public void bindTextureSpecular(Texture2D tex)
    {
        if(tex==null)
            return;
        if(maxTextureUnits<4)
            return;
        if(GameActivity.currentTexture2!=tex)
        {
            setActiveTexture(3);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, tex.texture);
        }
        tex.setNearest(GameActivity.pixelPerfect);
        GameActivity.currentTexture2=tex;

    }
    /**
     * Sends the uniform only when the flag changes. The cached flag is written on every call.
     */
    public void enableAlphaTest(boolean flag)
    {
        if(alphaTestEnabled!=flag)
        {
            GLES20.glUniform1i(alphaTestHandle, (flag)? 1:0);
        }
        alphaTestEnabled=flag;
    }


    /**
     * Toggles GL only on a change. In 3D mode the flag is also copied into mode3DState, while
     * calls made in 2D mode leave mode3DState as it was.
     */
    public void setDepthTest(boolean flag)
    {
        if(depthTestEnabled!=flag) {
            if (flag)
                GLES20.glEnable(GLES20.GL_DEPTH_TEST);
            else
                GLES20.glDisable(GLES20.GL_DEPTH_TEST);

        }
        depthTestEnabled=flag;
        if(!is2DMode)
            mode3DState.depthTest=flag;
    }
    /**
     * GL_ALWAYS lets every fragment pass the depth test regardless of stored depth.
     */
    public void setDepthFuncAlways()
    {
        GLES20.glDepthFunc(GLES20.GL_ALWAYS);
    }
    /**
     * GL_LEQUAL, also the default set in setUpView, lets fragments at equal depth pass, so
     * geometry drawn again at the same depth is not rejected.
     */
    public void setDepthFuncLEqual()
    {
        GLES20.glDepthFunc(GLES20.GL_LEQUAL);
    }

    /**
     * Applies to the texture bound on the current active unit, so bind first. The values are
     * normally the REPEAT and CLAMP_TO_EDGE fields set in the constructor.
     */
    @Override
    public void setTextureWrapMode(int wrapS, int wrapT) {
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, wrapS);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, wrapT);
    }

    /**
     * Like the wrap mode, this changes the texture bound on the active unit. For example,
     * (NEAREST, NEAREST) gives unfiltered texels.
     */
    @Override
    public void setTextureFiltering(int minFilter, int magFilter) {
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, minFilter);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, magFilter);
    }

    /**
     * Enables or disables the vColor attribute array only when the request differs from
     * colorArrayEnabled. The cached flag is updated on every call.
     */
    public void enableColorArray(boolean flag)
    {
        if(flag)
        {
            if(!colorArrayEnabled)
            {
                GLES20.glEnableVertexAttribArray(vertexColorsHandle);
                GLES20.glUniform1i(colorPixelArrayHandle,1);
            }

        }
        else
        {
            if(colorArrayEnabled)
            {
                GLES20.glDisableVertexAttribArray(vertexColorsHandle);
                GLES20.glUniform1i(colorPixelArrayHandle,0);
            }
        }
        colorArrayEnabled=flag;
    }

    /**
     * Same change-only pattern for the position attribute. In 3D mode the flag is also mirrored
     * into mode3DState.
     */
    public void enableVertexArray(boolean flag)
    {
        if(flag)
        {
            if(!vertexArrayEnabled)
            GLES20.glEnableVertexAttribArray(vertexPositionsHandle);

        }
        else
        {
            if(vertexArrayEnabled)
            GLES20.glDisableVertexAttribArray(vertexPositionsHandle);
        }
        vertexArrayEnabled=flag;
        if(!is2DMode)
            mode3DState.vertexArray=flag;
    }
    /**
     * Same change-only pattern for the normal attribute, mirrored into mode3DState while in 3D
     * mode.
     */
    public void enableNormaleArray(boolean flag)
    {
        if(flag)
        {
            if(!normaleArrayEnabled)
            GLES20.glEnableVertexAttribArray(vertexNormaleHandle);

        }
        else
        {
            if(normaleArrayEnabled)
            GLES20.glDisableVertexAttribArray(vertexNormaleHandle);
        }
        normaleArrayEnabled=flag;
        if(!is2DMode)
            mode3DState.normalArray=flag;
    }


    /**
     * Unit 0 maps to the vTexCoord attribute. Unit 1 maps to vTexCoord2 only when the device has
     * at least two units. Any other unit only updates the flags. The call also changes the active
     * texture unit as a side effect.
     */
    public void enableTexCoordArray(int unit,boolean flag)
    {
        setActiveTexture(unit);
        if(flag)
        {
            if(!texCoordArrayEnabled[unit]) {
                if(unit==0)
                    GLES20.glEnableVertexAttribArray(texCoordHandle);
                else if(unit==1 && maxTextureUnits>1)
                    GLES20.glEnableVertexAttribArray(texCoordHandle2);
            }

        }
        else
        {
            if(texCoordArrayEnabled[unit]) {
                if(unit==0)
                    GLES20.glDisableVertexAttribArray(texCoordHandle);
                else if(unit==1 && maxTextureUnits>1)
                    GLES20.glDisableVertexAttribArray(texCoordHandle2);
            }
        }
        texCoordArrayEnabled[unit]=flag;
        if(!is2DMode)
            mode3DState.texCoordArray[unit]=flag;
    }
    public void clearColorBuffer()
    {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

    }
    public void clearDepthBuffer()
    {
        GLES20.glClear(GLES20.GL_DEPTH_BUFFER_BIT);
    }


    /**
     * The program switch happens only when coming from 2D mode. It selects program 0 and unit 0,
     * while a call made already in 3D mode keeps the current program. The superclass runs
     * afterwards in both cases.
     */
    @Override
    public void set3DMode(CCamera camera)
    {if(is2DMode) {
        activate3DShader(0);
        setActiveTexture(0);

    }

        super.set3DMode(camera);


    }
    /**
     * Entering 2D mode binds the 2D program and sets both buffer caches to -1, so the next
     * bindBuffer or bindIndexBuffer call is sent to GL. The superclass runs after the switch.
     */
    @Override
    public void set2DMode()
    {
        if(!is2DMode) {
            activate2DShader();
            lastIndexBuffer=-1;
            lastBufferObject=-1;
            setActiveTexture(0);
        }
        super.set2DMode();


    }

    /**
     * Does nothing while the 2D program is already current. Otherwise it resets superclass state
     * and every current handle, which also marks each 3D program inactive. It then queries the 2D
     * locations once, copies them into the current handles, binds the program and points its
     * sampler at unit 0.
     */
    public void activate2DShader()
    {


        if(!get2DShaderLocation) {
            resetStateValues();
            resetAllHandles();

            if(!get2DHandles) {



                vertexPositionsHandle2D = GLES20.glGetAttribLocation(mProgram2D, "vPosition");

                texCoordHandle2D = GLES20.glGetAttribLocation(mProgram2D, "vTexCoord");

                solidColorHandle2D = GLES20.glGetUniformLocation(mProgram2D, "sColor");

                viewMatrixHandle2D = GLES20.glGetUniformLocation(mProgram2D, "uVMatrix");

                modelMatrixHandle2D = GLES20.glGetUniformLocation(mProgram2D, "uMMatrix");

                projectionsMatrixHandle2D = GLES20.glGetUniformLocation(mProgram2D, "uPMatrix");

                textureUnit0Handle2D = GLES20.glGetUniformLocation(mProgram2D, "textureUnit0");
                get2DHandles = true;


            }
            vertexPositionsHandle=vertexPositionsHandle2D;
            texCoordHandle=texCoordHandle2D;

            solidColorHandle=solidColorHandle2D;

            viewMatrixHandle=viewMatrixHandle2D;

            modelMatrixHandle=modelMatrixHandle2D;

            projectionsMatrixHandle=projectionsMatrixHandle2D;

            textureUnit0Handle=textureUnit0Handle2D;


            get2DShaderLocation=true;
            // glUniform* writes to the program in use, so the program has to be bound before the
            // sampler and fog uniforms are set.
            GLES20.glUseProgram(mProgram2D);
            GLES20.glUniform1i(textureUnit0Handle, 0);
            // This uploads the cached fogEnabled flag to the newly bound program. The 2D program
            // has no fogEnabled uniform, and resetAllHandles left fogEnabledHandle at -1, which
            // makes glUniform1i a no-op.
            updateShaderVars();

        }

    }
/**
 * Uniform values belong to each program separately, so the cached fog flag is pushed again after
 * every program switch.
 */
void updateShaderVars()
{
    GLES20.glUniform1i(fogEnabledHandle, (fogEnabled)? 1:0);

}

    /**
     * Requesting program 2 with fewer than two units falls back to program 0. For example,
     * activate3DShader(2) on an API 10 device binds program 0. A switch follows the same reset,
     * query-once and copy steps as activate2DShader.
     */
    public void activate3DShader(int shader)
    {
        // the multitexture shader needs a second texture unit
        if(maxTextureUnits<2 && shader==2)
            shader=0;
        current3DShader=shader;
        if(!get3DShaderLocation[current3DShader]) {
            resetStateValues();
            resetAllHandles();
            // The flag is set before the queries. Whatever they return, including -1, becomes the
            // cached value.
            if(!get3DHandles[current3DShader]) {
                get3DHandles[current3DShader]=true;
                vertexPositionsHandle3D[current3DShader] = GLES20.glGetAttribLocation(mProgram3D[current3DShader], "vPosition");

                texCoordHandle3D[current3DShader] = GLES20.glGetAttribLocation(mProgram3D[current3DShader], "vTexCoord");
                texCoordHandle23D[current3DShader] = GLES20.glGetAttribLocation(mProgram3D[current3DShader], "vTexCoord2");

                vertexColorsHandle3D[current3DShader] = GLES20.glGetAttribLocation(mProgram3D[current3DShader], "vColor");

                solidColorHandle3D[current3DShader] = GLES20.glGetUniformLocation(mProgram3D[current3DShader], "sColor");

                viewMatrixHandle3D[current3DShader] = GLES20.glGetUniformLocation(mProgram3D[current3DShader], "uVMatrix");

                modelMatrixHandle3D[current3DShader] = GLES20.glGetUniformLocation(mProgram3D[current3DShader], "uMMatrix");

                projectionsMatrixHandle3D[current3DShader] = GLES20.glGetUniformLocation(mProgram3D[current3DShader], "uPMatrix");

                multitexHandle3D[current3DShader] = GLES20.glGetUniformLocation(mProgram3D[current3DShader], "multitex");
                textureUnit0Handle3D[current3DShader] = GLES20.glGetUniformLocation(mProgram3D[current3DShader], "textureUnit0");
                textureUnit1Handle3D[current3DShader] = GLES20.glGetUniformLocation(mProgram3D[current3DShader], "textureUnit1");
                fogEnabledHandle3D[current3DShader] = GLES20.glGetUniformLocation(mProgram3D[current3DShader], "fogEnabled");
            }
            vertexPositionsHandle=vertexPositionsHandle3D[current3DShader];
            texCoordHandle=texCoordHandle3D[current3DShader];
            texCoordHandle2=texCoordHandle23D[current3DShader];

            vertexColorsHandle=vertexColorsHandle3D[current3DShader];

            solidColorHandle=solidColorHandle3D[current3DShader];

            viewMatrixHandle=viewMatrixHandle3D[current3DShader];

            modelMatrixHandle=modelMatrixHandle3D[current3DShader];

            projectionsMatrixHandle=projectionsMatrixHandle3D[current3DShader];

            multitexHandle=multitexHandle3D[current3DShader];
            textureUnit0Handle=textureUnit0Handle3D[current3DShader];
            textureUnit1Handle=textureUnit1Handle3D[current3DShader];
            fogEnabledHandle=fogEnabledHandle3D[current3DShader];
            get3DShaderLocation[current3DShader]=true;
            GLES20.glUseProgram(mProgram3D[current3DShader]);
            // Samplers textureUnit0 and textureUnit1 read units 0 and 1. In program 1 these
            // locations are -1, so GL ignores both calls.
            GLES20.glUniform1i(textureUnit0Handle, 0);
            GLES20.glUniform1i(textureUnit1Handle, 1);
            // The new program does not hold the view and projection values uploaded to other
            // programs. Flagging both matrices as changed makes the next draw or setUpView upload
            // them again.
            mainGame.projectionMatrix.changed=true;
            mainGame.viewMatrix.changed=true;
            updateShaderVars();
        }
    }
    /**
     * Uploads sColor only when some component differs from the cached one. super.setSolidColor
     * stores the new cache values.
     */
    public void setSolidColor(float r,float g,float b,float a)
    {
        if(solidColorA!=a || solidColorB!=b || solidColorG!=g || solidColorR!=r)
        {

            super.setSolidColor(r, g, b, a);
            GLES20.glUniform4f(solidColorHandle, r, g, b, a);

        }
    }
    /**
     * Changes the GL clear color only when some component differs from the cache. The cache is
     * updated by super.setClearColor first, and its fields are then passed to GL.
     */
    public void setClearColor(float r,float g,float b,float a)
    {

        if(clearColorA!=a || clearColorB!=b || clearColorG!=g || clearColorR!=r)
        {
            super.setClearColor(r, g, b, a);
            GLES10.glClearColor(clearColorR, clearColorG, clearColorB, clearColorA);
        }
    }







    /**
     * Compiles both stages and logs a short error plus the info log at verbose level on failure. A
     * shader that fails to compile is deleted and its id set to 0. A program is still created,
     * linked and returned even when linking fails, which is only logged.
     */
    int createShader(String vertice,String fragment) {

        int vshader= GLES20.glCreateShader(GLES20.GL_VERTEX_SHADER);
        int fshader=GLES20.glCreateShader(GLES20.GL_FRAGMENT_SHADER);
        GLES20.glShaderSource(vshader, vertice);
        GLES20.glCompileShader(vshader);
        // This single-element array receives the vertex compile status, then the fragment compile
        // status, then the link status.
        int status[]=new int[1];
        GLES20.glGetShaderiv(vshader,GLES20.GL_COMPILE_STATUS,status,0);
        if (status[0]==0) {
            Log.e("Shader","Could not compile vshader");
            Log.v("Shader","Could not compile vshader:"+GLES20.glGetShaderInfoLog(vshader));
            GLES20.glDeleteShader(vshader);
            vshader=0;
        }

        GLES20.glShaderSource(fshader, fragment);
        GLES20.glCompileShader(fshader);
        GLES20.glGetShaderiv(fshader,GLES20.GL_COMPILE_STATUS,status,0);
        if (status[0]==0) {
            Log.e("Shader","Could not compile fshader");
            Log.v("Shader","Could not compile fshader:"+GLES20.glGetShaderInfoLog(fshader));
            GLES20.glDeleteShader(fshader);
            fshader=0;
        }

        int progId=GLES20.glCreateProgram();
        GLES20.glAttachShader(progId, vshader);
        GLES20.glAttachShader(progId, fshader);
        GLES20.glLinkProgram(progId);
        GLES20.glGetProgramiv(progId,GLES20.GL_LINK_STATUS,status,0);
        if (status[0]==0) {
            Log.e("Shader","Could not link shader");
            Log.v("Shader","Could not link shader:"+GLES20.glGetProgramInfoLog(progId));
        }

        return progId;
    }


    /**
     * Runs on the GL thread whenever a context is created, so all programs are rebuilt for each
     * new context. The array indices match the shader numbers that activate3DShader takes. The 2D
     * program is bound before the superclass runs, and the clear color is then applied from the
     * cache to the new context.
     */
    @Override
    public void onSurfaceCreated(GL10 unused, EGLConfig config) {
        mProgram2D =createShader(vertexShaderCode2D, fragmentShaderCode2D);

        mProgram3D[0]=createShader(vertexShaderCode3D, fragmentShaderCode3D);
        mProgram3D[1]=createShader(vertexShaderCode3DS, fragmentShaderCode3DS);
        mProgram3D[2]=createShader(vertexShaderCode3DM, fragmentShaderCode3DM);

        activate2DShader();
        super.onSurfaceCreated(unused, config);

        GLES20.glClearColor(clearColorR, clearColorG, clearColorB, clearColorA);
    }
    /**
     * Sets every current handle to -1 and marks all programs inactive. The per-program location
     * caches and the get2DHandles and get3DHandles flags stay intact, so the next activation
     * rebinds without querying again.
     */
    void resetAllHandles()
    {
        solidColorHandle=-1;
        colorPixelArrayHandle=-1;

        viewMatrixHandle=-1;

        modelMatrixHandle=-1;

        projectionsMatrixHandle=-1;

        vertexPositionsHandle=-1;

        vertexColorsHandle=-1;
        vertexNormaleHandle=-1;
        texCoordHandle=-1;
        texCoordHandle2=-1;

        textureUnit0Handle=-1;
        textureUnit1Handle=-1;
        textureUnitNormalHandle=-1;
        textureUnitSpecularHandle=-1;

        worldMatrixHandle=-1;
        alphaTestHandle=-1;

        multitexHandle=-1;
        fogEnabledHandle=-1;
        get2DShaderLocation=false;
        for(int i=0;i<num3DShaders;i++)
        {
            get3DShaderLocation[i]=false;
        }
    }
    /**
     * After the superclass, this clears with the cached color, turns depth testing off with LEQUAL
     * as the function, enables premultiplied-alpha blending and, in 16-bit screen mode, dithering.
     * It then uploads pending view and projection matrices to the current program and clears their
     * changed flags.
     */
    @Override
    public void setUpView()
    {
        super.setUpView();

        GLES20.glClearColor(clearColorR, clearColorG, clearColorB, clearColorA);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

        GLES20.glDisable(GLES20.GL_DEPTH_TEST);

        GLES20.glDepthFunc(GLES20.GL_LEQUAL);

        GLES20.glEnable(GLES20.GL_TEXTURE_2D);
        GLES20.glEnable(GLES20.GL_BLEND);
        if(mainGame.is16BitScreenMode)
            GLES20.glEnable(GLES20.GL_DITHER);
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);

        if(mainGame.viewMatrix.changed) {
            GLES20.glUniformMatrix4fv(viewMatrixHandle, 1, false, mainGame.viewMatrix.matrix, 0);
            mainGame.viewMatrix.changed=false;
        }
        if(mainGame.projectionMatrix.changed) {
            GLES20.glUniformMatrix4fv(projectionsMatrixHandle, 1, false, mainGame.projectionMatrix.matrix, 0);
            mainGame.projectionMatrix.changed=false;
        }



    }

    public void clearBuffer()
    {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);


    }
    public void setViewPort(int x,int y,int width,int height)
    {
        GLES20.glViewport(x, y, width, height);

    }
    /**
     * ARRAY_BUFFER is unbound first, because GL reads a client-side pointer only when no buffer
     * object is bound. The attribute is chosen by activeTexture as in enableTexCoordArray.
     */
    public void setTexCoordBuffer(FloatBuffer fb)
    {

        bindBuffer(0);
        if(activeTexture==0)
            GLES20.glVertexAttribPointer(texCoordHandle, 2, GLES20.GL_FLOAT, false, 0, fb);
        else if(activeTexture ==1 && maxTextureUnits>1)
            GLES20.glVertexAttribPointer(texCoordHandle2, 2, GLES20.GL_FLOAT, false, 0, fb);
    }
    /**
     * The first argument goes to GL as the stride and ptr as the byte offset into the buffer bound
     * to GL_ARRAY_BUFFER, three floats per normal.
     */
    public void setNormaleBuffer(int offset,int ptr)
    {
        GLES20.glVertexAttribPointer(vertexNormaleHandle, 3, GLES20.GL_FLOAT, false, offset, ptr);
    }
    /**
     * Four floats per vertex color, read from the bound GL_ARRAY_BUFFER with the first argument as
     * stride and ptr as byte offset.
     */
    public void setColorBuffer(int offset,int ptr)
    {
        GLES20.glVertexAttribPointer(vertexColorsHandle, 4, GLES20.GL_FLOAT, false, offset, ptr);
    }
    /**
     * Same attribute choice as the FloatBuffer variant, but it does not unbind. The caller must
     * have bound the buffer with bindBuffer, and ptr is a byte offset into it.
     */
    public void setTexCoordBuffer(int offset,int ptr)
    {
        if(activeTexture==0)
            GLES20.glVertexAttribPointer(texCoordHandle, 2, GLES20.GL_FLOAT, false, offset, ptr);
        else if(activeTexture ==1 && maxTextureUnits>1)
            GLES20.glVertexAttribPointer(texCoordHandle2, 2, GLES20.GL_FLOAT, false, offset, ptr);
    }
    /**
     * Three floats per position, read from the bound GL_ARRAY_BUFFER with the first argument as
     * stride and ptr as byte offset.
     */
    public void setVertexPositionsBuffer(int offset,int ptr)
    {
        GLES20.glVertexAttribPointer(vertexPositionsHandle, 3, GLES20.GL_FLOAT, false, offset, ptr);
    }

    /**
     * Forwards the matrix to mainGame with true. The next draw uploads mainGame's model matrix.
     */
    public void loadModelMatrix(CMatrix matrix)
    {
        mainGame.loadModelMatrix(matrix, true);

    }
    public void loadViewMatrix(CMatrix matrix)
    {
        mainGame.loadViewMatrix(matrix, true);
    }
    public void loadProjectionMatrix(CMatrix matrix)
    {
        mainGame.loadProjectionMatrix(matrix, true);
    }
    /**
     * Unbinds the element buffer so sb is read as client memory. The view and projection matrices
     * are sent only when flagged, and the model matrix on every call. Then length unsigned-short
     * indices are drawn as a triangle list, so 6 indices give 2 triangles.
     */
    public void calcProjectionModelViewMatrixAndDrawTriangles(int length,ShortBuffer sb)
    {
        bindIndexBuffer(0);
        if(mainGame.viewMatrix.changed) {
            GLES20.glUniformMatrix4fv(viewMatrixHandle, 1, false, mainGame.viewMatrix.matrix, 0);
            mainGame.viewMatrix.changed=false;
        }
        GLES20.glUniformMatrix4fv(modelMatrixHandle, 1, false, mainGame.modelMatrix.matrix, 0);
        if(mainGame.projectionMatrix.changed) {
            mainGame.projectionMatrix.changed=false;
            GLES20.glUniformMatrix4fv(projectionsMatrixHandle, 1, false, mainGame.projectionMatrix.matrix, 0);

        }
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, length, GLES20.GL_UNSIGNED_SHORT, sb);

    }






    /**
     * Unbinds ARRAY_BUFFER so vc is read from client memory, three floats per vertex.
     */
    public void setVertexPositionsBuffer(FloatBuffer vc)
    {
        bindBuffer(0);

        GLES20.glVertexAttribPointer(vertexPositionsHandle, 3, GLES20.GL_FLOAT, false, 0, vc);
    }

    /**
     * Draws count vertices starting at start as separate triangles. For example, count 6 gives two
     * triangles.
     */
    public void drawTriangles(int start,int count)
    {
        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, start, count);

    }
    /**
     * Each pair of vertices forms one segment. For example, count 4 from start 0 gives two lines.
     */
    public void drawLines(int start,int count)
    {
        GLES20.glDrawArrays(GLES20.GL_LINES, start, count);
    }
    /**
     * Uploads the model argument on every call. The view and projection matrices come from
     * mainGame and are sent only when their changed flag is set, which is then cleared.
     */
    public void calcAndSetProjectionModelViewMatrix(CMatrix model,CMatrix view)
    {
        if(mainGame.viewMatrix.changed) {
            GLES20.glUniformMatrix4fv(viewMatrixHandle, 1, false, mainGame.viewMatrix.matrix, 0);
            mainGame.viewMatrix.changed=false;
        }
        GLES20.glUniformMatrix4fv(modelMatrixHandle, 1, false, model.matrix, 0);
        if(mainGame.projectionMatrix.changed) {
            GLES20.glUniformMatrix4fv(projectionsMatrixHandle, 1, false, mainGame.projectionMatrix.matrix, 0);
            mainGame.projectionMatrix.changed=false;
        }
    }
    /**
     * Index 0 unbinds the element buffer, which the client-memory draw calls need so that their
     * ShortBuffer is read directly.
     */
    public void bindIndexBuffer(int ibuffer)
    {
        if(ibuffer!=lastIndexBuffer) {
            GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, ibuffer);
            lastIndexBuffer = ibuffer;
        }
    }
    public void bindBuffer(int buffer)
    {
        if(buffer!=lastBufferObject) {
            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, buffer);
            lastBufferObject = buffer;
        }
    }
    /**
     * Reads indices from offset 0 of the bound element buffer, so a non-zero index buffer must be
     * bound through bindIndexBuffer or createIndexBuffer.
     */
    public void drawTriangles(int count)
    {
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, count, GLES20.GL_UNSIGNED_SHORT, 0);

    }
    /**
     * Unbinds the element buffer first so ib is read as client-side indices.
     */
    public void drawTriangles(int count,ShortBuffer ib)
    {
        bindIndexBuffer(0);
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, count, GLES20.GL_UNSIGNED_SHORT, ib);

    }

    /**
     * Creating a buffer binds it, and the cached lastIndexBuffer or lastBufferObject follows.
     */
    public int createIndexBuffer(int size,ShortBuffer buffer)
    {
        int[] temp=new int[1];
        GLES20.glGenBuffers(1, temp, 0);
        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, temp[0]);
        lastIndexBuffer=temp[0];
        // size is in bytes: 300 short indices need 600. GL_STATIC_DRAW hints that the data is
        // written once and drawn many times.
        GLES20.glBufferData(GLES20.GL_ELEMENT_ARRAY_BUFFER,size, buffer, GLES20.GL_STATIC_DRAW);
        return temp[0];
    }
    /**
     * Same pattern for vertex data. size is in bytes, so 100 vertices of three floats need 100 × 3
     * × 4 = 1200.
     */
    public int createBuffer(int size,FloatBuffer buffer)
    {
        int[] buffers=new int[1];
        GLES20.glGenBuffers(1, buffers, 0);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, buffers[0]);
        lastBufferObject=buffers[0];
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER,size, buffer, GLES20.GL_STATIC_DRAW);
        return buffers[0];
    }
    public void replaceCurrentBufferWith(int destOffset,int size,FloatBuffer buffer)
    {
        // Writes into whatever is bound to GL_ARRAY_BUFFER, so bind the target with bindBuffer
        // first. destOffset and size are bytes and must lie inside the buffer's store, or GL
        // rejects the call with GL_INVALID_VALUE.
        GLES20.glBufferSubData(GLES20.GL_ARRAY_BUFFER, destOffset, size, buffer);
    }
    public void deleteBuffer(int buffer)
    {
        // Deletes a single buffer name.
        GLES20.glDeleteBuffers(1, new int[] {buffer}, 0);
    }

    public void deleteTexturID(int textureID)
    {
        // Deletes a single texture name.
        GLES20.glDeleteTextures(1, new int[] {textureID}, 0);


    }

    /**
     * The fog distances and color are fixed in the fragment shaders. This method switches fog on
     * and records fs in lastFogState.
     */
    public void setFog(CFogState fs)
    {
        enableFog(true);
        if(lastFogState!=fs)
        {
            lastFogState=fs;
        }
    }
    public void enableFog(boolean flag)
    {
        // The uniform goes only to the program currently in use. Other programs receive the flag
        // through updateShaderVars on their next activation.
        if(fogEnabled!=flag)
        {
            if(!flag)
            {
                GLES20.glUniform1i(fogEnabledHandle, 0);
            }
            else
            {

                GLES20.glUniform1i(fogEnabledHandle, 1);
            }

            fogEnabled=flag;
        }

    }
}
