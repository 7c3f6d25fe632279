/*
 * Reads a raw resource fully into a String, decoding its bytes with the platform default charset
 * through an InputStreamReader; if an IOException occurs, whatever text was read before it is
 * returned.
 */
package tordanor.util;

import android.content.res.Resources;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class ResourceUtils {
	public static String loadStringFromResource(final Resources pResources, final int pResourceID) {
        final StringBuffer buffer = new StringBuffer();
        try {
			final InputStream raw = pResources.openRawResource(pResourceID);
			final InputStreamReader inputStreamReader = new InputStreamReader(raw);
			
			final char[] buf=new char[0x200]; // buf size = 512
			do {
                // Each read fills at most 512 chars, so only the first readChars entries of buf
                // are appended, and -1 marks the end of the stream.
                final int readChars = inputStreamReader.read(buf);
               
                if (readChars == -1) // no more characters
                        break;
               
                buffer.append(buf, 0, readChars);
        } while (true); 
			inputStreamReader.close();
        } catch (final IOException e) {
        }      
		return buffer.toString();
	}
}
