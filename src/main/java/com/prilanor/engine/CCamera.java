/*
 * Holds a camera's position, target and up vector, and keeps a view matrix (invMatrix) plus a
 * frustum built from projection times view. LookAt rebuilds the view matrix and frustum at once.
 * Rotate and Translate only change the stored vectors and set matrixNeedChange. getInverseMatrix
 * rebuilds through calculateMatrix only while that flag is set, so callers should fetch the matrix
 * through it after moving the camera.
 */
package com.prilanor.engine;

public class CCamera {
    public Vector3 position = new Vector3();
    /**
     * Default target is one unit along +Y from the origin, with +Z as up (upVector below).
     */
    public Vector3 lookAt = new Vector3(0,1,0);
    private Vector3 tmpRotation = new Vector3();
    public Vector3 rotation = new Vector3(0,90,0);
 
    public Vector3 upVector = new Vector3(0,0,1);
    /**
     * Starts true so the first getInverseMatrix call builds the matrices.
     */
    boolean matrixNeedChange = true;
    /**
     * Scratch matrix for the projection × view product handed to the frustum; LookAt and
     * calculateMatrix both overwrite it.
     */
    CMatrix bufMatrix = new CMatrix();
    public CMatrix projectionMatrix;
    public BoundingFrustum frustum;

    private CMatrix invMatrix;
    private CMatrix matrix;
    private CMatrix defaultMatrix;

    public CCamera(float fov, float aspect, float zNear, float zFar) {
        projectionMatrix = CMatrix.perspectiveM(fov,aspect,zNear,zFar);
        frustum = new BoundingFrustum(projectionMatrix);
        invMatrix = new CMatrix();
        matrix = new CMatrix();
        defaultMatrix = new CMatrix();
    }

    public CCamera(float left, float right, float bottom, float top, float zNear, float zFar) {
        projectionMatrix = CMatrix.orthoM(left,right,bottom,top,zNear,zFar);
        frustum = new BoundingFrustum(projectionMatrix);
        defaultMatrix = new CMatrix();
        invMatrix = new CMatrix();
        matrix = new CMatrix();
    }

    /**
     * The given projection object is kept by reference, so later changes to it show through here,
     * but the frustum is only rebuilt by LookAt or calculateMatrix.
     */
    public CCamera(CMatrix projectionMatrix, CMatrix defaultMatrix) {
        this.projectionMatrix = projectionMatrix;
        frustum = new BoundingFrustum(projectionMatrix);
        invMatrix = new CMatrix();
        matrix = new CMatrix();
        this.defaultMatrix = defaultMatrix;
    }

    /**
     * Builds a right-handed view matrix straight into invMatrix, then stores copies of the three
     * vectors. It does not clear matrixNeedChange, so a pending Rotate or Translate still causes a
     * rebuild on the next getInverseMatrix.
     */
    public void LookAt(Vector3 position, Vector3 lookAt, Vector3 UpVektor){
        CMatrix.LookAtRH(position, lookAt, UpVektor, invMatrix);
        upVector.copyFromVector(UpVektor);
        this.position.copyFromVector(position);
        this.lookAt.copyFromVector(lookAt);
        // Projection first, then view, so the frustum is built from the combined clip-space
        // transform.
        CMatrix.multiplyMM(bufMatrix,projectionMatrix,invMatrix);
        frustum.changeFrustum(bufMatrix);
    }

    public void Rotate(float x, float y, float z){
        // All-zero deltas return early so the matrices are not marked for a rebuild.
        if (x==0 && y == 0 && z==0)
            return;

        tmpRotation.X+=x;
        tmpRotation.Y+=y;
        tmpRotation.Z+=z;
        rotation.X+=x;
        rotation.Y+=y;
        rotation.Z+=z;

        matrixNeedChange = true;
    }

    public void Translate(float x, float y, float z){
        if (x==0 && y == 0 && z==0)
            return;
        position.X+=x;
        position.Y+=y;
        position.Z+=z;
  
        matrixNeedChange = true;
    }

    public CMatrix getInverseMatrix()
    {
        calculateMatrix();
        return invMatrix;
    }

    /**
     * Runs only while dirty. It re-runs LookAt with the camera's own fields, so a Translate moves
     * the eye while the target stays fixed.
     */
    private void calculateMatrix(){
        if(matrixNeedChange){
            if (tmpRotation.X != 0 || tmpRotation.Y!=0 || tmpRotation.Z!=0) {
                //JUST IN CASE
                tmpRotation.X=0;
                tmpRotation.Y=0;
                tmpRotation.Z=0;
            }

            LookAt(position,lookAt,upVector);

            CMatrix.invertM(matrix,invMatrix);
            CMatrix.multiplyMM(bufMatrix,projectionMatrix,invMatrix);
            frustum.changeFrustum(bufMatrix);

            // Cleared last, so an exception thrown partway through leaves the flag set and the
            // next call tries again.
            matrixNeedChange = false;
        }
    }
}
