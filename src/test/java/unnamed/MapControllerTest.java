/*
 * Drives the map screen of the running MIDlet along the two-point sample track, reading results
 * from the PositionTracker singleton and from the MapCanvas itself. Every test shares one MIDlet
 * and one tracker through Host, so the name order matters. t0 touches the icon cache before any
 * map exists, and t1 meets the first-time help alert and watches the highlights move. Later tests
 * reopen the map with showMap. Waits poll instead of sleeping a fixed time, because GPS updates
 * and screen changes arrive on other threads.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Constructor;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.location.Location;
import javax.microedition.location.QualifiedCoordinates;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

import velreRia.Host;
import velreRia.VelreRiaMid;

/** The map, with the GPS on the sample track: the methods run in name order. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MapControllerTest {

    /**
     * A polled predicate for waitUntil; the anonymous instances read test locals, so those locals
     * must be final.
     */
    private interface Condition {
        boolean holds();
    }

    /**
     * Polls up to 300 times, 20 ms apart, so for about six seconds, then asserts once more. A
     * condition that never holds therefore fails the test instead of letting it pass silently.
     */
    private static void waitUntil(Condition condition) {
        for (int i = 0; i < 300 && !condition.holds(); i++)
            Host.pause(20);
        assertTrue(condition.holds());
    }

    /**
     * The tracker's current nearby markers; the tests index them 0 to 2 and expect three.
     */
    private static PoiMarker[] pois() {
        return PositionTracker.getInstance().getNearby();
    }

    /**
     * Reopens the POI list, sends Map and waits for the canvas. The track argument only counts
     * when this is the first start of the MIDlet in the JVM, since Host.start returns early after
     * that.
     */
    private static MapCanvas showMap() {
        List list = Host.poiList(Host.TRACK, 1);
        Host.command("Map", list);
        return (MapCanvas) Host.waitFor(MapCanvas.class);
    }

    /** The icons load before anything has asked for the cache itself. */
    @Test
    public void t0_iconsLoadBeforeTheCacheIsMade() {
        Host.poiList(Host.TRACK, 1);
        // The name array holds a null, which the preload must pass over while still loading the
        // named icons.
        IconCache.preloadIcons(new String[] { "poi", null });
        assertNotNull(IconCache.getIcon("poiCercano"));
    }

    @Test
    public void t1_mapShowsThePoisAndMarksTheNearOnes() {
        List list = Host.poiList(Host.TRACK, 1);
        Host.command("Map", list);
        // The waits follow the screens in the order they appear: a form, then the help alert, then
        // the canvas.
        Host.waitFor(Form.class);
        Alert help = (Alert) Host.waitFor(Alert.class);
        assertTrue(help.getString().startsWith("Press 2,4,6, and 8 to browse the map"));
        Host.command(Alert.DISMISS_COMMAND, help);
        Host.waitFor(MapCanvas.class);

        assertEquals(3, pois().length);
        // Opening the map turns navigation on; t2 checks that Back turns it off again.
        assertTrue(PositionTracker.getInstance().navigating);
        // The track goes from the Catedral to the harbour, where the other two POIs stand.
        waitUntil(new Condition() {
            public boolean holds() {
                return pois()[0].isHighlighted() && !pois()[1].isHighlighted();
            }
        });
        waitUntil(new Condition() {
            public boolean holds() {
                return !pois()[0].isHighlighted() && pois()[1].isHighlighted() && pois()[2].isHighlighted();
            }
        });
    }

    @Test
    public void t2_keysMoveTheSelectionAndPanAndFiveOpensThePoi() {
        final MapCanvas map = showMap();
        // Key 3 steps the selection from index 0 to index 1.
        Host.key(Canvas.KEY_NUM3);
        waitUntil(new Condition() {
            public boolean holds() {
                return map.getSelectedIndex() == 1;
            }
        });
        // From index 1, two presses of 1 end on index 2 of the three POIs. A one-step move back
        // reaches that only by wrapping past index 0.
        Host.key(Canvas.KEY_NUM1);
        Host.key(Canvas.KEY_NUM1);
        waitUntil(new Condition() {
            public boolean holds() {
                return map.getSelectedIndex() == 2;
            }
        });

        // Each row is a key, then the expected offsetX and offsetY after that press. Key 6 gives
        // -10,0 and key 8 gives -10,-10. Key 4 undoes the x step and key 2 the y step, so the map
        // ends unpanned at 0,0.
        int[][] pans = { { Canvas.KEY_NUM6, -10, 0 }, { Canvas.KEY_NUM8, -10, -10 },
            { Canvas.KEY_NUM4, 0, -10 }, { Canvas.KEY_NUM2, 0, 0 } };
        for (int i = 0; i < pans.length; i++) {
            final int[] pan = pans[i];
            Host.key(pan[0]);
            waitUntil(new Condition() {
                public boolean holds() {
                    // The offsets are private fields read through Host.field and come back boxed,
                    // hence equals with Integer.valueOf rather than ==.
                    return Host.field(map, "offsetX").equals(Integer.valueOf(pan[1]))
                        && Host.field(map, "offsetY").equals(Integer.valueOf(pan[2]));
                }
            });
        }

        // Key 5 opens the selected POI, index 2, whose record is the Museum.
        Host.key(Canvas.KEY_NUM5);
        Displayable museum = Host.waitLeave(map);
        assertEquals("Museum", museum.getTitle());
        Host.command("Back", museum);
        Host.waitFor(map);

        Host.command("Help", map);
        Alert help = (Alert) Host.waitFor(Alert.class);
        assertTrue(help.getString().startsWith("Wait until the GPS position is found."));
        Host.command(Alert.DISMISS_COMMAND, help);
        Host.waitFor(map);
        // Back from the map returns to the POI list and ends navigation.
        Host.command("Back", map);
        Host.waitFor(VelreRiaMid.poiList);
        assertFalse(PositionTracker.getInstance().navigating);
    }

    /** Pixels of the 320x320 map, whose corners are 43.27,-2.94 and 43.25,-2.92; a location with
     * no fix (no coordinates) is passed over. */
    @Test
    public void t3_coordinatesMapToPixels() throws Exception {
        // The 0.02 degrees between the corners span 320 pixels, so each 0.001 degree is 16 pixels.
        // The point 43.26625,-2.93625 lies 0.00375 from the top-left corner on both axes, giving
        // 60,60. The point 43.2625,-2.9325 lies 0.0075 away, giving 120,120. The asserts allow one
        // pixel of rounding.
        showMap();
        assertEquals(60, pois()[0].getMapX(), 1);
        assertEquals(60, pois()[0].getMapY(), 1);
        assertEquals(120, pois()[1].getMapX(), 1);
        assertEquals(120, pois()[2].getMapY(), 1);
        waitUntil(new Condition() {
            public boolean holds() {
                // getPixel(null) gives the tracker's own position, which settles on the harbour
                // point at 120,120.
                int[] at = PositionTracker.getInstance().getPixel(null);
                return Math.abs(at[0] - 120) <= 1 && Math.abs(at[1] - 120) <= 1;
            }
        });
        // The Location constructor taking coordinates is reached by reflection with setAccessible.
        // Null coordinates make a location with no fix, and the test passes if locationUpdated
        // returns without throwing.
        Constructor noFix = Location.class.getDeclaredConstructor(QualifiedCoordinates.class);
        noFix.setAccessible(true);
        PositionTracker.getInstance().locationUpdated(null, (Location) noFix.newInstance(new Object[] { null }));
    }

    /** The header names the selected POI, and n/size for POIs sharing a point. */
    @Test
    public void t4_headerCountsThePoisSharingAPoint() {
        MapCanvas map = showMap();
        String[] headers = new String[3];
        for (int i = 0; i < 3; i++) {
            // Calls keyPressed on the canvas directly, on this thread, so the index is already
            // updated when the loop rechecks it.
            while (map.getSelectedIndex() != i)
                map.keyPressed(Canvas.KEY_NUM3);
            final Vector strings = new Vector();
            // Font, clip and translate calls go to a real image Graphics, so the layout code gets
            // true values. Colours, fills and images are dropped, and only strings are recorded.
            final Graphics real = Image.createImage(map.getWidth(), map.getHeight()).getGraphics();
            map.paint(new Graphics() {
                public void drawString(String s, int x, int y, int anchor) { strings.addElement(s); }
                public Font getFont() { return real.getFont(); }
                public void setClip(int x, int y, int w, int h) { real.setClip(x, y, w, h); }
                public void clipRect(int x, int y, int w, int h) { real.clipRect(x, y, w, h); }
                public int getClipX() { return real.getClipX(); }
                public int getClipY() { return real.getClipY(); }
                public int getClipWidth() { return real.getClipWidth(); }
                public int getClipHeight() { return real.getClipHeight(); }
                public void translate(int x, int y) { real.translate(x, y); }
                public void setColor(int rgb) { }
                public void fillRect(int x, int y, int w, int h) { }
                public void drawImage(Image img, int x, int y, int anchor) { }
            });
            // The last string drawn is taken as the header.
            headers[i] = (String) strings.lastElement();
        }
        // Harbour and Museum share the harbour point, so their headers carry 1/2 and 2/2 after two
        // spaces. The Cathedral stands alone and gets no count.
        assertArrayEquals(new String[] { "Cathedral", "Harbour  1/2", "Museum  2/2" }, headers);
    }

    /** A POI whose latitude, longitude or range is empty is left off the map; the last word of
     * an entry file needs no space after it; a title's CR LF is one LF. */
    @Test
    public void t5_poisWithAnEmptyNumberAreSkipped() {
        showMap();
        MarkerRegistry registry = new MarkerRegistry();
        // The stream is a list of file names separated by ';', ending with a ';'. Three names
        // yield two markers, because sinNumero.txt has an empty number.
        PoiParser.loadPois(registry, new ByteArrayInputStream("sinNumero.txt;poi1.txt;sinEspacio.txt;".getBytes()));
        assertEquals(2, registry.getCount());
        MapMarker marker = (MapMarker) registry.getMarkers().nextElement();
        assertEquals("Cathedral", marker.getText());
        // The marker's model is the very entry object at index 0 of the MIDlet's table.
        assertSame(VelreRiaMid.instance.entries.elementAt(0), marker.getModel());
        assertEquals("Title\n", new MapMarker(null, 0, 0, 0, "crlf_t.txt").getText());
    }

    @Test
    public void t6_pauseStopsTrackingAndResumeRestartsIt() throws Exception {
        final MapCanvas map = showMap();
        final PositionTracker tracker = PositionTracker.getInstance();
        // Pauses and later restarts the MIDlet through MicroEmulator's bridge, as the host would.
        MIDletBridge.getMIDletAccess(VelreRiaMid.instance).pauseApp();
        waitUntil(new Condition() {
            public boolean holds() {
                return !tracker.isUpdated();
            }
        });
        // While the MIDlet is paused the position must not move: the pixel after 1.5 s equals the
        // one before.
        int[] before = tracker.getPixel(null);
        Host.pause(1500);
        assertArrayEquals(before, tracker.getPixel(null));

        MIDletBridge.getMIDletAccess(VelreRiaMid.instance).startApp();
        waitUntil(new Condition() {
            public boolean holds() {
                return tracker.isUpdated();
            }
        });
        // Restarting keeps the same map canvas on screen rather than showing another one.
        assertSame(map, Host.current());
    }
}
