package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import velreRia.VelreRiaMid;

/**
 * Draws the map image, POI icons, selection marker and position icon, with a header line above the
 * map.
 */
public final class MapCanvas extends Canvas {

	/**
	 * Header is one font line plus 8 pixels of padding.
	 */
	private static final int headerHeight = Font.getDefaultFont().getHeight() + 8;
	
	private PositionTracker navigator;

	private PoiMarker[] pois;
	private boolean[] visible;
	private int selectedIndex;
	private boolean searchForward;

	private int[] bounds;
	private int mapWidth;
	private int mapHeight;
	private int lastMapWidth;
	private int lastMapHeight;

	private Image markerIcon;
	
	private int offsetX;
	private int offsetY;

	private Image mapImage;
	private int imageWidth;
	private int imageHeight;

	private int viewWidth;
	private int viewHeight;
	private int fontHeight;

	private int layoutMode;

	private String noPoisText;

	public MapCanvas(PositionTracker navigator){
		selectedIndex = 0;
		viewWidth = getWidth();
		viewHeight = getHeight();
		layoutMode = 0;
		noPoisText = VelreRiaMid.instance.helpKeysText;
		this.navigator = navigator;
		this.mapImage = this.navigator.getMapImage();
		this.imageWidth = mapImage.getWidth();
		this.imageHeight = mapImage.getHeight();
		this.fontHeight = 0;
		this.pois = this.navigator.getNearby();
		this.visible = new boolean[pois.length];
		this.bounds = new int[2];
		IconCache.getInstance();
		this.markerIcon = IconCache.getIcon("marcador");
		this.navigator.getPixel(bounds);
		this.mapWidth = bounds[0];
		this.mapHeight = bounds[PositionTracker.INDEX_Y];
		this.navigator.addListener(this);
	}

