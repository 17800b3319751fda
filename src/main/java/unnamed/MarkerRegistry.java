/*
 * Keeps markers in insertion order behind a lazily created shared instance. resetInstance swaps in
 * an empty registry, while code holding the old one keeps using it.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

public final class MarkerRegistry {
	
	private static MarkerRegistry instance;
	
	private Vector markers;
	
	public static MarkerRegistry getInstance() {
		if (instance == null) {
			instance = new MarkerRegistry();
		}
		
		return instance;
	}
	
	public static MarkerRegistry resetInstance() {
		return instance = new MarkerRegistry();
	}
	
	public MarkerRegistry() {
		markers = new Vector();
	}
	
	public final void addMarker(MapMarker marker) {
		markers.addElement(marker);
	}
	
	public final Enumeration getMarkers() {
		return markers.elements();
	}
	
	public final int getCount() {
		return markers.size();
	}
}
