/*
 * Robolectric tests of the engine's 3D side. They cover OpenGEX scene loading (meshes, materials,
 * cameras and lights), morph animation, placing and drawing a mesh, the camera's frustum, both
 * renderers, the solid colour and CVBO quads. Scenes are built from the text pieces NODE, CAMERA
 * and REST and written as .ogex files next to a texture. They are loaded from that directory with
 * a MatrixRecordingRenderer installed, so the tests can read the model matrix and the buffers the
 * renderer was given.
 */
package com.prilanor.engine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.prilanor.tapblox.EGMODE;
import com.prilanor.tapblox.TapBloxActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** The 3D path: OpenGEX scenes, camera and frustum, both renderers, and CVBO. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w768dp-h1024dp-mdpi")
public class Engine3DTest {
    /**
     * A box mesh moved to 5, 6, 7 by the last row of its column-major matrix. It has two morph
     * weight tracks: over one second the first weight runs from 1 to 0 and the second from 0 to 1.
     */
    static final String NODE = "GeometryNode $node1 {Name {string {\"box\"}} ObjectRef {ref {$geometry1}}"
            + " MaterialRef {ref {$material1}}"
            + " Transform {float[16] {{1,0,0,0, 0,1,0,0, 0,0,1,0, 5,6,7,1}}}"
            + " Animation {Track (target = %mw1) {Time {Key {float {0, 1}}} Value {Key {float {1, 0}}}}"
            + " Track (target = %mw2) {Time {Key {float {0, 1}}} Value {Key {float {0, 1}}}}}}\n";
    /**
     * A camera at z 10 with field of view 1, near 0.5 and far 50. The projection assertion derives
     * -(far + near) / (far - near) from these values.
     */
    static final String CAMERA = "CameraNode $node2 {Name {string {\"cam\"}} ObjectRef {ref {$camera1}}"
            + " Transform {float[16] {{1,0,0,0, 0,1,0,0, 0,0,1,0, 0,0,10,1}}}}\n"
            + "CameraObject $camera1\t{Param (attrib = \"fov\") {float {1.0}} Param (attrib = \"near\") {float {0.5}}"
            + " Param (attrib = \"far\") {float {50}}}\n";
    /**
     * A point light at 1, 2, 3 and a one-triangle geometry. Its two morph targets differ only in
     * the second vertex's x, 1 in the first and 3 in the second. The material has diffuse colour
     * 0.5, 0.25, 1 and the 82-pixel texture.
     */
    static final String REST = "LightNode $node3 {Name {string {\"lamp\"}} ObjectRef {ref {$light1}}"
            + " Transform {float[16] {{1,0,0,0, 0,1,0,0, 0,0,1,0, 1,2,3,1}}}}\n"
            + "GeometryObject $geometry1\t{Mesh (primitive = \"triangles\") {\n"
            + "\tVertexArray (attrib = \"position\") {float[3] {{0,0,0},{1,0,0},{0,2,0}}}\n"
            + "\tVertexArray (attrib = \"position\", morph = 1) {float[3] {{0,0,0},{1,0,0},{0,2,0}}}\n"
            + "\tVertexArray (attrib = \"position\", morph = 2) {float[3] {{0,0,0},{3,0,0},{0,2,0}}}\n"
            + "\tVertexArray (attrib = \"normal\") {float[3] {{0,0,1},{0,0,1},{0,0,1}}}\n"
            + "\tVertexArray (attrib = \"texcoord\") {float[2] {{0,0},{1,0},{0,1}}}\n"
            + "\tIndexArray {unsigned_int32[3] {{0,1,2}}}}}\n"
            + "Material $material1\t{Color (attrib = \"diffuse\") {float[3] {{0.5,0.25,1}}}"
            + " Texture (attrib = \"diffuse\") {string {\"gfx/blockRed.png\"}}}\n"
            + "LightObject $light1 (type = \"point\")\t{Color (attrib = \"light\") {float[3] {{1,0.5,0.25}}}}\n";

    /**
     * JUnit makes a new test instance for each test, so each test gets its own host.
     */
    final EngineHost host = new EngineHost();

    @After
    public void close() {
        host.close();
    }

    /**
     * Starts the game and writes the texture and the scene text. It then switches loading to that
     * directory and installs the recording renderer before loadFile, so every draw of the scene is
     * recorded.
     */
    COpenGex scene(String name, String text) throws Exception {
        TapBloxActivity game = host.start();
        EngineHost.sdFile("gfx/blockRed.png", host.asset("gfx/blockRed.png"));
        EngineHost.sdFile(name + ".ogex", text.getBytes());
        GameActivity.onSDCard = true;
        GameActivity.Renderer = new MatrixRecordingRenderer(game);
        return COpenGex.loadFile(game, name);
    }

