/*
 * Stand-in for the x264 encoder the RTC SDK's native library exports to com.pelbetia.ffmpeg.Encoder
 * (it cannot be loaded here): a Robolectric shadow. It "encodes" losslessly: each packet is the
 * YUV420P frame itself, every frame a key frame, so the packet size is the real frame size.
 */
package standin.rtc;

import com.pelbetia.ffmpeg.Encoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

@Implements(value = Encoder.class, isInAndroidSdk = false)
public class ShadowEncoder {

    private static final Map<Long, Integer> frameSizes = new ConcurrentHashMap<>();
    private static final AtomicLong handles = new AtomicLong();

    /** The SDK passes width and height third and fourth; 0 means the encoder could not open. */
    @Implementation
    protected long jni_init_encoder(int codecType, int codecId, int width, int height, int width2, int height2, int bitRate) {
        if (width <= 0 || height <= 0) {
            return 0;
        }
        long handle = handles.incrementAndGet();
        // Only width and height set the packet size; codecType, codecId, width2, height2 and
        // bitRate are ignored, whereas an x264 encoder's packet sizes follow its bit rate.
        frameSizes.put(handle, width * height * 3 / 2);
        return handle;
    }

    /** Returns the packet's length in out (0 when it does not fit); flags[0] = 1 marks a key frame. */
    @Implementation
    protected int jni_encode_video_data(long handle, long pts, byte[] yuv420p, byte[] out, byte[] flags) {
        Integer size = frameSizes.get(handle);
        if (size == null || yuv420p.length < size || out.length < size) {
            return 0;
        }
        System.arraycopy(yuv420p, 0, out, 0, size);
        flags[0] = 1;
        return size;
    }

    @Implementation
    protected void jni_destory_handle(long handle) {
        frameSizes.remove(handle);
    }
}
