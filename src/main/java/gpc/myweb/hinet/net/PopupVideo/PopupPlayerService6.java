/*
 * Popup player service whose constructor passes window index "6" to setWindowIndex.
 */
package gpc.myweb.hinet.net.PopupVideo;

public class PopupPlayerService6 extends PopupPlayerService {
	
	String serviceId = "6";
	public PopupPlayerService6(){
		super();
		this.setWindowIndex(serviceId);
	}
	
}
