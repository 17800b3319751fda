/*
 * Shows a sequence of images from /rec, one every two seconds, then switches to the given next
 * screen. A SplashTask scheduled in showNotify calls showNextImage and repaint, and hideNotify
 * cancels that task and makes a fresh one for the next showNotify. When the images are used up,
 * showNextImage cancels both the timer and the task and sets the next displayable.
 */
package velreRia;

import java.io.IOException;
import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashScreen extends Canvas {    
    private Display display;
    private Displayable nextDisplayable;
    private Timer timer;
    private Image image;
    private String[] imagePaths;
    private int imageCount;
    private int imageIndex;
    /**
     * Static, so it is shared by every SplashScreen, and a new instance replaces the task of an
     * earlier one.
     */
    private static SplashTask advanceTask;
   
    public SplashScreen(String[] imagePaths, Displayable nextDisplayable) {
        setTitle("VELRERIA");
        System.out.println(getTitle());
        this.imagePaths = imagePaths;
        this.display = VelreRiaMid.display;
        this.nextDisplayable = nextDisplayable;        
        timer = new Timer();                
        advanceTask = new SplashTask(this);                                
        this.imageCount = imagePaths.length;
        imageIndex = 0;
        // The first image is loaded before the canvas is shown, so paint has something to draw
        // right away.
        showNextImage();
        display.setCurrent(this);
    }
    protected final void showNotify() {
        // A TimerTask can be scheduled only once, so hideNotify leaves a new one for the next
        // showNotify.
        timer.schedule(advanceTask, 2000, 2000);        
    }
    protected final void hideNotify() {
        if(advanceTask != null) {
            advanceTask.cancel();
            advanceTask = new SplashTask(this);
        }
    }
    public final void showNextImage() {
        // A failed load still advances the index, so the previous image stays on screen for that
        // slot.
        if(imageIndex < imageCount) {
            try {
                image = Image.createImage("/rec/" + imagePaths[imageIndex]);
                imageIndex++;
            } catch (IOException e) {
                e.printStackTrace();
                imageIndex++;
             }            
        } else {
            //cleanup            
            if(timer != null) {
                timer.cancel();
                timer = null;
            }
            if(advanceTask != null) {
                advanceTask.cancel();
                advanceTask = null;
            }
            display.setCurrent(nextDisplayable);
        }
    }
    protected final void paint(Graphics g) {
        setTitle("VELRERIA");
        try {
            // Any exception here, such as a null image, is swallowed and leaves the frame
            // unpainted.
            int x = (getWidth() - image.getWidth()) / 2;
            int y = (getHeight() - image.getHeight()) / 2;
            g.setColor(0xffffff);
            g.fillRect(0, 0, getWidth(), getHeight());
            g.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);            
        } catch(Exception e) {}
    }        
}
