/*
 * Walks record screens from the POI list: a form record with its image, text and two buttons, a
 * list record of eleven rooms, and the sub-entry lists that More information opens. Back climbs
 * the history one screen at a time, while Main menu jumps straight to the POI list. A sub-entry
 * list carries its parent's title, which is how back() finds it. Entries added with Host.openEntry
 * check how entry files are read.
 */
package velreRia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;

import org.junit.Test;

/** Record screens: forms, lists of sub-entries, and the history that Back walks. */
public class RecordScreenTest {

    /**
     * Selects a row and waits by title, since the opened screen may be a Form or a List.
     */
    private static Displayable open(List list, int row, String title) {
        Host.select(list, row);
        return Host.waitForTitle(title);
    }

    private static Displayable back(Displayable from, String title) {
        Host.command("Back", from);
        return Host.waitForTitle(title);
    }

    @Test
    public void formShowsTitleImageTextAndButtons() {
        Form form = (Form) open(Host.poiList(Host.TRACK, 1), 0, "Cathedral");
        assertNotNull(((ImageItem) form.get(0)).getImage());
        // Items come in a fixed order: the image at 0, the text at 1, the 3D button at 2 and More
        // information at 3. Other tests press buttons by these indexes.
        assertEquals("The gothic cathedral of the old town.", ((StringItem) form.get(1)).getText());
        assertEquals("3D", ((StringItem) form.get(2)).getText());
        assertEquals("More information", ((StringItem) form.get(3)).getText());
    }

    @Test
    public void moreInformationListsTheSubEntries() {
        List pois = Host.poiList(Host.TRACK, 1);
        Form form = (Form) open(pois, 0, "Cathedral");
        Host.press(form.get(3));
        List subs = (List) Host.waitFor(List.class);
        assertArrayEquals(new String[] { "Cloister", "Doorway" }, Host.strings(subs));

        Form doorway = (Form) open(subs, 1, "Doorway");
        // Back from Doorway lands on the sub-entry list, titled after its parent Cathedral, with
        // the same two rows.
        List again = (List) back(doorway, "Cathedral");
        assertArrayEquals(new String[] { "Cloister", "Doorway" }, Host.strings(again));
        Host.command("Back", again);
        Host.waitFor(pois);

        // Main menu skips the history and returns straight to the POI list.
        Host.command("Main menu", open(pois, 0, "Cathedral"));
        Host.waitFor(pois);
    }

    @Test
    public void listEntryChoosesASubEntry() {
        List rooms = (List) open(Host.poiList(Host.TRACK, 1), 2, "Museum");
        // Eleven rooms, Room 1 to Room 11, at rows 0 to 10.
        assertEquals(11, rooms.size());
        assertEquals("Room 1", rooms.getString(0));
        Form room = (Form) open(rooms, 0, "Room 1");
        assertEquals("A room of the museum.", ((StringItem) room.get(0)).getText());
    }

    /** Room 11 has id 10: its sub-entry's path is "i2*10". Back walks the history up. */
    @Test
    public void backWalksTheHistoryFromADeepEntry() {
        List pois = Host.poiList(Host.TRACK, 1);
        List rooms = (List) open(pois, 2, "Museum");
        Form room = (Form) open(rooms, 10, "Room 11");
        // In a room's form the text is item 0, so its More information button is item 1, not 3 as
        // on the Cathedral.
        Host.press(room.get(1));
        List details = (List) Host.waitFor(List.class);
        assertArrayEquals(new String[] { "Detail" }, Host.strings(details));
        Form detail = (Form) open(details, 0, "Detail");

        // Each Back climbs one level: from Detail to the details list titled Room 11, then to the
        // Museum's rooms, then to the POI list.
        List detailsAgain = (List) back(detail, "Room 11");
        assertArrayEquals(new String[] { "Detail" }, Host.strings(detailsAgain));
        List roomsAgain = (List) back(detailsAgain, "Museum");
        assertEquals(11, roomsAgain.size());
        Host.command("Back", roomsAgain);
        Host.waitFor(pois);
    }

    /** A title file's CR LF pairs become LF. */
    @Test
    public void titleTextTurnsCrLfIntoLf() {
        Host.poiList(Host.TRACK, 1);
        // The entry is added to the shared table at path i8 and opened directly, without going
        // through a list.
        Host.openEntry("i8", "crlf.txt");
        Form form = (Form) Host.waitFor(Form.class);
        assertEquals("Title\n", form.getTitle());
    }

    /** The chosen language's word is the last of the entry file, with no space after it. */
    @Test
    public void lastWordNeedsNoSpaceAfterIt() {
        Host.poiList(Host.TRACK, 1);
        Host.openEntry("i7", "sinEspacio.txt");
        assertEquals("Cathedral", Host.waitFor(Form.class).getTitle());
    }
}
