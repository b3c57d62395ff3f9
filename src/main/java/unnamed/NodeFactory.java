package unnamed;

import java.util.Hashtable;

/**
 * Creates the scene's nodes by id from the meshes "/data/3d/node_&lt;id&gt;"
 * (.mbac, and .mtra for animated ones). Each mesh is loaded once; the
 * nodes handed out are copies sharing it.
 */
public final class NodeFactory {

   /**
    * Holds the loaded originals by id; callers only ever get copies of them.
    */
   private static Hashtable meshes = new Hashtable();

   /**
    * @param id the node id
    * @return a new node, or null if there is no mesh for the id
    */
   public static RenderNode createNode(int id) {
      Integer key = new Integer(id);
      RenderNode mesh = (RenderNode) meshes.get(key);
      if (mesh == null) {
         mesh = load(id);
         // A failed load is not cached, so an unknown id is tried again on each call.
         if (mesh == null) {
            return null;
         }
         meshes.put(key, mesh);
      }
      return (RenderNode) mesh.copy();
   }

   private static RenderNode load(int id) {
      String name = "/data/3d/node_" + id;
      // 100/110: sky dome, drawn around the camera
      if (id == 100 || id == 110) {
         return RenderNode.createFromName(name);
      }
      // fighters, cutscene, fighter effects, shadows, parts; locked fighters 300..308
      if (id <= 9 || (id >= 14 && id <= 28) || (id >= 40 && id <= 48) || (id >= 50 && id <= 58)
            || (id >= 300 && id <= 308)) {
         // Id 9 alone is given 2000; the rest of this group get 500.
         return RenderNode.createMesh(name, id == 9 ? 2000 : 500);
      }
      // arena walls and props
      if ((id >= 101 && id <= 104) || (id >= 111 && id <= 122)) {
         return RenderNode.createMesh(name, 8000);
      }
      // scenery
      if (id >= 200 && id <= 202) {
         return RenderNode.createMesh(name, 500);
      }
      return null;
   }

   /** Drops the loaded meshes. */
   static void clear() {
      // Afterwards the next createNode for any id loads its mesh again.
      meshes.clear();
   }
}
