/*
 * Runs a multilingual point-of-interest guide as a MIDlet. On first start it reads the config,
 * language and structure files from /rec/, then shows a splash presentation or the language list.
 * Choosing a language fixes selectedIndex, which readResource uses to pick the matching text from
 * every index file. It also sets every UI label through selectLenguage and builds the top-level
 * list from the structure entries whose label is "i". commandAction is the single listener for the
 * language list, the point list, the exit confirmation and the map loading form, and it tells them
 * apart by the command and the displayable it receives.
 */
package velreRia;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;

import unnamed.MapController;
import unnamed.PositionTracker;

/**
 * Also acts as the CommandListener for every screen it creates, so commandAction must check both
 * the command and its source.
 */
public class VelreRiaMid extends MIDlet implements CommandListener {
	/**
	 * Assigned once in startApp on first start; other classes reach the screen through this
	 * static.
	 */
	public static Display display;
	/**
	 * Set in the constructor so static helpers such as exitApp can reach the running MIDlet.
	 */
	public static VelreRiaMid instance;

	private Command yesCommand;
	private Command noCommand;
	private Command exitCommand;
	
	private int languageCount = 0; 
	private List languageList;
	
	public static List poiList;
	
	/**
	 * Holds the codes in the same order as the names appended to languageList, so a list index
	 * maps directly to a code.
	 */
	private static String[] languageCodes;
	private static String language; 
	
	/**
	 * Index of the chosen language; readResource uses it to pick the matching space-separated word
	 * from an index file.
	 */
	public static int selectedIndex;
	/**
	 * MenuItem entries built by loadStructure in file order; the loops that compute ids depend on
	 * this order, because the last match wins.
	 */
	public Vector entries = new Vector();
	/**
	 * Copy of entries.size() taken after loadStructure, used as the loop bound when the top-level
	 * list is built.
	 */
	public static int entryCount = 0;
	
	public static RecordScreen poiMenu;
	public Command mapCommand;
	public static MapController mapScreen;
	/**
	 * Built only after a language is chosen, because its text and commands come from the localized
	 * labels.
	 */
	private Alert confirmAlert;
	
	public Gauge loadingGauge;
	/**
	 * Becomes true only when the last '?'-terminated field of config.txt starts with "auto".
	 */
	public boolean autoMode = false;

/**
 * Crea el midlet y la lista de idiomas
 */
	public VelreRiaMid() {	
		instance = this;
		languageList = new List("VELRERIA", Choice.IMPLICIT);
	}

	/**
	 * Static entry point that routes shutdown through destroyApp on the stored instance.
	 */
	public static void exitApp() {	
		instance.destroyApp(true);
	}
/**
 * Finaliza el midlet. Apaga el controlador de localización y el controlador del mapa
 */
	protected void destroyApp(boolean unconditional) {
		// The tracker is stopped only when the platform reports a location API version. A
		// SecurityException from stopListening is ignored so that notifyDestroyed still runs.
		if (System.getProperty("microedition.location.version") != null) {
			if (mapScreen != null){
				mapScreen = null;
				System.out.println("velreria.VelreriaMid MapOption=null");
			}
			if (PositionTracker.getInstance() != null){
				try{
					PositionTracker.getInstance().stopListening();
				}catch (SecurityException se){}
			}
		}
		instance.notifyDestroyed();
	}

	/**
	 * Pauses the position tracker only when the location API property exists and the tracker
	 * instance is non-null.
	 */
	protected void pauseApp() {
		if (System.getProperty("microedition.location.version") != null) {
			if (PositionTracker.getInstance() != null) {
				PositionTracker.getInstance().pause();
			}
		}				
	}

/**
 * Arranca el midlet. Si estaba pausado, reanuda el seguimiento de la posición. Si se inicia con el midlet, 
 * carga el fichero de configuracion, los idiomas y la estructura. Muestra la presentacion o el menu de idiomas
 */
	protected void startApp() {
		// A null current screen marks the first start. A non-null one means the MIDlet is resuming
		// after pauseApp, so the screen is restored and tracking resumes instead of reloading.
		Displayable actual = Display.getDisplay(this).getCurrent();
		
		if (actual == null) {
			display = Display.getDisplay(this);
			
			// Order matters: loadLanguages must fill languageList before showPresentation passes
			// it to SplashScreen or it is shown directly.
			loadConfig();
			loadLanguages();
			loadStructure();

			// The stream is opened only to test whether the resource exists, then closed at once;
			// showPresentation opens it again to read it.
			InputStream is = this.getClass()
				.getResourceAsStream("/rec/presentacion.txt");
			
			if (is != null) {
				try { is.close(); } catch (IOException e) { }
				showPresentation();
			} else {

				display.setCurrent(languageList);
			}

			// Set in both branches so that selecting a language always reaches commandAction.
			languageList.setCommandListener(this);
			
		}else {
			display.setCurrent(actual);
			if (PositionTracker.getInstance()!= null) {
				PositionTracker.getInstance().resume();
			}
		}
	}	
	
