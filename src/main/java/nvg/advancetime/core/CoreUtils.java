/*
 * Reads one class's bytes from the archive at AdvanceTimeLoader.location. readZipClass is the
 * public entry point and passes straight through to bytecodeZipClass, which finds the entry for a
 * dotted class name and copies all of it into a new array.
 */
package nvg.advancetime.core;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class CoreUtils
{
	public static File dirAdvanceTimeDev = new File("AdvanceTimeDev");

	public static void writeDevFile(String nameClass, byte[] bytecode)
	{
	}
	
	public static byte[] readZipClass(String nameClass) throws IOException
	{
		return bytecodeZipClass(nameClass);
	}

	private static byte[] bytecodeZipClass(String nameClass) throws IOException
	{
		byte[] byteCode = null;
		ZipFile zip = null;
		InputStream zin = null;
		
		try
		{
			zip = new ZipFile(AdvanceTimeLoader.location);
			// Dots become slashes and ".class" is appended, so a.b.C is looked up as a/b/C.class.
			ZipEntry entry = zip.getEntry(String.format("%s.class", nameClass.replace('.', '/')));
			if (entry == null)
			{
				throw new IOException(String.format("[AdvanceTime ZipLoader] %s not found in %s", nameClass, zip.getName()));
			}
			zin = zip.getInputStream(entry);
			// The array is sized from the entry's recorded size, and the loop keeps calling read
			// until that many bytes are filled, because one read may return fewer.
			int size = (int)entry.getSize();
			byteCode = new byte[size];
			
            int len;
            int pos = 0;

            while(pos < size) {
                if ( (len = zin.read(byteCode, pos, size - pos)) == 0) {
                     throw new IOException("[AdvanceTime ZipLoader] Read failed");
                }
                pos += len;
            }
            
		}
		catch (Exception e)
		{
			// Every failure is rewrapped here with the original as cause, including the not-found
			// IOException thrown above.
			throw new IOException(String.format("[AdvanceTime ZipLoader] Unable to load file: %s", e.getMessage()), e);
		}
		finally
		{
			if (zin != null)
			{
				zin.close();
				zin = null;
			}
			
			if (zip != null)
			{
				zip.close();
				zip = null;
			}
		}
		
		return byteCode;
	}	
}
