/*
 * Stand-in for the JSR-179 Location API class of the same name, which MicroEmulator lacks.
 */
package javax.microedition.location;

public class LocationException extends Exception {

    public LocationException(String message) {
        super(message);
    }
}
