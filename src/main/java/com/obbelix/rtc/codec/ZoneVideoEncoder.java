package com.obbelix.rtc.codec;

import android.os.Build;

import com.obbelix.rtc.zone.ZoneLog;

/**
 * Chooses and owns one encoder backend. Calls are ignored when no encoder was created.
 */
public class ZoneVideoEncoder {
	public static final int MODE_AUTO = 0;
	public static final int MODE_MEDIACODEC = 1;
	public static final int MODE_FFMPEG = 2;
	VideoEncoderBase encoder;

	public ZoneVideoEncoder(int mode, int srcFmt, int origSrcW, int origSrcH, int srcOrientation, int dstW, int dstH,
			int fps, int bitrate, int keyFrameInterval, EncodedDataCallback dataCallback) throws Exception {
		VideoEncoderBase encoder = null;
		// Only 0 (auto), 1 (MediaCodec) and 2 (ffmpeg) are accepted.
		if ((mode < 0) || (mode > 2)) {
			throw new Exception("ZoneVideoEncoder init failed, mode error: " + mode);
		}
		ZoneLog.d("lqp", String.format(
				"create ZoneVideoEncoder params: mode:%d, srcFmt:%d, srcW:%d, srcH:%d, degree:%d, dstW:%d, dstH:%d, fps:%d, bitrate:%d",
				new Object[] { Integer.valueOf(mode), Integer.valueOf(srcFmt), Integer.valueOf(origSrcW),
						Integer.valueOf(origSrcH), Integer.valueOf(srcOrientation), Integer.valueOf(dstW),
						Integer.valueOf(dstH), Integer.valueOf(fps), Integer.valueOf(bitrate),
						Integer.valueOf(keyFrameInterval) }));

		// MediaCodec needs API 16, so older devices are forced to ffmpeg whatever mode was asked.
		if (Build.VERSION.SDK_INT < 16) {
			mode = 2;
			ZoneLog.e("VideoEncoder", "only ffmpeg codec avaliable, use it");
		}

		// Auto tries MediaCodec first and falls back to ffmpeg. If that also fails, the ffmpeg
		// exception reaches the caller.
		if (mode == 0) {
			try {
				encoder = new MediaCodecEncoder(srcFmt, origSrcW, origSrcH, srcOrientation, dstW, dstH, fps, bitrate,
						keyFrameInterval, dataCallback);
				encoder.init();
				this.encoder = encoder;
			} catch (Exception e) {
				ZoneLog.e("lqp", "try MediaCodec failed: " + e);

				try {
					encoder = new FfmpegEncoder(srcFmt, origSrcW, origSrcH, srcOrientation, dstW, dstH, fps, bitrate,
							keyFrameInterval, dataCallback);
					encoder.init();
				} catch (Exception e2) {
					ZoneLog.e("lqp", "try FfmpegEncoder after MediaCodec failed: " + e2);
					throw e2;
				}
				this.encoder = encoder;
			}
		} else if (mode == 1) {
			encoder = new MediaCodecEncoder(srcFmt, origSrcW, origSrcH, srcOrientation, dstW, dstH, fps, bitrate,
					keyFrameInterval, dataCallback);
			encoder.init();
		} else if (mode == 2) {
			encoder = new FfmpegEncoder(srcFmt, origSrcW, origSrcH, srcOrientation, dstW, dstH, fps, bitrate,
					keyFrameInterval, dataCallback);
			encoder.init();
		}
		this.encoder = encoder;
	}

	public void destory() {
		if (this.encoder != null) {
			this.encoder.destory();
		}
	}

	public void feedData(byte[] data) {
		if (this.encoder != null) {
			this.encoder.feedData(data);
		}
	}

	public static abstract interface EncodedDataCallback {
		/**
		 * type is 1 for key frames and 0 otherwise. data may be reused once the call returns.
		 */
		public abstract void onEncodedData(byte[] data, int offset, int length, int type);
	}
}
