/*
 * Encodes frames to H.264 ("video/avc") with Android MediaCodec, feeding it through ByteBuffer
 * input. init configures and starts the codec, builds the SwScale converter and starts a worker
 * thread. On each pass the worker feeds at most one queued frame into a codec input buffer, then
 * drains at most one output buffer. Codec config output is cached rather than sent, and it is
 * prepended to every key frame before dataCallback receives it.
 */
package com.obbelix.rtc.codec;

import android.annotation.SuppressLint;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import com.pelbetia.ffmpeg.SwScale;
import com.obbelix.rtc.zone.ZoneLog;

import java.nio.Buffer;
import java.nio.ByteBuffer;

@SuppressLint("NewApi")
public class MediaCodecEncoder extends VideoEncoderBase {

	private MediaCodec.BufferInfo mVideoBufferInfo;
	private MediaCodec mVideoEncoder;

	public MediaCodecEncoder(int srcFmt, int origSrcW, int origSrcH, int srcOrientation, int dstW, int dstH,
			int fps, int bitrate, int keyFrameInterval, ZoneVideoEncoder.EncodedDataCallback dataCallback) throws Exception {
		super(srcFmt, origSrcW, origSrcH, srcOrientation, dstW, dstH, fps, bitrate, keyFrameInterval, dataCallback);
	}

	/**
	 * The null check makes a repeated init do nothing. If the scaler fails, release() stops and
	 * frees the already started codec before the exception is thrown.
	 */
	public void init() throws Exception {
		if (mVideoEncoder == null) {
			dstFmt = 25;
			mVideoBufferInfo = new MediaCodec.BufferInfo();
			mVideoEncoder = MediaCodec.createEncoderByType("video/avc");
			MediaFormat mVideoFormat = MediaFormat.createVideoFormat("video/avc", dstW, dstH);
			mVideoFormat.setInteger("color-format", MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar);
			mVideoFormat.setInteger("bitrate", bitrate);
			mVideoFormat.setInteger("frame-rate", fps);
			mVideoFormat.setInteger("capture-rate", fps);
			// This is one frame period in microseconds; for example, 1000000 / 25 fps = 40000.
			mVideoFormat.setInteger("repeat-previous-frame-after", 1000000 / fps);
			mVideoFormat.setInteger("channel-count", 1);
			mVideoFormat.setInteger("i-frame-interval", keyFrameInterval);
			mVideoEncoder.configure(mVideoFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
			mVideoEncoder.start();

			int convertBufLen = SwScale.getBufferSize(dstFmt, dstW, dstH, 1);
			ZoneLog.d("lqp", "MediaCodecEncoder create convert buffer, size: " + convertBufLen);
			convertBuffer = new byte[convertBufLen];

			swScale = new SwScale();
			int res = swScale.init(srcW, srcH, srcFmt, dstW, dstH, dstFmt);
			if (res != 0) {
				ZoneLog.e("lqp", "initScale failed");
				swScale.release();
				swScale = null;
				release();
				throw new Exception("initScale failed");
			}

			isEncoderAlive.set(true);
			encodeThread = new Thread(encodeTask);
			encodeThread.setName("Videoencoder-mediacodec");
			encodeThread.start();
		}

	}

	/**
	 * The check on mVideoBufferInfo makes a second call do nothing. destory joins the worker
	 * before calling this, so the codec is not stopped while the loop still uses it.
	 */
	protected void release() {
		if (mVideoBufferInfo != null) {
			encodeThread = null;

			mVideoEncoder.stop();
			mVideoEncoder.release();
			mVideoEncoder = null;
			mVideoBufferInfo = null;
		}

	}

	private Runnable encodeTask = new Runnable() {

		public void run() {
			byte[] headBuf = new byte[0];
			byte[] outBuffer = new byte[convertBuffer.length];
			while (isEncoderAlive.get()) {

				// Input is requested only when a frame is waiting. The 100 microsecond timeouts
				// keep the loop turning, so output keeps draining and the alive flag is rechecked.
				if (pendFrames.size() > 0) {
					int inputIndex = mVideoEncoder.dequeueInputBuffer(100);
					if (inputIndex >= 0) {
						SampleFrame frame = pendFrames.poll();
						byte[] data = null;
						if (swScale != null) {
							swScale.scale(frame.buffer.array(), convertBuffer);
							data = convertBuffer;
						}

						ByteBuffer inputBuffer = mVideoEncoder.getInputBuffer(inputIndex);
						// The whole converted frame is copied in. flip sets the limit to the
						// copied length, which becomes the size passed to queueInputBuffer.
						inputBuffer.put(data);
						((Buffer) inputBuffer).flip();
						mVideoEncoder.queueInputBuffer(inputIndex, 0, inputBuffer.limit(), frame.pts, 0);
						// The frame returns to the pool only after its scaled copy has gone into
						// the codec's buffer.
						returnFrame(frame);
					}
				}

				// drain encoded output
				int outputIndex = mVideoEncoder.dequeueOutputBuffer(mVideoBufferInfo, 100);
				if (outputIndex >= 0) {
					ByteBuffer outputBuffer = mVideoEncoder.getOutputBuffer(outputIndex);
					// codec config data is kept and prepended to each key frame
					if ((mVideoBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
						// The config bytes are cached in headBuf, which is reallocated only when
						// their length changes. They are released back to the codec without
						// reaching the callback.
						int len = outputBuffer.remaining();
						if (len != headBuf.length) {
							headBuf = new byte[len];
						}
						outputBuffer.get(headBuf);
						mVideoEncoder.releaseOutputBuffer(outputIndex, false);
						continue;
					}

					int len = outputBuffer.remaining();
					int headLen = 0;
					int type = 0;

					if ((mVideoBufferInfo.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0) {
						type = 1;
						// Key frames get type 1 and the cached header in front. For example, a
						// 30-byte header and a 5000-byte frame give a 5030-byte callback; other
						// frames get type 0 and no header.
						headLen = headBuf.length;
					}

					// outBuffer only grows, so after a large key frame the later packets reuse the
					// bigger array.
					if (outBuffer.length < headLen + len) {
						outBuffer = new byte[headLen + len];
					}

					if (headLen != 0) {
						for (int i = 0; i < headBuf.length; i++) {
							outBuffer[i] = headBuf[i];
						}
					}
					outputBuffer.get(outBuffer, headLen, len);
					// The output buffer is released before the callback because its bytes were
					// already copied out. The callback must consume outBuffer before the next pass
					// overwrites it.
					mVideoEncoder.releaseOutputBuffer(outputIndex, false);
					dataCallback.onEncodedData(outBuffer, 0, headLen + len, type);
				}
			}

		}
	};

}
