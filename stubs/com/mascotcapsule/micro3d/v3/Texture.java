/* Stand-in for the phone's MascotCapsule v3 renderer (com.mascotcapsule.micro3d.v3): it renders nothing. */
package com.mascotcapsule.micro3d.v3;

public class Texture {
    public Texture(byte[] data, boolean isForModel) {
        if (data == null) {
            throw new NullPointerException("Texture data");
        }
    }

    public void dispose() {
    }
}
