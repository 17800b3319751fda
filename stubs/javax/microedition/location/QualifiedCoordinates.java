/*
 * Stand-in for the JSR-179 Location API class of the same name, which MicroEmulator lacks.
 * Own code: coordinates as a GPS fix reports them.
 */
package javax.microedition.location;

public class QualifiedCoordinates extends Coordinates {

    /**
     * Takes no accuracies, unlike JSR-179's five-argument constructor.
     */
    public QualifiedCoordinates(double latitude, double longitude, float altitude) {
        super(latitude, longitude, altitude);
    }
}
