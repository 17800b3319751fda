/*
 * Plays the Cathedral's narration from its form. It checks the commands that come and go as the
 * clip starts, stops and ends, and the progress gauge, the volume steps and automatic play. The
 * player and the volume control are read from the shared poiMenu object. autoMode is a shared
 * flag; the After method turns it off so later tests open records without playing.
 */
package velreRia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

import org.junit.After;
import org.junit.Test;

/** Narration on a form record: Listen, Stop, volume and the progress gauge. */
public class RecordScreenAudioTest {

    /** Opens the Catedral, a form whose narration lasts 3 seconds. */
    private static Form catedral() {
        Host.select(Host.poiList(Host.TRACK, 1), 0);
        return (Form) Host.waitForTitle("Cathedral");
    }

    /** Listen, then waits until the clip has started: Back goes while it plays. */
    private static void listen(Form form) {
        Host.command("Listen", form);
        // Back is removed while the clip plays, so its disappearance marks that playback has
        // started.
        waitForCommand("Back", false);
    }

    private static void waitForCommand(final String label, final boolean present) {
        Host.waitFor(new Host.Check() {
            public boolean holds(Displayable d) {
                // Compares presence with the wanted flag, so the same helper can wait for a
                // command to appear or to vanish on whatever screen is current.
                return (Host.command(d, label) != null) == present;
            }
        });
    }

    @After
    public void manual() {
        VelreRiaMid.instance.autoMode = false;
    }

    /** Also: each Listen, and each record opened, closes the player made before. */
    @Test
    public void listenStopListen() {
        Form form = catedral();
        int items = form.size();
        Player shown = (Player) Host.field(VelreRiaMid.poiMenu, "player");
        listen(form);
        // Opening the record made a player, and Listen closes it before playing.
        assertEquals(Player.CLOSED, shown.getState());
        Gauge gauge = (Gauge) form.get(0);
        // The gauge sits at item 0 and counts seconds: its maximum is the clip's 3.
        assertEquals(3, gauge.getMaxValue());
        assertNull(Host.command(form, "Listen"));
        assertNotNull(Host.command(form, "Turn the volumen up"));

        Host.command("Stop", form);
        // Stop fills the gauge to its maximum and leaves the form with as many items as before
        // Listen.
        assertEquals(3, gauge.getValue());
        assertEquals(items, form.size());
        assertNotNull(Host.command(form, "Listen"));
        assertNotNull(Host.command(form, "Back"));
        assertNull(Host.command(form, "Stop"));

        listen(form);
        assertTrue(form.get(0) instanceof Gauge);
        assertNotNull(Host.command(form, "Stop"));
        Host.command("Stop", form);

        // The player of the second Listen; reopening the record must close it.
        Player last = (Player) Host.field(VelreRiaMid.poiMenu, "player");
        Host.command("Back", form);
        catedral();
        assertEquals(Player.CLOSED, last.getState());
    }

    @Test
    public void endOfClipBringsBackListenAndBack() {
        Form form = catedral();
        listen(form);
        waitForCommand("Back", true);
        assertNotNull(Host.command(form, "Listen"));
        assertNull(Host.command(form, "Stop"));
        assertTrue(!(form.get(0) instanceof Gauge));
    }

    @Test
    public void volumeUpAndDown() {
        Form form = catedral();
        listen(form);
        VolumeControl volume = (VolumeControl) Host.field(VelreRiaMid.poiMenu, "volume");
        // Volume up adds 20 and each volume down takes 20, so one up then two downs leave the
        // level 20 below the start. This holds only if the start leaves 20 of room each way in
        // VolumeControl's 0 to 100 range.
        int level = volume.getLevel();
        Host.command("Turn the volumen up", form);
        assertEquals(level + 20, volume.getLevel());
        Host.command("Turn the volume down", form);
        Host.command("Turn the volume down", form);
        assertEquals(level - 20, volume.getLevel());
        Host.command("Stop", form);
    }

    @Test
    public void autoModePlaysAtOnce() {
        VelreRiaMid.instance.autoMode = true;
        Form form = catedral();
        // No Listen is sent: with autoMode on, opening the record alone starts playback.
        waitForCommand("Back", false);
        assertTrue(form.get(0) instanceof Gauge);
        assertNotNull(Host.command(form, "Stop"));
        Host.command("Stop", form);
    }

    @Test
    public void missingClipOpensWithoutListen() {
        Host.poiList(Host.TRACK, 1);
        // Adds an entry at path i9 to the shared entry table, where it stays for the rest of the
        // JVM, and opens it. Without a clip the form offers Back but no Listen.
        Host.openEntry("i9", "sinAudio.txt");
        Form form = (Form) Host.waitFor(Form.class);
        assertEquals("Cathedral", form.getTitle());
        assertNull(Host.command(form, "Listen"));
        assertNotNull(Host.command(form, "Back"));
    }
}
