package velreRia;

import java.util.Timer;

import javax.microedition.lcdui.Gauge;

/**
 * Gauge that raises its value by one every second from startTimer to stopTimer; the interactive
 * and initial value arguments are ignored.
 */
public final class TimerGauge extends Gauge {    
    private Timer timer;
    
    public TimerGauge(String label, boolean interactive, int maxValue,
      int initialValue) {
        super(label, false, maxValue, 0);
        timer = new Timer();
    }
    public final void startTimer() {
        timer.schedule(new GaugeTask(this), 1000, 1000);
    }    
    public final void stopTimer() {
        timer.cancel();
    }
}
