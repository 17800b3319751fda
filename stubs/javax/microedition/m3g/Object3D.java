/*
 * Stand-in for the JSR-184 (M3G) class of the same name: MicroEmulator has no 3D renderer.
 * Own code, a plain stand-in that lets the project's 3D viewer run.
 */
package javax.microedition.m3g;

public abstract class Object3D {

    private int userID;

    public void setUserID(int userID) {
        this.userID = userID;
    }

    public Object3D find(int userID) {
        return this.userID == userID ? this : null;
    }
}
