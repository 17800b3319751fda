/*
 * Listens to a location provider and maps each fix linearly onto a background image bounded by two
 * corner coordinates. It highlights in-range markers that are closer than MapController's distance
 * and notifies registered MapCanvas listeners. The constructor publishes itself as the static
 * instance, loads the icons, builds the in-range marker list and only then attaches to the
 * provider. While paused, location and state callbacks are ignored. Position state is guarded by
 * this object's lock, and the listener list by its own lock.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.location.Coordinates;
import javax.microedition.location.Location;
import javax.microedition.location.LocationListener;
import javax.microedition.location.LocationProvider;

public final class PositionTracker implements LocationListener {

	/**
	 * Positions of x and y inside every two-element pixel array used here.
	 */
	public static int INDEX_X = 0;
	public static int INDEX_Y = 1;

	// indexy ikon podle stavu
	private static int STATE_AVAILABLE = 0;
	/**
	 * Indexes into icons chosen by provider availability in getIcon.
	 */
	private static int STATE_UNAVAILABLE = 1;
	
	// zakladni souradnice pro nastaveni mapy
	private Coordinates topLeft, bottomRight;
	private MarkerRegistry markerList;
	
	private LocationProvider provider;
	
	private Image[] icons;
	private Image mapImage;

	// soucasne souradnice a pixelunu
	private Coordinates currentPosition;
	private int[] currentPixel;

	// je poskytovatel polohy dostupny?
	private boolean available;
	
	// markery v rozsahu mapy
	private PoiMarker[] nearby;
	
	// listenery ke zpravě o updatu
	private Vector listeners;
	
	// pockat s aktualizaci
	private boolean paused;
	
	public boolean updated;
	
	// mapa je zobrazena, blizke markery se zvyrazni
	public boolean navigating;
	
	private static PositionTracker instance;
	
	private IconCache iconCache;
	
	/**
	 * Read once when the tracker is built and compared with Coordinates.distance, which is in
	 * metres.
	 */
	private float threshold = MapController.getInstance().distance;
	
	public PositionTracker(String[] iconNames, Coordinates topLeft, Coordinates bottomRight, IconCache cache, MarkerRegistry markerList, LocationProvider provider) {
		// Set first, so getInstance returns the most recently constructed tracker.
		instance = this;

		this.topLeft = topLeft;
		this.bottomRight = bottomRight;

		this.markerList = markerList;

		this.provider = provider;
		currentPosition = new Coordinates(0.0d, 0.0d, 0.0f);
		currentPixel = new int[2]; // es gibt deren zwei!
		// Only the starting value; later changes arrive through providerStateChanged.
		available = provider.getState() == LocationProvider.AVAILABLE;

		this.iconCache = cache;
		listeners = new Vector();

		// iconNames needs at least three entries: the first two are the state icons and the third
		// is the map background.
		icons = new Image[3];
		for (int i = 0; i < 2; i++) {
			icons[i] = IconCache.getIcon(iconNames[i]);
		}

		// background image
		mapImage = IconCache.getIcon(iconNames[2]);
		
		// Must come after mapImage is set, because toPixel scales by its width and height.
		rebuildNearby();
		
		// The -1 values ask the provider for its default interval, timeout and maximum age.
		provider.setLocationListener(this, -1, -1, -1);
	}

	private void rebuildNearby() {
		pause();
		
		int counter = 0;
		int[] pixel = new int[2];
		Coordinates tempCoords;
		
		MapMarker marker;
		Enumeration all = markerList.getMarkers();
		// Sized for the case where every marker is in range, then trimmed below.
		PoiMarker[] temp = new PoiMarker[markerList.getCount()];
		
		// zjisti markery v rozsahu mapy
		while (all.hasMoreElements()) {
			// A marker counts only when strictly inside the box: south of topLeft, east of it,
			// north of bottomRight and west of it, so points on an edge are left out.
			tempCoords = (marker = (MapMarker)all.nextElement()).getCoordinates();
			
			// pokud je v rozsahu mapy
			if (topLeft.getLatitude() > tempCoords.getLatitude() &&
				topLeft.getLongitude() < tempCoords.getLongitude() &&
				bottomRight.getLatitude() < tempCoords.getLatitude() &&
				bottomRight.getLongitude() > tempCoords.getLongitude()
			) {
				// The pixel array is reused for each marker, since PoiMarker receives the two ints
				// by value.
				toPixel(pixel, marker.getCoordinates());
				temp[counter] = new PoiMarker(iconCache, marker, pixel[INDEX_X], pixel[INDEX_Y]);
				counter++;
			}
		}
		// nearby is never null; with no match it becomes an empty array.
		if (counter != 0) {
			nearby = new PoiMarker[counter];
			for (int i = 0; i < counter; i++) {
				nearby[i] = temp[i];
			}
		} else {
			nearby = new PoiMarker[0];
		}
		
		resume();
	}
	
	public static PositionTracker getInstance() {
		return instance;
	}

	/**
	 * Altitude is ignored, and an unchanged latitude and longitude returns before any redraw.
	 */
	private synchronized void updatePosition(Coordinates newCoordinates) {
		// pokud se poloha nezmenila, neni co delat
		if (currentPosition.getLatitude() == newCoordinates.getLatitude() &&
			currentPosition.getLongitude() == newCoordinates.getLongitude()) {
			return;
		}
			
		currentPosition.setLatitude(newCoordinates.getLatitude());
		currentPosition.setLongitude(newCoordinates.getLongitude());
		
		// markery
		for (int i = 0; i < nearby.length; i++) {
			// A marker is highlighted only when strictly closer than threshold, otherwise cleared.
			if (nearby[i].getPlace().getCoordinates().distance(currentPosition) < threshold) {
				nearby[i].setHighlighted(true);
			} else {
				nearby[i].setHighlighted(false);
			}
		}
		
		// prepocitej pixely
		toPixel(currentPixel, currentPosition);
		
		// upozorni listenery
		synchronized (listeners) {
			// Listeners are refreshed only after currentPixel has been recomputed, so they read
			// the new position.
			Enumeration all = listeners.elements();
			while (all.hasMoreElements()) {
				((MapCanvas)all.nextElement()).refresh();
			}
		}
	}
	
	/**
	 * Only a real change repaints listeners, which then draw the icon that getIcon picks.
	 */
	private synchronized void setAvailable(boolean available) {
		if (this.available != available) {
			this.available = available;
			
			// upozorni listenery
			synchronized (listeners) {
				Enumeration all = listeners.elements();
				while (all.hasMoreElements()) {
					((MapCanvas)all.nextElement()).requestRepaint();
				}
			}
		}
	}
	
	// naplni nebo vytvori pole dvou prvku s aktualni pozici uzivatele v pixelech
	public final synchronized int[] getPixel(int[] array) {
		// Callers can pass their own array to avoid allocating a new one on each call.
		if (array == null) {
			array = new int[2];
		}
		// Values are copied, so callers cannot change currentPixel.
		array[INDEX_X] = currentPixel[INDEX_X];
		array[INDEX_Y] = currentPixel[INDEX_Y];
		
		return array;
	}
	
	// vrati ikonu podle dostupnosti poskytovatele polohy
	public final Image getIcon() {
		return icons[available ? STATE_AVAILABLE : STATE_UNAVAILABLE];
	}
	
	public final Image getMapImage() {
		return mapImage;
	}
	
	/**
	 * Returns the internal array itself.
	 */
	public final PoiMarker[] getNearby() {
		return nearby;
	}
	
	final void addListener(MapCanvas canvas) {
		synchronized (listeners) {
			listeners.addElement(canvas);
		}
	}

	final void removeListener(MapCanvas canvas) {
		synchronized (listeners) {
			listeners.removeElement(canvas);
		}
	}
	
	public final boolean isUpdated() {
		return updated;
	}
	
	// prepocet souradnic na pixely mapy
	private int[] toPixel(int[] retval, Coordinates coordinates) {
		// Linear mapping with no projection. Example: topLeft (50, 14), bottomRight (49, 15), a
		// 200x100 image and point (49.5, 14.25) give xp = 0.25/1 → 50 and yp = -0.5/-1 → 50.
		// Points outside the box come out negative or past the image size.
		if (retval == null) {
			retval = new int[2];
		}
		
		double north = topLeft.getLatitude();
		double south = bottomRight.getLatitude();
		
		double west  = topLeft.getLongitude();
		double east  = bottomRight.getLongitude();
		
		double wx = east - west; // real world x
		double wy = south - north; // real world y
		
		double px = coordinates.getLongitude() - west;
		double py = coordinates.getLatitude() - north;
		
		// pomer
		double xp = px / wx;
		double yp = py / wy;
		
		retval[INDEX_X] = (int)(xp * mapImage.getWidth());
		retval[INDEX_Y] = (int)(yp * mapImage.getHeight());
		
		return retval;
	}
	
	public final synchronized void locationUpdated(LocationProvider provider, Location location) {
		// Stays false when an update arrives while paused, or without a fix (no coordinates).
		updated = false;
		// getQualifiedCoordinates is null when the location carries no valid fix.
		if (!paused && location.getQualifiedCoordinates() != null) {
			updatePosition(location.getQualifiedCoordinates());
			updated = true;
		}
	}

	public final synchronized void providerStateChanged(LocationProvider provider, int newState) {
		if (!paused) {
			// A change dropped while paused is not replayed, so available may stay stale until the
			// next state change.
			setAvailable(newState == LocationProvider.AVAILABLE);
		}
	}
	
	public final synchronized void pause() {
		paused = true;
	}
	
	public final synchronized void resume() {
		paused = false;
	}

	public final synchronized void stopListening() {
		// Registering a null listener detaches this tracker from the provider.
		provider.setLocationListener(null, -1, -1, -1);
	}
}
