/* Stand-in for the phone's MascotCapsule v3 renderer (com.mascotcapsule.micro3d.v3): it renders nothing. */
package com.mascotcapsule.micro3d.v3;

public class Effect3D {
    public Effect3D() {
    }

    public Effect3D(Light light, int shading, boolean isEnableTrans, Texture tex) {
    }
}
