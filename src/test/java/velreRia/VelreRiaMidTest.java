package velreRia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.List;

import org.junit.Test;

public class VelreRiaMidTest {

    @Test
    public void startShowsThePresentationThenTheLanguages() {
        Host.start(Host.TRACK);
        Host.waitFor(SplashScreen.class);
        List languages = (List) Host.waitFor(List.class);
        assertArrayEquals(new String[] { "Castellano", "English" }, Host.strings(languages));
        assertTrue(Host.current() == languages);
    }
}
