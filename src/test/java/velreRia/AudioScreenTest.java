/*
 * Opens the Harbour, row 1 of the POI list, whose record is shown as an AudioScreen, and checks
 * its number keys, its repainting and its player. Each test reaches that screen through the POI
 * list and leaves it with Back, so the next test starts from the list.
 */
package velreRia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.media.Player;

import org.junit.Test;

/** The image screen of a "mapa" record: number keys open its sub-entries. */
public class AudioScreenTest {

    @Test
    public void numberKeysOpenSubEntries() {
        List pois = Host.poiList(Host.TRACK, 1);
        Host.select(pois, 1);
        AudioScreen harbour = (AudioScreen) Host.waitFor(AudioScreen.class);
        assertEquals("Select one number", harbour.getTitle());

        Host.key(Canvas.KEY_NUM1);
        // Key 1 opens the first sub-entry, the Quay. After Back, the AudioScreen is looked up
        // again by type.
        Displayable quay = Host.waitLeave(harbour);
        assertEquals("Quay", quay.getTitle());
        Host.command("Back", quay);
        harbour = (AudioScreen) Host.waitFor(AudioScreen.class);

        // Key 3 matches no sub-entry: after half a second the same screen is still current.
        Host.key(Canvas.KEY_NUM3);
        Host.pause(500);
        assertSame(harbour, Host.current());
        Host.command("Back", harbour);
        Host.waitFor(pois);
    }

    private static AudioScreen harbour() {
        Host.select(Host.poiList(Host.TRACK, 1), 1);
        return (AudioScreen) Host.waitFor(AudioScreen.class);
    }

    @Test
    public void imageStaysThroughRepaints() {
        AudioScreen harbour = harbour();
        // Waits up to two seconds for the scaled image to be built. There is no assert here, so a
        // missing image shows up in the draw checks below.
        for (int i = 0; i < 100 && Host.field(harbour, "scaledImage") == null; i++)
            Host.pause(20);
        final Vector drawn = new Vector();
        Graphics g = new Graphics() {
            public void drawImage(Image img, int x, int y, int anchor) { drawn.addElement(img); }
            public void drawString(String s, int x, int y, int anchor) { drawn.addElement(s); }
            public void setColor(int rgb) { }
            public void fillRect(int x, int y, int w, int h) { }
        };
        harbour.paint(g);
        harbour.paint(g);
        // The two paints record two draws in all, the second of them an Image, so the image is
        // drawn again on a later paint.
        assertEquals(2, drawn.size());
        assertTrue(drawn.elementAt(1) instanceof Image);
        Host.command("Back", harbour);
    }

    @Test
    public void listenClosesThePlayerItReplaces() {
        AudioScreen harbour = harbour();
        // The player held before Listen; Listen must close it when it makes the one that replaces
        // it.
        Player shown = (Player) Host.field(harbour, "player");
        Host.command("Listen", harbour);
        assertEquals(Player.CLOSED, shown.getState());
        Host.command("Stop", harbour);
        Host.command("Back", harbour);
    }
}
