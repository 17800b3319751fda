/*
 * Follows the MIDlet from launch to exit in one JVM. t1 starts it and sees the splash and the
 * language list, and t2 picks English and reaches the POI list. t3 and t4 read the entry table and
 * the entry files that this choice loaded, and t5 checks a splash image that fails to load. t9
 * runs last because it ends the MIDlet. Each test starts from the screen the test before left, so
 * the name order is required.
 */
package velreRia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

import unnamed.RecordReader;

/** The MIDlet from its start to its exit: the methods run in name order. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class VelreRiaMidTest {

    @Test
    public void t1_startShowsThePresentationThenTheLanguages() {
        // The splash is seen only if this is the first start in the JVM, since Host.start returns
        // early otherwise.
        Host.start(Host.TRACK);
        Host.waitFor(SplashScreen.class);
        List languages = (List) Host.waitFor(List.class);
        assertArrayEquals(new String[] { "Castellano", "English" }, Host.strings(languages));
    }

    @Test
    public void t2_choosingALanguageShowsTheIntroThenItsPoiList() {
        // The current screen is the language list left by t1, and row 1 is English.
        Host.select((List) Host.current(), 1);
        Displayable intro = Host.waitFor(SplashCanvas.class);
        assertEquals("Welcome", intro.getTitle());
        List pois = (List) Host.waitFor(VelreRiaMid.poiList);
        assertArrayEquals(new String[] { "Cathedral", "Harbour", "Museum" }, Host.strings(pois));
        assertEquals("Select one Point Of Interest", pois.getTitle());
        assertNotNull(Host.command(pois, "Exit"));
        assertNotNull(Host.command(pois, "Map"));
    }

    /**
     * Checks one entry by index: label holds the path, id its number at that level, and action the
     * file.
     */
    private static void assertEntry(int index, String path, int id, String file) {
        MenuItem entry = (MenuItem) VelreRiaMid.instance.entries.elementAt(index);
        assertEquals(path, entry.label);
        assertEquals(id, entry.id);
        assertEquals(file, entry.action);
    }

    /** estructura.txt: ids per level, '*' before ids 10 to 99, going down and up, root resets. */
    @Test
    public void t3_structureGivesEachEntryItsPathAndId() {
        // Nineteen entries: the three POIs at 0, 3 and 6 with path i, and their sub-entries under
        // i0, i1 and i2. The Museum's eleven rooms sit at 7 to 17 with ids 0 to 10, and the detail
        // of room id 10 sits at 18.
        assertEquals(19, VelreRiaMid.entryCount);
        assertEntry(0, "i", 0, "poi1.txt");
        assertEntry(1, "i0", 0, "sub11.txt");
        assertEntry(2, "i0", 1, "sub12.txt");
        assertEntry(3, "i", 1, "poi2.txt");
        assertEntry(5, "i1", 1, "sub22.txt");
        assertEntry(6, "i", 2, "poi3.txt");
        assertEntry(7, "i2", 0, "sala1.txt");
        assertEntry(17, "i2", 10, "sala11.txt");
        // Under id 10 of i2 the path is i2*10, while a single-digit parent id joins without a
        // star, as in i0.
        assertEntry(18, "i2*10", 0, "detalle.txt");
        // RecordScreen finds root entries by identity with the "i" it is given.
        for (int i : new int[] { 0, 3, 6 })
            assertSame("i", ((MenuItem) VelreRiaMid.instance.entries.elementAt(i)).label);
    }

    /** An entry file holds one word per language: the chosen language's word is read. */
    @Test
    public void t4_entryFilesGiveTheWordOfTheChosenLanguage() {
        // With English chosen, the word read from poi2.txt is Harbour. RecordReader's second
        // argument picks the language: 1 gives the _en title file and 0 the _es one.
        assertEquals("Harbour", VelreRiaMid.instance.readResource("poi2.txt"));
        assertTrue(new RecordReader("poi2.txt", 1).readField().startsWith("poi2_t_en.txt!"));
        assertTrue(new RecordReader("poi2.txt", 0).readField().startsWith("poi2_t_es.txt!"));
        assertEquals("Cathedral", VelreRiaMid.instance.readResource("sinEspacio.txt"));
    }

    @Test
    public void t5_aSplashImageThatFailsToLoadIsPassedOver() {
        List pois = Host.poiList(Host.TRACK, 1);
        // The splash with a missing image still goes on to the screen it was given, here the POI
        // list.
        new SplashScreen(new String[] { "falta.png" }, pois);
        Host.waitFor(SplashScreen.class);
        Host.waitFor(pois);
    }

    @Test
    public void t9_exitAsksFirst() {
        final List pois = Host.poiList(Host.TRACK, 1);
        Host.command("Exit", pois);
        Alert confirm = (Alert) Host.waitFor(Alert.class);
        assertEquals("Are you sure?", confirm.getString());
        // No returns to the POI list and the MIDlet keeps running.
        Host.command("No", confirm);
        Host.waitFor(pois);

        Host.command("Exit", pois);
        Host.command("Yes", Host.waitFor(Alert.class));
        // Yes ends the MIDlet; the loop polls for up to five seconds until the bridge no longer
        // reports it as current.
        for (int i = 0; i < 100 && MIDletBridge.getCurrentMIDlet() == VelreRiaMid.instance; i++)
            Host.pause(50);
        assertTrue(MIDletBridge.getCurrentMIDlet() != VelreRiaMid.instance);
    }
}
