/* Stand-in for the phone's MascotCapsule v3 renderer (com.mascotcapsule.micro3d.v3): it renders nothing. */
package com.mascotcapsule.micro3d.v3;

/** Accepts any .mbac bytes (the placeholder form is the ASCII text "MBAC placeholder"). */
public class Figure {
    public Figure(byte[] data) {
        if (data == null) {
            throw new NullPointerException("Figure data");
        }
    }

    public void setPosture(ActionTable table, int action, int frame) {
    }

    public void setTexture(Texture[] textures) {
    }

    public void dispose() {
    }
}
