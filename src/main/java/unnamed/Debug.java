package unnamed;

public final class Debug {

   /** Prints loading messages. */
   public static boolean enabled = false;

   /** Drops the meshes kept by the node factory. */
   public static void clear() {
      NodeFactory.clear();
   }
}
