/*
 * Checks the Map command with the GPS off: an alert explains it, and dismissing the alert returns
 * to the POI list, which then lacks Map. The null track only applies if this test starts the
 * MIDlet in its JVM.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.List;

import org.junit.Test;

import velreRia.Host;
import velreRia.VelreRiaMid;

/** With the GPS off (no track set). */
public class NoGpsTest {

    @Test
    public void mapSaysThereIsNoGpsAndGoes() {
        List list = Host.poiList(null, 1);
        Host.command("Map", list);
        Alert noGps = (Alert) Host.waitFor(Alert.class);
        assertEquals("Your mobile device does not have a well configured GPS receptor.", noGps.getString());
        Host.command(Alert.DISMISS_COMMAND, noGps);
        Host.waitFor(VelreRiaMid.poiList);
        // With the screen given first, Host.command only looks the command up; null means Map was
        // removed.
        assertNull(Host.command(list, "Map"));
    }
}
