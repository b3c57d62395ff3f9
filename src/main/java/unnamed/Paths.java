package unnamed;

/** Resource directories. */
public final class Paths {

   /** arenas.bmp, skybox_fx.bmp */
   public static final String textureDir = "/data/3d/";
}
