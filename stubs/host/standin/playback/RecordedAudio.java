/*
 * The phone's media framework, as far as Robolectric's MediaPlayer needs it: the duration of a file
 * the app plays. install() has ShadowMediaPlayer ask info(source) for every data source the app
 * sets; it reads the WAV header of the file there (a URL, or a path on the phone) for its duration
 * (preparing takes PREPARE_MS), as a phone's player learns it from the file.
 */
package standin.playback;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Only the plain 44-byte WAV header is read (byte rate at offset 28, data size at 40), so a WAV
 * with other chunks before its data, or another format, gets a wrong duration or none, unlike a
 * phone's player.
 */
public final class RecordedAudio {

    public static final int PREPARE_MS = 100;

    private RecordedAudio() {
    }

    /** From now on (until Robolectric resets it after the test), every played file tells its duration. */
    public static void install() {
        ShadowMediaPlayer.setMediaInfoProvider(RecordedAudio::info);
    }

    /** The duration of the WAV file a data source names, or null (the player refuses it) if unreadable. */
    private static ShadowMediaPlayer.MediaInfo info(DataSource source) {
        try {
            // DataSource keeps the string it was made from and does not hand it out
            Field name = DataSource.class.getDeclaredField("dataSource");
            name.setAccessible(true);
            String location = (String) name.get(source);
            URL url = location.contains("://") ? new URL(location) : new File(location).toURI().toURL();
            byte[] header;
            try (InputStream in = url.openStream()) {
                header = in.readNBytes(44);
            }
            ByteBuffer wav = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN);
            int byteRate = wav.getInt(28);
            int dataBytes = wav.getInt(40);
            return new ShadowMediaPlayer.MediaInfo((int) (dataBytes * 1000L / byteRate), PREPARE_MS);
        } catch (IOException | ReflectiveOperationException e) {
            return null;
        }
    }
}
