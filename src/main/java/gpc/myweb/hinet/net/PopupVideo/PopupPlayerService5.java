/*
 * Popup player service whose constructor passes window index "5" to setWindowIndex.
 */
package gpc.myweb.hinet.net.PopupVideo;

public class PopupPlayerService5 extends PopupPlayerService {
	
	String serviceId = "5";
	public PopupPlayerService5(){
		super();
		this.setWindowIndex(serviceId);
	}
	
}
