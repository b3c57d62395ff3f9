/* Stand-in for the phone's MascotCapsule v3 renderer (com.mascotcapsule.micro3d.v3): it renders nothing. */
package com.mascotcapsule.micro3d.v3;

public class AffineTrans {
    public int m00, m01, m02, m03, m10, m11, m12, m13, m20, m21, m22, m23;

    public AffineTrans() {
    }

    /** Row-major m00 m01 m02 m03 m10 .. m23. */
    public void set(int[] m) {
        m00 = m[0]; m01 = m[1]; m02 = m[2]; m03 = m[3];
        m10 = m[4]; m11 = m[5]; m12 = m[6]; m13 = m[7];
        m20 = m[8]; m21 = m[9]; m22 = m[10]; m23 = m[11];
    }
}
