/*
 * Stand-in for the app's backend (a server that cannot be had here): the recordings of finished
 * lessons. At server start each finished lesson that has courseware gets an audio file (a WAV tone)
 * and a note.zip: its .order entry turns the pages (lines "<timeMs> <kind> <json>", one page turn of
 * each message type the app reads: 2, 102 and 13) and its .pen entry holds the pen strokes, in the
 * record layout standin.playback.ShadowPenEventParser decodes. The page images are served too. A
 * finished lesson without courseware has no recording: its files are not found.
 */
package standin.backend;

import standin.backend.BackendState.Lesson;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

final class ReplayPackages {

    /** The server path under which the files are served. */
    static final String ROOT = "/playback/";

    /** Length of every recording. */
    static final int AUDIO_MS = 12_000;

    /** Page turns: page index i shows from PAGE_TURNS_MS[i]. */
    static final int[] PAGE_TURNS_MS = {0, 4_000, 8_000};

    /**
     * One pen record, little-endian: u8 cmd, u8 paper serial, u8 pressure, u8 reserve, i32 source
     * id, u16 x1, y1, x2, y2, u32 time (ms).
     */
    static final int PEN_RECORD_BYTES = 20;

    /** The page space pen coordinates are given in. */
    private static final int PAGE_WIDTH = 6900;
    private static final int PAGE_HEIGHT = 4800;

    /** cmd of a pen stroke segment; pressure with bits 6-7 = 1 draws a line. */
    private static final int CMD_STROKE = 34;
    private static final int PRESSURE_LINE = 64 + 20;
    /** reserve: bits 5-7 the source (0 teacher, 1 student), bits 0-4 the colour (0 blue, 1 red). */
    private static final int TEACHER_RED = 1;
    private static final int STUDENT_BLUE = 32;

    private static final Color[] PAGE_COLORS = {
            new Color(0xFFF4C2), new Color(0xD8F5D0), new Color(0xD6E9FF)};

    private final Map<String, byte[]> files = new HashMap<>();

    /** Builds the files of the lessons finished at nowSeconds; base is the server's URL. */
    ReplayPackages(BackendState state, long nowSeconds, String base) {
        byte[] audio = wav();
        List<byte[]> pages = new ArrayList<>();
        for (Color color : PAGE_COLORS) {
            pages.add(png(color, pages.size()));
        }
        for (Lesson lesson : state.lessons) {
            if (lesson.endTime() > nowSeconds || lesson.courseware() == null
                    || lesson.courseware().isEmpty()) {
                continue;
            }
            String dir = ROOT + lesson.courseId() + "/";
            files.put(dir + "audio.wav", audio);
            files.put(dir + "note.zip", noteZip(lesson, base + dir));
            for (int i = 0; i < pages.size(); i++) {
                files.put(dir + "page" + i + ".png", pages.get(i));
            }
        }
    }

    /** The file at a server path, or null. */
    byte[] file(String path) {
        return files.get(path);
    }

    static String audioPath(String courseId) {
        return ROOT + courseId + "/audio.wav";
    }

    static String notePath(String courseId) {
        return ROOT + courseId + "/note.zip";
    }

    /** note.zip: the lesson's .order and .pen entries. */
    private static byte[] noteZip(Lesson lesson, String pageBase) {
        StringBuilder order = new StringBuilder();
        order.append(PAGE_TURNS_MS[0]).append(" 1 {\"MsgType\":2,\"CurIndex\":0,\"SinkID\":1,\"PageID\":")
                .append(lesson.cwId() * 10).append(",\"PageType\":0,\"URL\":\"").append(pageBase)
                .append("page0.png\",\"Direction\":0,\"ppt_count\":3}\n");
        order.append("3000 1 {\"MsgType\":109,\"time\":3}\n");
        order.append(PAGE_TURNS_MS[1]).append(" 1 {\"MsgType\":102,\"idx\":1,\"pageid\":")
                .append(lesson.cwId() * 10 + 1).append(",\"url\":\"").append(pageBase)
                .append("page1.png\",\"rot\":0}\n");
        order.append(PAGE_TURNS_MS[2]).append(" 1 {\"MsgType\":13,\"CurIndex\":2,\"url\":\"").append(pageBase)
                .append("page2.png\",\"rotate_direction\":0}\n");

        ByteBuffer pen = ByteBuffer.allocate(3 * 8 * PEN_RECORD_BYTES).order(ByteOrder.LITTLE_ENDIAN);
        int teacher = lesson.teacher().tid();
        int student = (int) lesson.uid();
        // a teacher's underline on page 0, a student's diagonal on page 1, a teacher's line down page 2
        stroke(pen, 0, TEACHER_RED, teacher, 1_000, 1000, 1500, 500, 0);
        stroke(pen, 1, STUDENT_BLUE, student, 5_000, 1200, 1000, 450, 300);
        stroke(pen, 2, TEACHER_RED, teacher, 9_000, 3450, 600, 0, 450);

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry(lesson.courseId() + ".order"));
            zip.write(order.toString().getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
            zip.putNextEntry(new ZipEntry(lesson.courseId() + ".pen"));
            zip.write(pen.array(), 0, pen.position());
            zip.closeEntry();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return bytes.toByteArray();
    }

    /** Eight segments, one every 200 ms from startMs, each moving (dx, dy) in page space. */
    private static void stroke(ByteBuffer pen, int page, int reserve, int srcId, int startMs,
                               int x, int y, int dx, int dy) {
        for (int i = 0; i < 8; i++) {
            pen.put((byte) CMD_STROKE).put((byte) page).put((byte) PRESSURE_LINE).put((byte) reserve);
            pen.putInt(srcId);
            pen.putShort((short) Math.min(x, PAGE_WIDTH)).putShort((short) Math.min(y, PAGE_HEIGHT));
            x += dx;
            y += dy;
            pen.putShort((short) Math.min(x, PAGE_WIDTH)).putShort((short) Math.min(y, PAGE_HEIGHT));
            pen.putInt(startMs + i * 200);
        }
    }

    /** AUDIO_MS of a quiet 440 Hz tone: 8 kHz, 8-bit, mono PCM. */
    private static byte[] wav() {
        int rate = 8000;
        int samples = rate * AUDIO_MS / 1000;
        ByteBuffer wav = ByteBuffer.allocate(44 + samples).order(ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + samples)
                .put("WAVE".getBytes(StandardCharsets.US_ASCII))
                .put("fmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16)
                .putShort((short) 1).putShort((short) 1)
                .putInt(rate).putInt(rate).putShort((short) 1).putShort((short) 8)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(samples);
        for (int i = 0; i < samples; i++) {
            wav.put((byte) (128 + Math.round(24 * Math.sin(2 * Math.PI * 440 * i / rate))));
        }
        return wav.array();
    }

    /** An 800 x 580 page in its colour, with page + 1 dark marks in the top left corner. */
    private static byte[] png(Color color, int page) {
        BufferedImage image = new BufferedImage(800, 580, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, 800, 580);
        g.setColor(color.darker().darker());
        for (int i = 0; i <= page; i++) {
            g.fillRect(24 + i * 40, 24, 28, 28);
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }
}
