/*
 * Gzip-compresses and decompresses whole byte arrays in memory. compress returns null on failure,
 * and decompress returns null for null input or for data that is not valid gzip.
 */
package gpc.myweb.hinet.net.discovery;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public final class GzipUtil {
    public static byte[] compress(byte[] data) {
    	byte[] b = null;
    	
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            
            GZIPOutputStream gzip = new GZIPOutputStream(bos);
            gzip.write(data);
            gzip.finish(); 
            gzip.close();
            
            b = bos.toByteArray();
            bos.close();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

        return b;
    }

    /**
     * length counts the valid bytes at the start of data and must lie between 0 and data.length.
     * The trimming copy runs before the try, so a length out of that range throws to the caller.
     */
    @SuppressWarnings("unused")
	public static byte[] decompress(byte[] data, int length) {
    	byte[] b = null;
    	
    	if (data == null) return b;
    	
    	byte[] buf = data;
    	if (length != data.length) {
    		// need to re-allocate for actually valid bytes
    		buf = new byte[length];
    		System.arraycopy(data, 0, buf, 0, length);
    	}
    	
        try {
            ByteArrayInputStream bis = new ByteArrayInputStream(buf);
            GZIPInputStream gzip = new GZIPInputStream(bis);
            byte[] tmp = new byte[1024];

            int read = 0;
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            while (true) {
                // Output is gathered 1024 bytes at a time until the stream reports -1, so the
                // result size is not bounded by the input size.
                read = gzip.read(tmp, 0, tmp.length);
                if (read == -1) break;

                bos.write(tmp, 0, read);
            }

            b = bos.toByteArray();
            
            try { bos.flush(); } catch (Exception ex) {}
        	try { bos.close(); } catch (Exception ex) {}
        	try { gzip.close(); } catch (Exception ex) {}
        	try { bis.close(); } catch (Exception ex) {}
            
        } catch (Exception ex) { b = null; }

        return b;
    }
}
