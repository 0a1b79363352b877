package com.prilanor.engine;

/**
 * The six planes (left, right, bottom, top, near, far) of a view volume, taken out of a projection
 * or projection x view matrix; normals point inwards.
 */
public class BoundingFrustum {
    public Plane[] planes = new Plane[6];

    public BoundingFrustum(CMatrix matrix) {
        for (int i = 0; i < planes.length; i++) {
            // changeFrustum refills these same objects, so references to the planes stay valid.
            planes[i] = new Plane();
        }
        changeFrustum(matrix);
    }

    /**
     * The matrix is column-major, so row r is m[r], m[4 + r], m[8 + r], m[12 + r]; each plane is
     * the fourth row plus or minus one of the others, normalised.
     */
    public void changeFrustum(CMatrix matrix) {
        float[] m = matrix.matrix;
        for (int i = 0; i < 6; i++) {
            // Even i adds row i / 2 and odd i subtracts it: 0, 1 are left, right; 2, 3 bottom,
            // top; 4, 5 near, far.
            int row = i / 2;
            float sign = (i % 2 == 0) ? 1 : -1;
            float x = m[3] + sign * m[row];
            float y = m[7] + sign * m[4 + row];
            float z = m[11] + sign * m[8 + row];
            float d = m[15] + sign * m[12 + row];
            float length = (float) Math.sqrt(x * x + y * y + z * z);
            planes[i].changePlane(x / length, y / length, z / length, d / length);
        }
    }
}
