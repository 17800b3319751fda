/*
 * Stand-in for the JSR-184 (M3G) class of the same name: MicroEmulator has no 3D renderer.
 * Own code, a plain stand-in: it keeps its mode and intensity, and lights nothing.
 */
package javax.microedition.m3g;

public class Light extends Node {

    public static final int AMBIENT = 128;

    /**
     * Starts at 0, not M3G's DIRECTIONAL.
     */
    private int mode;
    private float intensity = 1.0f;

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setIntensity(float intensity) {
        this.intensity = intensity;
    }
}
