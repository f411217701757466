/*
 * Popup player service whose constructor passes window index "2" to setWindowIndex.
 */
package gpc.myweb.hinet.net.PopupVideo;

public class PopupPlayerService2 extends PopupPlayerService {
	
	String serviceId = "2";
	public PopupPlayerService2(){
		super();
		this.setWindowIndex(serviceId);
	}
}
