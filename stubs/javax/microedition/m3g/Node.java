/*
 * Stand-in for the JSR-184 (M3G) class of the same name: MicroEmulator has no 3D renderer.
 * Own code, a plain stand-in: alignment is only ever applied when drawing, so it is not kept.
 */
package javax.microedition.m3g;

public abstract class Node extends Transformable {

    public static final int ORIGIN = 145;
    public static final int Y_AXIS = 147;

    public void setAlignment(Node zRef, int zTarget, Node yRef, int yTarget) {
    }
}
