/* Stand-in for the phone's MascotCapsule v3 renderer (com.mascotcapsule.micro3d.v3): it renders nothing. */
package com.mascotcapsule.micro3d.v3;

public class FigureLayout {
    public FigureLayout() {
    }

    public void setAffineTrans(AffineTrans trans) {
    }

    public void setPerspective(int near, int far, int angle) {
    }

    public void setCenter(int cx, int cy) {
    }
}
