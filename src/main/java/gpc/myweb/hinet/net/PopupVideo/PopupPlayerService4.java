/*
 * Popup player service whose constructor passes window index "4" to setWindowIndex.
 */
package gpc.myweb.hinet.net.PopupVideo;

public class PopupPlayerService4 extends PopupPlayerService {
	
	String serviceId = "4";
	public PopupPlayerService4(){
		super();
		this.setWindowIndex(serviceId);
	}
	
}
