package gpc.myweb.hinet.net.PopupVideo;

/**
 * Hears the colour picked in a colour picker, together with the picker's mode.
 */
public interface ColorPickListener {
	
	/**
	 * mode is the picker's mode, passed back together with the colour.
	 */
	public void onColorPicked(int color, int mode);
}