	public final void paint(Graphics canvasGraphics){
		int ixv = -1;
		int bid = -1;
		Font canvasFont = null;
		
		setTitle("VELRERIA");
		
		canvasFont  = canvasGraphics.getFont();

		this.fontHeight = canvasFont.getHeight();
		
		PoiMarker[] nearby;
		int mwi;
		int mhe;
		
		// Size and POI list are read together under the lock that refresh holds while updating
		// them.
		synchronized (this) {
			mwi = this.mapWidth;
			mhe = this.mapHeight;
			
			nearby = navigator.getNearby();
		}
		
		// Group POIs that share the same map position
		if (nearby.length != 0){
			ixv = 0;

			while(ixv < nearby.length){
				int facX = 0;

				int factor = 1;

				// Only POIs not yet grouped start a group. Example: three POIs at the same point
				// get indices 1, 2 and 3, and the first gets size 3.
				if (nearby[ixv].getGroupIndex() == 0){
					if ((bid = ixv+1) < nearby.length){
						for (int btx = ixv+1; btx < nearby.length; btx++){
							nearby[ixv].setGroupFirst(ixv);

							if ((nearby[ixv].getMapX() == nearby[btx].getMapX()) && (nearby[ixv].getMapY() == nearby[btx].getMapY())){
								nearby[ixv].markVisited();

								nearby[ixv].setGroupIndex(1);

								factor++;
								
								nearby[btx].setGroupIndex(factor);
								
								nearby[btx].setGroupFirst(ixv);
								
								nearby[btx].markVisited();
							}
						}
						
						nearby[ixv].setGroupSize(factor);
					}
					else{
						// The last POI gets size 0 because no later POI can join it.
						nearby[ixv].setGroupSize(0);
					}
				}
				ixv++;
			}
		}
		
		Image mapimage = navigator.getMapImage();
		
		int capWidth = getWidth();
		int capHeight = getHeight();
		
		if ( mwi != lastMapWidth || mhe != lastMapHeight ) {
			canvasGraphics.setClip(0,0,capWidth,capHeight);
		}
		
		canvasGraphics.setColor(0x404080);
		canvasGraphics.fillRect(0, 0, getWidth(), getHeight());

		canvasGraphics.translate(offsetX,offsetY);		
		
		int flX = -1;
		int flY = -1;
		int tcX = -1;
		int tcY = -1;

		int markerX = -1;
		int markerY = -1;
		
		// Layout 1 centres an image smaller than the view in both axes; 2 centres vertically only;
		// 3 horizontally only; 4 draws from the top-left below the header.
		if(imageHeight < viewHeight-headerHeight && imageWidth < viewWidth){
			// Example: view 240 wide, image 200 wide gives x = 120 - 100 = 20.
			canvasGraphics.drawImage(mapimage, viewWidth/2-imageWidth/2, headerHeight+(viewHeight-headerHeight)/2-imageHeight/2, Graphics.TOP|Graphics.LEFT);
			this.layoutMode = 1;
	        flX = viewWidth / 2 - imageWidth / 2;
			flY = headerHeight+(viewHeight-headerHeight)/2-imageHeight/2;
			tcX = flX + imageWidth;
			tcY = flY + imageHeight;
		}
		else{
			if(imageHeight < viewHeight - headerHeight){
				canvasGraphics.drawImage(mapimage, 0, headerHeight+(viewHeight-headerHeight)/2-imageHeight/2, Graphics.TOP|Graphics.LEFT);
				this.layoutMode = 2;
		        flX = canvasGraphics.getClipX();
				flY = headerHeight+(viewHeight-headerHeight)/2-imageHeight/2;
				tcX = flX + canvasGraphics.getClipWidth();
				tcY = flY + imageHeight;
			}
			else{
				if(imageWidth < viewWidth){
					canvasGraphics.drawImage(mapimage, viewWidth/2-imageWidth/2,headerHeight, Graphics.TOP|Graphics.LEFT);
					this.layoutMode = 3;
			        flX = viewWidth / 2 - imageWidth / 2;
					flY = canvasGraphics.getClipY() + headerHeight;
					tcX = flX + imageWidth;
					tcY = flY + canvasGraphics.getClipHeight() - fontHeight;
				}
				else {
					canvasGraphics.drawImage(mapimage, 0, headerHeight, Graphics.TOP|Graphics.LEFT);
					this.layoutMode = 4;
			        flX = canvasGraphics.getClipX();
					flY = canvasGraphics.getClipY() + headerHeight;
					tcX = flX + canvasGraphics.getClipWidth();
					tcY = flY + canvasGraphics.getClipHeight() - fontHeight;
				}
			}
		}

		if(nearby.length != 0){
			int ix = 0;
			
			while(ix < nearby.length){
				if(layoutMode == 1){
					markerX = nearby[ix].getMapX()+flX;
					markerY = nearby[ix].getMapY()+flY;
					// The icon is drawn 8 pixels up and left so its centre sits on the point.
					int posX = markerX-8;
					int posY = markerY-8;

					// Only points strictly inside the drawn area count as visible; the rest are
					// excluded from selection.
					if(markerX > flX && markerX < tcX && markerY > flY && markerY < tcY){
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
					markerY = nearby[ix].getMapY()+flY;
					int posX = markerX-8;
					int posY = markerY-8;

					if(markerX > flX && markerX < tcX && markerY > flY && markerY < tcY){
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
					markerX = nearby[ix].getMapX()+flX;
					markerY = nearby[ix].getMapY()+headerHeight;
					int posX = markerX-8;
					int posY = markerY-8;

					if(markerX > flX && markerX < tcX && markerY > flY && markerY < tcY){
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

					if(markerX > flX && markerX < tcX && markerY > flY && markerY < tcY){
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
			boolean pos=false;
			
			for(int numComprobado=0;numComprobado<visible.length;numComprobado++){
				if(visible[numComprobado]){
					pos=true;
					numComprobado=visible.length;
				}
			}
			// The loop only runs when some POI is visible, so it always stops; it moves in the
			// last direction the user chose.
			if(pos){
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
			if(layoutMode == 1){
				markerX = nearby[selectedIndex].getMapX()-8+flX;
				markerY = nearby[selectedIndex].getMapY()-8+flY;
				canvasGraphics.drawImage(this.markerIcon, markerX, markerY, Graphics.TOP|Graphics.LEFT);
			}

		
			if(layoutMode == 2){
				markerX = nearby[selectedIndex].getMapX()-8;
				markerY = nearby[selectedIndex].getMapY()-8+flY;
				canvasGraphics.drawImage(this.markerIcon, markerX, markerY, Graphics.TOP|Graphics.LEFT);
			}

			if(layoutMode == 3){
				markerX = nearby[selectedIndex].getMapX()-8+flX;
				markerY = nearby[selectedIndex].getMapY()-8+headerHeight;
				canvasGraphics.drawImage(this.markerIcon, markerX, markerY, Graphics.TOP|Graphics.LEFT);
			}

			if(layoutMode == 4){
				markerX = nearby[selectedIndex].getMapX()-8;
				markerY = nearby[selectedIndex].getMapY()-8+headerHeight;
				canvasGraphics.drawImage(markerIcon,markerX,markerY,Graphics.TOP|Graphics.LEFT);
			}
		}
		
		if(layoutMode == 1 && this.navigator.isUpdated() == true){
			// The position icon is offset by 10 so it is centred on the current position.
			canvasGraphics.drawImage(navigator.getIcon(), mwi-10+flX, mhe-10+flY, Graphics.LEFT|Graphics.TOP);
		}
		
		if(layoutMode == 2 && this.navigator.isUpdated() == true){
			canvasGraphics.drawImage(navigator.getIcon(), mwi-10, mhe-10+flY, Graphics.LEFT|Graphics.TOP);
		}

		if(layoutMode == 3 && this.navigator.isUpdated() == true){
			canvasGraphics.drawImage(navigator.getIcon(), mwi-10+flX, mhe-10+headerHeight, Graphics.LEFT|Graphics.TOP);
		}
		
		if(layoutMode == 4 && this.navigator.isUpdated() == true){
			canvasGraphics.drawImage(navigator.getIcon(), mwi-10, mhe-10+headerHeight, Graphics.LEFT|Graphics.TOP);
		}
		
		canvasGraphics.translate(-offsetX, -offsetY);
		
		// The header is repainted after the translation is undone, so it stays fixed while the map
		// scrolls.
		canvasGraphics.setClip(0, 0, capWidth, capHeight);	
		canvasGraphics.setColor(0x404080);
		canvasGraphics.fillRect(0, 0, capWidth, headerHeight);
		
		canvasGraphics.setColor(0xFFFFFF);
		
		if(nearby.length != 0){
			if(visible[selectedIndex]){
				if(nearby[selectedIndex].isMarked()){
					// Group size is held on the group's first POI, so it is read through
					// getGroupFirst.
					int togroup=nearby[nearby[selectedIndex].getGroupFirst()].getGroupSize();
					canvasGraphics.drawString(nearby[selectedIndex].getPlace().getText() + "  " + nearby[selectedIndex].getGroupIndex()+"/"+togroup, 4, 4, Graphics.LEFT|Graphics.TOP);
				}
				else{
					canvasGraphics.drawString(nearby[selectedIndex].getPlace().getText(), 4, 4, Graphics.LEFT|Graphics.TOP);
				}
				
			}
			else{
				canvasGraphics.drawString(noPoisText, 4, 4, Graphics.LEFT|Graphics.TOP);
			}
			
		}
		else{
			canvasGraphics.drawString("No POIs", 4, 4, Graphics.LEFT|Graphics.TOP);
		}
		// Limits later drawing to below the header.
		canvasGraphics.clipRect(0,headerHeight,getWidth(),getHeight()-headerHeight);
	
		lastMapWidth = mwi;
		lastMapHeight = mhe;
	}
	
	/**
	 * Synchronized so paint never sees a width from one update and a height from another.
	 */
	public final synchronized void refresh(){
		this.navigator.getPixel(bounds);
		this.mapWidth = bounds[0];
		this.mapHeight = bounds[PositionTracker.INDEX_Y];
		repaint();
	}

	public final void requestRepaint(){
		repaint();
	}

	/**
	 * Listens only while shown, so hidden canvases get no position updates.
	 */
	protected final void showNotify(){
		this.navigator.addListener(this);
	}

	protected final void hideNotify(){
		navigator.removeListener(this);
	}

	protected final void keyRepeated(int keyCode){
		switch(keyCode){
			case 52: // '4'
				if(imageWidth > viewWidth){
					offsetX+= 10;
					// Offsets stay at or below 0; panning left stops at the image's left edge.
					if(-offsetX < 0) offsetX = 0;
					repaint();
				}
				break;

			case 56: // '8'
				if(imageHeight > viewHeight - headerHeight){
					offsetY-= 10;
					if(-offsetY+viewHeight-headerHeight > imageHeight){
						offsetY = -(imageHeight - viewHeight + headerHeight);
					}
					repaint();
				}
				break;

			case 54: // '6'
				if(imageWidth > viewWidth){
					offsetX-=10;
					if(-offsetX+viewWidth > imageWidth){
						offsetX = -(imageWidth - viewWidth);
					}
					repaint();
				}
				break;

			case 50: // '2'
				if(imageHeight > viewHeight - headerHeight){
					offsetY+=10;
					if(-offsetY < 0) offsetY = 0;
					repaint();
				}
				break;
		}
	}
	
	protected final void keyPressed(int i){
		int j = i;
		int k = 0;
		System.out.println("Pulsaci\u00f3n detectada: " + i); // Muestra el c\u00f3digo pulsado
		k = getGameAction(i);
		System.out.println("GameActionGeneral es: " + k);
		// Game actions are mapped onto the numeric keys so arrow keys and 2/4/6/8 pan the same
		// way, and fire selects.
		switch(k){
			case 1: // '\001'
				j = 50; // Mover hacia arriba
				break;
	
			case 5: // '\005'
				j = 54; // Mover hacia la derecha
				break;
	
			case 6: // '\006'
				j = 56; // Mover hacia abajo
				break;
	
			case 2: // '\002'
				j = 52; // Mover hacia la izquierda
				break;
	
			case 8: // '\b'
				j = 53; // Pulsar sobre el POI
				break;
		}
		switch(j){
			case 52: // '4'
				if(imageWidth > viewWidth){
					offsetX+= 10;
					if(-offsetX < 0) offsetX = 0;
					repaint();
				}
				break;

			case 56: // '8'
				if(imageHeight > viewHeight - headerHeight){
					offsetY-= 10;
					if(-offsetY+viewHeight-headerHeight > imageHeight){
						offsetY = -(imageHeight - (viewHeight-headerHeight));
					}
					repaint();
				}
				break;

			case 54: // '6'
				if(imageWidth > viewWidth){
					offsetX-=10;
					if(-offsetX+viewWidth > imageWidth){
						offsetX = -(imageWidth - viewWidth);
					}
					repaint();
				}
				break;

			case 50: // '2'
				if(imageHeight > viewHeight - headerHeight){
					offsetY+=10;
					if(-offsetY < 0) offsetY = 0;
					repaint();
				}
				break;
			case 53:
				MapController.getInstance().selectPoi();
				break;
		}
		// 1 and 3 step the selection with wrap-around; paint then skips to the next visible POI in
		// that direction.
		switch(j){
			case 49: // '1'
				searchForward = false;
				if(selectedIndex != 0){
					selectedIndex--;
				}
				else{
					selectedIndex = pois.length-1;
				}
				repaint();
				break;

			case 51: // '3'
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
