/*
 * Encodes raw frames with the ffmpeg Encoder. init builds a SwScale converter to dstW x dstH,
 * opens the encoder and starts a worker thread. The worker takes frames from the base class queue
 * and scales each into the shared convertBuffer. It then recycles the frame, encodes the scaled
 * data and hands any packet to dataCallback, using the key-frame flag as its type.
 */
package com.obbelix.rtc.codec;

import com.pelbetia.ffmpeg.Encoder;
import com.pelbetia.ffmpeg.SwScale;
import com.obbelix.rtc.zone.ZoneLog;

import java.util.concurrent.TimeUnit;

public class FfmpegEncoder extends VideoEncoderBase {
	private Encoder encoder;

	public FfmpegEncoder(int srcFmt, int origSrcW, int origSrcH, int srcOrientation, int dstW, int dstH,
			int fps, int bitrate, int keyFrameInterval, ZoneVideoEncoder.EncodedDataCallback dataCallback) throws Exception {
		super(srcFmt, origSrcW, origSrcH, srcOrientation, dstW, dstH, fps, bitrate, keyFrameInterval, dataCallback);
	}

	/**
	 * The scaler is set up before the encoder, so a scaler failure leaves no encoder to free. The
	 * thread starts last because encodeTask reads convertBuffer, swScale and encoder.
	 */
	public void init() throws Exception {
		dstFmt = 0;
		swScale = new SwScale();
		int res = swScale.init(srcW, srcH, srcFmt, dstW, dstH, dstFmt);
		if (res != 0) {
			ZoneLog.e("lqp", "initScale failed");
			swScale.release();
			throw new Exception("initScale failed");
		}
		encoder = new Encoder();
		res = encoder.init(dstW, dstH, fps, bitrate, keyFrameInterval);
		if (res != 0) {
			swScale.release();
			throw new Exception("init_encoder");
		}

		int convertBufLen = SwScale.getBufferSize(dstFmt, dstW, dstH, 1);
		ZoneLog.d("lqp", "FfmpegEncoder create convert buffer, size: " + convertBufLen);
		convertBuffer = new byte[convertBufLen];

		isEncoderAlive.set(true);
		encodeThread = new Thread(encodeTask);
		encodeThread.setName("Videoencoder-ffmpeg");
		encodeThread.start();
	}

	protected void release() {
		if (encoder != null) {
			encoder.release();
			encoder = null;
		}
	}

	private Runnable encodeTask = new Runnable() {
		byte[] keyFlags = new byte[1];

		public void run() {
			// The output array is sized like convertBuffer and reused on every pass, so the
			// callback must use the bytes before it returns.
			byte[] outBuffer = new byte[convertBuffer.length];
			while (isEncoderAlive.get()) {
				SampleFrame frame = null;
				try {
					// The 100 ms timeout lets the loop recheck isEncoderAlive, so destory's join
					// ends within about one poll.
					frame = pendFrames.poll(100, TimeUnit.MILLISECONDS);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				if (frame != null) {

					swScale.scale(frame.buffer.array(), convertBuffer);
					// The frame can be recycled right after scaling, because its pixels have
					// already been copied into convertBuffer.
					returnFrame(frame);

					// A positive result is the number of encoded bytes in outBuffer, and
					// keyFlags[0] is filled in alongside it. Zero or less means no packet this
					// pass.
					int res = encoder.encodeVideoData(frame.pts, convertBuffer, outBuffer, keyFlags);
					if (res > 0) {
						int type = keyFlags[0];
						if (keyFlags[0] == 1) {
							ZoneLog.d("lqp", "ffmpeg get key frame");
						}
						dataCallback.onEncodedData(outBuffer, 0, res, type);
					}

				}
			}

		}
	};

}
