/*
 * Popup player service whose constructor passes window index "7" to setWindowIndex.
 */
package gpc.myweb.hinet.net.PopupVideo;

public class PopupPlayerService7 extends PopupPlayerService {
	
	String serviceId = "7";
	public PopupPlayerService7(){
		super();
		this.setWindowIndex(serviceId);
	}
	
}
