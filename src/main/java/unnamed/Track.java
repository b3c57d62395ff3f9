package unnamed;

import java.util.Vector;

/**
 * One render layer: the nodes queued for the current frame. render()
 * advances and renders each queued node, clear() empties the queue.
 */
public final class Track {

   private Vector nodes = new Vector();

   private long time;

   public final void setTime(long time) {
      this.time = time;
   }

   public final void add(RenderNode node) {
      nodes.addElement(node);
   }

   public final void render() {
      for (int i = 0; i < nodes.size(); i++) {
         RenderNode node = (RenderNode) nodes.elementAt(i);
         // Each node is advanced to the set time before it is drawn; a node added twice is
         // advanced and drawn twice.
         node.advance(time);
         node.render();
      }
   }

   public final void clear() {
      nodes.removeAllElements();
   }
}
