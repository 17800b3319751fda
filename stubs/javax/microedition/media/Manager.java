/*
 * Stand-in for the MMAPI Manager: the phone's AMR playback, which MicroEmulator lacks (its own
 * Manager plays wav and midi only). Own code; it stands before the emulator's jar on the
 * classpath. It makes players for AMR-NB clips only.
 */
package javax.microedition.media;

import java.io.IOException;
import java.io.InputStream;

public final class Manager {

    private Manager() {
    }

    public static Player createPlayer(InputStream stream, String type)
            throws IOException, MediaException {
        // MMAPI guesses a null type; this throws.
        if (stream == null || type == null) {
            throw new IllegalArgumentException("no stream or no content type");
        }
        if (!type.equals("audio/amr")) {
            throw new MediaException("unsupported content type: " + type);
        }
        return new AmrPlayer(stream);
    }
}
