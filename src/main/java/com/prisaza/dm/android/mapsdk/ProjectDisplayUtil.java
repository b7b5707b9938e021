/*
 * Converts coordinates between the API and display coordinate systems through the
 * NativeAPIProvider singleton. Each array method packs the vectors into one flat double buffer and
 * lets the native side transform it in place. It then writes new HDMVec3 objects back into the
 * caller's array. The single-value methods wrap their argument in a one-element array and return
 * element 0.
 */
package com.prisaza.dm.android.mapsdk;

import android.util.Log;

import com.prisaza.dm.android.mapsdk.jni.NativeAPIProvider;

public class ProjectDisplayUtil {

    private static final String TAG = "sdk::ProjectDisplayUtil";

    public HDMVec3 projectApiToDisplayCoordinate(HDMVec3 coordinate) {
        // A null coordinate makes the array method return early, so null comes back unchanged.
        HDMVec3[] result = new HDMVec3[] { coordinate };
        projectApiToDisplayCoordinate(result);
        return result[0];
    }

    public void projectApiToDisplayCoordinate(HDMVec3[] coordinates) {

        if (coordinates == null) {
            return;
        }

        int N = coordinates.length;
        if (N == 0) {
            Log.w(TAG, "projectApiToDisplayCoordinate no coordinates given!!! ");
            return;
        }

        // The buffer holds x, y and z interleaved for each point. With N = 2 it holds 6 doubles,
        // and the second point sits at indices 3, 4 and 5.
        double[] pts = new double[N*3];

        for (int i=0; i<coordinates.length; ++i) {
            HDMVec3 coord = coordinates[i];
            // A null element aborts before the native call, leaving the whole array untouched.
            if (coord == null) {
                Log.w(TAG, "projectApiToDisplayCoordinate no/invalid coordinates given!!! ");
                return;
            }
            pts[3*i] = coord.getX();
            pts[3*i+1] = coord.getY();
            pts[3*i+2] = coord.getZ();
        }

        NativeAPIProvider.getInstance().projectionApiToDisplay(pts, N);

        for (int i=0; i<N; ++i) {
            // Array elements are replaced with new objects rather than modified.
            coordinates[i] = new HDMVec3(pts[3*i], pts[3*i+1], pts[3*i+2]);
        }
    }

    public HDMVec3 projectDisplayToApiCoordinate(HDMVec3 coordinate) {
        HDMVec3[] result = new HDMVec3[] { coordinate };
        projectDisplayToApiCoordinate(result);
        return result[0];
    }

    public void projectDisplayToApiCoordinate(HDMVec3[] coordinates) {

        if (coordinates == null) {
            return;
        }

        int N = coordinates.length;
        // There is no empty check in this direction, so with N = 0 the native call still runs on
        // an empty buffer.
        double[] pts = new double[N*3];

        for (int i=0; i<coordinates.length; ++i) {
            HDMVec3 coord = coordinates[i];
            pts[3*i] = coord._x;
            pts[3*i+1] = coord._y;
            pts[3*i+2] = coord._z;
        }

        NativeAPIProvider.getInstance().projectionDisplayToApi(pts, N);

        for (int i=0; i<N; ++i) {
            coordinates[i] = new HDMVec3(pts[3*i],pts[3*i+1],pts[3*i+2]);
        }
    }
}
