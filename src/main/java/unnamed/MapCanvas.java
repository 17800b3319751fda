/*
 * Draws a scrollable map image with POI icons, the current position and a selection marker below a
 * header strip that names the selected POI. The constructor takes the map, the POI list and the
 * starting pixel from a PositionTracker and registers as its listener. refresh copies each new
 * pixel position under the object lock and repaints, and paint reads it under the same lock. Key
 * handlers change the scroll offsets and the selected index, and paint then moves the selection
 * onto a POI inside the drawn area, in the direction of the last 1 or 3 key.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import velreRia.VelreRiaMid;

public final class MapCanvas extends Canvas {

	/**
	 * Height of the top strip that holds the header text; the map is laid out below it, and the
	 * strip is repainted over the map at the end of paint.
	 */
	private static final int headerHeight = Font.getDefaultFont().getHeight() + 8;
	
	private PositionTracker navigator;

	private PoiMarker[] pois;
	/**
	 * visible[i] is true when POI i fell strictly inside the drawn map area during the last paint;
	 * it is sized from the POI list read at construction.
	 */
	private boolean[] visible;
	private int selectedIndex;
	/**
	 * Direction in which paint steps selectedIndex when the selected POI is off the drawn area:
	 * true after key 3, false after key 1.
	 */
	private boolean searchForward;

	private int[] pixel;
	private int positionX;
	private int positionY;
	/**
	 * Position used by the previous paint; a change resets the clip to the full canvas so that the
	 * whole screen is redrawn.
	 */
	private int lastPositionX;
	private int lastPositionY;

	private Image markerIcon;
	
	/**
	 * Scroll translation for the map drawing. The key handlers keep offsetX in [-(imageWidth -
	 * viewWidth), 0] and offsetY in [-(imageHeight - (viewHeight - headerHeight)), 0], so neither
	 * offset is ever positive.
	 */
	private int offsetX;
	private int offsetY;

	private Image mapImage;
	private int imageWidth;
	private int imageHeight;

	private int viewWidth;
	private int viewHeight;
	private int fontHeight;

	private int layoutMode;

	private String helpKeysText;

	public MapCanvas(PositionTracker navigator){
		selectedIndex = 0;
		viewWidth = getWidth();
		viewHeight = getHeight();
		layoutMode = 0;
		helpKeysText = VelreRiaMid.instance.helpKeysText;
		this.navigator = navigator;
		this.mapImage = this.navigator.getMapImage();
		this.imageWidth = mapImage.getWidth();
		this.imageHeight = mapImage.getHeight();
		this.fontHeight = 0;
		this.pois = this.navigator.getNearby();
		this.visible = new boolean[pois.length];
		this.pixel = new int[2];
		IconCache.getInstance();
		this.markerIcon = IconCache.getIcon("marcador");
		this.navigator.getPixel(pixel);
		this.positionX = pixel[PositionTracker.INDEX_X];
		this.positionY = pixel[PositionTracker.INDEX_Y];
		// Registers for position updates at once; showNotify registers again whenever the canvas
		// is shown.
		this.navigator.addListener(this);
	}

	public final void paint(Graphics canvasGraphics){
		setTitle("VELRERIA");
		
		this.fontHeight = canvasGraphics.getFont().getHeight();
		
		PoiMarker[] nearby;
		int currentX;
		int currentY;
		
		// Position and POI list are read together under the lock that refresh holds while updating
		// them.
		synchronized (this) {
			currentX = this.positionX;
			currentY = this.positionY;
			
			nearby = navigator.getNearby();
		}
		
		// Group POIs that share the same map position
		if (nearby.length != 0){
			int first = 0;

			// The group fields live in the markers. Any marker whose group index is already
			// nonzero is not scanned again. A leader takes index 1, and each later POI at the same
			// map x,y takes the next index and points back through groupFirst. Example: positions
			// A,B,A,A give index 0 size 3, indices 2 and 3 numbered 2 and 3, and B size 1.
			while(first < nearby.length){
				int groupSize = 1;

				if (nearby[first].getGroupIndex() == 0){
					if (first+1 < nearby.length){
						for (int other = first+1; other < nearby.length; other++){
							nearby[first].setGroupFirst(first);

							if ((nearby[first].getMapX() == nearby[other].getMapX()) && (nearby[first].getMapY() == nearby[other].getMapY())){
								nearby[first].markGrouped();

								nearby[first].setGroupIndex(1);

								groupSize++;
								
								nearby[other].setGroupIndex(groupSize);
								
								nearby[other].setGroupFirst(first);
								
								nearby[other].markGrouped();
							}
						}
						
						nearby[first].setGroupSize(groupSize);
					}
					else{
						// The last POI, when no earlier POI matched it, gets size 0 and keeps
						// group index 0.
						nearby[first].setGroupSize(0);
					}
				}
				first++;
			}
		}
		
		Image mapimage = navigator.getMapImage();
		
		int canvasWidth = getWidth();
		int canvasHeight = getHeight();
		
		if ( currentX != lastPositionX || currentY != lastPositionY ) {
			canvasGraphics.setClip(0,0,canvasWidth,canvasHeight);
		}
		
		canvasGraphics.setColor(0x404080);
		canvasGraphics.fillRect(0, 0, getWidth(), getHeight());

		// Until the translate back, drawing uses scrolled coordinates, and getClipX/getClipY
		// report the clip relative to the shifted origin. In the layouts that use the clip, the
		// area bounds are therefore in map coordinates.
		canvasGraphics.translate(offsetX,offsetY);		
		
		int areaLeft = -1;
		int areaTop = -1;
		int areaRight = -1;
		int areaBottom = -1;

		int markerX = -1;
		int markerY = -1;
		
		// A map dimension that fits the view is centered, and its area bounds are the image edges.
		// A dimension that does not fit starts at 0 (x) or headerHeight (y), and its bounds come
		// from the clip, minus a font-height strip at the bottom. Example: a 240x320 view, a
		// header of 24 and a 200x500 image give mode 3, drawn at x 20, y 24.
		if(imageHeight < viewHeight-headerHeight && imageWidth < viewWidth){
			canvasGraphics.drawImage(mapimage, viewWidth/2-imageWidth/2, headerHeight+(viewHeight-headerHeight)/2-imageHeight/2, Graphics.TOP|Graphics.LEFT);
			this.layoutMode = 1;
	        areaLeft = viewWidth / 2 - imageWidth / 2;
			areaTop = headerHeight+(viewHeight-headerHeight)/2-imageHeight/2;
			areaRight = areaLeft + imageWidth;
			areaBottom = areaTop + imageHeight;
		}
		else{
			if(imageHeight < viewHeight - headerHeight){
				canvasGraphics.drawImage(mapimage, 0, headerHeight+(viewHeight-headerHeight)/2-imageHeight/2, Graphics.TOP|Graphics.LEFT);
				this.layoutMode = 2;
		        areaLeft = canvasGraphics.getClipX();
				areaTop = headerHeight+(viewHeight-headerHeight)/2-imageHeight/2;
				areaRight = areaLeft + canvasGraphics.getClipWidth();
				areaBottom = areaTop + imageHeight;
			}
			else{
				if(imageWidth < viewWidth){
					canvasGraphics.drawImage(mapimage, viewWidth/2-imageWidth/2,headerHeight, Graphics.TOP|Graphics.LEFT);
					this.layoutMode = 3;
			        areaLeft = viewWidth / 2 - imageWidth / 2;
					areaTop = canvasGraphics.getClipY() + headerHeight;
					areaRight = areaLeft + imageWidth;
					areaBottom = areaTop + canvasGraphics.getClipHeight() - fontHeight;
				}
				else {
					canvasGraphics.drawImage(mapimage, 0, headerHeight, Graphics.TOP|Graphics.LEFT);
					this.layoutMode = 4;
			        areaLeft = canvasGraphics.getClipX();
					areaTop = canvasGraphics.getClipY() + headerHeight;
					areaRight = areaLeft + canvasGraphics.getClipWidth();
					areaBottom = areaTop + canvasGraphics.getClipHeight() - fontHeight;
				}
			}
		}

		// Each POI point gets the same offsets as the image in the current mode, and its icon is
		// drawn 8 pixels up and left. The test is strict, so a point exactly on an area edge
		// counts as off screen.
		if(nearby.length != 0){
			int ix = 0;
			
			while(ix < nearby.length){
				if(layoutMode == 1){
					markerX = nearby[ix].getMapX()+areaLeft;
					markerY = nearby[ix].getMapY()+areaTop;
					int posX = markerX-8;
					int posY = markerY-8;

					if(markerX > areaLeft && markerX < areaRight && markerY > areaTop && markerY < areaBottom){
						if (nearby[ix].isHighlighted() && this.navigator.navigating) {
							canvasGraphics.drawImage(nearby[ix].getNearbyIcon(), posX, posY, Graphics.TOP|Graphics.LEFT);
						}
						else {
							canvasGraphics.drawImage(nearby[ix].getNormalIcon(), posX, posY, Graphics.TOP|Graphics.LEFT);
						}
						visible[ix] = true;
					}
					else visible[ix] = false;			
					
				}
				if(layoutMode == 2){
					markerX = nearby[ix].getMapX();
					markerY = nearby[ix].getMapY()+areaTop;
					int posX = markerX-8;
					int posY = markerY-8;

					if(markerX > areaLeft && markerX < areaRight && markerY > areaTop && markerY < areaBottom){
						if(nearby[ix].isHighlighted() == true && this.navigator.navigating == true){
							canvasGraphics.drawImage(nearby[ix].getNearbyIcon(), posX, posY, Graphics.TOP|Graphics.LEFT);
						}
						else {
							canvasGraphics.drawImage(nearby[ix].getNormalIcon(), posX, posY, Graphics.TOP|Graphics.LEFT);
						}
						visible[ix] = true;
					}
					else visible[ix] = false;					
				}
				
				if(layoutMode == 3){
					markerX = nearby[ix].getMapX()+areaLeft;
					markerY = nearby[ix].getMapY()+headerHeight;
					int posX = markerX-8;
					int posY = markerY-8;

					if(markerX > areaLeft && markerX < areaRight && markerY > areaTop && markerY < areaBottom){
						if(nearby[ix].isHighlighted() == true && this.navigator.navigating == true){
							canvasGraphics.drawImage(nearby[ix].getNearbyIcon(), posX, posY, Graphics.TOP|Graphics.LEFT);
						}
						else {
							canvasGraphics.drawImage(nearby[ix].getNormalIcon(), posX, posY, Graphics.TOP|Graphics.LEFT);
						}
						visible[ix] = true;
					}
					else visible[ix] = false;					
				}
				
				if(layoutMode == 4){
					markerX = nearby[ix].getMapX();
					markerY = nearby[ix].getMapY()+headerHeight;
					int posX = markerX-8;
					int posY = markerY-8;

					if(markerX > areaLeft && markerX < areaRight && markerY > areaTop && markerY < areaBottom){
						if(nearby[ix].isHighlighted() && this.navigator.navigating){
							canvasGraphics.drawImage(nearby[ix].getNearbyIcon(), posX, posY, Graphics.TOP|Graphics.LEFT);
						}
						else {
							canvasGraphics.drawImage(nearby[ix].getNormalIcon(), posX, posY, Graphics.TOP|Graphics.LEFT);
						}
						visible[ix] = true;
					}
					else visible[ix] = false;	
				}
				ix++;
			}
			boolean anyVisible=false;
			
			for(int numComprobado=0;numComprobado<visible.length;numComprobado++){
				if(visible[numComprobado]){
					anyVisible=true;
					numComprobado=visible.length;
				}
			}
			// Steps the selection with wrap-around in the last key direction until it lands on a
			// visible POI; the loop ends because at least one POI is visible. Example: visible
			// {false, true, false}, index 2, forward: 2 becomes 0, then 1.
			if(anyVisible){
				while(!visible[selectedIndex]){
					if(searchForward){
						if(selectedIndex < visible.length - 1){
							selectedIndex++;
						}
						else{
							selectedIndex = 0;
						}
					}
					else{
						if(selectedIndex != 0){
							selectedIndex--;
						}
						else{
							selectedIndex = visible.length - 1;
						}
					}
				}		
			}
			// The selection marker uses the same 8-pixel shift and is drawn whether or not the
			// selected POI is visible.
			if(layoutMode == 1){
				markerX = nearby[selectedIndex].getMapX()-8+areaLeft;
				markerY = nearby[selectedIndex].getMapY()-8+areaTop;
				canvasGraphics.drawImage(this.markerIcon, markerX, markerY, Graphics.TOP|Graphics.LEFT);
			}

		
			if(layoutMode == 2){
				markerX = nearby[selectedIndex].getMapX()-8;
				markerY = nearby[selectedIndex].getMapY()-8+areaTop;
				canvasGraphics.drawImage(this.markerIcon, markerX, markerY, Graphics.TOP|Graphics.LEFT);
			}

			if(layoutMode == 3){
				markerX = nearby[selectedIndex].getMapX()-8+areaLeft;
				markerY = nearby[selectedIndex].getMapY()-8+headerHeight;
				canvasGraphics.drawImage(this.markerIcon, markerX, markerY, Graphics.TOP|Graphics.LEFT);
			}

			if(layoutMode == 4){
				markerX = nearby[selectedIndex].getMapX()-8;
				markerY = nearby[selectedIndex].getMapY()-8+headerHeight;
				canvasGraphics.drawImage(markerIcon,markerX,markerY,Graphics.TOP|Graphics.LEFT);
			}
		}
		
		// The position icon is drawn 10 pixels up and left of the position, and only after the
		// tracker reports an update.
		if(layoutMode == 1 && this.navigator.isUpdated() == true){
			canvasGraphics.drawImage(navigator.getIcon(), currentX-10+areaLeft, currentY-10+areaTop, Graphics.LEFT|Graphics.TOP);
		}
		
		if(layoutMode == 2 && this.navigator.isUpdated() == true){
			canvasGraphics.drawImage(navigator.getIcon(), currentX-10, currentY-10+areaTop, Graphics.LEFT|Graphics.TOP);
		}

		if(layoutMode == 3 && this.navigator.isUpdated() == true){
			canvasGraphics.drawImage(navigator.getIcon(), currentX-10+areaLeft, currentY-10+headerHeight, Graphics.LEFT|Graphics.TOP);
		}
		
		if(layoutMode == 4 && this.navigator.isUpdated() == true){
			canvasGraphics.drawImage(navigator.getIcon(), currentX-10, currentY-10+headerHeight, Graphics.LEFT|Graphics.TOP);
		}
		
		// Undoing the scroll and restoring the full clip lets the header fill cover any map drawn
		// beneath it.
		canvasGraphics.translate(-offsetX, -offsetY);
		
		canvasGraphics.setClip(0, 0, canvasWidth, canvasHeight);	
		canvasGraphics.setColor(0x404080);
		canvasGraphics.fillRect(0, 0, canvasWidth, headerHeight);
		
		canvasGraphics.setColor(0xFFFFFF);
		
		// The header shows the selected name, with k/n taken from the group leader when the POI is
		// grouped. It shows the help text when the selection is off the area, and a fixed message
		// when the list is empty.
		if(nearby.length != 0){
			if(visible[selectedIndex]){
				if(nearby[selectedIndex].isGrouped()){
					int togroup=nearby[nearby[selectedIndex].getGroupFirst()].getGroupSize();
					canvasGraphics.drawString(nearby[selectedIndex].getPlace().getText() + "  " + nearby[selectedIndex].getGroupIndex()+"/"+togroup, 4, 4, Graphics.LEFT|Graphics.TOP);
				}
				else{
					canvasGraphics.drawString(nearby[selectedIndex].getPlace().getText(), 4, 4, Graphics.LEFT|Graphics.TOP);
				}
				
			}
			else{
				canvasGraphics.drawString(helpKeysText, 4, 4, Graphics.LEFT|Graphics.TOP);
			}
			
		}
		else{
			canvasGraphics.drawString("No POIs", 4, 4, Graphics.LEFT|Graphics.TOP);
		}
		canvasGraphics.clipRect(0,headerHeight,getWidth(),getHeight()-headerHeight);
	
		lastPositionX = currentX;
		lastPositionY = currentY;
	}
	
	/**
	 * Synchronized so paint never sees an x from one update and a y from another.
	 */
	public final synchronized void refresh(){
		this.navigator.getPixel(pixel);
		this.positionX = pixel[PositionTracker.INDEX_X];
		this.positionY = pixel[PositionTracker.INDEX_Y];
		// repaint only queues a paint, which then reads the position under this same lock.
		repaint();
	}

	public final void requestRepaint(){
		repaint();
	}

	protected final void showNotify(){
		this.navigator.addListener(this);
	}

	/**
	 * Stops position updates while another screen is shown; showNotify adds the listener back.
	 */
	protected final void hideNotify(){
		navigator.removeListener(this);
	}

	/**
	 * Held keys scroll by 10 pixels per repeat, and only along a direction in which the map is
	 * larger than the view. Keys 4 and 2 move the offset toward 0, and 6 and 8 move it toward the
	 * negative limit. Example: imageWidth 400, viewWidth 240, offsetX -155: key 6 gives -165, and
	 * 165+240 = 405 > 400 clamps it to -160.
	 */
	protected final void keyRepeated(int keyCode){
		switch(keyCode){
			case KEY_NUM4:
				if(imageWidth > viewWidth){
					offsetX+= 10;
					if(-offsetX < 0) offsetX = 0;
					repaint();
				}
				break;

			case KEY_NUM8:
				if(imageHeight > viewHeight - headerHeight){
					offsetY-= 10;
					if(-offsetY+viewHeight-headerHeight > imageHeight){
						offsetY = -(imageHeight - viewHeight + headerHeight);
					}
					repaint();
				}
				break;

			case KEY_NUM6:
				if(imageWidth > viewWidth){
					offsetX-=10;
					if(-offsetX+viewWidth > imageWidth){
						offsetX = -(imageWidth - viewWidth);
					}
					repaint();
				}
				break;

			case KEY_NUM2:
				if(imageHeight > viewHeight - headerHeight){
					offsetY+=10;
					if(-offsetY < 0) offsetY = 0;
					repaint();
				}
				break;
		}
	}
	
	protected final void keyPressed(int keyCode){
		int key = keyCode;
		int gameAction = 0;
		System.out.println("Pulsación detectada: " + keyCode); // Muestra el código pulsado
		gameAction = getGameAction(keyCode);
		System.out.println("GameActionGeneral es: " + gameAction);
		// Maps the arrow and fire game actions onto number keys, so both key sets go through the
		// switches below.
		switch(gameAction){
			case UP:
				key = KEY_NUM2; // Mover hacia arriba
				break;
	
			case RIGHT:
				key = KEY_NUM6; // Mover hacia la derecha
				break;
	
			case DOWN:
				key = KEY_NUM8; // Mover hacia abajo
				break;
	
			case LEFT:
				key = KEY_NUM4; // Mover hacia la izquierda
				break;
	
			case FIRE:
				key = KEY_NUM5; // Pulsar sobre el POI
				break;
		}
		switch(key){
			case KEY_NUM4:
				if(imageWidth > viewWidth){
					offsetX+= 10;
					if(-offsetX < 0) offsetX = 0;
					repaint();
				}
				break;

			case KEY_NUM8:
				if(imageHeight > viewHeight - headerHeight){
					offsetY-= 10;
					if(-offsetY+viewHeight-headerHeight > imageHeight){
						offsetY = -(imageHeight - (viewHeight-headerHeight));
					}
					repaint();
				}
				break;

			case KEY_NUM6:
				if(imageWidth > viewWidth){
					offsetX-=10;
					if(-offsetX+viewWidth > imageWidth){
						offsetX = -(imageWidth - viewWidth);
					}
					repaint();
				}
				break;

			case KEY_NUM2:
				if(imageHeight > viewHeight - headerHeight){
					offsetY+=10;
					if(-offsetY < 0) offsetY = 0;
					repaint();
				}
				break;
			case KEY_NUM5:
				MapController.getInstance().selectPoi();
				break;
		}
		// Keys 1 and 3 wrap over the constructor's POI list and set searchForward, so paint moves
		// on in the same direction when the new POI is hidden.
		switch(key){
			case KEY_NUM1:
				searchForward = false;
				if(selectedIndex != 0){
					selectedIndex--;
				}
				else{
					selectedIndex = pois.length-1;
				}
				repaint();
				break;

			case KEY_NUM3:
				searchForward = true;
			    if (selectedIndex < pois.length-1) {
			        selectedIndex++;
			    } else {
			        selectedIndex = 0;
			    }
				repaint();
				break;
		}
	}

	public final int getSelectedIndex(){
		return selectedIndex;
	}
}
