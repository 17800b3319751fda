package velreRia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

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
        Displayable quay = Host.waitLeave(harbour);
        assertEquals("Quay", quay.getTitle());
        Host.command("Back", quay);
        harbour = (AudioScreen) Host.waitFor(AudioScreen.class);

        Host.key(Canvas.KEY_NUM3);
        Host.pause(500);
        assertSame(harbour, Host.current());
        Host.command("Back", harbour);
        Host.waitFor(pois);
    }
}
