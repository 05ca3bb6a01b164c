/*
 * Stand-in for the native playback parser (libplayback-parser-lib, which cannot be had here): a
 * Robolectric shadow of com.obbelix.courseplayback.parser.PenEventParser, registered for every test
 * in robolectric.properties. parse decodes the pen records of a course package's .pen entry and
 * hands each to PenEventMaper.add under its page index, in time order per page. A record is 20
 * bytes, little-endian: u8 cmd, u8 paper serial (the page index), u8 pressure, u8 reserve, i32
 * source id, u16 x1, y1, x2, y2, u32 time in ms from the start of the lesson's audio; that is the
 * classroom's pen record with the time in its last four bytes. The stand-in server
 * (standin.backend.ReplayPackages) writes the same records.
 */
package standin.playback;

import com.obbelix.courseplayback.entities.PenEvent;
import com.obbelix.courseplayback.entities.PenEventMaper;
import com.obbelix.courseplayback.parser.PenEventParser;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

@Implements(PenEventParser.class)
public class ShadowPenEventParser {

    private static final int RECORD_BYTES = 20;

    /** The class loads its library when first used; here the library is this shadow. */
    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected static void parse(byte[] data, int length, PenEventMaper events) {
        ByteBuffer records = ByteBuffer.wrap(data, 0, length).order(ByteOrder.LITTLE_ENDIAN);
        List<PenEvent> decoded = new ArrayList<>();
        while (records.remaining() >= RECORD_BYTES) {
            PenEvent event = new PenEvent();
            event.a = records.get() & 0xff;
            event.b = records.get() & 0xff;
            event.c = records.get() & 0xff;
            event.d = records.get() & 0xff;
            event.e = records.getInt();
            event.f = records.getShort() & 0xffff;
            event.g = records.getShort() & 0xffff;
            event.h = records.getShort() & 0xffff;
            event.i = records.getShort() & 0xffff;
            event.time = records.getInt() & 0xffffffffL;
            decoded.add(event);
        }
        // a stable sort: records of the same time keep their order
        decoded.sort(Comparator.comparingLong(event -> event.time));
        for (PenEvent event : decoded) {
            events.add(event.b, event);
        }
    }
}
