/*
 * Stand-in for the JSR-184 (M3G) class of the same name: MicroEmulator has no 3D renderer.
 * Own code, a plain stand-in: it does not read the M3G file. For a resource that exists it gives
 * a World with an active perspective camera and the group with user ID 367 that the viewer turns.
 */
package javax.microedition.m3g;

import java.io.IOException;
import java.io.InputStream;

public class Loader {

    public static Object3D[] load(String name) throws IOException {
        InputStream in = Loader.class.getResourceAsStream(name);
        if (in == null) {
            throw new IOException("no such resource: " + name);
        }
        in.close();
        World world = new World();
        Group group = new Group();
        group.setUserID(367);
        world.addChild(group);
        Camera camera = new Camera();
        camera.setPerspective(60.0f, 1.0f, 1.0f, 1000.0f);
        world.addChild(camera);
        world.setActiveCamera(camera);
        return new Object3D[] { world };
    }
}
