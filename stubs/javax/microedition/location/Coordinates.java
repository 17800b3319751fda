/*
 * Stand-in for the JSR-179 Location API class of the same name, which MicroEmulator lacks.
 * Own code, written from the project's calls: a point on the earth in degrees and metres.
 */
package javax.microedition.location;

public class Coordinates {

    /** Mean radius of the earth in metres. */
    private static final double EARTH_RADIUS = 6371009.0;

    private double latitude;
    private double longitude;
    private float altitude;

    public Coordinates(double latitude, double longitude, float altitude) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.altitude = altitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    /**
     * Great-circle distance to another point over the earth's surface, in metres (haversine).
     */
    public float distance(Coordinates to) {
        // A sphere of mean radius, where JSR-179 measures on the WGS84 ellipsoid.
        double lat1 = Math.toRadians(latitude);
        double lat2 = Math.toRadians(to.latitude);
        double sinLat = Math.sin((lat2 - lat1) / 2);
        double sinLon = Math.sin(Math.toRadians(to.longitude - longitude) / 2);
        double a = sinLat * sinLat + Math.cos(lat1) * Math.cos(lat2) * sinLon * sinLon;
        return (float) (2 * EARTH_RADIUS * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a)));
    }
}
