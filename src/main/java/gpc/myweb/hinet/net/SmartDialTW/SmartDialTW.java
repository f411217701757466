/*
 * Declares static native methods served by the PopupVideo library, plus one pure-Java helper that
 * turns a byte array into upper-case hex text. The library is loaded once, when the class
 * initializes, so every native method depends on that load succeeding. If the library cannot be
 * found, class initialization fails and no member here can be used.
 */
package gpc.myweb.hinet.net.SmartDialTW;

public class SmartDialTW {
	static {
		// Runs before any native method can be bound, so a missing library shows up on the first
		// use of the class.
		System.loadLibrary("PopupVideo");
	}	
	
	public static native String getScript( String file_name, int clip );
	public static native long parser( String file_name, int db_log );
	
	public static String byte2hex(byte[] b) {
		String hs = "";
		String stmp = "";
		for (int n = 0; n < b.length; n++) {
			// Masking with 0xFF reads the byte as unsigned, so -1 gives "ff" rather than
			// "ffffffff".
			stmp = (Integer.toHexString(b[n] & 0XFF));
			// two digits a byte: 10 gives "0a"
			hs = hs + (stmp.length() == 1 ? "0" : "") + stmp;
		}
		// Upper-casing happens once at the end, so {0x0a, 0xff} builds "0aff" and returns "0AFF";
		// an empty array returns an empty string.
		return hs.toUpperCase();
	}
	
	public static native String getString2(int id);
	public static native String[] getPROJ();
	public static native int isRW();
	public static native int isGood();
	public static native int isTimeout(int interval);
	public static native String setupFTP( Object o );
	public static native String setupDonation( Object o );
	public static native String getPhone( Object o );
	public static native String getType( String cmd );
	public static native int getPM( Object o );
	public static native String getCpuMem( int pid );
	public static native long procMem( int pid );
	public static native String getCharset( byte[] buf, int start, int size );
	public static native int fEnc( String out, int mode, String password );
	public static native int fCopy( String from, String to );
	public static native int fWrite( String path, String data, long last_update );
	public static native String fRead( String path );
	public static native byte[] getFrameBuffer( int pid );
	public static native int runCmd( String script );
	public static native String getCode( String account, String md5_hashkey, Object o, int build_code );
	public static native int getValue( String id );
}
