/*
 * Loads a mesh file and draws it with only the camera's rotation, so it stays centred on the
 * viewer. queueIfInFrustum stores the inverted camera transform and the camera's layout, then
 * queues the node on its layer. render must run after that, because layout is null until then. If
 * loading fails, figure stays null, and render, setTexture and dispose then do nothing.
 */
package unnamed;

import com.mascotcapsule.micro3d.v3.AffineTrans;
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Figure;
import com.mascotcapsule.micro3d.v3.FigureLayout;

/**
 * a mesh drawn around the camera (the sky dome): only the camera's rotation applies, not the node's own transform
 */
public final class FigureNode extends RenderNode {
	
	public static Effect3D effect = new Effect3D();
	private static AffineTrans tempTransform = new AffineTrans();
	private static int tempMatrix[] = new int[12];
	
	private Figure figure;
	private FigureLayout layout;

	public FigureNode(String filename) {
		flags = 0;
		try {
			figure = new Figure( ResourceLoader.readReversedResource(filename + ".mbac"));
			if (Debug.enabled) System.out.println("loading V3-mesh: " + filename + ".mbac");
		} catch (Exception e) {
			figure = null;
		}
		layout = null;
	}
	
    private FigureNode(FigureNode other) {
		flags = 0;
		// The copy shares the same Figure object as the original.
		figure = other.figure;
		layer = other.layer;
		layout = null;
		visible = other.visible;
    }
    
    
    final public Node copy () {
    	return new FigureNode(this);
    }
	

	
   /**
    * Queues whenever visible, with no frustum test. The camera must be a LayoutContext, or the
    * cast fails.
    */
   final public void queueIfInFrustum(Body3D camera, State state) {
    	if ( ! visible) return;
		viewTransform = camera.worldTransform.invertInto(viewTransform);
		state.addToLayer(layer, this);
		layout = ((LayoutContext) camera).layout;

	}
		
	final public void queueUnculled(Body3D camera, State state) {
		queueIfInFrustum(camera, state);

	}

    final public void render() {
    	if (figure == null) return;
    	viewTransform.toIntArray(tempMatrix);
    	tempTransform.set(tempMatrix);
    	// drop the translation part before handing the matrix to the layout
    	tempTransform.m23 = 0;
    	// Entries 3, 7 and 11 written by toIntArray are the translation, which these three fields
    	// receive through set.
    	tempTransform.m13 = 0;
    	tempTransform.m03 = 0;
    	layout.setAffineTrans(tempTransform);
    	Engine.graphics3D.renderFigure(figure, 0, 0, layout, effect);
    }
    
	final public void setTexture (Texture2 texture) {
		if (figure != null) figure.setTexture(((TextureSet) texture).textures);
	}
	
	final public void dispose() {
		if (figure != null) {
			figure.dispose();
			figure = null;
		}
	}
}