    @Test
    public void aSceneLoadsItsMeshMaterialCameraAndLight() throws Exception {
        COpenGex scene = scene("scene", NODE + CAMERA + REST);
        assertEquals(1, scene.meshs.size());
        COpenGex.Mesh mesh = scene.meshs.get(0);
        assertEquals("box", mesh.name);
        assertEquals(3, mesh.vertizes);
        // Element 12 of the column-major matrix is the x translation, 5.
        assertEquals(5, mesh.getMatrix().getElement(12), 0);
        assertEquals(1, mesh.items.size());
        COpenGex.Material material = mesh.items.get(0).material;
        assertEquals(0.25f, material.diffuseColor.g, 0);
        assertEquals(82, material.diffuseTexture.get(0).Width);
        assertNotNull(mesh.boundingBox);

        assertEquals(1, scene.cameras.size());
        COpenGex.Camera camera = scene.cameras.get(0);
        assertEquals("cam", camera.name);
        // The camera's z, 10, appears at element 14 of its view matrix.
        assertEquals(10, camera.viewMatrix.getElement(14), 0);
        // Element 10 of the perspective projection is -(50 + 0.5) / (50 - 0.5), about -1.0202.
        assertEquals(-(50 + 0.5f) / (50 - 0.5f), camera.projectionMatrix.getElement(10), 1e-5);

        assertEquals(1, scene.lights.size());
        COpenGex.Light light = scene.lights.get(0);
        assertEquals(COpenGex.Light.LightType_Point, light.LightType);
        assertEquals(0.5f, light.color.g, 0);
        assertEquals(3, light.pos.Z, 0);
    }

    @Test
    public void aSceneWithoutACameraGetsTheDefaultOne() throws Exception {
        // Without a CameraNode, the loader adds a camera named defaultCamera.
        COpenGex scene = scene("nocamera", NODE + REST);
        assertEquals(1, scene.cameras.size());
        assertEquals("defaultCamera", scene.cameras.get(0).name);
    }

    @Test
    public void aStaticNodeKeepsItsOwnItemsFogAndFrameRange() throws Exception {
        // A mesh with no normals. Its first material ref points to an unknown id and its second to
        // material1, and useMist false switches its fog off.
        String plain = "GeometryNode $node4 {Name {string {\"plain\"}} ObjectRef {ref {$geometry2}}"
                + " MaterialRef (index = 0) {ref {$nomaterial}} MaterialRef (index = 1) {ref {$material1}}"
                + " Param (attrib = \"useMist\") {bool {false}}"
                + " Transform {float[16] {{1,0,0,0, 0,1,0,0, 0,0,1,0, 0,0,0,1}}}}\n"
                + "GeometryObject $geometry2\t{Mesh (primitive = \"triangles\") {\n"
                + "\tVertexArray (attrib = \"position\") {float[3] {{0,0,0},{1,0,0},{0,2,0}}}\n"
                + "\tIndexArray (material = 0) {unsigned_int32[3] {{0,1,2}}}\n"
                + "\tIndexArray (material = 1) {unsigned_int32[6] {{0,1,2},{0,2,1}}}}}\n";
        COpenGex scene = scene("plain", NODE + plain + CAMERA + REST);
        assertEquals("loads without normals", 2, scene.meshs.size());
        COpenGex.Mesh mesh = scene.meshs.get(1);
        assertEquals("plain", mesh.name);
        // Only the index array whose material was found becomes an item.
        assertEquals("the item of the found material", 1, mesh.items.size());
        assertEquals(12, mesh.items.get(0).indexArraySize);
        assertFalse("useMist false turns fog off", mesh.fogEnabled);
        // With the frame range 0 to 1, the box at 0.5 s has its second vertex at x 2.
        scene.setFrameRange(0, 1);
        scene.update(0.5f);
        assertEquals(2, scene.meshs.get(0).positions[3], 1e-5);
    }

    @Test
    public void aMorphAnimationTweensLoopsOrStops() throws Exception {
        COpenGex scene = scene("scene", NODE + CAMERA + REST);
        COpenGex.Mesh mesh = scene.meshs.get(0);
        // positions[3] is the second vertex's x. At 0.5 s both weights are 0.5, so x is 0.5 * 1 +
        // 0.5 * 3 = 2.
        scene.update(0.5f);
        assertEquals("halfway from x 1 to 3", 2, mesh.positions[3], 1e-5);
        // Another 0.75 s runs past the one-second track, and the test expects the first key's
        // value, x 1.
        scene.update(0.75f);
        assertEquals("wrapped to the first key", 1, mesh.positions[3], 1e-5);
        assertFalse(scene.isAnimStopped());
        // With setLoop(0) the animation plays once and then stops. setLoop(-1) loops again, and
        // 0.25 s later x is 1.5, a quarter of the way from 1 to 3.
        scene.setLoop(0);
        scene.update(0.5f);
        scene.update(0.75f);
        assertTrue("played once, then stopped", scene.isAnimStopped());
        scene.setLoop(-1);
        scene.update(0.25f);
        assertEquals(1.5f, mesh.positions[3], 1e-5);
        // stopAnim freezes the pose, so a further update leaves x at 1.5.
        scene.stopAnim();
        scene.update(0.25f);
        assertEquals(1.5f, mesh.positions[3], 1e-5);
    }

