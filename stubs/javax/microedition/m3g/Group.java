/*
 * Stand-in for the JSR-184 (M3G) class of the same name: MicroEmulator has no 3D renderer.
 * Own code, a plain stand-in: a node holding child nodes.
 */
package javax.microedition.m3g;

import java.util.Vector;

public class Group extends Node {

    private Vector children = new Vector();

    /**
     * No parent checks, unlike M3G.
     */
    public void addChild(Node child) {
        children.addElement(child);
    }

    public Object3D find(int userID) {
        Object3D found = super.find(userID);
        for (int i = 0; found == null && i < children.size(); i++) {
            found = ((Object3D) children.elementAt(i)).find(userID);
        }
        return found;
    }
}