	/**
	 * Lee el último campo terminado en ? del fichero de configuración y activa el modo automático si empieza por auto
	 */
		private void loadConfig(){
			// Tokens end at '?', and each new token overwrites tipo, so only the last one counts;
			// text after the final '?' is ignored. A missing file, or one with no '?', throws
			// inside this try, and the catch leaves autoMode false.
			try{
			// m counts characters since the last delimiter, so it is always at least the buffer
			// length. Because StringBuffer.delete clamps its end to the length, delete(0, m)
			// empties the buffer.
			int m = 0;
			InputStream in = this.getClass().getResourceAsStream("/rec/config.txt");
			StringBuffer sb = new StringBuffer();
			InputStreamReader isr;
			isr = new InputStreamReader(in, "UTF-8");
			String tipo = null;
			
			int b;
		    while ((b = isr.read()) != -1) {
		    	if (b == '?') {
		    		tipo = sb.toString();
					sb.delete(0, m);				
					m = 0;
		    	} else {
		    		sb.append((char) b);
				}
				m++;
			}
		    System.out.println(tipo);
		    if (tipo.startsWith("auto"))
		    	autoMode=true;

		} catch (Exception e) {
			autoMode=false;
			e.printStackTrace();
		}
			}

/**
 * Lee el fichero con los códigos de los idiomas. Lee el fichero con el nombre completo de los idiomas. Relaciona para saber el nombre completo de cada idioma
 */
	private void loadLanguages() {
		// idiomas.txt holds the codes and idiomasLiteral.txt holds the display names, both
		// '?'-separated and matched by position.
		Vector idiomas = new Vector();		
		InputStream is = this.getClass().getResourceAsStream("/rec/idiomas.txt");
		InputStream literalStream = this.getClass().getResourceAsStream("/rec/idiomasLiteral.txt");
		
		StringBuffer sb = new StringBuffer();
		InputStreamReader isr;
		String [] nom;
		try {
			isr = new InputStreamReader(is, "UTF-8");

			int m = 0;
			int b; 
			while ((b = isr.read()) != -1) {
				if (b=='?'){
					idiomas.addElement(sb.toString());
					sb.delete(0, m);
					m=0;		
				}else sb.append((char)b);
				m++;
			}
			languageCount = idiomas.size();
			// nom is sized from the number of codes, so the names file must list the same number
			// of entries in the same order. More names overflow the array, and fewer leave null
			// names for append.
			nom = new String[languageCount];
			sb.delete(0, m);
			m = 0;
			int i = 0;
			isr = new InputStreamReader(literalStream, "UTF-8");
			
			while ((b = isr.read()) != -1) {
				if (b=='?'){
					nom[i]=sb.toString();
					sb.delete(0, m);
					m=0;
					i++;
				}else sb.append((char)b);
				m++;
			}			
			// Codes and names are written together so that position i in languageList matches
			// languageCodes[i].
			languageCodes = new String[languageCount];
			for(i=0;i<languageCount;i++){
				languageCodes[i]=idiomas.elementAt(i).toString();
				languageList.append(nom[i], null);
			}									
		} catch (UnsupportedEncodingException e) {
			
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

/**
 * Lee el fichero de estructura y genera un vector con todas las rutas a los ficheros de
 * los nodos
 */	
	
	private void loadStructure() {

		// Parses '?'/'!'-delimited tokens into MenuItem entries and tracks the current tree path
		// as a string. '?' descends one level and '!' climbs one, so currentPath identifies where
		// the next entry belongs.
		InputStream estruct_is = this.getClass().getResourceAsStream("/rec/estructura.txt");

		StringBuffer sb = new StringBuffer();
		MenuItem tempEntry;
		String currentPath = null;
		int fileId=0;
		int m = 0;
		// Together with fileId, this decides whether an empty token restarts at the root path "i"
		// or moves relative to the current path.
		boolean rootNode= true;
		try {
			InputStreamReader isr;
			isr = new InputStreamReader(estruct_is, "UTF-8");
			int b;
			while ((b = isr.read()) != -1) {
				// A non-empty token becomes an entry at the current path with the current fileId.
				// The delimiter after it then moves the path.
				if (((b == '?')||(b == '!'))) {
					if(sb.length()!=0){
						String con = sb.toString();
						tempEntry = new MenuItem(currentPath, fileId, con);
						entries.addElement(tempEntry);
						if (b == '?'){
							String idNivel = String.valueOf(tempEntry.id);
							// Ids from 10 to 99 take a '*' marker so that a later '!' knows to
							// strip three characters instead of one. For example, "i3" with id 12
							// becomes "i3*12".
							if ((tempEntry.id >9)&&(tempEntry.id <100))
								currentPath += '*'+ idNivel; 
							else currentPath += idNivel;
						}else if ( b== '!'){
							
							// Climbs one level. "i3*12" (length 5, '*' at index 2) becomes "i3",
							// and "i3" (length 2) becomes "i".
							int tam = currentPath.length();
							if (tam>3){
								if (currentPath.charAt(tam-3)=='*')
									currentPath = currentPath.substring(0, tam-3);
								else currentPath = currentPath.substring(0, tam-1);
							}else {
								currentPath = currentPath.substring(0, tam-1);
							}
							
						}	
						// The next fileId is one more than the id of the last entry already stored
						// at the new path, or 0 if none exists. With entries at "i" holding ids 0
						// and 1, the next one at "i" gets 2.
						int size = entries.size();
						fileId= 0;
						for (int i = 0; i < size; i++) {
							MenuItem aux;
							aux =(MenuItem) entries.elementAt(i);
							if(aux.label.equals(currentPath))fileId = aux.id+1;
						}
						
					}else{
						// An empty token with fileId 0 sends control to the root branch below,
						// which resets the path to "i".
						if (fileId == 0)rootNode = true; 
							if (!rootNode){//Si no es el nodo raiz la estructura
								//del path del nodo será igual a la del path del nodo anterior
								if (b == '?'){
									// Finds the id of the last entry at the current path, so '?'
									// after an empty token descends into the most recently added
									// node.
									int auxId=0;
									int size = entries.size(); 
									for (int i = 0; i < size; i++) {
										MenuItem aux;
										aux =(MenuItem) entries.elementAt(i);
										if(aux.label.equals(currentPath))auxId = aux.id;
									}
									if ((auxId >9)&&(auxId <100))
										currentPath += '*'+ String.valueOf(auxId); 
									else currentPath += String.valueOf(auxId);
								}else if ( b== '!'){
									
									int tam = currentPath.length();
									if (tam>3){
										if (currentPath.charAt(tam-3)=='*')
											currentPath = currentPath.substring(0, tam-3);
										else currentPath = currentPath.substring(0, tam-1);
									}else {
										currentPath = currentPath.substring(0, tam-1);
									}
									
								}	
								int size = entries.size();
								fileId= 0;
								for (int i = 0; i < size; i++) {
									MenuItem aux;
									aux =(MenuItem) entries.elementAt(i);
									if(aux.label.equals(currentPath))fileId = aux.id+1;
								}								
							}else {
								//Si es el nodo raiz la estructura inicializo el nombre de 
								//ruta y Recorro la estructura de los identificadores y me quedo con el último
								rootNode=false; 
								int size = entries.size();
								// The root path is always the single letter "i"; commandAction and
								// RecordScreen.open later use the same string to find the
								// top-level items.
								currentPath="i";
								for (int i = 0; i < size; i++) {
									MenuItem aux;
									aux =(MenuItem) entries.elementAt(i);
									if(aux.label.equals(currentPath)) 
										fileId=aux.id+1;
									
								}
							}//fin else
					}

					sb.delete(0, m);
					m = 0;

				} else {
					sb.append((char) b);
				}
				m++;
			}//fin while
		} catch (Exception e) { 
			e.printStackTrace();
		}

		// Any parse exception above is printed, and the count still records whatever entries were
		// built before it.
		entryCount = entries.size();
		
	}
	
/**
 * Muestra la presentación
 */	
	private void showPresentation() {

		// presentacion.txt lists '?'-separated resource paths that are handed, in order, to
		// SplashScreen together with the language list. Any exception is swallowed, so a failed
		// read shows nothing from here.
		InputStream in = this.getClass().getResourceAsStream("/rec/presentacion.txt");
		StringBuffer sb = new StringBuffer();
		Vector rutas=new Vector();
		String [] ficheros;
		InputStreamReader isr;
		int i = 0; 
		try {
			isr = new InputStreamReader(in, "UTF-8");
			int b;
			int m = 0;
			while ((b = isr.read()) != -1) {
				if (b == '?') {
					
					rutas.addElement(sb.toString());
					sb.delete(0, m);
					m = 0;
				}else {
					sb.append((char) b);
				}
				m++;
			}
			int size = rutas.size();
			ficheros= new String[size];
			for (i = 0; i < size; i++) {
				ficheros[i] = (String) rutas.elementAt(i);
		   }
			new SplashScreen(ficheros, languageList);
		} catch (Exception e) {
		} 
		
	}
	
/**
 * Dada la ruta a un fichero indice, toma la entrada del idioma seleccionado y carga todo el texto
 * del fichero al que apunta
 * @param path : Ruta al fichero indice
 * @return El texto
 */
public final String readResource(String path) {
		
		// Two-step lookup. The index file under /rec/ holds space-separated words, one per
		// language, and the word at selectedIndex is taken. Its part before the first '!' names
		// the file whose whole text is returned.
		InputStream is = null;
		InputStreamReader reader = null;

		String str = null;
		int caracter;
		String aux = "/rec/"+path;
		is = this.getClass().getResourceAsStream(aux);
		
		StringBuffer sb = new StringBuffer();
		int m = 0;
		int i = 0;
		try {
			reader = new InputStreamReader(is, "UTF-8");
			// The index file is read from the raw stream one byte at a time, and each byte is
			// taken as one char.
			while ((caracter = is.read()) != -1) {
				if (caracter == ' ') {
					if(i== selectedIndex) str = sb.toString();
					sb.delete(0, m);
					m = 0;
					i++;
				}else {
					sb.append((char) caracter);
				}
				m++;
			}
			// The last word needs no space after it.
			if (str == null && i == selectedIndex) str = sb.toString();
			is.close();
		} catch (UnsupportedEncodingException e) {
		} catch (IOException e) {
			e.printStackTrace();
	    }
		
		// Precondition: the chosen word contains '!'; for "b.txt!2" titleFile is "b.txt".
		String titleFile  = str.substring(0, str.indexOf('!'));
		is = this.getClass().getResourceAsStream("/rec/"+titleFile);
		StringBuffer sb2 = new StringBuffer();
		aux = "";
		try {
			reader = new InputStreamReader(is, "UTF-8");
			char ant = 0;
			int b;
		    while ((b = reader.read()) != -1) {
		    	// For a CR LF pair, the CR already appended becomes the LF, so the pair is one LF.
		    	// A lone LF is kept.
		    	if(b=='\n'&&ant=='\r'){
		    		sb2.setCharAt(sb2.length() - 1, '\n');
		    		ant=(char) b;
		    		continue;
		    	}else sb2.append((char) b);
		    	ant=(char) b;
		    }
		    reader.close();
		       
		} catch (UnsupportedEncodingException e) {
		
		} catch (IOException e) {
		}
		aux = sb2.toString();
	   return aux;
	}
	
/***
 * Comprueba se ha sacado un cuadro de dialogo desde la opción Salir. En tal caso cierra el midlet
 * Comprueba si es el inicio del midlet y en tal caso inicia el menu de puntos de interes
 */
	public void commandAction(Command comm, Displayable display) {

		// The commands are tested in sequence with independent ifs rather than an else-chain. The
		// yes and no commands belong to confirmAlert, and exitCommand belongs to poiList.
		if (comm == yesCommand)		
			instance.destroyApp(true);		
		
		if (comm == noCommand) 
			VelreRiaMid.display.setCurrent(previousScreen);

		// The current screen is saved first so that the no command can return to it after the
		// alert.
		if (comm == exitCommand) { 
			previousScreen = VelreRiaMid.display.getCurrent();
	        VelreRiaMid.display.setCurrent(confirmAlert);
	        confirmAlert.setCommandListener(this);			
		}
		// Language selection builds the whole main menu once: it records the index and code, then
		// reads a localized title for each top-level entry.
		if (comm == List.SELECT_COMMAND && display == languageList) {

			selectedIndex = languageList.getSelectedIndex();
			language = languageCodes[selectedIndex];
				
			// Dropped after the choice, so a later SELECT_COMMAND no longer matches the language
			// list.
			languageList = null;
			
			String origen = "i";
			Vector lit = new Vector();
			Vector ficheros = new Vector();
			MenuItem temp;
			// Only entries whose label is the root path "i" become items of the point list, in the
			// order they appear in entries.
			for (int i = 0; i < entryCount; i++) {
				temp = (MenuItem) entries.elementAt(i);
				if (temp.label.equalsIgnoreCase(origen)) {
					lit.addElement(temp.action);
				}
				
			}

			int size = lit.size();
			for (int i = 0; i < size; i++) { 
				String aux = (String) lit.elementAt(i);
				ficheros.addElement(readResource(aux));}
			
			String[] items = new String[ficheros.size()];
			size = ficheros.size();
			for(int i=0;i<size;i++)items[i]=(String) ficheros.elementAt(i);
			// Must run before the commands and the alert below are created, because their labels
			// come from the fields it sets.
			selectLenguage(language);

			poiList = new List(selectPrompt, List.IMPLICIT, items,null);
			exitCommand = new Command(exitLabel, Command.EXIT, 0);
			yesCommand = new Command(yesLabel, Command.OK, 2);
			noCommand = new Command(noLabel, Command.CANCEL, 1);
			confirmAlert = new Alert("VELRERIA", confirmText, null, AlertType.CONFIRMATION);
			confirmAlert.addCommand(yesCommand);
            confirmAlert.addCommand(noCommand);

			poiList.addCommand(exitCommand);
			poiList.setCommandListener(this);
			InputStream is =this.getClass().getResourceAsStream("/rec/POIs.txt");
			// The map command is offered only when the location API property exists and POIs.txt
			// is present. The non-short-circuit & evaluates both tests, and the stream is closed
			// just after.
			if ((System.getProperty("microedition.location.version") != null) & (is != null)){
				System.out.println("Location API supported");
				mapCommand = new Command(mapLabel, Command.ITEM, 0);
				poiList.addCommand(mapCommand);
			}
			if (is != null) try { is.close(); } catch (IOException e) { }
			// Created after selectedIndex and the labels are set, since the point screens read
			// text through this MIDlet.
			poiMenu = new RecordScreen();
			is = this.getClass().getResourceAsStream("/rec/introduccion.txt");
			// If introduccion.txt exists, SplashCanvas receives poiList and the list is not shown
			// from here; otherwise the list is shown at once.
			if (is != null) {
				try { is.close(); } catch (IOException e) { }
				new SplashCanvas(poiList);
			} else {
				VelreRiaMid.display.setCurrent(poiList);
			}
			
		}
		
		// comm is never null here, so equals is used; while mapCommand is still null this test is
		// false.
		if (comm.equals(mapCommand) && display == poiList){ 
			// The first map request shows a loading form with an indefinite gauge and creates the
			// MapController. The gauge and form are built once and reused.
			if (mapScreen == null){
				if(loadingGauge == null) {
					this.loadingGauge = new Gauge(loadingText, false, Gauge.INDEFINITE, Gauge.INCREMENTAL_UPDATING);
					this.loadingGauge.setLayout(Item.LAYOUT_EXPAND | Item.LAYOUT_VCENTER | Item.LAYOUT_CENTER);
				}
				this.loadingGauge.setValue(0);

				if (this.loadingForm == null){
					this.loadingForm = new Form(null);
					this.loadingForm.append(this.loadingGauge);
					this.loadingForm.setCommandListener(this);
				}
				VelreRiaMid.display.setCurrent(this.loadingForm);
				mapScreen = new MapController();
			}else if (mapScreen.hasSecurityError()){
				System.out.println("securityException está a true");
				mapScreen.clearSecurityError(false);
				mapScreen.showMap();
			}else mapScreen.showLoading(false);
		}
		
		// The selected index is passed with the root path "i" to RecordScreen.open to show that
		// point's entry.
		if (comm == List.SELECT_COMMAND && display == poiList) {
			int index = poiList.getSelectedIndex();
			if (poiMenu != null)
			  poiMenu.open("i", index);
			else {
				Alert errorAlert = new Alert("VELRERIA", "Application can't be executed", null, AlertType.ERROR);
		        VelreRiaMid.display.setCurrent(errorAlert);
			}			
		}
	}		
	
/**
 * Selecciona el idioma
 * @param lang
 */
	private void selectLenguage(String lang) {
		// Codes must match the entries of idiomas.txt exactly. An unmatched code leaves every
		// label field null, which would break the Command and Alert constructors in commandAction.
		if (lang.equals("castellano")) {
			selectPrompt = "Selecciona un punto de la lista";
			confirmText = "¿Está seguro de que desea salir?";
			yesLabel = "Sí";
			noLabel = "No";
			exitLabel = "Abandonar";
			mainMenuLabel = "Menú principal";
			backLabel = "Volver";
			listenLabel = "Escuchar";			
			audioErrorText = "No se puede escuchar la locución, compruebe el sonido de su teléfono";
			volumeUpLabel = "Subir volumen";
			volumeDownLabel = "Bajar volumen";
			stopLabel = "Parar";
			listenHintText = "Si quiere escuchar la locución pulse la opción Escuchar";
			moreInfoLabel = "Más información";
			audioFileErrorText = "Error: Archivo de audio no encontrado";
			objectTitle = "Gráfico tridimensional";
			infoTitle = "Información";
			zoomHelpText = "Gire la figura y haga zoom mediante los cursores del teléfono";
			selectNumberText = "Presione el número deseado";
			mapLabel = "Mapa";
			gpsRequiredText = "Es necesario el uso de los datos de Posicionamiento";
			loadingText = "Cargando información sobre los puntos de interés";
			creatingMapText = "Generando el mapa...";
			browseHelpText = "Utilice los botones 2,4,6, y 8 para mover el mapa, 1 y 3 para desplazarse entre los puntos de interés,  y 5 para consultar el punto de interés seleccionado ";
			focusHelpText = "Utilice los botones 1 y 3 para desplazarse entre los puntos de interés, y 5 para consultar el punto de interés seleccionado";
			gpsWaitText = "Espere a que el receptor GPS localice sus coordenadas. Mientras tanto, puede consultar los diferentes puntos de interés. Cuando se haya localizado su posición, ésta quedará reflejada en el mapa mediante una cruz.";
			helpLabel = "Ayuda";
			helpKeysText = "Use 2,4, 6 y 8";						
			gpsConfigText = "Para hallar su posición es necesario que su dispositivo móvil disponga de un receptor GPS correctamente configurado.";
			memoryErrorText = "No se dispone de memoria suficiente para mostrar el gráfico tridimensional.";

			
		} else if (lang.equals("euskera")) {
			selectPrompt = "Aukeratu zerrendaren puntu bat";
			confirmText = "Ziur zaude irten nahi duzula?";
			yesLabel = "Bai";
			noLabel = "Ez";
			exitLabel = "Atera";
			mainMenuLabel = "Menu nagusia";
			backLabel = "Itzuli";
			listenLabel = "Entzun";			
			audioErrorText = "Ezin da lokuzioa entzun, zure telefonoaren soinua baieztatu";
			volumeUpLabel = "Igo bolumena";
			volumeDownLabel = "Jaitsi bolumena";			
			stopLabel = "Geldi";
			listenHintText = "Lokuzioa entzun nahi baduzu sakatu Entzun aukera";
			moreInfoLabel = "Informazio gehiago";
			audioFileErrorText = "Errua: Ezin da aurkitu audio artxiborik" ;
			objectTitle = "Grafiko tridimensionala";
			infoTitle = "Informazioa";
			zoomHelpText = "Irudiari buelta emateko eta irudiaren zooma lortzeko, sakatu telefonoaren gezi botoiak";
			selectNumberText = "Sakatu nahi duzun zenbakia";
			mapLabel = "Mapa";
			gpsRequiredText = "Kokapen datuak erabili behar dira";
			loadingText = "Puntu interesgarriei buruzko informazioa kargatzen ari da";
			creatingMapText = "Mapa sortzen...";
			browseHelpText = "Erabil itzazu 2,4,6 eta 8 botoiak mapa mugitzeko,1 eta 3 puntu interesgarrietatik mugitzeko, eta 5 aukeratutako puntuari buruzko informazioa ikusteko.";
			focusHelpText = "Erabil itzazu 1 eta 3 botoiak puntu\tinteresgarrietatik mugitzeko, eta 5 aukeratutako puntuari buruzko informazioa ikusteko";
			gpsWaitText = "Itxoin GPSak zure kokapena aurkitu arte. Bitartean\tpuntu interesgarriak kontsulta ditzakezu. Zure kokapena aurkitzerakoan mapan gurutze baten bidez irudikatuko da";
			helpLabel = "Laguntza";
			helpKeysText = "Erabili 2,4, 6 edo 8";						
			gpsConfigText = "Zure kokapena aurkitzeko beharrezkoa da zure mugikorrak ondo konfiguratuta dagoen GPS bat edukitzea.";
			memoryErrorText = "Ez dago memoria nahikorik 3D grafikoa pantailaratzeko.";
			
		} else if (lang.equals("ingles")) {
			selectPrompt = "Select one Point Of Interest";
			confirmText = "Are you sure?";
			yesLabel = "Yes";
			noLabel = "No";
			exitLabel = "Exit";
			mainMenuLabel = "Main menu";
			backLabel = "Back";
			listenLabel = "Listen";			
			audioErrorText = "Audio clips can not be played. Please check sound is enabled.";
			volumeUpLabel = "Turn the volumen up";
			volumeDownLabel = "Turn the volume down";
			stopLabel = "Stop";
			listenHintText = "Press Listen option to listen to the audio clips";
			moreInfoLabel = "More information";
			audioFileErrorText = "Error: File not found";
			objectTitle = "3D object";
			infoTitle = "Information";
			zoomHelpText = "Use the D-pad to rotate the object and to zoom";
			selectNumberText = "Select one number";
			mapLabel = "Map";
			gpsRequiredText = "You have to use the GPS data";
			loadingText = "Loading data about Points Of Interest";
			creatingMapText = "Creating the map...";
			browseHelpText = "Press 2,4,6, and 8 to browse the map; 1 and 3 to focus different visible Points Of Interest and 5 to get more information about the selected Point Of Interest";
			focusHelpText = "Press 1 and 3 to focus different visible  Points Of Interest and 5 to get more information about the selected Point Of Interest";
			gpsWaitText = "Wait until the GPS position is found. Meanwhile you can explore the different Points of Interest. Once your position is calculated, it will be represented by a cross.";
			helpLabel = "Help";
			helpKeysText = "Press  2,4, 6 or 8";						
			gpsConfigText = "Your mobile device does not have a well configured GPS receptor.";
			memoryErrorText = "There is not enough memory to show the 3D object.";
		}

			// A separate if rather than an else-if, so it is tested again after the chain above;
			// its else branches continue the matching for the remaining codes.
			if (lang.equals("italiano")){
				selectPrompt = "Seleziona un punto di interesse";
				confirmText = "Sei sicuro?";
				yesLabel = "Sì";
				noLabel = "No";
				exitLabel = "Esci";
				mainMenuLabel = "Menu principale";
				backLabel = "Indietro";
				listenLabel = "Ascoltare";			
				audioErrorText = "L’audio non funziona. Per favore verifica se il suono è abilitato.";
				volumeUpLabel = "Alzare il volume";
				volumeDownLabel = "Abbassare il volume";
				stopLabel = "Stop";
				listenHintText = "Per ascoltare i contenuti scegli l’opzione Ascoltare.";
				moreInfoLabel = "Più informazioni";
				audioFileErrorText = "Errore: file non trovato";
				objectTitle = "Oggetto 3D";
				infoTitle = "Informazioni";
				zoomHelpText = "Usa il D-pad per ruotare l’oggetto e per lo zoom";
				selectNumberText = "Seleziona un numero";
				mapLabel = "Mappa";
				gpsRequiredText = "Devi usare i dati GPS";
				loadingText = "Caricamento dei dati sui Punti di Interesse";
				creatingMapText = "Creazione della mappa...";
				browseHelpText = "Seleziona 2,4,6 e 8 per navigare nella mappa, 1 e 3 per i vari Punti di Interesse e 5 per ottenere più informazioni sul punto di interesse selezionato";
				focusHelpText = "Seleziona 1 e 3 per i vari Punti di Interesse e 5 per ottenere più informazioni sul punto di interesse selezionato";
				gpsWaitText = "Aspetta che il GPS rilevi la tua posizione. Intanto puoi esplorare i vari Punti di Interesse. Quando la tua posizione sarà calcolata, sarà rappresentata da una croce.";
				helpLabel = "Aiuto";
				helpKeysText = "Seleziona 2,4, 6, oppure 8";						
				gpsConfigText = "Il tuo cellulare non ha una buona configurazione del rilevatore GPS.";
				memoryErrorText = "Non c’è abbastanza memoria per mostrare l’oggetto 3D.";
				
				
		} else if (lang.equals("aleman")) {
			selectPrompt = "Wählen Sie eine Sehenswürdigkeit aus";
			confirmText = "Sind Sie sicher?";
			yesLabel = "Ja";
			noLabel = "Nein";
			exitLabel = "Ausgang";
			mainMenuLabel = "Hauptmenü";
			backLabel = "Zurück";
			listenLabel = "Hören";			
			audioErrorText = "Audiodateien können nicht abgespielt werden. Bitte prüfen Sie, ob der Lautsprecher eingeschaltet ist.";
			volumeUpLabel = "Stellen sie den Ton lauter";
			volumeDownLabel = "Stellen Sie den Ton leiser";
			stopLabel = "Stop";
			listenHintText = "Wählen sie die Hören-Option, um die Audiodateien abzuspielen.";
			moreInfoLabel = "Mehr";
			audioFileErrorText = "Fehler: Datei nicht gefunden";
			objectTitle = "3D Objekt";
			infoTitle = "Information";
			zoomHelpText = "Benutzen Sie die Richtungstasten um das Objekt zu drehen oder zu vergrößern.";
			selectNumberText = "Wählen Sie eine Nummer";
			mapLabel = "Karte";
			gpsRequiredText = "Sie müssen GPS verwenden";
			loadingText = "...Daten zur Sehenswürdigkeit. werden geladen";
			creatingMapText = "...CKarte wird erstellt";
			browseHelpText = "Drücken Sie 2, 4, 6, und 8 um die Karte zu durchsuchen, 1 und 3 um Sehenswürdigkeiten auszuwählen und 5 um weitere Informationen über die gewählte Sehenswürdigkeit zu erhalten.";
			focusHelpText = "Drücken Sie 1 und 3 um Sehenswürdigkeiten auszuwählen und 5 um mehr Informationen über die gewählte Sehenswürdigkeit zu erhalten.";
			gpsWaitText = "Warten Sie bis Ihre GPS Position gefunden wurde. In der Zwischenzeit können Sie die verschiedenen Sehenswürdigkeiten erkunden. Sobald Ihre Position errechnet wurde, wird sie durch ein Kreuz in der Karte angezeigt.";
			helpLabel = "Hilfe";
			helpKeysText = "Wählen Sie 2, 4, 6 oder 8";			
			gpsConfigText = "Der GPS-Empfänger Ihres Mobiltelefons wurde nicht richtig konfiguriert.";
			memoryErrorText = "Nicht genügend Speicher vorhanden, um das 3D-Objekt zu zeigen.";

		} else if (lang.equals("frances")) {
			selectPrompt = "Select one Point Of Interest";
			confirmText = "Are you sure?";
			yesLabel = "Yes";
			noLabel = "No";
			exitLabel = "Exit";
			mainMenuLabel = "Main menu";
			backLabel = "Back";
			listenLabel = "Listen";			
			audioErrorText = "Audio clips can not be played. Please check sound is enabled.";
			volumeUpLabel = "Turn the volumen up";
			volumeDownLabel = "Turn the volume down";
			stopLabel = "Stop";
			listenHintText = "Press Listen option to listen to the audio clips";
			moreInfoLabel = "More information";
			audioFileErrorText = "Error: File not found";
			objectTitle = "3D object";
			infoTitle = "Information";
			zoomHelpText = "Use the D-pad to rotate the object and to zoom";
			selectNumberText = "Select one number";
			mapLabel = "Map";
			gpsRequiredText = "You have to use the GPS data";
			loadingText = "Loading data about Points Of Interest";
			creatingMapText = "Creating the map...";
			browseHelpText = "Press 2,4,6, and 8 to browse the map; 1 and 3 to focus different visible Points Of Interest and 5 to get more information about the selected Point Of Interest";
			focusHelpText = "Press 1 and 3 to focus different visible  Points Of Interest and 5 to get more information about the selected Point Of Interest";
			gpsWaitText = "Wait until the GPS position is found. Meanwhile you can explore the different Points of Interest. Once your position is calculated, it will be represented by a cross.";
			helpLabel = "Help";
			helpKeysText = "Press  2,4, 6 or 8";						
			gpsConfigText = "Your mobile device does not have a well configured GPS receptor.";
			memoryErrorText = "There is not enough memory to show the 3D object.";
		}	
	}
	
	/**
	 * Screen shown before the exit confirmation, restored by the no command.
	 */
	private Displayable previousScreen;
	
	/**
	 * Localized strings filled by selectLenguage; the public ones are read by other screens after
	 * a language is chosen.
	 */
	private String selectPrompt;
	public String exitLabel;		
	public String confirmText;
	public String yesLabel;
	public String noLabel;
	public String audioErrorText;
	public String infoTitle;
	public String zoomHelpText;
	public String audioFileErrorText;
	public String backLabel;
	public String mainMenuLabel;	
	public String listenLabel;
	public String stopLabel;
	public String volumeUpLabel;
	public String volumeDownLabel;
	public String objectTitle;
	public String moreInfoLabel;
	public String listenHintText;
	public String selectNumberText;
	private String mapLabel;
	public String gpsRequiredText;
	private String loadingText;
	public String creatingMapText;
	public String browseHelpText;
	public String focusHelpText;
	public String gpsWaitText;
	public String helpLabel;
	public String helpKeysText;
	public String gpsConfigText;
	public String memoryErrorText;
	/**
	 * Created on the first map request and reused afterwards; it shares this MIDlet as its command
	 * listener.
	 */
	private Form loadingForm;
	
}
