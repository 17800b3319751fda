/*
 * Timer task that moves a SplashCanvas to its next image and asks for a repaint each time it runs.
 */
package velreRia;

import java.util.TimerTask;

final class RepaintTask extends TimerTask {
    private SplashCanvas target;
    
    RepaintTask(SplashCanvas target) {        
        this.target = target;
    }        
    public final void run() {
        target.showNextImage();
        target.repaint();           
    }
}
