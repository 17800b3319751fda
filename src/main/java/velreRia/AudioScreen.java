/*
 * Shows a background image for a menu entry, plays an AMR audio resource from /rec with play, stop
 * and volume commands, and lets the digit keys 1 to 9 open one of the passed items in the shared
 * POI menu. The constructor builds the commands and the exit confirmation alert, creates and
 * realizes a player when a file name is given, and makes itself current. Play builds a fresh
 * player each time and starts it on a new thread through run, and playerUpdate swaps the commands
 * back when playback stops or ends. Back, menu, exit and digit keys stop and close the player
 * before leaving; back also walks the shared RecordScreen history to pick the item to reopen, and
 * updates MapController state when a map screen exists. Images are loaded and scaled in showNotify
 * and dropped in hideNotify.
 */
package velreRia;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Ticker;
import javax.microedition.media.Control;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

import unnamed.MapController;

public final class AudioScreen extends Canvas
  implements Runnable, CommandListener, PlayerListener {
    private String key;          // menu option key
    /**
     * Static and so shared by every instance; each constructor overwrites it with the MIDlet's
     * display.
     */
    private static Display display;
    private String mediaImageName; // background image name
    /**
     * MenuItem entries reached by the digit keys, where element 0 belongs to key 1.
     */
    private Vector items;
    private String mediaFile; //audio file name
    private Image loadedImage;
    private Image scaledImage;
    /**
     * Size of items taken once at construction; keyPressed ignores any digit above it.
     */
    private int itemCount;
    private MenuItem currentItem;
    /**
     * The item that back reopens, compared by label and id with the last history entry.
     */
    private MenuItem selectedItem;
    private Command backCommand;
    private Command exitCommand;
    private Command menuCommand;
    private Command playCommand;
    private Command stopCommand;
    private Command volumeUpCommand;
    private Command volumeDownCommand;
    private Command yesCommand;
    private Command noCommand;
    /**
     * Taken from the player's controls and replaced each time play makes a new player; if no
     * control is a VolumeControl it keeps its earlier value, null at first.
     */
    private VolumeControl volumeControl;
    private Alert errorAlert; //alert for errors
    private Player player;
    private Alert exitConfirmAlert;
    /**
     * The screen that was current when exit was chosen, made current again when the user answers
     * No.
     */
    private Displayable previousDisplayable; 
    /**
     * Read once in the constructor; scaleImage scales to these, while paint reads the live size.
     */
    private int canvasWidth;  
    private int canvasHeight;  
    /**
     * All label and message strings come from the MIDlet instance at construction, so
     * VelreRiaMid.instance must already exist.
     */
    private String titleText = VelreRiaMid.instance.selectNumberText;
    private String backLabel = VelreRiaMid.instance.backLabel;
    private String menuLabel = VelreRiaMid.instance.mainMenuLabel;
    private String exitLabel = VelreRiaMid.instance.exitLabel;
    private String playLabel = VelreRiaMid.instance.listenLabel;
    private String stopLabel = VelreRiaMid.instance.stopLabel;
    private String volumeUpLabel = VelreRiaMid.instance.volumeUpLabel;
    private String volumeDownLabel = VelreRiaMid.instance.volumeDownLabel;
    private String tickerText = VelreRiaMid.instance.listenHintText;
    private String errorText = VelreRiaMid.instance.audioErrorText;
    private String exitPrompt = VelreRiaMid.instance.confirmText;
    private String yesLabel = VelreRiaMid.instance.yesLabel;
    private String noLabel = VelreRiaMid.instance.noLabel;
    private String loadErrorText = VelreRiaMid.instance.memoryErrorText;

    /**
     * mediaFile must not be null because its length is read; an empty mediaFile gives a screen
     * with no player, no play command and no error alert.
     */
    public AudioScreen(String key, String mediaImageName, Vector items, MenuItem selectedItem, String mediaFile, boolean showError) {

        display = VelreRiaMid.display;          
        this.key = key;
        this.mediaImageName = mediaImageName;
        this.items = items;
        this.selectedItem = selectedItem;
        this.mediaFile = mediaFile;
        itemCount = items.size();
        //get canvas width and height
        canvasWidth = getWidth();
        canvasHeight = getHeight();            
        //create exit confirm alert
        yesCommand = new Command(yesLabel, Command.OK, 2);
        noCommand = new Command(noLabel, Command.CANCEL, 1);
        exitConfirmAlert = new Alert("VELRERIA", exitPrompt, null,
                                     AlertType.CONFIRMATION);
        exitConfirmAlert.addCommand(yesCommand);
        exitConfirmAlert.addCommand(noCommand);
        //create a new player
        if(this.mediaFile.length() != 0) {
            // errorAlert exists only when a file is given; play, run and stop reuse it by changing
            // its text.
            errorAlert = new Alert("", "", null, AlertType.INFO);
            // loadPlayer leaves player null when the resource is missing or cannot be decoded,
            // which skips all audio setup below.
            loadPlayer(this.mediaFile);
            if(player != null) {
                //set player listener
                player.addPlayerListener(this);
                //create a ticker
                Ticker ticker = new Ticker(tickerText);
                //realize the player
                try {
                    if(player.getState() == Player.UNREALIZED) {                        
                        player.realize();
                    }                                        
                } catch (MediaException ii) {
                    // A realize failure is only printed; the player stays UNREALIZED, so the
                    // control lookup below is skipped and play tries again with a new player.
                    ii.printStackTrace();
                }
                //get volume control, unless realize failed: play looks it up again
                Control[] controls = player.getState() == Player.UNREALIZED ? new Control[0]
                                     : player.getControls();
                // If more than one control is a VolumeControl, the last one found is kept.
                for(int i = 0; i < controls.length; i++) {
                    if(controls[i] instanceof VolumeControl) {
                        volumeControl = (VolumeControl)controls[i];
                    }
                }
                //create commands
                playCommand = new Command(playLabel, Command.SCREEN, 1);
                stopCommand = new Command(stopLabel, Command.STOP, 1);
                // The ticker and play command appear only when a player could be made.
                setTicker(ticker);
                addCommand(playCommand);
                //play if auto is true
                if(VelreRiaMid.instance.autoMode) {
                    // Calling commandAction directly starts playback at once; play makes a new
                    // player, and loadPlayer closes the one made above after the new one exists.
                    commandAction(playCommand, this);
                }               
            }
        }
        // Back, menu and exit are added on every screen, with or without audio; lower priority
        // numbers rank higher, so exit at 5 comes last.
        backCommand = new Command(backLabel, Command.BACK, 1);
        exitCommand = new Command(exitLabel, Command.EXIT, 5);
        menuCommand = new Command(menuLabel, Command.SCREEN, 4);

        setTitle(titleText);
        
        addCommand(menuCommand);
        addCommand(backCommand);        
        addCommand(exitCommand);

        setCommandListener(this);
        // showError tells the screen to show the load error alert first, then fall back to this
        // screen.
        if(showError) {
            Alert notFound = new Alert("VELRERIA", loadErrorText, null,
                                       AlertType.ERROR);
            // The two-argument setCurrent shows this canvas once the alert is dismissed.
            display.setCurrent(notFound, this);
        } else {
            display.setCurrent(this);
        }
    }
    /**
     * Runs each time the canvas becomes visible: a missing image leaves both images null, and an
     * Error thrown while scaling, such as running out of memory, leaves only the unscaled image
     * for paint to draw.
     */
    protected final void showNotify() {
        try {
            loadedImage = Image.createImage("/rec/" + mediaImageName);
            //scale image to fit canvas
            try {
                scaledImage = scaleImage();                
            } catch(Error e) {                    
            }
        } catch (IOException ioe) {                                   
        }
    }
    protected final void hideNotify() {
        // Both images are dropped while hidden to free memory; showNotify loads them again.
        scaledImage = null;
        loadedImage = null;
    }
    /**
     * Draws the scaled image, else the unscaled one, centred on black; with neither it writes a
     * message on a white background.
     */
    protected final void paint(Graphics g) {
        //clear the background
        g.setColor(0x000000);
        g.fillRect(0, 0, getWidth(), getHeight());
        if(scaledImage != null) {
            //center image
            int x = (getWidth() - scaledImage.getWidth()) / 2;
            int y = (getHeight() - scaledImage.getHeight()) / 2;
            g.setColor(0x000000);
            g.fillRect(0, 0, getWidth(), getHeight());
            //draw image
            g.drawImage(scaledImage, x, y, Graphics.TOP | Graphics.LEFT);
        } else {
            if(loadedImage != null) {
                //center image
                int x = (getWidth() - loadedImage.getWidth()) / 2;
                int y = (getHeight() - loadedImage.getHeight()) / 2;                                
                g.setColor(0x000000);
                g.fillRect(0, 0, getWidth(), getHeight());
                //draw image
                g.drawImage(loadedImage, x, y, Graphics.TOP | Graphics.LEFT);
            } else {
                g.setColor(0xffffff);
                g.fillRect(0, 0, getWidth(), getHeight());
                g.setColor(0x000000);
                g.drawString(" Imposible to load the image", 0, getHeight() / 2,
                             Graphics.TOP | Graphics.LEFT);
            }
        }
    }
    //called when a key is pressed
    protected final void keyPressed(int keyCode) {
        int index = 0;
        // Maps '1'..'9' to 1..9; '0' and other keys give 0 and are ignored.
        if(Canvas.KEY_NUM0 < keyCode && keyCode <= Canvas.KEY_NUM9) {
            index = keyCode - Canvas.KEY_NUM0;
        }
        // Digits above itemCount are ignored, so with 4 items key 7 gives index 7 and nothing
        // happens.
        if(index <= itemCount && index != 0) {
            //stop playing audio
            if(player != null) {
                // Audio is stopped and the player closed before control passes to the POI menu.
                stopPlayer();
                player.close();
            }
            // Each case reads element index - 1; the default branch is never reached because index
            // is already known to lie in 1 to 9.
            switch (keyCode) {                
                case Canvas.KEY_NUM1: {
                    currentItem = (MenuItem)items.elementAt(0);
                } break;
                case Canvas.KEY_NUM2: {
                    currentItem = (MenuItem)items.elementAt(1);
                } break;
                case Canvas.KEY_NUM3: {
                    currentItem = (MenuItem)items.elementAt(2);
                } break;
                case Canvas.KEY_NUM4: {
                    currentItem = (MenuItem)items.elementAt(3);
                } break;
                case Canvas.KEY_NUM5: {
                    currentItem = (MenuItem)items.elementAt(4);
                } break;
                case Canvas.KEY_NUM6: {
                    currentItem = (MenuItem)items.elementAt(5);
                } break;
                case Canvas.KEY_NUM7: {
                    currentItem = (MenuItem)items.elementAt(6);
                } break;
                case Canvas.KEY_NUM8: {
                    currentItem = (MenuItem)items.elementAt(7);
                } break;
                case Canvas.KEY_NUM9: {
                    currentItem = (MenuItem)items.elementAt(8);
                } break;
                default: {
                }
            }            
            // Opens the chosen item by its label and id in the shared POI menu.
            VelreRiaMid.poiMenu.open(currentItem.label, currentItem.id);
        }
    }    
    /**
     * Dispatches on the identity of the command; each if compares c with one stored Command
     * object, so at most one branch acts for a given command.
     */
    public final void commandAction(Command c, Displayable d) {
        //back present in navigation mode
        if(c == backCommand) {           
            if(player != null) {
                stopPlayer();
                player.close();
                player = null;
            }
            if(VelreRiaMid.mapScreen != null) {
                // With a map screen, a count of 1 while navigating makes back only reset the count
                // to 0 and hide the loading indicator, leaving the display unchanged here;
                // otherwise the count is decremented and the history steps below run.
                if(MapController.getInstance().getCount() == 1 &&
                         MapController.getInstance().isNavigating()) {
                    MapController.getInstance().resetCount(0);
                    MapController.getInstance().showLoading(false);
                } else {
                    MapController.getInstance().decrementCount();
                    //take the last history record as the current entry
                    if(!RecordScreen.history.isEmpty()) {
                        // history is read without a null check, so it must be non-null on this
                        // path; when it is empty, historyEntry keeps its earlier value.
                        RecordScreen.historyEntry =
                         (ScoreEntry)RecordScreen.history.lastElement();
                    }
                    //return to start
                    if(key.length() == 1) {
                        //set navigating to false
                        MapController.getInstance().stopNavigating(false);
                        //show the list
                        display.setCurrent(VelreRiaMid.poiList);
                        //also we clear the history and its entry
                        RecordScreen.history = null;
                        RecordScreen.historyEntry = null;
                    } else {
                        //reopen the selected item when it is the last entry
                        if(RecordScreen.historyEntry.getName().
                          equals(selectedItem.label) &&
                          RecordScreen.historyEntry.getScore() == selectedItem.id) {
                            //open in restoring mode
                            String poi = selectedItem.label;
                            int id = selectedItem.id;
                            // restoring is true only for the duration of open and is cleared
                            // before show; screenType is set to lista before the menu is shown.
                            RecordScreen.restoring = true;
                            VelreRiaMid.poiMenu.open(poi, id);
                            RecordScreen.restoring = false;
                            VelreRiaMid.poiMenu.screenType = "lista";
                            VelreRiaMid.poiMenu.show();
                        } else {
                            String poi = selectedItem.label;
                            int id = selectedItem.id;
                            //remove the last history record
                            int size = 0;
                            if(RecordScreen.history.size() != 0) {
                                size = RecordScreen.history.size() - 1;
                                RecordScreen.history.removeElementAt(size);
                            }                          
                            if(!RecordScreen.history.isEmpty()) {
                                RecordScreen.historyEntry =
                                 (ScoreEntry)RecordScreen.history.lastElement();
                            }
                            if(RecordScreen.historyEntry.getName().
                              equals(selectedItem.label) &&
                              RecordScreen.historyEntry.getScore() == selectedItem.id) {
                                RecordScreen.restoring = true;
                                VelreRiaMid.poiMenu.open(poi, id);
                                RecordScreen.restoring = false;
                                VelreRiaMid.poiMenu.screenType = "lista";
                                VelreRiaMid.poiMenu.show();
                            } else {
                                VelreRiaMid.poiMenu.open(poi, id);
                            }
                        }
                    }
                }
            } else {
                //take the last history record as the current entry
                if(!RecordScreen.history.isEmpty()) {
                    // Without a map screen the same history steps run as above, but no
                    // MapController count or navigating state is touched.
                    RecordScreen.historyEntry =
                     (ScoreEntry)RecordScreen.history.lastElement();
                }
                //return to start
                if(key.length() == 1) {
                    //show the list
                    display.setCurrent(VelreRiaMid.poiList);
                    //also we clear the history and its entry
                    RecordScreen.history = null;
                    RecordScreen.historyEntry = null;
                } else {
                    //reopen the selected item when it is the last entry
                    if(RecordScreen.historyEntry.getName().equals(selectedItem.label) &&
                      RecordScreen.historyEntry.getScore() == selectedItem.id) {
                        //open in restoring mode
                        String poi = selectedItem.label;
                        int id = selectedItem.id;
                        RecordScreen.restoring = true;
                        VelreRiaMid.poiMenu.open(poi, id);
                        RecordScreen.restoring = false;
                        VelreRiaMid.poiMenu.screenType = "lista";
                        VelreRiaMid.poiMenu.show();
                    } else {
                        String poi = selectedItem.label;
                        int id = selectedItem.id;
                        //remove the last history record
                        int size = 0;
                        if(RecordScreen.history.size() != 0) {
                            size = RecordScreen.history.size() - 1;
                            RecordScreen.history.removeElementAt(size);
                        }
                        if(!RecordScreen.history.isEmpty()) {
                            RecordScreen.historyEntry =
                             (ScoreEntry)RecordScreen.history.lastElement();
                        }
                        if(RecordScreen.historyEntry.getName().
                          equals(selectedItem.label) &&
                          RecordScreen.historyEntry.getScore() == selectedItem.id) {
                            RecordScreen.restoring = true;
                            VelreRiaMid.poiMenu.open(poi, id);
                            RecordScreen.restoring = false;
                            VelreRiaMid.poiMenu.screenType = "lista";
                            VelreRiaMid.poiMenu.show();
                        } else {
                            VelreRiaMid.poiMenu.open(poi, id);
                        }                     
                    }
                }
            }
        }
        if(c == exitCommand) {
            // Exit stops and releases the player before asking, so audio stays silent during the
            // confirmation and after a No.
            if(player != null) {
                stopPlayer();
                player.close();
                player = null;
            }
            //ask for confirmation with 'Yes' and 'No' commands
            previousDisplayable = display.getCurrent();
            // The alert gets this listener so that its Yes and No commands arrive back here.
            exitConfirmAlert.setCommandListener(this);
            display.setCurrent(exitConfirmAlert);
        }
        if(c == yesCommand) {
            VelreRiaMid.exitApp();
        }
        if(c == noCommand) {
            display.setCurrent(previousDisplayable);
        }
        if(c == menuCommand) {
            //stop playing audio
            if(player != null) {
                stopPlayer();
                player.close();
                player = null;
            }        
            //display main menu
            display.setCurrent(VelreRiaMid.poiList);
        }
        // Play builds a new player from mediaFile every time, realizes and prefetches it, swaps
        // play for stop and volume commands, then calls start in run on a new thread instead of on
        // this one.
        if(c == playCommand) {
            //load a new player for every track.
            loadPlayer(mediaFile);
            //set player listener
            player.addPlayerListener(this);
            //realize the player
            try {
                if(player.getState() == Player.UNREALIZED) {                                  
                    player.realize();
                }                                        
            } catch (MediaException ii) {
                // A realize failure shows the error alert over this canvas and leaves the commands
                // as they were.
                errorAlert.setString(errorText);
                display.setCurrent(errorAlert, this);
                return;
            }
            //get volume control
            Control[] controls = player.getControls();
            for(int i = 0; i < controls.length; i++) {
                if(controls[i] instanceof VolumeControl) {
                    volumeControl = (VolumeControl)controls[i];
                }
            }
            try {
                //unmute 
                if(volumeControl.isMuted()) {
                    volumeControl.setMute(false);
                }
                //realize the player
                if(player.getState() == Player.UNREALIZED) {                                                                    
                   player.realize();
                }
                //prefetch the player
                if (player.getState() == Player.REALIZED) {                                   
                   player.prefetch();
                }
                if(player.getState() == Player.STARTED) {                                                                    
                }
                if(player.getState() == Player.CLOSED) {                                                                    
                }
                //volume
                volumeUpCommand = new Command(volumeUpLabel, Command.SCREEN, 2);
                volumeDownCommand = new Command(volumeDownLabel, Command.SCREEN,
                                                3);
                //add commands
                addCommand(volumeUpCommand);                
                addCommand(volumeDownCommand);
                removeCommand(playCommand);
                addCommand(stopCommand);
                //create a thread to play 
                Thread playerThread = new Thread(this);
                playerThread.start();
            } catch (MediaException ii) {
                // A prefetch failure shows the error alert; the commands were not yet changed, so
                // play stays available.
                errorAlert.setString(errorText);                
                //change display
                display.setCurrent(errorAlert, this);
            }
        }
        // Stop only stops a started player; the switch back to the play command happens in
        // playerUpdate when the STOPPED event arrives.
        if(c == stopCommand) {            
            if (player != null) {                                
                stopPlayer();                 
            } else {
                errorAlert.setString("Error: Archivo de audio no encontrado");
                display.setCurrent(errorAlert);
            }
        }
        // VolumeControl levels run from 0 to 100 and setLevel clamps, so a level of 90 raised by
        // 20 becomes 100 and 10 lowered by 20 becomes 0.
        if(c == volumeUpCommand) {
            volumeControl.setLevel(volumeControl.getLevel() + 20);            
        }
        if(c == volumeDownCommand) {
            volumeControl.setLevel(volumeControl.getLevel() - 20);
        }
    }
    //creates the player
    private void loadPlayer(String file) {
        // The resource is looked up under /rec; a missing one gives a null stream, which
        // createPlayer rejects with an exception that the catch below absorbs.
        InputStream in = getClass().getResourceAsStream("/rec/" + file);
        Player previous = player;
        try {
            // Any failure is swallowed and leaves player unchanged, so it may stay null or keep a
            // previous player; a previous player that is replaced is closed.
            player = Manager.createPlayer(in, "audio/amr");
            // The old player is closed only after the new one exists, so a failed load keeps it.
            if(previous != null) {
                previous.close();
            }
        } catch (Exception e) {           
            // A made player reads the stream; one that could not be made leaves it to close here.
            if(in != null) {
                try { in.close(); } catch (IOException ioe) { }
            }
        }
    }
    /**
     * player must be non-null; only a STARTED player is stopped, and a stop failure is ignored.
     */
    private void stopPlayer() {
        //stop the player
        try {
            if(player.getState() == Player.STARTED) {
                player.stop();                             
            }
        } catch (MediaException ii) {
        }        
    }
    /**
     * Keeps the commands in step with playback: stop and volume while playing, play again after a
     * stop or the end of the media.
     */
    public final void playerUpdate(Player player, String event, Object value) {
        //disable play command
        if(event == PlayerListener.STARTED) {
            removeCommand(playCommand);
        }
        if(event == PlayerListener.STOPPED ||
          event == PlayerListener.END_OF_MEDIA) {
            //unallocate the player           
            if(player.getState() == Player.PREFETCHED) {                                   
                player.deallocate();
            }
            //enable play command and disable stop command
            removeCommand(stopCommand);
            removeCommand(volumeUpCommand);
            removeCommand(volumeDownCommand);
            addCommand(playCommand);
        }        
    }
    /**
     * Body of the thread started by play.
     */
    public final void run() {
        if(player != null) {
            try {
                player.start();
            } catch (MediaException ii) {
                // Puts the play command back, as a stop does, and says why.
                playerUpdate(player, PlayerListener.STOPPED, null);
                errorAlert.setString(errorText);
                display.setCurrent(errorAlert, this);
            }
        }
    }
    //scale image
    private Image scaleImage() {
        // Nearest neighbour scaling in two passes: each of canvasWidth columns is copied from one
        // source column into a strip of height h, then each of canvasHeight rows is copied from
        // one row of that strip.
        int w = loadedImage.getWidth();
        int h = loadedImage.getHeight();        
        Image im = Image.createImage(canvasWidth, h);
        Graphics g = im.getGraphics();        
        // pos is the source step per target pixel times 65536, and spos starts at half a step so
        // that each sample falls at a pixel centre; for example w = 120 and canvasWidth = 240 give
        // pos = 32768, so target columns 0, 1, 2, 3 read source columns 0, 0, 1, 1.
        int pos = 0x10000 * w / canvasWidth;
        for(int x = 0, spos = pos >> 1; x < canvasWidth;
          x++, spos += pos) {
            // Clipping to a one pixel column lets drawImage paint only the source column shifted
            // under it, at offset x - (spos >> 16).
            g.setClip(x, 0, 1, h);
            g.drawImage(loadedImage, x - (spos >> 16), 0,
                         Graphics.LEFT |
                         Graphics.TOP);        
        }
        Image scaled = Image.createImage(canvasWidth, canvasHeight);
        g = scaled.getGraphics();
        // The same stepping, now vertical, from the strip's h rows to canvasHeight rows.
        pos = 0x10000 * h / canvasHeight;
        for(int y = 0, spos = pos >> 1; y < canvasHeight; y++,
          spos += pos) {        
            g.setClip(0, y, canvasWidth, 1);        
            g.drawImage(im, 0, y - (spos >> 16),
                         Graphics.LEFT |
                         Graphics.TOP);
        }
        return scaled;
    }
}
