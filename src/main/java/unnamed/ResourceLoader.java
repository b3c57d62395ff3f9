package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;

public final class ResourceLoader
{
	public static Class loaderClass;
	
	
	public static byte[] readReversedResource(String path)
	{
	  InputStream in;
	  DataInputStream dataIn;
	  byte data[];
	  int length, i, k;
  		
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
		  k = 10;
		  i = length%10;
		}
	      else if(length < 200)
		{
		  k = 50;	      
		  i = length%20;
		}
	      else if(length < 300)
		{
		  k = 80;
		  i = length%20;
		}	    
	      else
		{
		  k = 100;
		  i = length%50;
		}
	      k += i;
	      
	      // undo the scrambling: swap the first k bytes with their mirrored counterparts at the end
	      for(int ii = 0; ii < k; ii++) 
		{
		  byte tmp = data[ii];
		  data[ii] = data[(length - ii) - 1];
		  data[(length - ii) - 1] = tmp;
		}
	      
	    } 
	  catch(Exception exception)
	    {
	      System.out.println((new StringBuffer()).append("Image ").append(path).append(" ist nicht verschl\u00fcsselt!").toString());
	    }
	  return data; 
	}
	
	private static Class classForName(String s){
	        try {
	            return Class.forName(s);
	        } catch (ClassNotFoundException ex) {
	            throw new NoClassDefFoundError(ex.getMessage());
	        }
	    }


}
