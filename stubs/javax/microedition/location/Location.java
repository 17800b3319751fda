/*
 * Stand-in for the JSR-179 Location API class of the same name, which MicroEmulator lacks.
 * Own code: one fix handed by the LocationProvider stand-in to its listener.
 */
package javax.microedition.location;

/**
 * Holds coordinates only, unlike JSR-179's Location.
 */
public class Location {

    private QualifiedCoordinates coordinates;

    Location(QualifiedCoordinates coordinates) {
        this.coordinates = coordinates;
    }

    public QualifiedCoordinates getQualifiedCoordinates() {
        return coordinates;
    }
}
