/*
 * Wraps a native video encoder behind a handle: init creates it, encodeVideoData feeds frames to
 * it and release frees it. A handle of 0 means there is no encoder, so encoding before init or
 * after release returns -1.
 */
package com.pelbetia.ffmpeg;

public class Encoder {
	private long nativeHandle = 0;

	private native long jni_init_encoder(int codecType, int codecId, int width, int height,
			int width2, int height2, int bitRate);

	private native int jni_encode_video_data(long handle, long pts, byte[] yuv420p, byte[] h264buf,
			byte[] naluBuf);

	private native void jni_destory_handle(long handle);

	public int init(int width, int height, int stride, int aligen, int bitRate) {
		// stride and aligen are passed into the native width2 and height2 parameters.
		long handle = jni_init_encoder(-1, 0, width, height, stride, aligen, bitRate);
		if (handle == 0) {
			return -1;
		}
		nativeHandle = handle;
		return 0;
	}

	public int encodeVideoData(long pts, byte[] NV12, byte[] encodeBuffer, byte[] extraDataBuffer) {
		if (nativeHandle == 0) {
			return -1;
		}
		
		return jni_encode_video_data(nativeHandle, pts, NV12, encodeBuffer, extraDataBuffer);
	}

	public void release() {
		if (nativeHandle != 0) {
			jni_destory_handle(nativeHandle);
			// Zeroing the handle makes release safe to call twice and makes later encodes return
			// -1 instead of using freed native memory.
			nativeHandle = 0;
		}
	}
}
