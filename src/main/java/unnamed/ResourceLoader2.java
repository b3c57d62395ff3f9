package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * Loads and decodes protected game resources.
 *
 * <p>Image and byte resources are stored in scrambled form. A number of
 * leading bytes, computed from the total file length, are swapped with
 * the same number of trailing bytes in reverse order to decode them.</p>
 */
public final class ResourceLoader2 {

   /** Cached class reference for resource loader access. */
   public static Class classCache;

   /**
    * Scales a layout value proportionally to the screen width,
    * based on the reference resolution of 176 pixels.
    *
    * @param value     the layout value to scale
    * @param screenW   the actual screen width
    * @return the scaled value
    */
   public static int scaleToScreen(int value, int screenW) {
      return (int) (screenW / 176.0F * value);
   }

   /**
    * Loads and decodes an image resource. The resource is decoded
    * by swapping a portion of the bytes based on the file length,
    * then parsed as a standard image.
    * Returns null if the resource cannot be loaded.
    *
    * @param resourcePath the resource path to load
    * @return the decoded image, or null on failure
    */
   public static Image loadImage(String resourcePath) {
      Image result = null;

      try {
         InputStream inputStream = (classCache == null ? (classCache = classForName("java.lang.Class")) : classCache).getResourceAsStream(resourcePath);
         DataInputStream dataInputStream = new DataInputStream(inputStream);
         int byteCount = dataInputStream.available();
         byte[] imageData = new byte[byteCount];

         dataInputStream.read(imageData, 0, byteCount);
         dataInputStream.close();

         int reverseLength;
         if (byteCount < 100) {
            reverseLength = 10 + byteCount % 10;
         } else if (byteCount < 200) {
            reverseLength = 50 + byteCount % 20;
         } else if (byteCount < 300) {
            reverseLength = 80 + byteCount % 20;
         } else {
            reverseLength = 100 + byteCount % 50;
         }

         for (int i = 0; i < reverseLength; i++) {
            byte temp = imageData[i];
            imageData[i] = imageData[byteCount - i - 1];
            imageData[byteCount - i - 1] = temp;
         }

         result = Image.createImage(imageData, 0, byteCount);
         return result;
      } catch (Exception ex) {
         System.out.println(new StringBuffer().append("Image ").append(resourcePath).append(" ist nicht verschl\u00fcsselt!").toString());
         return result;
      }
   }

   /**
    * Loads and decodes a raw byte resource. The resource is decoded
    * by swapping a portion of the bytes based on the file length.
    * Returns null if the resource cannot be loaded.
    *
    * @param resourcePath the resource path to load
    * @return the decoded byte array, or null on failure
    */
   public static byte[] loadBytes(String resourcePath) {
      byte[] result = null;

      try {
         InputStream inputStream = (classCache == null ? (classCache = classForName("java.lang.Class")) : classCache).getResourceAsStream(resourcePath);
         DataInputStream dataInputStream = new DataInputStream(inputStream);
         int byteCount = dataInputStream.available();

         result = new byte[byteCount];
         dataInputStream.read(result, 0, byteCount);
         dataInputStream.close();

         int reverseLength;
         if (byteCount < 100) {
            reverseLength = 10 + byteCount % 10;
         } else if (byteCount < 200) {
            reverseLength = 50 + byteCount % 20;
         } else if (byteCount < 300) {
            reverseLength = 80 + byteCount % 20;
         } else {
            reverseLength = 100 + byteCount % 50;
         }

         for (int i = 0; i < reverseLength; i++) {
            byte temp = result[i];
            result[i] = result[byteCount - i - 1];
            result[byteCount - i - 1] = temp;
         }
      } catch (Exception ex) {
         System.out.println(new StringBuffer().append("Image ").append(resourcePath).append(" ist nicht verschl\u00fcsselt!").toString());
      }

      return result;
   }

   /**
    * Resolves a class by name, converting ClassNotFoundException
    * to NoClassDefFoundError.
    *
    * @param className the fully qualified class name
    * @return the resolved class
    */
   private static Class classForName(String className) {
      try {
         return Class.forName(className);
      } catch (ClassNotFoundException ex) {
         throw new NoClassDefFoundError(ex.getMessage());
      }
   }
}
