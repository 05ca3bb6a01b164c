/*
 * Public front end that chooses and owns one VideoEncoderBase and forwards feedData and destory to
 * it. The constructor validates mode and forces the ffmpeg path on Android versions before Jelly
 * Bean. In auto mode it falls back to FfmpegEncoder when MediaCodecEncoder construction or init
 * throws.
 */
package com.obbelix.rtc.codec;

import android.os.Build;

import com.obbelix.rtc.zone.ZoneLog;

public class ZoneVideoEncoder {
	public static final int MODE_AUTO = 0;
	public static final int MODE_MEDIACODEC = 1;
	public static final int MODE_FFMPEG = 2;
	VideoEncoderBase encoder;

	public ZoneVideoEncoder(int mode, int srcFmt, int origSrcW, int origSrcH, int srcOrientation, int dstW, int dstH,
			int fps, int bitrate, int keyFrameInterval, EncodedDataCallback dataCallback) throws Exception {
		VideoEncoderBase encoder = null;
		// Only MODE_AUTO, MODE_MEDIACODEC and MODE_FFMPEG (0 to 2) pass this check.
		if ((mode < MODE_AUTO) || (mode > MODE_FFMPEG)) {
			throw new Exception("ZoneVideoEncoder init failed, mode error: " + mode);
		}
		ZoneLog.d("lqp", String.format(
				"create ZoneVideoEncoder params: mode:%d, srcFmt:%d, srcW:%d, srcH:%d, degree:%d, dstW:%d, dstH:%d, fps:%d, bitrate:%d",
				mode, srcFmt, origSrcW, origSrcH, srcOrientation, dstW, dstH, fps, bitrate, keyFrameInterval));

		// Below API 16 the requested mode is ignored and FfmpegEncoder is used.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			mode = MODE_FFMPEG;
			ZoneLog.e("VideoEncoder", "only ffmpeg codec avaliable, use it");
		}

		if (mode == MODE_AUTO) {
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
					// If both attempts fail, only the ffmpeg exception reaches the caller; the
					// MediaCodec one is only logged.
					throw e2;
				}
				this.encoder = encoder;
			}
		} else if (mode == MODE_MEDIACODEC) {
			encoder = new MediaCodecEncoder(srcFmt, origSrcW, origSrcH, srcOrientation, dstW, dstH, fps, bitrate,
					keyFrameInterval, dataCallback);
			encoder.init();
		} else if (mode == MODE_FFMPEG) {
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

	/**
	 * Called on the encoder's worker thread for each packet, and type 1 marks a key frame. The
	 * array is reused between calls, so copy anything that must be kept.
	 */
	public interface EncodedDataCallback {
		void onEncodedData(byte[] data, int offset, int length, int type);
	}
}
