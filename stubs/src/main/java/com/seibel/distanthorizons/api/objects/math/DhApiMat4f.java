// Stand-in for the Distant Horizons API's 4x4 matrix (com.seibel.distanthorizons.api.objects.math).
package com.seibel.distanthorizons.api.objects.math;

public class DhApiMat4f {
    public float m22;
    public float m23;
}
