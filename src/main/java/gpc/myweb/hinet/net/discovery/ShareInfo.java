package gpc.myweb.hinet.net.discovery;

import java.net.InetAddress;

public final class ShareInfo implements Comparable {
	public String address;
	public InetAddress inetAddress;
	public int port;
	
	public long size;
	public String id;
	public String name;
	public String path;
	
	public boolean passwordProtected = false;
	
	public MediaFileInfo[] parts = null;
	public String title;
	
	public ShareInfo() {
		size = 0L;
		id = "";
		name = "";
		path = "";
		passwordProtected = false;
		title = "";
	}

	@Override
	public final int compareTo(Object o) {
		ShareInfo obj = (ShareInfo) o;
		
        return name.compareToIgnoreCase(obj.name) < 0 ? -1 : (name.compareToIgnoreCase(obj.name) > 0 ? 1 : 0);
    }
	
	@Override
    public final boolean equals(Object o) {
        ShareInfo obj = (ShareInfo) o;
        
        return obj.id.equals(id);
    }
}
