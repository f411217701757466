/*
 * Popup player service whose constructor passes window index "1" to setWindowIndex.
 */
package gpc.myweb.hinet.net.PopupVideo;

public class PopupPlayerService1 extends PopupPlayerService {
	
	String serviceId = "1";
	public PopupPlayerService1(){
		super();
		this.setWindowIndex(serviceId);
	}
	
}