    /**
     * Records the model matrix of each draw and every bound buffer id, then passes each call on to
     * the GLES 1 renderer.
     */
    static class MatrixRecordingRenderer extends CEGL10Renderer {
        CMatrix lastModel;
        final List<Integer> bound = new ArrayList<Integer>();

        MatrixRecordingRenderer(GameActivity game) {
            super(game);
        }

        @Override
        public void calcAndSetProjectionModelViewMatrix(CMatrix model, CMatrix view) {
            lastModel = model;
            super.calcAndSetProjectionModelViewMatrix(model, view);
        }

        @Override
        public void bindBuffer(int id) {
            bound.add(id);
            super.bindBuffer(id);
        }
    }

    @Test
    public void setMeshToAndDrawPlaceTheMeshAndTheCameraFollowsLookAtAndTranslate() throws Exception {
        COpenGex scene = scene("scene", NODE + CAMERA + REST);
        MatrixRecordingRenderer renderer = (MatrixRecordingRenderer) GameActivity.Renderer;
        CCamera camera = new CCamera(60, 1, 1, 100);
        // The camera looks from z 10 at the origin. The near plane (index 4) gives the origin a
        // positive distance and z 20 a negative one, and the left plane (index 0) puts x -100
        // outside.
        camera.LookAt(new Vector3(0, 0, 10), new Vector3(0, 0, 0), new Vector3(0, 1, 0));
        Plane near = camera.frustum.planes[4];
        assertTrue(near.DotCoordinate(new Vector3(0, 0, 0)) > 0);
        assertTrue(near.DotCoordinate(new Vector3(0, 0, 20)) < 0);
        assertTrue(camera.frustum.planes[0].DotCoordinate(new Vector3(-100, 0, 0)) < 0);

        // The camera has not turned, so the first element of its inverse matrix is 1.
        assertEquals(1, camera.getInverseMatrix().getElement(0), 1e-5);
        // set3DMode loads the camera's view, which moves the world by -10 along z.
        renderer.set3DMode(camera);
        assertEquals(-10, host.game.viewMatrix.getElement(14), 1e-5);
        // With the turn, the node's offset 5, 6, 7 becomes -6, 5, 7 and is added to 10, 20, 30.
        // Without the turn, x is back to 10 + 5.
        scene.setMeshTo(new Vector3(10, 20, 30), new Vector3(0, 90, 0), null);
        scene.draw();
        assertEquals(10 - 6, renderer.lastModel.getElement(12), 1e-4);
        assertEquals(20 + 5, renderer.lastModel.getElement(13), 1e-4);
        assertEquals(37, renderer.lastModel.getElement(14), 1e-4);
        scene.setMeshTo(new Vector3(10, 20, 30), new Vector3(0, 0, 0), null);
        scene.draw();
        assertEquals("turned back", 10 + 5, renderer.lastModel.getElement(12), 1e-4);
        // The renderer's GL surface is a child of the game's rl view.
        assertSame("the renderer's surface is shown", host.game.rl, renderer.glSurface.getParent());

        // After dispose, a reloaded scene binds only its own buffer id when drawn.
        scene.dispose();
        COpenGex again = COpenGex.loadFile(host.game, "scene");
        renderer.bound.clear();
        again.draw();
        assertEquals("the next scene binds its buffer", List.of(again.meshs.get(0).vboId), renderer.bound);

        // The point lists are x, y, z triples, so the box from 1 to 2 lies inside the box from 0
        // to 10.
        BoundingBox outer = BoundingBox.CreateFromPoints(new float[] {0, 0, 0, 10, 10, 10}, 6);
        assertTrue(outer.Contains(BoundingBox.CreateFromPoints(new float[] {1, 1, 1, 2, 2, 2}, 6)));
        // A plane through three points at z 5 passes through every point with z 5.
        Plane plane = Plane.createPlaneFromTriangle(new Vector3[] {new Vector3(0, 0, 5), new Vector3(1, 0, 5), new Vector3(0, 1, 5)}, 0);
        assertEquals("through the triangle", 0, plane.DotCoordinate(new Vector3(3, 4, 5)), 1e-5);

        // Translate moves the camera to z -10 while it keeps looking at the origin. It now faces
        // the other way, so the inverse's first element is -1 and the near plane tests flip sides.
        camera.Translate(0, 0, -20);
        assertEquals("turned round to look at the origin", -1, camera.getInverseMatrix().getElement(0), 1e-5);
        near = camera.frustum.planes[4];
        assertTrue(near.DotCoordinate(new Vector3(0, 0, 0)) > 0);
        assertTrue(near.DotCoordinate(new Vector3(0, 0, -20)) < 0);
    }

