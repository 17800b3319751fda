/*
 * Stand-in for the JSR-184 (M3G) class of the same name: MicroEmulator has no 3D renderer.
 * Own code, a plain stand-in: the renderer is the device, so render draws nothing.
 */
package javax.microedition.m3g;

public class Graphics3D {

    public static final int ANTIALIAS = 2;
    public static final int DITHER = 4;
    public static final int TRUE_COLOR = 8;

    private static Graphics3D instance;

    private Object target;

    public static synchronized Graphics3D getInstance() {
        if (instance == null) {
            instance = new Graphics3D();
        }
        return instance;
    }

    public void bindTarget(Object target, boolean depthBuffer, int hints) {
        if (this.target != null) {
            throw new IllegalStateException("a target is already bound");
        }
        this.target = target;
    }

    public void setViewport(int x, int y, int width, int height) {
    }

    /**
     * No bound-target check; M3G throws IllegalStateException here.
     */
    public void render(World world) {
    }

    public void releaseTarget() {
        target = null;
    }
}
