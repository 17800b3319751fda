/*
 * Holds one map point: its menu item, a Coordinates object built once from latitude, longitude and
 * altitude, and text read at construction from a UTF-8 resource under /rec/.
 */
package unnamed;

import java.io.InputStream;
import java.io.InputStreamReader;

import javax.microedition.location.Coordinates;

import velreRia.MenuItem;

public final class MapMarker {

	private MenuItem model;
	private double latitude, longitude;
	private float altitude;
	private String text;
	private Coordinates coordinates;
		
	public MapMarker(MenuItem model, double latitude, double longitude, float altitude, String info) {
		this.model = model;
		
		this.latitude = latitude;
		this.longitude = longitude;
		this.altitude = altitude;
		
		coordinates = new Coordinates(this.latitude, this.longitude, this.altitude);
		
		text = loadText(info);
	}
	
	public final String getText() { return text; }
	public final Coordinates getCoordinates() { return coordinates; }
	public final MenuItem getModel() { return model; }
	
	private String loadText(String name) {
		InputStream fis = this.getClass().getResourceAsStream("/rec/" + name);
		StringBuffer content = new StringBuffer();
		
		// Any exception ends reading, and text keeps whatever was appended before it, possibly
		// nothing.
		try {
			InputStreamReader is = new InputStreamReader(fis,"UTF-8");
			int ch, prev = 0;
			
			// CRLF se prevede na LF
			while ((ch = is.read()) != -1) {
				if (ch != '\n' || prev != '\r') {
					content.append((char)ch);
					prev = ch;
				} else {
					// A '\n' right after '\r' overwrites the '\r' already appended, so "a\r\nb"
					// becomes "a\nb".
					content.setCharAt(content.length() - 1, '\n');
					prev = ch;
				}
			}
			is.close();
		} catch (Exception e) { }
		
		return content.toString();
	}
}
