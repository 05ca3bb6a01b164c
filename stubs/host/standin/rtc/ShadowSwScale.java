/*
 * Stand-in for ffmpeg's libswscale and av_image_get_buffer_size as the RTC SDK's native library
 * exports them (it cannot be loaded here): a Robolectric shadow of com.pelbetia.ffmpeg.SwScale.
 * Buffer sizes are real (w*h*3/2 for the 4:2:0 formats the SDK uses) and scaling really converts
 * and resizes the pixels, nearest neighbour, between YUV420P (0), NV12 (25) and NV21 (26).
 */
package standin.rtc;

import com.pelbetia.ffmpeg.SwScale;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

@Implements(value = SwScale.class, isInAndroidSdk = false)
public class ShadowSwScale {

    static final int YUV420P = 0;
    static final int NV12 = 25;
    static final int NV21 = 26;
    /** AVERROR(EINVAL) */
    private static final int EINVAL = -22;

    private record Context(int srcW, int srcH, int srcFmt, int dstW, int dstH, int dstFmt) {
    }

    private static final Map<Long, Context> contexts = new ConcurrentHashMap<>();
    private static final AtomicLong handles = new AtomicLong();

    /**
     * The align argument is ignored here and odd sizes round down. ffmpeg's
     * av_image_get_buffer_size pads each line to align and rounds the half-size chroma planes up.
     */
    @Implementation
    protected static int jni_av_image_get_buffer_size(int pixFormat, int width, int height, int align) {
        if (!isSupported(pixFormat) || width <= 0 || height <= 0) {
            return EINVAL;
        }
        return width * height * 3 / 2;
    }

    /**
     * flags is ignored here and scaling is always nearest neighbour, whereas libswscale chooses
     * its scaling algorithm from these flags.
     */
    @Implementation
    protected long jni_sws_get_context(int srcW, int srcH, int srcFmt, int dstW, int dstH, int dstFmt, int flags) {
        if (!isSupported(srcFmt) || !isSupported(dstFmt) || srcW <= 0 || srcH <= 0 || dstW <= 0 || dstH <= 0) {
            return 0;
        }
        long handle = handles.incrementAndGet();
        contexts.put(handle, new Context(srcW, srcH, srcFmt, dstW, dstH, dstFmt));
        return handle;
    }

    /** Returns the height of the output, as sws_scale does, or a negative error. */
    @Implementation
    protected int jni_scale_image(long handle, byte[] src, byte[] dst) {
        Context c = contexts.get(handle);
        if (c == null || src.length < c.srcW * c.srcH * 3 / 2 || dst.length < c.dstW * c.dstH * 3 / 2) {
            return EINVAL;
        }
        for (int y = 0; y < c.dstH; y++) {
            int sy = y * c.srcH / c.dstH;
            for (int x = 0; x < c.dstW; x++) {
                dst[y * c.dstW + x] = src[sy * c.srcW + x * c.srcW / c.dstW];
            }
        }
        int cw = c.dstW / 2;
        for (int y = 0; y < c.dstH / 2; y++) {
            int sy = y * (c.srcH / 2) / (c.dstH / 2);
            for (int x = 0; x < cw; x++) {
                int sx = x * (c.srcW / 2) / cw;
                write(dst, c.dstFmt, c.dstW, c.dstH, x, y, read(src, c.srcFmt, c.srcW, c.srcH, sx, sy, true), true);
                write(dst, c.dstFmt, c.dstW, c.dstH, x, y, read(src, c.srcFmt, c.srcW, c.srcH, sx, sy, false), false);
            }
        }
        return c.dstH;
    }

    @Implementation
    protected void jni_free_SwsContext(long handle) {
        contexts.remove(handle);
    }

    private static boolean isSupported(int fmt) {
        return fmt == YUV420P || fmt == NV12 || fmt == NV21;
    }

    /** The U (u true) or V sample of chroma position (x, y) in a 4:2:0 frame of w x h. */
    private static byte read(byte[] frame, int fmt, int w, int h, int x, int y, boolean u) {
        return frame[chromaOffset(fmt, w, h, x, y, u)];
    }

    private static void write(byte[] frame, int fmt, int w, int h, int x, int y, byte value, boolean u) {
        frame[chromaOffset(fmt, w, h, x, y, u)] = value;
    }

    private static int chromaOffset(int fmt, int w, int h, int x, int y, boolean u) {
        int ySize = w * h;
        switch (fmt) {
            case YUV420P:
                return ySize + (u ? 0 : ySize / 4) + y * (w / 2) + x;
            case NV12:
                return ySize + y * w + 2 * x + (u ? 0 : 1);
            default:
                return ySize + y * w + 2 * x + (u ? 1 : 0);
        }
    }
}
