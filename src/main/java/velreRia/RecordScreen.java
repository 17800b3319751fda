package velreRia;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.Ticker;
import javax.microedition.media.Control;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

import unnamed.MapController;

/**
 * 
 * Handles a registry screen. It uses forms, lists and/or a gauge depending on
 * the screen type defined in the record data. Optionally, can play an AMR
 * audio file and display a 3D object if the corresponding JSR184 API, also
 * called M3G, is available in the device.
 */
public final class RecordScreen implements Runnable, CommandListener,
        ItemCommandListener, PlayerListener {

    /** Command to return to the previous screen. */
    private Command backCommand;

    /** Command to return to the main menu. */
    private Command menuCommand;

    /** Command to exit the application. */
    private Command quitCommand;

    /** Command to play audio. */
    private Command playCommand;

    /** Command to confirm a request. */
    private Command yesCommand;

    /** Command to cancel a request. */
    private Command noCommand;

    /** Command to stop audio playback. */
    private Command stopCommand;

    /** Command to increase the playback volume. */
    private Command volumeUpCommand;

    /** Command to decrease the playback volume. */
    private Command volumeDownCommand;

    /** Reference to the display instance. */
    private static Display display;

    /** Title text of the current form screen. */
    private String title;

    /** List that displays the label items. */
    private List pageList;

    /** Form that displays text, images, or text components. */
    private Form pageForm;

    /** Secondary screen that display an AudioMap item */
    private AudioScreen sceneScreen;

    /** Alphabetic part of the current record key. */
    private String recordName;

    /** Numeric part of the current record key. */
    private int recordIndex;

    /** Fields read from the corresponding record entry. */
    private String recordData;

    /** Filenames for the title and body components. */
    private String titleFile, bodyFile;

    /** Filename of the image associated with the current record. */
    private String imageFile;

    /** Filename of the AMR audio file associated with the current record. */
    private String audioFile;

    /** Filename of the 3D model associated with the current record. */
    private String viewerFile;

    /** Indicates that there are alternate records for the current entry. */
    private boolean hasVariants;

    /** Entries whose label matches the current record key. */
    private Vector matches;

    /** Parent entry of the current record. */
    private MenuItem current;

    /**
     * Numeric value indicating the type of the current screen. The following
     * values are defined:
     <ul>
       <li>0 = List
       <li>1 = Form
       <li>2 = Map
     </ul>
    */
    private int modeIndex;

    /** Reference to the audio player object. */
    private Player player;

    /** Reference to the volume control of the player. */
    private VolumeControl volume;

    /** Ticker shown on the form when audio is available. */
    private Ticker ticker;

    /** Audio error message. */
    private Alert audioAlert;

    /** Gauge used as a progress/play indicator. */
    private TimerGauge progress;

    /** String item that opens the 3D viewer. */
    private static StringItem viewerItem;

    /** String item to display "more info". */
    private static StringItem variantItem;

    /** Number of accesses to the viewer canvas. */
    private static int viewerClicks;

    /** Displays this alert before quitting the application. */
    private Alert confirmAlert;

    /** Screen displayed before issuing the quitting request. */
    private Displayable previous;

    /** Canvas reference to display 3D models. */
    private Scene3DCanvas viewer;

    /** Error alert to display upon the current screen. */
    private Alert errorAlert;

    /** Indicates whether the viewer already holds the current model */
    private static boolean viewerLoaded;

    /** Audio error text. */
    private String audioErrorText = VelreRiaMid.instance.audioErrorText;

    /** Other messages and labels. */
    private String viewerTitle = VelreRiaMid.instance.infoTitle,
            viewerMessage = VelreRiaMid.instance.zoomHelpText,
            noAudioText = VelreRiaMid.instance.audioFileErrorText,
            backLabel = VelreRiaMid.instance.backLabel,
            menuLabel = VelreRiaMid.instance.mainMenuLabel,
            quitLabel = VelreRiaMid.instance.exitLabel, playLabel = VelreRiaMid.instance.listenLabel,
            stopLabel = VelreRiaMid.instance.stopLabel,
            volumeUpLabel = VelreRiaMid.instance.volumeUpLabel,
            volumeDownLabel = VelreRiaMid.instance.volumeDownLabel,
            viewerLabel = VelreRiaMid.instance.objectTitle,
            variantLabel = VelreRiaMid.instance.moreInfoLabel,
            tickerText = VelreRiaMid.instance.listenHintText,
            confirmText = VelreRiaMid.instance.confirmText, yesLabel = VelreRiaMid.instance.yesLabel,
            noLabel = VelreRiaMid.instance.noLabel;

    /** Viewer error text message */
    private String viewerErrorText = VelreRiaMid.instance.memoryErrorText;

    /**
     * When true, open() loads the record without calling show(). The caller sets screenType and
     * calls show() itself.
     */
    public static boolean restoring;

    /**
     * The shared navigation stack of parent records (name and index) used by the back handling.
     */
    public static ScoreEntry historyEntry;
    public static Vector history;

    public String screenType;

    /**
     * Default constructor.
     */
    public RecordScreen() {
        // Initialize the viewer only if M3G (JSR 184) is supported in the device
        if (!(System.getProperty("microedition.m3g.version") == null)) {
            viewer = new Scene3DCanvas();
            viewerLoaded = true;
        }
    }

    /**
     * Opens a record screen using recordName and recordIndex values as the
     * keys for finding the data string value.
     * 
     * @param aName
     *                   Alphabetic part of a key.
     * @param anIndex
     *                   Numeric part of a key.
     */
    public final void open(String aName, int anIndex) {

        // The previous screen's widgets and commands are dropped first, because show() creates new
        // commands for every record.
        clearWidgets();

        // Reset all the variables
        recordData = titleFile = bodyFile = imageFile = audioFile = viewerFile =
                null;
        hasVariants = false;
        matches = new Vector();
        current = null;
        screenType = null;
        // The previous record's player is closed, so its resources go with it.
        if (player != null)
            player.close();
        player = null;
        volume = null;
        ticker = null;
        audioAlert = null;
        progress = null;
        viewerItem = variantItem = null;
        confirmAlert = null;
        previous = null;
        title = null;

        // Create the history if it's null
        if (history == null)
            history = new Vector();

        // Create a new history entry if the ScoreEntry is null
        if (historyEntry == null)
            historyEntry = new ScoreEntry("", 0);

        // Get a refence to the display
        RecordScreen.display = VelreRiaMid.display;

        // Store the values for searching the field data
        recordName = aName;
        recordIndex = anIndex;

        // Search the data string value and store it in a field
        recordData = findRecord();

        // Find the corresponding field 
        recordData = readRecordField(recordData);

        // Find where each element is located
        String strBuffer = recordData.trim();
        int exPosition = strBuffer.indexOf('!');
        int amPosition = strBuffer.indexOf('&');
        int atPosition = strBuffer.indexOf('@');
        int quesPosition = strBuffer.indexOf('?');
        int gtPosition = strBuffer.indexOf('>');
        // The trailing ';' is optional. Without it, the screen type runs to the end of the trimmed
        // line.
        int screenTypePosition = strBuffer.indexOf(';');

        // An empty field between two separators gives an empty string, not null. The form code
        // tests these with length() != 0.
        titleFile = strBuffer.substring(0, exPosition);
        bodyFile = strBuffer.substring(exPosition + 1, amPosition);
        imageFile = strBuffer.substring(amPosition + 1, atPosition);
        audioFile = strBuffer.substring(atPosition + 1, quesPosition);
        viewerFile = strBuffer.substring(quesPosition + 1, gtPosition);

        // Verify that there is or not a screen type
        if (screenTypePosition != -1)
            screenType =
                    strBuffer.substring(gtPosition + 1, screenTypePosition);
        else
            screenType = strBuffer.substring(gtPosition + 1);

        // Check whether the viewer's loaded model can be reused
        if ((viewerFile != null) && (viewer != null)) {

            // After this block, viewerLoaded is true only when the viewer already holds
            // viewerFile. The item handler then reattaches the viewer instead of loading the model
            // again.
            viewerLoaded = false;

            if (viewer.modelPath != null) {

                // Reuse the loaded model if it's the same file
                if (viewerFile.equals(viewer.modelPath))
                    viewerLoaded = true;

                // Otherwise release the viewer's references
                else {
                    viewerLoaded = false;

                    if (viewer != null) {
                        // Dropping these references lets the previous model's scene graph be
                        // collected before a different model is loaded.
                        viewer.camera = null;
                        viewer.rootGroup = null;
                        viewer.graphics3D = null;
                        viewer.modelPath = null;
                        viewer.world = null;
                        viewer.backLabel = null;
                        viewer.running = false;
                        viewer.title = null;
                    }
                }
            }

        } else if (viewer != null) {
            // There is no viewer file for this record, so any model left from an earlier record is
            // released.
            viewerLoaded = false;

            viewer.camera = null;
            viewer.rootGroup = null;
            viewer.graphics3D = null;
            viewer.modelPath = null;
            viewer.world = null;
            viewer.backLabel = null;
            viewer.running = false;
            viewer.title = null;
        }

        // Both calls read recordName and recordIndex, so they must run after those fields are set.
        // collectMatches also fills the matches Vector created above.
        collectMatches();
        findCurrentEntry();

        // Create the screen
        if (!RecordScreen.restoring)
            show();
    }

    /**
     * Finds the data field of the entry matching the current key values.
     * 
     * @return The data field of the matching entry.
     */
    private String findRecord() {

        String result = null;
        MenuItem item;

        // Search for an entry that matches the current key values.
        for (int i = 0; i < VelreRiaMid.entryCount; i++) {
            item = (MenuItem) VelreRiaMid.instance.entries.elementAt(i);

            if ((item.label == recordName) && (item.id == recordIndex)) {

                // Store the first field value (a.k.a data) in the string
                result = item.action;
                break;
            }
        }
        return result;
    }

    /**
     * Reads a field tuple from the record path according to the current menu
     * item index.
     * 
     * @param tuple
     *                   Name of the record resource.
     * @return The current field tuple substring.
     */
    private String readRecordField(String tuple) {

        String result = null;

        // Open the record resource
        InputStream stream;
        stream =
                this.getClass().getResourceAsStream(
                        "/rec/" + tuple);

        try {
            InputStreamReader in = new InputStreamReader(stream, "UTF-8");

            StringBuffer strBuffer = new StringBuffer();
            // The resource holds space-separated tokens, and the token numbered
            // VelreRiaMid.selectedIndex is returned. For "a b c " with selectedIndex 1 the result is
            // "b". The last token needs no space after it; a missing token leaves the result null.
            int index = 0;
            int temp = 0;
            int i;

            // Read one character at a time
            while ((i = in.read()) != -1) {
                // Check if the character is a space
                if (i == ' ') {
                    // Check if the index position matches
                    if (VelreRiaMid.selectedIndex == index) {
                        result = strBuffer.toString();

                        break;
                    }
                    // Else, remove the previous string value from the buffer 
                    else {
                        // Clears the token just passed so that the buffer holds only the token
                        // being read. temp counts the characters read since the last space.
                        strBuffer.delete(0, temp);
                        temp = 0;
                        index++;
                    }
                } else
                    // Append the character to the StringBuffer 
                    strBuffer.append((char) i);

                // Increment the index for the deletion
                temp++;
            }
            if ((result == null) && (VelreRiaMid.selectedIndex == index))
                result = strBuffer.toString();
            in.close();
        } catch (Exception ex) {
            // Any read failure, including a missing resource, is only logged, and the method
            // returns null.
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * Collects all entries whose label matches the current record key.
     */
    private void collectMatches() {
        MenuItem item;
        StringBuffer keyValue;

        String fileName;

        // Child entries are labelled recordName plus the index. Indices 10 to 99 get a '*' in
        // front. For example, name "a" with index 12 looks for "a*12", with index 5 it looks for
        // "a5", and with index 123 it looks for "a123".
        fileName = String.valueOf(recordIndex);

        if ((recordIndex > 9) && (recordIndex < 100)) {
            // Append the wildcard prefix to the record index
            keyValue = new StringBuffer(String.valueOf('*'));
            keyValue.append(String.valueOf(recordIndex));
            fileName = keyValue.toString();
        }

        for (int i = 0; i < VelreRiaMid.entryCount; i++) {
            item = (MenuItem) VelreRiaMid.instance.entries.elementAt(i);

            if (item.label.equalsIgnoreCase(recordName + fileName)) {
                matches.addElement(item);
            }
        }
        // Store whether there are matching entries or not
        int matchesSize = matches.size();

        // True as soon as at least one child entry exists. The form screen then offers the "more
        // info" button that lists them.
        hasVariants = matchesSize != 0;
    }

    /**
     * Finds the parent entry of the current record from its key.
     */
    private void findCurrentEntry() {

        // Skip the top-level "i" record
        if (!recordName.equalsIgnoreCase("i")) {
            // If no entry matches, current stays an empty MenuItem whose label is null. The back
            // handling compares against current.label.
            current = new MenuItem();

            for (int i = 0; i < VelreRiaMid.entryCount; i++) {
                MenuItem item =
                        (MenuItem) VelreRiaMid.instance.entries.elementAt(i);

                String name;
                String id;

                // The key is split back into parent name and id. "a*12" gives name "a" and id
                // "12". "ab3" gives name "ab" and id "3". Names of three characters or fewer
                // always take the last character as the id. The tail must be digits, or parseInt
                // throws NumberFormatException.
                int lenRecord = recordName.length();

                // If the recordName has more than 3 characters check if it has the wildcard
                if (recordName.length() > 3) {

                    if (recordName.charAt(lenRecord - 3) == '*') {
                        name = recordName.substring(0, lenRecord - 3);
                        id = recordName.substring(lenRecord - 2);
                    } else {
                        name = recordName.substring(0, lenRecord - 1);
                        char idChar = recordName.charAt(lenRecord - 1);
                        id = new StringBuffer().append(idChar).toString();
                    }
                }
                // Otherwise the ID is 1 character
                else {
                    name = recordName.substring(0, lenRecord - 1);
                    char idChar = recordName.charAt(lenRecord - 1);
                    id = new StringBuffer().append(idChar).toString();
                }

                // Convert the ID into an Integer
                int idInteger = Integer.parseInt(id);

                // Search for the name and id of the menu item
                if (item.label.equalsIgnoreCase(name) && item.id == idInteger) {
                    // Create a new temporary item for storing its value
                    current.label = item.label;
                    current.id = item.id;
                    current.action = item.action;

                    break;
                }
            }
        }
    }

    /**
     * Sets up the current screen using the helper string properties associated
     * to the record key and key values.
     */
    public final void show() {

        // Store the string type string to set the screen mode
        String type = screenType;

        // Map the screen type to a mode index
        if (type.equalsIgnoreCase("lista"))
            modeIndex = 0;
        else if (type.equalsIgnoreCase("formulario"))
            modeIndex = 1;
        else if (type.equalsIgnoreCase("mapa"))
            modeIndex = 2;

        // Create the base commands.
        quitCommand = new Command(quitLabel, Command.EXIT, 5);
        yesCommand = new Command(yesLabel, Command.OK, 2);
        noCommand = new Command(noLabel, Command.CANCEL, 1);
        menuCommand = new Command(menuLabel, Command.SCREEN, 4);

        // Create the confirmation alert
        confirmAlert = new Alert("VELRERIA", confirmText, null, AlertType.CONFIRMATION);
        confirmAlert.addCommand(yesCommand);
        confirmAlert.addCommand(noCommand);

        // Mode 0 lists the variant entries, mode 1 builds the detail form, and mode 2 hands over
        // to AudioScreen.
        switch (modeIndex) {
            case 0:
                // List.     
                int listSize = matches.size();
                // List rows follow the order of matches. The SELECT_COMMAND handler indexes
                // matches by the selected row, so both must keep the same order.
                String[] itemStrings = new String[listSize];

                MenuItem menuItem;

                for (int j = 0; j < listSize; j++) {
                    menuItem = (MenuItem) matches.elementAt(j);
                    itemStrings[j] =
                            VelreRiaMid.instance.readResource(menuItem.action);
                }

                String listTitle = readRawText(titleFile);
                // IMPLICIT makes a row selection arrive as List.SELECT_COMMAND in commandAction.
                pageList = new List(listTitle, List.IMPLICIT, itemStrings, null);
                backCommand = new Command(backLabel, Command.BACK, 1);
                pageList.addCommand(menuCommand);
                pageList.addCommand(quitCommand);
                pageList.addCommand(backCommand);
                pageList.setCommandListener(this);

                // A pending error alert (set after a failed viewer load) is shown once over the
                // new screen, then cleared so it is not shown again.
                if (errorAlert != null) {
                    RecordScreen.display.setCurrent(errorAlert, pageList);
                    errorAlert = null;
                } else
                    RecordScreen.display.setCurrent(pageList);

                break;

            case 1:
                // Form screen.
                title = readTextFile(titleFile);

                // Read the body text
                String bodyText = readRawText(bodyFile);

                // Create the form screen
                pageForm = new Form(title);
                backCommand = new Command(backLabel, Command.BACK, 1);

                if (imageFile.length() != 0) {
                    // Load the image item of the current entry
                    Image image = loadImage(imageFile);
                    ImageItem imageItem = new ImageItem("", image, Item.LAYOUT_CENTER, "");

                    pageForm.append(imageItem);

                    // Set alignment to center image
                    pageForm.get(0).setLayout(Item.LAYOUT_CENTER
                            | Item.LAYOUT_NEWLINE_AFTER);
                    pageForm.append(bodyText);
                    pageForm.get(1).setLayout(Item.LAYOUT_LEFT);

                } else
                    pageForm.append(bodyText);

                pageForm.addCommand(menuCommand);
                pageForm.addCommand(quitCommand);
                pageForm.addCommand(backCommand);
                pageForm.setCommandListener(this);

                if (audioFile.length() != 0) {
                    System.out.println("Audio es:" + audioFile);

                    // Create an alert to display a message in case the audio file doesn't exist
                    audioAlert = new Alert("", "", null, AlertType.INFO);

                    // Create the player for the corresponding AMR file
                    createPlayer(audioFile);

                    if (player != null) {

                        // Add a new player listener
                        player.addPlayerListener(this);

                        // Create a new ticker object to display a text
                        ticker = new Ticker(tickerText);

                        try {
                            // If the returned state is UNREALIZED
                            if (player.getState() == Player.UNREALIZED) {
                                // Call realize()
                                player.realize();

                                // Obtain a reference to the volume control
                                Control controls[] =
                                        player.getControls();

                                for (int k = 0; k < controls.length; k++) {

                                    if (controls[k] instanceof VolumeControl)
                                        volume = (VolumeControl) controls[k];

                                }

                                playCommand =
                                        new Command(playLabel, Command.SCREEN, 1);
                                stopCommand =
                                        new Command(stopLabel, Command.STOP, 1);

                                pageForm.setTicker(ticker);
                                pageForm.addCommand(playCommand);

                                // In auto mode, playback starts at once, as if the user had
                                // pressed play.
                                if (VelreRiaMid.instance.autoMode)
                                    commandAction(playCommand, pageForm);
                            }
                        } catch (MediaException ex) {
                            // Shown over the form below, which then offers no Listen command
                            audioAlert.setString(audioErrorText);
                            errorAlert = audioAlert;
                        }
                    }
                }
                if ((viewerFile.length() != 0) && (viewer != null)) {
                    viewerItem = new StringItem("", "3D", Item.BUTTON);
                    viewerItem.setDefaultCommand(new Command(viewerLabel,
                            Command.ITEM, 1));
                    viewerItem.setItemCommandListener(this);
                    pageForm.append(viewerItem);

                    // Each setLayout call replaces the whole layout value, so the item ends with
                    // LAYOUT_CENTER only.
                    int index = pageForm.size();

                    // Set the string item below the image item horizontally centered
                    pageForm.get(index - 1)
                            .setLayout(Item.LAYOUT_NEWLINE_BEFORE);

                    pageForm.get(index - 1).setLayout(Item.LAYOUT_CENTER);
                }
                if (hasVariants) {
                    variantItem = new StringItem("", variantLabel,
                            Item.BUTTON);

                    variantItem.setDefaultCommand(new Command(variantLabel,
                            Command.ITEM, 1));
                    variantItem.setItemCommandListener(this);
                    pageForm.append(variantItem);

                    int variantIndex = pageForm.size();

                    // Set the string item below the image item horizontally centered
                    pageForm.get(variantIndex - 1).setLayout(
                            Item.LAYOUT_NEWLINE_BEFORE);
                    pageForm.get(variantIndex - 1).setLayout(
                            Item.LAYOUT_CENTER);
                }

                if (errorAlert != null) {
                    RecordScreen.display.setCurrent(errorAlert, pageForm);
                    errorAlert = null;
                } else
                    RecordScreen.display.setCurrent(pageForm);

                break;

            case 2:
                // Map screen
                boolean error = false;

                // The map screen receives only a flag that an error occurred, and the alert is
                // consumed here.
                if (errorAlert != null) {
                    error = true;
                    errorAlert = null;
                }
                sceneScreen =
                        new AudioScreen(recordName, imageFile, matches,
                                current, audioFile, error);
                break;
        }
    }

    /**
     * Reads the text file name establish in the title and body field tuples and
     * returns its value in a String, dropping the CR of each CR LF pair.
     * 
     * @param path
     *                   Filename of the resource file.
     * @return A text string.
     */
    private String readTextFile(String path) {

        String result = null;

        // Open the read the file path
        InputStream mugiText =
                this.getClass().getResourceAsStream("/rec/" + path);
        StringBuffer strBuffer = new StringBuffer();

        try {
            InputStreamReader reader = new InputStreamReader(mugiText, "UTF-8");

            int i; // Temporary variable storage
            char previous = '\0'; // Previously read character

            while ((i = reader.read()) != -1) {
                // A CR LF pair becomes a single LF. The CR already appended is replaced when the LF
                // arrives.
                if ((i == '\n') && (previous == '\r'))
                    strBuffer.setCharAt(strBuffer.length() - 1, '\n');
                else
                    strBuffer.append((char) i);

                previous = (char) i;
            }
            reader.close();
        } catch (Exception ex) {
        }
        // Whatever was read before a failure is still returned. A missing file gives an empty
        // string.
        result = strBuffer.toString();
        return result;
    }

    /**
     * Retrieves the plain text from a JAR file
     * 
     * @param path
     *                   Filename of the resource file.
     * @return A text string.
     */

    private String readRawText(String path) {

        String result = null;

        // Open the read the file path
        InputStream mugiText =
                this.getClass().getResourceAsStream("/rec/" + path);
        StringBuffer strBuffer = new StringBuffer();

        try {
            InputStreamReader reader = new InputStreamReader(mugiText, "UTF-8");

            int i; // Temporary variable storage            

            while ((i = reader.read()) != -1) {
                strBuffer.append((char) i);
            }
            reader.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        result = strBuffer.toString();
        return result;
    }

    /**
     * Loads from the JAR the image file related to the registry.
     * 
     * @param fileName Name of the file in the JAR.
     * @return New created Image item.
     */
    private static Image loadImage(String fileName) {
        Image image = null;

        try {
            // Returns null when the image cannot be read, and the ImageItem is then created
            // without an image.
            image = Image.createImage("/rec/" + fileName);
        } catch (IOException ex) {
        }
        return image;
    }

    // Action for displayable objects.
    public final void commandAction(Command command, Displayable screen) {

        // Several ifs follow rather than else-if, but the commands are distinct objects, so at
        // most one branch matches.
        if (command == menuCommand) {

            // Release the player if necessary
            if (player != null)
                stopPlayer();

            // Clears the screen widgets
            clearWidgets();

            // Navigation on the map is stopped before returning to the main list.
            if (VelreRiaMid.mapScreen != null)
                MapController.getInstance().stopNavigating(false);

            // Sets and displays the form screen
            display.setCurrent(VelreRiaMid.poiList);
        }

        // Display the previous screen
        if (command == backCommand) {

            // Clears the screen widgets
            clearWidgets();

            // Check if we are in the mapScreen
            if (VelreRiaMid.mapScreen != null) {
                // We're in the first map and didn't select none of the resources
                if ((MapController.getInstance().getCount() == 1)
                        & MapController.getInstance().isNavigating()) {

                    // On the first map screen with navigation active, going back only resets the
                    // counter and hides the loading indicator. No screen is pushed.
                    MapController.getInstance().resetCount(0);
                    MapController.getInstance().showLoading(false);

                }

                else {

                    // We're outside of the first map
                    MapController.getInstance().decrementCount();

                    // Store the last entry
                    if (!history.isEmpty())
                        RecordScreen.historyEntry =
                                (ScoreEntry) history.lastElement();

                    // If we are at top level or we are in POI local scale
                    if (recordName.length() == 1) {
                        // Stop navigating at top level
                        MapController.getInstance().stopNavigating(false);

                        // Sets and displays the form screen
                        display.setCurrent(VelreRiaMid.poiList);

                        // Clear the history and reset the historyEntry (when in top level)
                        RecordScreen.history = null;
                        RecordScreen.historyEntry = null;
                    }

                    // If the history entry is the same as the one in the current menu
                    else if (historyEntry.getName().equals(current.label)
                            && historyEntry.getScore() == current.id) {

                        String oldRecord = current.label;
                        int oldIndex = current.id;

                        // Display the menu
                        RecordScreen.restoring = true;
                        // restoring must be reset right after open(), or later open() calls would
                        // skip show().
                        VelreRiaMid.poiMenu.open(oldRecord, oldIndex);
                        RecordScreen.restoring = false;
                        VelreRiaMid.poiMenu.screenType = "lista";
                        VelreRiaMid.poiMenu.show();
                    } else {
                        // Get the old label and index
                        String oldRecord = current.label;
                        int oldIndex = current.id;

                        // Removes the last entry of the history, later the correct history.lastElement() with be stored in the current menu screen
                        if (!(history.size() == 0)) {
                            // Pops this screen's history entry. The new top is compared with the
                            // parent next.
                            int index = (history.size()) - 1;
                            history.removeElementAt(index);
                        }

                        // Store the last entry
                        if (!history.isEmpty())
                            RecordScreen.historyEntry =
                                    (ScoreEntry) history.lastElement();

                        if (historyEntry.getName().equals(current.label)
                                && historyEntry.getScore() == current.id) {

                            // Updates the history and display the menu
                            RecordScreen.restoring = true;
                            VelreRiaMid.poiMenu.open(oldRecord, oldIndex);
                            RecordScreen.restoring = false;
                            VelreRiaMid.poiMenu.screenType = "lista";
                            VelreRiaMid.poiMenu.show();
                        } else
                            VelreRiaMid.poiMenu.open(oldRecord, oldIndex);
                    }
                }

            } else {
                // Store the last entry
                if (!history.isEmpty())
                    RecordScreen.historyEntry =
                            (ScoreEntry) history.lastElement();

                if (recordName.length() == 1) {
                    // Sets and displays the form screen
                    display.setCurrent(VelreRiaMid.poiList);

                    // Clear the history and reset the historyEntry (when in top level)
                    RecordScreen.history = null;
                    RecordScreen.historyEntry = null;
                } else {
                    if (historyEntry.getName().equals(current.label)
                            && historyEntry.getScore() == current.id) {

                        String oldRecord = current.label;
                        int oldIndex = current.id;

                        // Display the menu
                        RecordScreen.restoring = true;
                        VelreRiaMid.poiMenu.open(oldRecord, oldIndex);
                        RecordScreen.restoring = false;
                        VelreRiaMid.poiMenu.screenType = "lista";
                        VelreRiaMid.poiMenu.show();
                    } else {
                        String oldRecord = current.label;
                        int oldIndex = current.id;

                        // Removes the last entry of the history, later the correct history.lastElement() with be stored in the current menu screen
                        if (!(history.size() == 0)) {
                            int index = (history.size()) - 1;
                            history.removeElementAt(index);
                        }

                        // Store the last entry
                        if (!history.isEmpty())
                            RecordScreen.historyEntry =
                                    (ScoreEntry) history.lastElement();

                        if (historyEntry.getName().equals(current.label)
                                && historyEntry.getScore() == current.id) {

                            // Updates the history and display the menu
                            RecordScreen.restoring = true;
                            VelreRiaMid.poiMenu.open(oldRecord, oldIndex);
                            RecordScreen.restoring = false;
                            VelreRiaMid.poiMenu.screenType = "lista";
                            VelreRiaMid.poiMenu.show();
                        } else
                            VelreRiaMid.poiMenu.open(oldRecord, oldIndex);
                    }
                }
            }
        }

        // Play audio.
        if (command == playCommand) {

            // A new player is built for each play press, because the previous one may have been
            // deallocated when it stopped.
            createPlayer(audioFile);

            if (player != null) {

                // Add a new player listener
                player.addPlayerListener(this);

                try {
                    // If the returned state is UNREALIZED
                    if (player.getState() == Player.UNREALIZED) {
                        // Call realize()
                        player.realize();
                    }
                } catch (MediaException e) {
                    e.printStackTrace();
                    audioAlert.setString(audioErrorText);
                    display.setCurrent(audioAlert, pageForm);
                    return;
                }

                // Obtain a reference to the volume control
                Control controls[] =
                        player.getControls();
                for (int i = 0; i < controls.length; i++) {
                    if (controls[i] instanceof VolumeControl)
                        volume = (VolumeControl) controls[i];

                }

                // volume is dereferenced here, so the player must expose a VolumeControl.
                try {
                    // Check if the player is on mute, and if so, disable it
                    if (volume.isMuted()) volume.setMute(false);

                    // If the returned state is UNREALIZED
                    if (player.getState() == Player.UNREALIZED) {
                        // Call realize()
                        player.realize();
                    }

                    // Prefetch the player for a faster play                
                    if (player.getState() == Player.REALIZED) 
                        // Call prefetch()
                        player.prefetch();

                    // Get the length of the audio stream
                    long length = player.getDuration();

                    // Get the duration in seconds                    
                    length = length / 1000000;

                    progress =
                            new TimerGauge("", false, (int) length, 0);

                    // Show the progress indicator gauge on top of the form
                    pageForm.insert(0, progress);
                    
                    volumeUpCommand =
                            new Command(volumeUpLabel, Command.SCREEN, 2);
                    volumeDownCommand =
                            new Command(volumeDownLabel, Command.SCREEN, 3);

                    pageForm.addCommand(volumeUpCommand);
                    pageForm.addCommand(volumeDownCommand);
                    pageForm.removeCommand(playCommand);
                    pageForm.addCommand(stopCommand);

                    // Create the thread instance
                    Thread thread = new Thread(this);

                    // Start the thread
                    thread.start();
                } catch (MediaException e) {
                    audioAlert.setString(audioErrorText);
                    display.setCurrent(audioAlert, pageForm);
                }
            }
        }

        // Stop audio
        if (command == stopCommand) {

            if (player != null) {
                stopPlayer();
                pageForm.removeCommand(stopCommand);
                pageForm.removeCommand(volumeUpCommand);
                pageForm.removeCommand(volumeDownCommand);
                pageForm.addCommand(playCommand);

            } else {
                audioAlert.setString(noAudioText);
                display.setCurrent(audioAlert);
            }
        }

        //Increase the playback volume        
        if (command == volumeUpCommand) {
            // Obtain the current level
            int level = volume.getLevel();

            // VolumeControl clamps levels to 0..100, so five presses of 20 span the whole range.
            volume.setLevel(level + 20);
        }

        // Decrease the playback volume
        if (command == volumeDownCommand) {
            // Obtain the current level            
            int level = volume.getLevel();

            volume.setLevel(level - 20);
        }

        // Display the item detail screen.        
        if ((command == List.SELECT_COMMAND) && (screen == pageList)) {
            int position = pageList.getSelectedIndex();

            // Clears the screen widgets
            clearWidgets();

            // Widgets are cleared before opening, but matches is still intact and is read here.
            MenuItem item = (MenuItem) matches.elementAt(position);

            // Increment the amount of screens loaded in the map
            if (VelreRiaMid.mapScreen != null)
                MapController.getInstance().incrementCount();

            VelreRiaMid.poiMenu.open(item.label, item.id);
        }

        // Quit the application.    
        if (command == quitCommand) {
            // Release the player if necessary
            if (player != null) {
                // The player is stopped and dropped before the exit confirmation, so answering
                // "no" returns without audio.
                stopPlayer();
                player = null;
            }

            // Save the current screen
            previous = display.getCurrent();
            display.setCurrent(confirmAlert);
            confirmAlert.setCommandListener(this);
        }

        if (command == yesCommand)
            VelreRiaMid.exitApp();

        if (command == noCommand)
            display.setCurrent(previous);
    }

    /**
     * Creates a new player from the specified source.
     * 
     * @param source
     *                   Name of the audio file to stream in the JAR.
     */

    private void createPlayer(String source) {
        // Read the file into a stream
        InputStream file =
                this.getClass().getResourceAsStream("/rec/" + source);
        Player previous = player;

        try {
            // Create a player capable of rendering amr audio
            player = Manager.createPlayer(file, "audio/amr");

            // The player it replaces is closed
            if (previous != null)
                previous.close();
        } catch (Exception e) {
            // On failure, player keeps its previous value, which is null when called from open(),
            // and the stream no player reads is closed.
            if (file != null)
                try {
                    file.close();
                } catch (IOException ex) {
                }
            Alert error = new Alert("No es posible crear el player");

            display.setCurrent(error);
        }
    }

    /**
     * Stops a player
     */
    private void stopPlayer() {
        if (player != null) {
            try {
                // If the player is started
                boolean started = (player.getState() == Player.STARTED);

                // stop() is called only in STARTED state. A media failure while stopping is
                // ignored.
                if (started) player.stop();
            } catch (MediaException ex) {
            }
        }
    }

    /**
     * This method is called by a player to notify a change of state.
     * 
     * @param player
     *                   Audio player object.
     * @param event
     *                   Type of change event generated by the player.
     * @param eventData
     *                   Optional reference to additional data related to the event.
     */
    public final void playerUpdate(Player player, String event,
            Object eventData) {
        // Check if the audio playing has started
        if (event == PlayerListener.STARTED) {
            // Back is hidden while audio plays. It is restored when playback stops or ends.
            progress.startTimer();

            pageForm.removeCommand(playCommand);
            pageForm.removeCommand(backCommand);
        }

        // Verify that the audio playing has finished 
        if (event == PlayerListener.STOPPED || event == PlayerListener.END_OF_MEDIA) {

            System.out.println("Detecta que ha parado");

            // Maximize the progress indicator value
            if (progress.getValue() != progress.getMaxValue())
                progress.setValue(progress.getMaxValue());
            progress.stopTimer();

            // Deallocate the player to give the necessary resources to the rest of applications
            if (player.getState() == Player.PREFETCHED)
                player.deallocate();

            // Remove the gauge and restore the form commands
            if (pageForm != null) {
                // Removes the progress gauge inserted at index 0 when play was pressed.
                pageForm.delete(0);
                pageForm.addCommand(backCommand);
                pageForm.removeCommand(stopCommand);
                pageForm.removeCommand(volumeUpCommand);
                pageForm.removeCommand(volumeDownCommand);
                pageForm.addCommand(playCommand);
            }
        }
    }

    public final void run() {

        if (player != null) {
            try {
                // Start the player
                player.start();
            } catch (MediaException ex) {
                ex.printStackTrace();
                // Puts the play command back, as a stop does, and says why.
                playerUpdate(player, PlayerListener.STOPPED, null);
                audioAlert.setString(audioErrorText);
                display.setCurrent(audioAlert, pageForm);
            }
        }
    }

    /**
     * Sets each Screen Widget to null.
     */
    private void clearWidgets() {
        // Release the string items
        if (viewerItem != null)
            viewerItem = null;
        // viewerItem and variantItem are static, so clearing them here also affects every other
        // RecordScreen.
        if (variantItem != null)
            variantItem = null;
        if (pageForm != null)
            pageForm = null;
        if (pageList != null)
            pageList = null;
        if (sceneScreen != null)
            sceneScreen = null;

        // Dispose the commands      
        if (backCommand != null)
            backCommand = null;
        if (menuCommand != null)
            menuCommand = null;
        if (quitCommand != null)
            quitCommand = null;
        if (playCommand != null)
            playCommand = null;
        if (yesCommand != null)
            yesCommand = null;
        if (noCommand != null)
            noCommand = null;
        if (stopCommand != null)
            stopCommand = null;
        if (volumeUpCommand != null)
            volumeUpCommand = null;
        if (volumeDownCommand != null)
            volumeDownCommand = null;
    }

    /**
     * Action for inputItem objects.
     * 
     * @param command
     *                   Command from the item.
     * @param item
     *                   Item that issued the command.
     */
    public final void commandAction(Command command, Item item) {
        // Invoke the viewer.
        if (item == viewerItem) {

            // Clear the screen widgets first
            clearWidgets();
            // This count is static and survives across records, so the zoom help alert appears
            // only on the first two viewer openings.
            viewerClicks++;

            try {
                // A model already loaded for this record only needs its listener reattached. The
                // flag is then cleared, so the next press reloads through load().
                if (viewerLoaded) {
                    viewer.registerCommandListener();
                    viewerLoaded = false;
                } else {
                    // Set up and runs the animator.
                    viewer.load(recordName, recordIndex, viewerFile, title);
                }

                // You can dismiss the alert by pressing a key or the timeout.
                if (viewerClicks < 3) {
                    // Show the help alert before the 3D object
                    Alert viewerAlert =
                            new Alert(viewerTitle, viewerMessage, null,
                                    AlertType.INFO);
                    viewerAlert.setTimeout(Alert.FOREVER);
                    RecordScreen.display.setCurrent(viewerAlert, viewer);
                } else
                    RecordScreen.display.setCurrent(viewer);

                viewer.startRendering();
            }

            catch (Error e) {
                // Reference is released and garbage collector is invoked
                viewer = null;
                System.gc();

                // The alert is shown over the screen that is reached next, either directly or by
                // show() once the parent is reopened.
                errorAlert =
                        new Alert("VELRERIA", viewerErrorText, null,
                                AlertType.ERROR);

                // Check if we are in the mapScreen
                if (VelreRiaMid.mapScreen != null) {
                    // We're in the first map and didn't select none of the resources
                    if ((MapController.getInstance().getCount() == 1)
                            && MapController.getInstance().isNavigating()) {

                        MapController.getInstance().resetCount(0);
                        MapController.getInstance().showLoading(false);
                    } else {

                        // We're outside of the first map
                        MapController.getInstance().decrementCount();

                        // Store the last entry
                        if (!history.isEmpty())
                            RecordScreen.historyEntry =
                                    (ScoreEntry) history.lastElement();

                        // If we are at top level or we are in POI local scale
                        if (recordName.length() == 1) {
                            // Stop navigating at top level
                            MapController.getInstance().stopNavigating(false);

                            // Sets and displays the form screen                            
                            display.setCurrent(errorAlert, VelreRiaMid.poiList);
                            // Cleared once shown, so that show() does not display it a second
                            // time.
                            errorAlert = null;

                            // Clear the history and reset the historyEntry (when in top level)
                            RecordScreen.history = null;
                            RecordScreen.historyEntry = null;

                        } else {

                            // If the history entry is the same as the one in the current menu
                            if (historyEntry.getName().equals(current.label)
                                    && historyEntry.getScore() == current.id) {

                                String oldRecord = current.label;
                                int oldIndex = current.id;

                                // Display the menu
                                RecordScreen.restoring = true;
                                VelreRiaMid.poiMenu.open(oldRecord, oldIndex);
                                RecordScreen.restoring = false;
                                VelreRiaMid.poiMenu.screenType = "lista";
                                VelreRiaMid.poiMenu.show();

                            } else {

                                // Get the old label and index
                                String oldRecord = current.label;
                                int oldIndex = current.id;

                                // Removes the last entry of the history, later the correct history.lastElement() with be stored in the current menu screen
                                if (!(history.size() == 0)) {
                                    int index = (history.size()) - 1;
                                    history.removeElementAt(index);
                                }

                                // Store the last entry
                                if (!history.isEmpty())
                                    RecordScreen.historyEntry =
                                            (ScoreEntry) history.lastElement();

                                if (historyEntry.getName().equals(
                                        current.label)
                                        && historyEntry.getScore() == current.id) {

                                    // Updates the history and display the menu
                                    RecordScreen.restoring = true;
                                    VelreRiaMid.poiMenu.open(oldRecord, oldIndex);
                                    RecordScreen.restoring = false;
                                    VelreRiaMid.poiMenu.screenType = "lista";
                                    VelreRiaMid.poiMenu.show();
                                } else
                                    VelreRiaMid.poiMenu.open(oldRecord, oldIndex);
                            }
                        }

                    } // close else
                } // close mapScreen verification
                else {
                    // Store the last entry
                    if (!history.isEmpty())
                        RecordScreen.historyEntry =
                                (ScoreEntry) history.lastElement();

                    if (recordName.length() == 1) {
                        // Sets and displays the form screen                      
                        display.setCurrent(errorAlert, VelreRiaMid.poiList);
                        errorAlert = null;

                        // Clear the history and reset the historyEntry (when in top level)
                        RecordScreen.history = null;
                        RecordScreen.historyEntry = null;

                    } else {

                        // If the history entry is the same as the one in the current menu
                        if (historyEntry.getName().equals(current.label)
                                && historyEntry.getScore() == current.id) {

                            String oldRecord = current.label;
                            int oldIndex = current.id;

                            // Display the menu
                            RecordScreen.restoring = true;
                            VelreRiaMid.poiMenu.open(oldRecord, oldIndex);
                            RecordScreen.restoring = false;
                            VelreRiaMid.poiMenu.screenType = "lista";
                            VelreRiaMid.poiMenu.show();

                        } else {

                            // Get the old label and index
                            String oldRecord = current.label;
                            int oldIndex = current.id;

                            // Removes the last entry of the history, later the correct history.lastElement() with be stored in the current menu screen
                            if (!(history.size() == 0)) {
                                int index = (history.size()) - 1;
                                history.removeElementAt(index);
                            }

                            // Store the last entry
                            if (!history.isEmpty())
                                RecordScreen.historyEntry =
                                        (ScoreEntry) history.lastElement();

                            if (historyEntry.getName()
                                    .equals(current.label)
                                    && historyEntry.getScore() == current.id) {

                                // Updates the history and display the menu
                                RecordScreen.restoring = true;
                                VelreRiaMid.poiMenu.open(oldRecord, oldIndex);
                                RecordScreen.restoring = false;
                                VelreRiaMid.poiMenu.screenType = "lista";
                                VelreRiaMid.poiMenu.show();
                            } else {
                                VelreRiaMid.poiMenu.open(oldRecord, oldIndex);
                            }
                        }

                    }
                }
            }

        }
        // Invoke the image/detail menu.          
        if (item == variantItem) {
            // Release the player if necessary
            if (player != null)
                stopPlayer();

            // Clears the screen widgets
            clearWidgets();

            // Set the history entry before opening the menu screen
            RecordScreen.historyEntry =
                    new ScoreEntry(recordName, recordIndex);
            history.addElement(historyEntry);

            // The same record is redisplayed as a list of its matching variants.
            screenType = "lista";
            show();
        }
    }
}
