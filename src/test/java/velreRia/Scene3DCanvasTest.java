/*
 * Opens the Cathedral's 3D viewer with its form's 3D button. It checks that one RIGHT press turns
 * the model and one UP press raises the camera, and that Back returns to the form. The state is
 * read straight from the viewer's rootGroup and camera.
 */
package velreRia;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;

import org.junit.Test;

/** The 3D viewer of a form record. */
public class Scene3DCanvasTest {

    private static float[] turn(Scene3DCanvas viewer) {
        float[] angleAxis = new float[4];
        // The array receives the angle in degrees, followed by the x, y and z of the rotation
        // axis.
        viewer.rootGroup.getOrientation(angleAxis);
        return angleAxis;
    }

    private static float height(Scene3DCanvas viewer) {
        float[] xyz = new float[3];
        viewer.camera.getTranslation(xyz);
        return xyz[1];
    }

    @Test
    public void arrowKeysTurnTheObjectAndMoveTheCamera() {
        List pois = Host.poiList(Host.TRACK, 1);
        Host.select(pois, 0);
        Form form = (Form) Host.waitFor(Form.class);
        Host.press(form.get(2));
        Alert help = (Alert) Host.waitFor(Alert.class);
        assertEquals("Use the D-pad to rotate the object and to zoom", help.getString());
        Host.command(Alert.DISMISS_COMMAND, help);
        Scene3DCanvas viewer = (Scene3DCanvas) Host.waitFor(Scene3DCanvas.class);

        // getKeyCode maps the game action to this device's key code. One press should give a turn
        // of 2 degrees about an axis whose z part is 1.
        Host.key(viewer.getKeyCode(Canvas.RIGHT));
        // Polls up to two seconds for the turn to show; the asserts below fail if it never does.
        for (int i = 0; i < 100 && turn(viewer)[0] == 0.0f; i++)
            Host.pause(20);
        assertEquals(2.0f, turn(viewer)[0], 0.01f);
        assertEquals(1.0f, turn(viewer)[3], 0.01f);

        Host.key(viewer.getKeyCode(Canvas.UP));
        for (int i = 0; i < 100 && height(viewer) == 0.0f; i++)
            Host.pause(20);
        // The camera starts at height 0, and one UP press lifts it by 1.
        assertEquals(1.0f, height(viewer), 0.01f);

        Host.command("Back", viewer);
        Displayable record = Host.waitFor(Form.class);
        assertEquals("Cathedral", record.getTitle());
    }
}
