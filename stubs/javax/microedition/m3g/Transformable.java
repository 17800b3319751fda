/*
 * Stand-in for the JSR-184 (M3G) class of the same name: MicroEmulator has no 3D renderer.
 * Own code, a plain stand-in: it keeps the translation, scale and orientation it is given.
 */
package javax.microedition.m3g;

public abstract class Transformable extends Object3D {

    private float[] translation = { 0.0f, 0.0f, 0.0f };
    private float[] scale = { 1.0f, 1.0f, 1.0f };
    /** Orientation as a unit quaternion x, y, z, w. */
    private double[] orientation = { 0.0, 0.0, 0.0, 1.0 };

    public void translate(float tx, float ty, float tz) {
        translation[0] += tx;
        translation[1] += ty;
        translation[2] += tz;
    }

    public void scale(float sx, float sy, float sz) {
        scale[0] *= sx;
        scale[1] *= sy;
        scale[2] *= sz;
    }

    /** Turns the orientation by angle degrees about the axis, after the present orientation. */
    public void postRotate(float angle, float ax, float ay, float az) {
        double length = Math.sqrt(ax * ax + ay * ay + az * az);
        // A zero axis with a nonzero angle is skipped; M3G throws IllegalArgumentException.
        if (angle == 0.0f || length == 0.0) {
            return;
        }
        double half = Math.toRadians(angle) / 2;
        double s = Math.sin(half) / length;
        double x = ax * s, y = ay * s, z = az * s, w = Math.cos(half);
        double[] q = orientation;
        orientation = new double[] {
            q[3] * x + q[0] * w + q[1] * z - q[2] * y,
            q[3] * y - q[0] * z + q[1] * w + q[2] * x,
            q[3] * z + q[0] * y - q[1] * x + q[2] * w,
            q[3] * w - q[0] * x - q[1] * y - q[2] * z };
    }

    public void getTranslation(float[] xyz) {
        System.arraycopy(translation, 0, xyz, 0, 3);
    }

    /** Fills angleAxis with the orientation's angle in degrees and its axis. */
    public void getOrientation(float[] angleAxis) {
        double[] q = orientation;
        double sin = Math.sqrt(q[0] * q[0] + q[1] * q[1] + q[2] * q[2]);
        angleAxis[0] = (float) Math.toDegrees(2 * Math.atan2(sin, q[3]));
        for (int i = 0; i < 3; i++) {
            angleAxis[i + 1] = sin == 0.0 ? 0.0f : (float) (q[i] / sin);
        }
    }
}
