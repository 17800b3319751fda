package velreRia;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.List;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs the MIDlet in MicroEmulator's headless host, once per test JVM, and drives it as the host
 * does: commands go to the screen's own listener, keys to the current screen.
 */
public final class Host {

    /** The sample GPS track: at the Catedral, then at the harbour. */
    public static final String TRACK = "43.26625,-2.93625;43.2625,-2.9325";

    /**
     * The limit, in ms, for every waitFor.
     */
    private static final long TIMEOUT = 15000;

    public interface Check {
        boolean holds(Displayable current);
    }

    /** Starts the MIDlet, with the GPS reporting the given track (null: GPS off). */
    public static synchronized void start(String track) {
        // Later calls reuse the running MIDlet, whatever track they pass, so only the first
        // caller's track counts.
        if (VelreRiaMid.instance != null)
            return;
        // Set before Headless.main, so that they are in place when the MIDlet starts.
        System.setProperty("microedition.location.version", "1.0");
        System.setProperty("microedition.m3g.version", "1.1");
        if (track != null)
            System.setProperty("location.track", track);
        // With the system class loader the MIDlet shares this class path, so VelreRiaMid's static
        // fields seen here are the running app's.
        Headless.main(new String[] { "--usesystemclassloader", "--quiet", "velreRia.VelreRiaMid" });
    }

    /**
     * Starts the MIDlet, chooses the language at that index and waits for the POI list; once the
     * language is chosen, shows the POI list again.
     */
    public static List poiList(String track, int language) {
        start(track);
        // Once a language is chosen, poiList is set and the language argument is ignored.
        if (VelreRiaMid.poiList != null) {
            VelreRiaMid.display.setCurrent(VelreRiaMid.poiList);
            return (List) waitFor(VelreRiaMid.poiList);
        }
        List languages = (List) waitFor(new Check() {
            public boolean holds(Displayable d) {
                // The language list is told apart from other lists by its title.
                return d instanceof List && d.getTitle().equals("VELRERIA");
            }
        });
        select(languages, language);
        return (List) waitFor(VelreRiaMid.poiList);
    }

    public static Displayable current() {
        return VelreRiaMid.display.getCurrent();
    }

    public static Displayable waitFor(Check check) {
        long end = System.currentTimeMillis() + TIMEOUT;
        while (System.currentTimeMillis() < end) {
            // While the MIDlet is starting, display is still null.
            Displayable d = VelreRiaMid.display == null ? null : current();
            if (d != null && check.holds(d))
                return d;
            pause(20);
        }
        // The failure names the screen that was current instead.
        throw new AssertionError("screen not reached; current: " + current());
    }

    public static Displayable waitFor(final Class type) {
        return waitFor(new Check() {
            public boolean holds(Displayable d) {
                return type.isInstance(d);
            }
        });
    }

    public static Displayable waitFor(final Displayable screen) {
        return waitFor(new Check() {
            public boolean holds(Displayable d) {
                return d == screen;
            }
        });
    }

    public static Displayable waitForTitle(final String title) {
        return waitFor(new Check() {
            public boolean holds(Displayable d) {
                return title.equals(d.getTitle());
            }
        });
    }

    /** Waits until the current screen is no longer the given one. */
    public static Displayable waitLeave(final Displayable screen) {
        return waitFor(new Check() {
            public boolean holds(Displayable d) {
                return d != screen;
            }
        });
    }

    public static void pause(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    private static DisplayAccess access() {
        // The emulator's own access to the MIDlet's display. Commands and keys go through it as
        // the host sends them.
        return MIDletBridge.getMIDletAccess(VelreRiaMid.instance).getDisplayAccess();
    }

    /** The screen's commands, in the order they were added. */
    public static Vector commands(Displayable d) {
        try {
            // getCommands is not public on Displayable, so it is reached by reflection.
            Method m = Displayable.class.getDeclaredMethod("getCommands");
            m.setAccessible(true);
            return (Vector) m.invoke(d);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The screen's command with that label, or null. */
    public static Command command(Displayable d, String label) {
        Vector all = commands(d);
        // The first command with the label wins.
        for (int i = 0; i < all.size(); i++)
            if (((Command) all.elementAt(i)).getLabel().equals(label))
                return (Command) all.elementAt(i);
        return null;
    }

    /** Sends the screen's command with that label to the screen's listener. */
    public static void command(String label, Displayable d) {
        Command c = command(d, label);
        // A missing command fails at once, instead of a later wait timing out.
        if (c == null)
            throw new AssertionError("no command " + label + " on " + d);
        command(c, d);
    }

    /** Sends a command to the screen's listener, as the host does. */
    public static void command(Command c, Displayable d) {
        access().commandAction(c, d);
    }

    public static void select(List list, int index) {
        list.setSelectedIndex(index, true);
        // Selects the row, then sends SELECT_COMMAND, as a tap on the list does.
        access().commandAction(List.SELECT_COMMAND, list);
    }

    /** Adds a test's own entry file to the menu tree, at that path with id 0, and opens it. */
    public static void openEntry(String path, String file) {
        // entries and entryCount grow together. The entry stays for the rest of the JVM.
        VelreRiaMid.instance.entries.addElement(new MenuItem(path, 0, file));
        VelreRiaMid.entryCount++;
        VelreRiaMid.poiMenu.open(path, 0);
    }

    /** Presses a form's button: its default command goes to its own listener. */
    public static void press(Item item) {
        try {
            // Both are private fields of Item, reached by reflection.
            Field command = Item.class.getDeclaredField("defaultCommand");
            Field listener = Item.class.getDeclaredField("commandListener");
            command.setAccessible(true);
            listener.setAccessible(true);
            ((ItemCommandListener) listener.get(item)).commandAction((Command) command.get(item), item);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** A field of an object, private ones too. */
    public static Object field(Object owner, String name) {
        try {
            // Only the object's own class is searched, not its superclasses.
            Field f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    public static void key(int keyCode) {
        // A press and its release, so a screen that acts on either sees it.
        access().keyPressed(keyCode);
        access().keyReleased(keyCode);
    }

    public static String[] strings(List list) {
        String[] s = new String[list.size()];
        for (int i = 0; i < s.length; i++)
            s[i] = list.getString(i);
        return s;
    }
}
