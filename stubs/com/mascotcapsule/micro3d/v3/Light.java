/* Stand-in for the phone's MascotCapsule v3 renderer (com.mascotcapsule.micro3d.v3): it renders nothing. */
package com.mascotcapsule.micro3d.v3;

public class Light {
    public Light(Vector3D dir, int dirIntensity, int ambIntensity) {
    }
}
