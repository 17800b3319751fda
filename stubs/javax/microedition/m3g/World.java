/*
 * Stand-in for the JSR-184 (M3G) class of the same name: MicroEmulator has no 3D renderer.
 * Own code, a plain stand-in: the scene's root group and its active camera.
 */
package javax.microedition.m3g;

public class World extends Group {

    private Camera activeCamera;

    public Camera getActiveCamera() {
        return activeCamera;
    }

    public void setActiveCamera(Camera camera) {
        // Null is kept; M3G throws NullPointerException.
        activeCamera = camera;
    }
}
