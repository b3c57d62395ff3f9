/* Stand-in for the phone's MascotCapsule v3 renderer (com.mascotcapsule.micro3d.v3): it renders nothing. */
package com.mascotcapsule.micro3d.v3;

import javax.microedition.lcdui.Graphics;

public class Graphics3D {
    public Graphics3D() {
    }

    public void bind(Graphics g) {
    }

    public void flush() {
    }

    public void release(Graphics g) {
    }

    public void renderFigure(Figure figure, int x, int y, FigureLayout layout, Effect3D effect) {
    }
}
