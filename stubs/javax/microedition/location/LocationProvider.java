/*
 * Stand-in for the JSR-179 Location API class of the same name: the phone's GPS, which
 * MicroEmulator lacks. Own code. The track it reports comes from the system property
 * location.track, "lat,lon;lat,lon;...": each point in turn goes to the listener about once a
 * second, starting over after the last. With no track set the GPS is off and getInstance throws.
 */
package javax.microedition.location;

import java.util.Vector;

public class LocationProvider implements Runnable {

    public static final int AVAILABLE = 1;

    /** Milliseconds between two fixes. */
    private static final long PERIOD = 1000;

    private QualifiedCoordinates[] track;
    private LocationListener listener;
    private Thread thread;

    private LocationProvider(QualifiedCoordinates[] track) {
        this.track = track;
    }

    public static LocationProvider getInstance(Criteria criteria) throws LocationException {
        String setting = System.getProperty("location.track");
        Vector points = new Vector();
        int start = 0;
        while (setting != null && start < setting.length()) {
            int end = setting.indexOf(';', start);
            if (end == -1) {
                end = setting.length();
            }
            String point = setting.substring(start, end).trim();
            if (point.length() != 0) {
                int comma = point.indexOf(',');
                try {
                    points.addElement(new QualifiedCoordinates(
                            Double.parseDouble(point.substring(0, comma).trim()),
                            Double.parseDouble(point.substring(comma + 1).trim()), 0.0f));
                } catch (RuntimeException e) {
                    throw new LocationException("bad location.track point: " + point);
                }
            }
            start = end + 1;
        }
        if (points.size() == 0) {
            throw new LocationException("GPS off: no location.track set");
        }
        QualifiedCoordinates[] track = new QualifiedCoordinates[points.size()];
        points.copyInto(track);
        return new LocationProvider(track);
    }

    public int getState() {
        // Always AVAILABLE, where JSR-179 also reports temporarily unavailable or out of service.
        return AVAILABLE;
    }

    /**
     * Starts handing the track to the listener; a null listener stops it. The interval, timeout
     * and maximum age are the provider's own.
     */
    public synchronized void setLocationListener(LocationListener listener, int interval,
            int timeout, int maxAge) {
        this.listener = listener;
        if (listener != null && thread == null) {
            thread = new Thread(this, "LocationProvider");
            thread.setDaemon(true);
            thread.start();
        }
        notifyAll();
    }

    public void run() {
        int next = 0;
        while (true) {
            LocationListener target;
            synchronized (this) {
                if (listener == null) {
                    thread = null;
                    return;
                }
                target = listener;
            }
            // The listener never gets providerStateChanged here, unlike JSR-179.
            target.locationUpdated(this, new Location(track[next]));
            next = (next + 1) % track.length;
            synchronized (this) {
                try {
                    wait(PERIOD);
                } catch (InterruptedException e) {
                    thread = null;
                    return;
                }
            }
        }
    }
}
