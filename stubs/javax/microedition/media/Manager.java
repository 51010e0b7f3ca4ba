/*
 * Stand-in for the phone's audio (JSR-135 Manager): this host has no audio device and
 * MicroEmulator's Manager lists no protocol. It answers "file" for the audio types the app asks
 * about and hands out a StandInPlayer that logs each clip instead of sounding it. It is put ahead
 * of MicroEmulator's classes only where the app runs on this host (start.sh and the tests).
 */
package javax.microedition.media;

import java.io.IOException;
import java.io.InputStream;

public final class Manager {

    public static String[] getSupportedProtocols(String contentType) {
        if (contentType != null && contentType.startsWith("audio/")) {
            return new String[] { "file" };
        }
        return new String[0];
    }

    public static Player createPlayer(InputStream stream, String type) throws IOException, MediaException {
        if (stream == null) {
            throw new IllegalArgumentException("no stream");
        }
        return new StandInPlayer(stream, type);
    }
}