    @Test
    public void theGameRunsThroughTheGles2RendererWhenAskedAndGles1ByDefault() {
        // forceEGL10 false selects the GLES 2 renderer, and after four frames the game is in its
        // menu. A fresh start without that setting gets the GLES 1 renderer.
        host.driver.create().forceEGL10 = false;
        host.start();
        host.driver.frames(4);
        assertTrue(GameActivity.Renderer instanceof CEGL20Renderer);
        assertEquals(EGMODE.GMODE_MENU, host.game.GameMode);
        host.driver.close();
        host.start();
        assertEquals(CEGL10Renderer.class, GameActivity.Renderer.getClass());
    }

    @Test
    public void theSolidColourKeepsGreenAndBlueApart() {
        host.start();
        CStateRenderer renderer = GameActivity.Renderer;
        // Setting green and blue to opposite values, both ways round, shows that neither channel
        // takes the other's value.
        renderer.setSolidColor(1, 0, 1, 1);
        assertEquals(0, renderer.solidColorG, 0);
        assertEquals(1, renderer.solidColorB, 0);
        renderer.setSolidColor(1, 1, 0, 1);
        assertEquals(1, renderer.solidColorG, 0);
        assertEquals(0, renderer.solidColorB, 0);
    }

    @Test
    public void theGles2RendererLoadsTheViewMatrixIntoTheView() {
        host.driver.create().forceEGL10 = false;
        TapBloxActivity game = host.start();
        CMatrix view = new CMatrix();
        // A translation of 1, 2, 3 puts 3 at element 14.
        CMatrix.translateM(view, 1, 2, 3);
        game.copyMatrix(new CMatrix(), game.modelMatrix);
        ((CEGL20Renderer) GameActivity.Renderer).loadViewMatrix(view);
        // loadViewMatrix fills the game's view matrix and leaves the model matrix as it was.
        assertEquals(3, game.viewMatrix.getElement(14), 0);
        assertEquals(0, game.modelMatrix.getElement(14), 0);
        // Computing the combined matrix clears the view's changed flag, and setting a new scale
        // sets the flag again.
        GameActivity.Renderer.calcAndSetProjectionModelViewMatrix(game.modelMatrix, game.viewMatrix);
        assertFalse(game.viewMatrix.changed);
        CMatrix.setScaleM(game.viewMatrix, 2, 2, 2);
        assertTrue("a new scale is uploaded on the next draw", game.viewMatrix.changed);
        CEGL20Renderer gles2 = (CEGL20Renderer) GameActivity.Renderer;
        // After switching from a 3D shader to the 2D shader, the fog handle is -1.
        gles2.activate3DShader(0);
        gles2.activate2DShader();
        assertEquals("the 2D program gets no fog value", -1, gles2.fogEnabledHandle);
    }

    @Test
    public void aVboBuildsATexturedQuadAndChangesItsTextureCoordinates() {
        CVBO quad = new CVBO();
        // The arguments are x 10, y 20, width 30, height 40 and texture coordinates 0 to 1. The
        // four corners are three floats each, from the bottom left through the right-hand corners
        // to the top left.
        quad.createQuadWithTextureCoords(10, 20, 30, 40, 0, 0, 1, 1);
        float[] data = new float[36];
        quad.mVertexBuffer.get(data);
        // get advances the buffer's position, so it is rewound before the next read.
        quad.mVertexBuffer.position(0);
        assertArrayEquals(new float[] {10, 20, 0, 40, 20, 0, 40, 60, 0, 10, 60, 0}, java.util.Arrays.copyOf(data, 12), 0);
        // Six indices make the two triangles of the quad.
        assertEquals(6, quad.mIndexBuffer.capacity());
        // The arguments give u from 0.5 to 1 and v from 0.25 to 0.75, stored after the twelve
        // position floats.
        quad.setQuadWithTexCoords(0.5f, 0.25f, 0.5f, 0.5f);
        quad.mVertexBuffer.get(data);
        assertArrayEquals(new float[] {0.5f, 0.25f, 1, 0.25f, 1, 0.75f, 0.5f, 0.75f}, java.util.Arrays.copyOfRange(data, 12, 20), 0);
        // The second read started at 0, so setQuadWithTexCoords left the position where it was.
        assertEquals(0, quad.mVertexBuffer.position() - 36);
    }
}
