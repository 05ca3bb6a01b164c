/*
 * Holds the shared state and input path for both encoder variants. feedData rotates each raw frame
 * when needed, throttles it to the target fps, copies it into a pooled SampleFrame and queues it.
 * A worker thread that the subclass starts in init drains pendFrames and calls returnFrame to put
 * frames back into the pool. destory stops that thread, has the subclass release its codec, then
 * frees the scaler.
 */
package com.obbelix.rtc.codec;

import com.pelbetia.ffmpeg.SwScale;
import com.pelbetia.ffmpeg.YuvRotate;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class VideoEncoderBase {

	protected SwScale swScale;
	protected int srcFmt;
	protected int origSrcW;
	protected int origSrcH;
	protected int srcOrientation;
	protected int srcW;
	protected int srcH;
	protected byte[] rotateBuffer;
	protected int dstFmt;
	protected int dstW;
	protected int dstH;
	protected int fps;
	protected int bitrate;
	protected int keyFrameInterval;

	protected int frameInterval;
	protected byte[] convertBuffer;
	protected ZoneVideoEncoder.EncodedDataCallback dataCallback;

	/**
	 * The queue holds at most 50 frames. feedData uses offer, so frames arriving while it is full
	 * are dropped.
	 */
	protected BlockingQueue<SampleFrame> pendFrames = new LinkedBlockingQueue<>(50);
	protected AtomicBoolean isEncoderAlive = new AtomicBoolean();

	/**
	 * This pool of reusable frames is used by both the feeding thread and the worker, so every
	 * access locks it. returnFrame keeps at most 30 frames in it.
	 */
	private List<SampleFrame> pendFrameCache = new LinkedList<>();
	protected Thread encodeThread;

	public VideoEncoderBase(int srcFmt, int origSrcW, int origSrcH, int srcOrientation, int dstW, int dstH, int fps,
			int bitrate, int keyFrameInterval, ZoneVideoEncoder.EncodedDataCallback dataCallback) throws Exception {
		this.srcFmt = srcFmt;
		this.origSrcW = origSrcW;
		this.origSrcH = origSrcH;
		this.srcOrientation = srcOrientation;
		// A quarter turn swaps width and height. For 90 degrees, (90/90)%2 = 1, so srcW =
		// origSrcH; for 180 the result is 0 and the sizes are kept.
		if ((this.srcOrientation / 90) % 2 == 0) {
			this.srcW = origSrcW;
			this.srcH = origSrcH;
		} else {
			this.srcW = origSrcH;
			this.srcH = origSrcW;
		}

		if (this.srcOrientation != 0) {
			// Sized at 1.5 bytes per pixel, so 640x480 gives 460800 bytes; the same buffer is
			// reused for every rotated frame.
			this.rotateBuffer = new byte[origSrcH * origSrcW * 3 / 2];
		}

		this.dstW = dstW;
		this.dstH = dstH;
		this.fps = fps;
		this.bitrate = bitrate;
		this.keyFrameInterval = keyFrameInterval;
		this.dataCallback = dataCallback;
		// Milliseconds per frame in integer math; an fps of zero throws ArithmeticException here.
		this.frameInterval = (1000 / fps);
	}

	/**
	 * The worker must end before release() so it never touches a freed codec. The loop retries the
	 * join if it is interrupted.
	 */
	public void destory() {
		this.isEncoderAlive.set(false);
		if (encodeThread != null) {
			while (encodeThread.isAlive()) {
				try {
					encodeThread.join();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

		release();
		pendFrames.clear();
		pendFrameCache.clear();

		if (swScale != null) {
			swScale.release();
			swScale = null;
		}
	}

	protected void returnFrame(SampleFrame frame) {
		synchronized (pendFrameCache) {
			if (pendFrameCache.size() < 30) {
				((Buffer) frame.buffer).clear();
				pendFrameCache.add(frame);
			}
		}
	}

	public abstract void init() throws Exception;

	protected abstract void release();

	long lastFpsCalcTs = 0L;
	long acceptTs = 0L;
	int frames = 0;
	int accepted = 0;

	public void feedData(byte[] data) {

		this.frames += 1;
		if (this.srcOrientation != 0) {
			byte[] dstBuffer = this.rotateBuffer;
			YuvRotate.rotate(data, dstBuffer, this.origSrcW, this.origSrcH, this.srcOrientation);
			data = dstBuffer;
		}
		long cur_time = System.currentTimeMillis();
		// limit accepted frames to the target fps within each one-second window
		int fps_idx = (int) (cur_time - lastFpsCalcTs) * 100 / 1000;
		int ratio = fps_idx * this.fps / 100;
		if (this.accepted < ratio + 1) {
			this.accepted += 1;

			this.acceptTs = cur_time;
			// Rotated data lives in the shared rotateBuffer, so it is copied into the frame before
			// the next call reuses that buffer.
			SampleFrame frame = getFrame(data.length);
			frame.pts = cur_time;
			ByteBuffer buffer = frame.buffer;
			buffer.put(data);
			((Buffer) buffer).flip();
			this.pendFrames.offer(frame);
		}

		if (lastFpsCalcTs == 0) {
			lastFpsCalcTs = System.currentTimeMillis();
		} else {
			// Each window lasts just over one second, and starting a new one resets both counters.
			if (lastFpsCalcTs + 1000 < cur_time) {
				this.lastFpsCalcTs = cur_time;

				this.frames = 0;
				this.accepted = 0;

			}
		}
	}

	protected SampleFrame getFrame(int size) {
		SampleFrame frame = null;
		synchronized (this.pendFrameCache) {
			if (this.pendFrameCache.size() > 0) {
				for (int i = 0; i < this.pendFrameCache.size(); i++) {
					SampleFrame item = this.pendFrameCache.get(i);
					// This is a first fit: it takes the first cached frame that is big enough,
					// otherwise a new frame of exactly size bytes is created.
					if (item.buffer.capacity() >= size) {
						frame = this.pendFrameCache.remove(i);
						break;
					}
				}
			}
		}
		if (frame == null) {
			frame = new SampleFrame();
			frame.buffer = ByteBuffer.allocate(size);
		}
		((Buffer) frame.buffer).clear();
		return frame;
	}

	static class SampleFrame {
		ByteBuffer buffer;
		long pts;
	}

}
