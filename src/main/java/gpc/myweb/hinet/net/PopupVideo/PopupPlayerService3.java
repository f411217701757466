/*
 * Popup player service whose constructor passes window index "3" to setWindowIndex.
 */
package gpc.myweb.hinet.net.PopupVideo;

public class PopupPlayerService3 extends PopupPlayerService {
	
	String serviceId = "3";
	public PopupPlayerService3(){
		super();
		this.setWindowIndex(serviceId);
	}
	
}
