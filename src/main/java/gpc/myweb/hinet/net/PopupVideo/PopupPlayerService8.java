/*
 * Popup player service whose constructor passes window index "8" to setWindowIndex.
 */
package gpc.myweb.hinet.net.PopupVideo;

public class PopupPlayerService8 extends PopupPlayerService {
	
	String serviceId = "8";
	public PopupPlayerService8(){
		super();
		this.setWindowIndex(serviceId);
	}
	
}
