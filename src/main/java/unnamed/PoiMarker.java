/*
 * Holds one POI for the map view: its MapMarker, its pixel position on the map image, a normal and
 * a nearby icon with a highlight flag, and grouping fields that MapCanvas.paint fills for POIs
 * that share a position.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class PoiMarker {

	private MapMarker place;
	private int mapX;
	private int mapY;
	private Image normalIcon;
	private Image nearbyIcon;
	private boolean highlighted;
	private IconCache iconLoader;
	/**
	 * Group index 0 means not yet grouped; a leader gets 1 and each marker at the same point gets
	 * 2, 3 and so on. groupSize is set on the leader, and groupFirst holds the leader's index in
	 * the nearby array.
	 */
	private int groupIndex;
	private int groupSize;
	private int groupFirst;
	private boolean grouped;
	
    protected PoiMarker(IconCache iconLoader, MapMarker place, int mapX, int mapY)
    {
        this.iconLoader = iconLoader;
        this.place = place;
        this.mapX = mapX;
        this.mapY = mapY;
        // Both icons come from the IconCache's static lookup by key, not from the loader passed
        // in.
        normalIcon = IconCache.getIcon("poi");
        nearbyIcon = IconCache.getIcon("poiCercano");
        this.groupIndex=0;
    	this.groupSize=0;
    	groupFirst=0;
    	this.grouped=false;
    }
    
    public final MapMarker getPlace(){
        return place;
    }
    
    public final int getMapX(){
        return mapX;
    }

    public final int getMapY(){
        return mapY;
    }

    public final Image getNormalIcon(){
        return normalIcon;
    }

    public final Image getNearbyIcon(){
        return nearbyIcon;
    }

    public final boolean isHighlighted(){
        return highlighted;
    }

    public final void setHighlighted(boolean h){
        highlighted = h;
    }

    public final int getGroupIndex(){
    	return groupIndex;
    }
    
    public final void setGroupIndex(int i){
    	this.groupIndex=i;
    }
    
    public final int getGroupSize(){
    	return groupSize;
    }
    
    public final void setGroupSize(int i){
    	this.groupSize=i;
    }
    
    public final int getGroupFirst(){
    	return groupFirst;
    }
    
    public final void setGroupFirst(int i){
    	this.groupFirst=i;
    }
    
    public final void markGrouped() {
    	grouped=true;
    }
    
    public final boolean isGrouped() {
    	return grouped;
    }
}
