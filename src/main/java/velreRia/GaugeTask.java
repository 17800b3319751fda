/*
 * Timer task that raises a TimerGauge's value by one each time it runs.
 */
package velreRia;

import java.util.TimerTask;

final class GaugeTask extends TimerTask {
    private TimerGauge gauge;
    
    GaugeTask(TimerGauge gauge) {        
        this.gauge = gauge;
    }        
    public final void run() {
        gauge.setValue(gauge.getValue() + 1);           
    }
}
