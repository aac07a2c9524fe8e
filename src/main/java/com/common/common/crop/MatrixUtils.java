package com.common.common.crop;

import android.graphics.Matrix;

public class MatrixUtils {

    /**
     * Maps the x, y pairs in place through the matrix.
     */
    public static void mapPoints(Matrix matrix, float[] points) {
        matrix.mapPoints(points);
    }
}
