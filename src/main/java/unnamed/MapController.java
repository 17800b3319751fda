/*
 * Coordinates the map feature as a singleton. The constructor builds commands and alerts and asks
 * for a LocationProvider. If that fails, it removes the map command and shows a notice; otherwise
 * it reads start and end coordinates and starts StartThread and StopThread. loadPoiData fills the
 * registry and notifies, while waitAndStart waits for that notify and then passes a null command
 * to commandAction, which shows a loading form and starts StepThread. showMap builds the tracker
 * and canvas on first use.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.location.Coordinates;
import javax.microedition.location.Criteria;
import javax.microedition.location.LocationException;
import javax.microedition.location.LocationProvider;

import velreRia.MenuItem;
import velreRia.VelreRiaMid;

public  final class MapController implements CommandListener{
	
	/**
	 * Set to 1 when a POI is opened, reset to 0 by resetCount, and stepped by the increment and
	 * decrement methods.
	 */
	private int screenCount;

	/**
	 * Set when a POI is opened and cleared by stopNavigating; this flag is separate from the
	 * tracker's own navigating field.
	 */
	private boolean navigating;

	private static Coordinates startCoords;
	private static Coordinates endCoords;
	
	/**
	 * Two rows of latitude, longitude and range strings: row 0 becomes startCoords and row 1
	 * becomes endCoords.
	 */
	private static String[][] coordinateTable = null;
	private int coordIndex;
	
	/**
	 * Icon keys preloaded by waitAndStart before it waits for the POIs.
	 */
	private static final String[] iconNames = { "visitoron", "visitoroff", "mapa", "marcador", "poi", "poiCercano" };

	private static MapController instance;
	
	private MarkerRegistry poiList;
	private LocationProvider locationProvider;
	private IconCache resources;
	private boolean poisLoaded;
	private Display display;
	private MapCanvas mapCanvas;
	private PositionTracker navigator;
	private Command backCommand;
	private final Command infoCommand;
	private Alert warningAlert;
	private Alert mapAlert;
	private Alert zoomAlert;
	private Alert infoAlert;
	private Alert noGpsAlert;
	private boolean securityError;

	/**
	 * Holds 0 until loadPoiData parses a value from its resource.
	 */
	public float distance;
	
	private String backLabel;
	private String warningText;
	private String loadingText;
	private String mapText;
	private String zoomText;
	private String infoText;
	private String infoLabel;
	private String noGpsText;
	
	public MapController(){
		securityError = false;
		distance=0.0f;
		backLabel=VelreRiaMid.instance.backLabel;
		warningText=VelreRiaMid.instance.gpsRequiredText;	
		loadingText=VelreRiaMid.instance.creatingMapText;
		mapText=VelreRiaMid.instance.browseHelpText;
		zoomText=VelreRiaMid.instance.focusHelpText;
		infoText=VelreRiaMid.instance.gpsWaitText;
		infoLabel=VelreRiaMid.instance.helpLabel;
		noGpsText=VelreRiaMid.instance.gpsConfigText;
		
		poiList=null;
		locationProvider=null;
		resources=null;
		poisLoaded=false;
		coordIndex=0;
		
		MapController.instance = this;

		display = VelreRiaMid.display;
		this.infoCommand = new Command(infoLabel, Command.HELP, 2);
		backCommand=new Command(backLabel,Command.BACK,0);
		warningAlert=new Alert("VELRERIA",warningText,null,AlertType.WARNING);
		mapAlert=new Alert("VELRERIA",mapText,null,AlertType.INFO);
		zoomAlert=new Alert("VELRERIA",zoomText,null,AlertType.INFO);
		infoAlert=new Alert("VELRERIA",infoText,null,AlertType.INFO);
		noGpsAlert=new Alert("VELRERIA",noGpsText,null,AlertType.INFO);
		resources=IconCache.getInstance();
		
		// When the lookup fails, locationProvider stays null, so no coordinates are read and no
		// threads are started.
		if (locationProvider == null) {
			Criteria criteria = new Criteria();
			try {
				locationProvider = LocationProvider.getInstance(criteria);
			} catch (LocationException e) {
				VelreRiaMid.poiList.removeCommand(VelreRiaMid.instance.mapCommand);
				this.display.setCurrent(noGpsAlert,VelreRiaMid.poiList);
			}
		}
		if (locationProvider != null) {
			coordinateTable=new String[2][3];
			loadCoordinates();
			double lat1,lon1,range1,lat2,lon2,range2;
			
			// If loadCoordinates left a row null, parseDouble throws here and the constructor
			// fails.
			lat1 = Double.parseDouble(coordinateTable[0][0]);
			lon1 = Double.parseDouble(coordinateTable[0][1]);
			range1 = Float.parseFloat(coordinateTable[0][2]);
			lat2 = Double.parseDouble(coordinateTable[1][0]);
			lon2 = Double.parseDouble(coordinateTable[1][1]);
			range2 = Float.parseFloat(coordinateTable[1][2]);
			
			startCoords = new Coordinates(lat1, lon1,(float) range1);
			endCoords = new Coordinates(lat2, lon2, (float) range2);
			StartThread startThread = new StartThread(this);
			startThread.start();
			StopThread stopThread = new StopThread(this);
			stopThread.start();
		}
	}

	public static MapController getInstance() { 
		return instance;
	}
	
	/**
	 * Reads entries ending in ':' and splits each on ';'; for example, 1.5;2.5;10: fills the next
	 * row with 1.5, 2.5 and 10. Text after the last ':' is ignored, and a third entry indexes past
	 * the two rows. Encoding and read errors are swallowed and leave rows null.
	 */
	private void loadCoordinates() {
		InputStream iStream = getClass().getResourceAsStream("/icons/coordenadas.txt");
		InputStreamReader streamReader;
		StringBuffer tokenBuffer;
		int c;
		int index = 0;
		String token = null;

		try{
			streamReader = new InputStreamReader(iStream,"UTF-8");
			tokenBuffer = new StringBuffer();

			while((c = streamReader.read()) != -1){
				if(c == ':'){
					token = tokenBuffer.toString();

					String word = token;
					int b1,b2;

					word = word.trim();

					b1 = word.indexOf(';');
					b2 = word.indexOf(';',b1+1);

					coordinateTable[coordIndex][0]=word.substring(0,b1);
					coordinateTable[coordIndex][1]=word.substring(b1+1,b2);
					coordinateTable[coordIndex][2]=word.substring(b2+1);
											
					coordIndex++;

					// The ':' is counted too, so from the second entry on, index is one past the
					// buffer length; delete clamps the end to the length, so the buffer still
					// empties.
					tokenBuffer.delete(0,index);
					index = 0;
				}
				else tokenBuffer.append((char) c);
				index++;
			}
			streamReader.close();
		}
		catch(UnsupportedEncodingException e){}
		catch(IOException e){}
	}

	/**
	 * A null command is the signal from waitAndStart to show the loading screen. Back takes effect
	 * only while the map canvas is current: it pauses the tracker, clears its navigating flag and
	 * returns to the POI list.
	 */
	public final void commandAction(Command command, Displayable alert){
		if (command == this.infoCommand) this.display.setCurrent(infoAlert);
		if (command == null) this.showLoading(true);
		if (command == this.backCommand && this.display.getCurrent() == mapCanvas) {
			navigator.pause();
			navigator.navigating = false;
			display.setCurrent(VelreRiaMid.poiList);
		}
	}
    public final void showMap(){
        // The tracker is created once. A LocationException ends the application. A
        // SecurityException sets the flag and shows the warning before the POI list, and leaves
        // navigator null so that no canvas is built.
        if(navigator == null)
            try{
                String trackerIcons[] = {"visitoron", "visitoroff", "mapa"};
                navigator = new PositionTracker(trackerIcons, startCoords, endCoords, IconCache.getInstance(), MarkerRegistry.getInstance(), LocationProvider.getInstance(new Criteria()));
            }
            catch(LocationException le){
                VelreRiaMid.exitApp();
                return;
            }
            catch(SecurityException se){
                securityError = true;
                display.setCurrent(warningAlert, VelreRiaMid.poiList);
            }
        if(navigator != null)
            navigator.navigating = true;
        // A canvas from an earlier call is reused as it is.
        if(mapCanvas != null){
            display.setCurrent(mapCanvas);
            return;
        }
        if(navigator != null){
            mapCanvas = new MapCanvas(navigator);
            mapCanvas.addCommand(infoCommand);
            mapCanvas.addCommand(backCommand);
            mapCanvas.setCommandListener(this);
            
            int imageWidth = navigator.getMapImage().getWidth();
            int imageHeight = navigator.getMapImage().getHeight();
            int canvasWidth = mapCanvas.getWidth();
            int canvasHeight = mapCanvas.getHeight();
            // zoomAlert is shown when the map is smaller than the full canvas in either direction,
            // mapAlert otherwise; both lead to the canvas once dismissed.
            if(imageWidth < canvasWidth || imageHeight < canvasHeight)
                display.setCurrent(zoomAlert, mapCanvas);
            else
                display.setCurrent(mapAlert, mapCanvas);
        }
    }

    public final void showLoading(boolean flag){
        // With false and an existing canvas, tracking resumes and the map returns. Any other call
        // shows a form with the loading text and starts StepThread.
        if(!flag && mapCanvas != null){
            navigator.resume();
            navigator.navigating = true;
            mapCanvas.setCommandListener(this);
            display.setCurrent(mapCanvas);
            return;
        }
        Form form = new Form(null);
        form.append(new StringItem(loadingText, null));

        display.setCurrent(form);
        StepThread stepThread = new StepThread(this);
        stepThread.start();
    }
	public final void selectPoi(){
		// Needs both tracker and canvas; the canvas index is applied to the tracker's current
		// nearby list.
		PoiMarker poiMarker = navigator.getNearby()[mapCanvas.getSelectedIndex()];
		MapMarker place = poiMarker.getPlace();
	        MenuItem entry = place.getModel();
		String name = entry.label;
	       	int index = entry.id;
		screenCount = 1;
		navigating = true;
		VelreRiaMid.poiMenu.open(name,index);
	}

	/**
	 * The flag argument is not read; the call always clears navigating.
	 */
	public final void stopNavigating(boolean flag){
		this.navigating=false;
	}

	public final boolean isNavigating(){
		return this.navigating;
	}

	/**
	 * The value argument is not read; the count is set to 0.
	 */
	public final void resetCount(int value){
		this.screenCount = 0;
	}

	public final int getCount(){
		return this.screenCount;
	}
	
	public final void decrementCount(){
		this.screenCount--;
	}
	
	public final void incrementCount(){
		this.screenCount++;
	}
	
	/**
	 * The argument is not read; the flag is always cleared.
	 */
	public final void clearSecurityError(boolean bool) {
		this.securityError = false;
		
	}

	public final boolean hasSecurityError() {
		return securityError;
	}

	/**
	 * poisLoaded is set right after the POI parse, before the distance is read. Any exception
	 * returns silently and skips the notify below.
	 */
	static void loadPoiData(MapController controller) {
        InputStream iStream = controller.getClass().getResourceAsStream("/rec/POIs.txt"); 
        try {
            controller.poiList = MarkerRegistry.resetInstance();
            PoiParser.loadPois(controller.poiList, iStream);
            iStream.close();
            controller.poisLoaded = true;
            StringBuffer buffer = new StringBuffer();
            int i = 0;
            String s = null;
            iStream = controller.getClass().getResourceAsStream("/icons/distancia.txt");
            while ((i = iStream.read()) != -1) {
                // The buffer is never cleared, so a second value would be appended to the first.
                if (i == ':') {
                    s = buffer.toString();
                    controller.distance = Float.parseFloat(s);
                } 
                else {
                    buffer.append((char) i);
                }
            }
            iStream.close();
            // The notify uses the controller's lock, the same one waitAndStart waits on.
            synchronized ( controller ) {
            	controller.notify();
            }
            return;
        } 
        catch (Exception ex) {
            return;
        }
	}

	/**
	 * Checks and waits under the lock that loadPoiData notifies with, so its notify is not missed,
	 * and waits in a loop so a spurious wakeup still ends once poisLoaded is true.
	 */
	static void waitAndStart(MapController controller) {
        try {
            IconCache.preloadIcons(iconNames);
            synchronized ( controller ) {
            	while (controller.poisLoaded == false) {
            		controller.wait();
            	}
            }
            // Once poisLoaded is true, the null command goes through commandAction to
            // showLoading(true).
            controller.commandAction(null, null);
            return;
        } 
        catch (Exception exception) {
            return;
        }
	}
	
}
