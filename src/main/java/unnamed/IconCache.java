/*
 * Loads PNG icons by name from the /icons/ resource folder and keeps them in one static table that
 * every caller shares, so each name is read once. getIcon loads on a miss, and preloadIcons fills
 * the table ahead of time.
 */
package unnamed;

import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

public final class IconCache {

	private static IconCache instance = null;
	private static Hashtable images = new Hashtable();
	
	private IconCache() {
	}
	
	public static IconCache getInstance() {
		if (instance == null) {
			instance = new IconCache();
		}
		
		return instance;
	}
	
	public static Image getIcon(String icon) {
		Image image = null;
		
		try {
			// A failed load leaves image null and stores nothing, so a later call for that name
			// tries to load it again.
			if ((image = (Image)images.get(icon)) == null) {
				image = Image.createImage("/icons/" + icon + ".png");
				images.put(icon, image);
			}
		} catch (IOException e) { }
		
		return image;
	}
	
	public static void preloadIcons(String[] iconFiles) {
		for (int i = 0; i < iconFiles.length; i++) {
			try {
				if (iconFiles[i] != null) {
					images.put(iconFiles[i], Image.createImage("/icons/" + iconFiles[i] + ".png"));
				}
			} catch (IOException e) { }
		}
	}
}
