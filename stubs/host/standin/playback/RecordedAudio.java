/*
 * The phone's media framework, as far as Robolectric's MediaPlayer needs it: the duration of a file
 * the app plays. add(url) reads the WAV header of the file at url and tells ShadowMediaPlayer its
 * duration (preparing takes PREPARE_MS), as a phone's player would learn it from the file.
 */
package standin.playback;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class RecordedAudio {

    public static final int PREPARE_MS = 100;

    private RecordedAudio() {
    }

    /** Registers the WAV file at url with its duration and returns the duration in ms. */
    public static int add(String url) throws IOException {
        byte[] header;
        try (InputStream in = new URL(url).openStream()) {
            header = in.readNBytes(44);
        }
        ByteBuffer wav = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN);
        int byteRate = wav.getInt(28);
        int dataBytes = wav.getInt(40);
        int durationMs = (int) (dataBytes * 1000L / byteRate);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url),
                new ShadowMediaPlayer.MediaInfo(durationMs, PREPARE_MS));
        return durationMs;
    }
}
