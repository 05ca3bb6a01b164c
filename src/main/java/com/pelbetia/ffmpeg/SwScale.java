/*
 * Wraps a native image scaling and pixel-format conversion context. init creates it from the
 * source and destination sizes and formats, scale converts one frame between two byte arrays, and
 * release frees it. The static getBufferSize needs no context, so it can size the arrays
 * beforehand.
 */
package com.pelbetia.ffmpeg;

public class SwScale {
	private long swsHandle;

	private native long jni_sws_get_context(int src_w, int src_h, int src_pix_format, int dst_w,
			int dst_h, int dst_pix_format, int sws_flag);

	private native int jni_scale_image(long swsHendle, byte[] srcYuv420p, byte[] dstNV12);

	private native void jni_free_SwsContext(long handle);

	private static native int jni_av_image_get_buffer_size(int pix_format, int width, int height,
			int align);

	public static int getBufferSize(int pixFormat, int width, int height, int align) {
		return jni_av_image_get_buffer_size(pixFormat, width, height, align);
	}

	/**
	 * @return 返回值只能是 0 或 -1
	 */
	public int init(int src_w, int src_h, int src_format, int dst_w, int dst_h, int dst_format) {
		long handle = jni_sws_get_context(src_w, src_h, src_format, dst_w, dst_h, dst_format, 1);// SWS_FAST_BILINEAR
		if (handle == 0) {
			return -1;
		}
		swsHandle = handle;
		return 0;
	}
	
	static private boolean initialized = false;

	public int scale(byte[] srcYuv420p, byte[] dstNV12) {
		if (swsHandle == 0) {
			// Unlike Encoder, a missing context here throws instead of returning an error code.
			throw new RuntimeException("swsHandle == 0, you should call initScale() first");
		}
		return jni_scale_image(swsHandle, srcYuv420p, dstNV12);
	}

	public void release() {
		if (swsHandle != 0) {
			jni_free_SwsContext(swsHandle);
			// Reset to 0 so that a second release, or the finalizer, does not free the context
			// again.
			swsHandle = 0;
		}
	}

	@Override
	protected void finalize() throws Throwable {
		// Frees the context if the owner never called release; the timing of finalization is not
		// guaranteed, so owners should call release themselves.
		super.finalize();
		if (swsHandle != 0) {
			release();
		}
	}
}
