/*
 * Describes one discovered share, sorted by name ignoring case, while equality compares only id.
 * The constructor sets the strings to empty values so that both comparisons work on a fresh
 * instance. Passing any other type throws ClassCastException.
 */
package gpc.myweb.hinet.net.discovery;

import java.net.InetAddress;

public final class ShareInfo implements Comparable {
	public String address;
	public InetAddress inetAddress;
	public int port;
	
	public long lastSeen;
	public String id;
	public String name;
	public String description;
	
	public boolean passwordProtected = false;
	
	public MediaFileInfo[] parts = null;
	public String serviceType;
	
	public ShareInfo() {
		lastSeen = 0L;
		id = "";
		name = "";
		description = "";
		passwordProtected = false;
		serviceType = "";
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
