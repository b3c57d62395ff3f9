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
public final class ResourceLoader
{
	public static Class loaderClass;

   /**
    * Scales a layout value proportionally to the screen width,
    * based on the reference resolution of 176 pixels.
    *
    * @param value     the layout value to scale
    * @param screenW   the actual screen width
    * @return the scaled value
    */
   public static int scaleToScreen(int value, int screenW) {
      // A width of 176 gives a factor of 1, and the result truncates toward zero. For example,
      // value 10 on a 240-pixel screen gives 13 (13.6).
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
      try {
         // Resources are looked up through the Class object of java.lang.Class, which is cached in
         // loaderClass after the first call.
         InputStream inputStream = (loaderClass == null ? (loaderClass = classForName("java.lang.Class")) : loaderClass).getResourceAsStream(resourcePath);
         DataInputStream dataInputStream = new DataInputStream(inputStream);
         // Assumes available() reports the whole resource and that the single read fills the
         // buffer.
         int byteCount = dataInputStream.available();
         byte[] imageData = new byte[byteCount];

         dataInputStream.read(imageData, 0, byteCount);
         dataInputStream.close();

         // The swap count grows with file size. For example, 57 bytes gives 10 + 7 = 17, 150 bytes
         // gives 50 + 10 = 60, and 1234 bytes gives 100 + 34 = 134.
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

         // Swapping byte i with byte length-1-i is its own inverse, so scrambling and decoding
         // must use the same length rule. A file shorter than the swap count throws, and the
         // method returns null.
         for (int i = 0; i < reverseLength; i++) {
            byte temp = imageData[i];
            imageData[i] = imageData[byteCount - i - 1];
            imageData[byteCount - i - 1] = temp;
         }

         return Image.createImage(imageData, 0, byteCount);
      } catch (Exception ex) {
         // Any failure, including a missing resource, ends here with null.
         System.out.println(new StringBuffer().append("Image ").append(resourcePath).append(" ist nicht verschl\u00fcsselt!").toString());
         return null;
      }
   }

	
	/**
	 * Same decoding as loadImage, but returns the raw bytes. Returns null when the resource cannot
	 * be opened or read. A failure after reading returns the buffer as it stands.
	 */
	public static byte[] readReversedResource(String path)
	{
	  InputStream in;
	  DataInputStream dataIn;
	  byte data[];
	  int length, remainder, reverseLength;
  		
	  data = null;
	  try
	    {
	      Class resourceClass;

	      if(loaderClass == null)
		resourceClass = loaderClass = classForName("java.lang.Class");
	      else
		resourceClass = loaderClass;
	      
	      in = resourceClass.getResourceAsStream(path);
	      dataIn = new DataInputStream(in);
	      length = dataIn.available();
	      
	      data = new byte[length];
	      dataIn.read(data,0,length);
	      dataIn.close();
	      	      
	      if(length < 100)
		{
		  reverseLength = 10;
		  remainder = length%10;
		}
	      else if(length < 200)
		{
		  reverseLength = 50;	      
		  remainder = length%20;
		}
	      else if(length < 300)
		{
		  reverseLength = 80;
		  remainder = length%20;
		}	    
	      else
		{
		  reverseLength = 100;
		  remainder = length%50;
		}
	      reverseLength += remainder;
	      
	      // undo the scrambling: swap the first reverseLength bytes with their mirrored counterparts at the end
	      for(int i = 0; i < reverseLength; i++) 
		{
		  byte tmp = data[i];
		  data[i] = data[(length - i) - 1];
		  data[(length - i) - 1] = tmp;
		}
	      
	    } 
	  catch(Exception exception)
	    {
	      System.out.println((new StringBuffer()).append("Image ").append(path).append(" ist nicht verschl\u00fcsselt!").toString());
	    }
	  return data; 
	}
	
	/**
	 * Turns the checked ClassNotFoundException into an unchecked error, so callers need not
	 * declare it.
	 */
	private static Class classForName(String className){
	        try {
	            return Class.forName(className);
	        } catch (ClassNotFoundException ex) {
	            throw new NoClassDefFoundError(ex.getMessage());
	        }
	    }


}
