package unnamed;

import com.mascotcapsule.micro3d.v3.Texture;

/**
 * Texture set implementation for V3 engine meshes. Loads one or
 * more Texture objects from .bmp files for application to animated
 * meshes, and disposes them when released.
 */
public final class TextureSet extends Texture2 {

   /**
    * Null when the names or data were null, or when loading failed.
    */
   public Texture[] textures;

   /**
    * Loads textures from .bmp resource files decoded through the
    * resource loader.
    *
    * @param textureNames array of texture base names (without .bmp)
    */
   public TextureSet(String[] textureNames) {
      if (textureNames != null) {
         try {
            textures = new Texture[textureNames.length];

            for (int i = 0; i < textureNames.length; i++) {
               textures[i] = new Texture(ResourceLoader.readReversedResource(new StringBuffer().append(textureNames[i]).append(".bmp").toString()), true);
            }
         } catch (Exception ex) {
            // Stops at the first null slot, which is the one that failed to load. Earlier textures
            // are disposed.
            for (int i = 0; i < textures.length && textures[i] != null; i++) {
               textures[i].dispose();
            }
            textures = null;
         }
      }
   }

   /**
    * Loads a single texture from pre-loaded byte data.
    *
    * @param data the raw texture image byte data
    */
   public TextureSet(byte[] data) {
      if (data != null) {
         try {
            textures = new Texture[1];
            textures[0] = new Texture(data, true);
         } catch (Exception ex) {
            textures = null;
         }
      }
   }

   /**
    * Disposes all loaded texture objects and clears the array.
    */
   public final void dispose() {
      if (textures != null) {
         for (int i = 0; i < textures.length; i++) {
            // Every entry is non-null here, because both constructors drop the whole array on
            // failure.
            textures[i].dispose();
            textures[i] = null;
         }
         textures = null;
      }
   }
}
