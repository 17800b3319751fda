/*
 * Timer task that moves a SplashScreen to its next image and asks for a repaint each time it runs.
 */
package velreRia;

import java.util.TimerTask;

final class SplashTask extends TimerTask {
    private SplashScreen target;
    
    SplashTask(SplashScreen target) {        
        this.target = target;
    }        
    public final void run() {
        target.showNextImage();
        target.repaint();           
    }
}
