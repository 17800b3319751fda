/*
 * Stand-in for the JSR-184 (M3G) class of the same name: MicroEmulator has no 3D renderer.
 * Own code, a plain stand-in: it keeps its projection.
 */
package javax.microedition.m3g;

public class Camera extends Node {

    public static final int GENERIC = 48;
    public static final int PERSPECTIVE = 50;

    private int projection = GENERIC;
    private float[] params = new float[4];

    /** fovy in degrees, aspect ratio width over height, near and far planes. */
    public void setPerspective(float fovy, float aspectRatio, float near, float far) {
        // No range checks here, unlike M3G's Camera.
        projection = PERSPECTIVE;
        params = new float[] { fovy, aspectRatio, near, far };
    }

    public int getProjection(float[] params) {
        if (params != null) {
            System.arraycopy(this.params, 0, params, 0, 4);
        }
        return projection;
    }
}
