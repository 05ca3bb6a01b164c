/*
 * Rotates an NV12 frame clockwise by 90, 180 or 270 degrees into a separate buffer of the same
 * size. The frame is a full Y plane followed by a half-height plane of interleaved U,V pairs. Each
 * method copies the Y plane one pixel at a time and then moves the UV pairs as units, so U stays
 * before V; width and height must be even.
 */
package com.pelbetia.ffmpeg;

public class YuvRotate {
	/**
	 * @param src
	 *            nv12
	 * @param degrees
	 *            90：顺时针90度；180；270：顺时针270度
	 */
	public static void rotate(byte[] src, byte[] dst, int width, int height, int degrees) {
		// Any other angle, including 0, leaves dst untouched.
		if (degrees == 90) {
			rotate90(src, dst, width, height);
		} else if (degrees == 180) {
			rotate180(src, dst, width, height);
		} else if (degrees == 270) {
			rotate270(src, dst, width, height);
		}
	}

	public static void rotate270(byte[] src, byte[] dst, int width, int height) {
		int uv_start = width * height;

		int source_index = 0;
		int dst_index = 0;
		// Source columns are read from right to left, each from top to bottom, and become output
		// rows, so the output is height wide and width tall.
		for (int x = width - 1; x >= 0; x--) {
			for (int y = 0; y < height; y++) {
				source_index = y * width + x;
				dst[dst_index] = src[source_index];
				dst_index++;
			}
		}
		// Each pair of source columns forms one chroma column, with U at x - 1 and V at x.
		for (int x = width - 1; x > 0; x -= 2) {
			for (int y = 0; y < height / 2; y++) {
				source_index = uv_start + y * width + x - 1;
				dst[dst_index] = src[source_index];
				dst_index++;

				source_index = uv_start + y * width + x;
				dst[dst_index] = src[source_index];
				dst_index++;
			}
		}
	}

	public static void rotate90(byte[] src, byte[] dst, int width, int height) {
		// Rotate the Y luma
		int wh = width * height;
		int source_index = 0;
		int dst_index = 0;
		for (int x = 0; x < width; x++) {
			// Reading each column from bottom to top gives the clockwise turn.
			for (int y = height - 1; y >= 0; y--) {
				source_index = y * width + x;
				dst[dst_index] = src[source_index];
				dst_index++;
			}
		}

		// Rotate the U and V color components
		dst_index = wh * 3 / 2 - 1;
		// The chroma plane is filled backwards from its last byte, in the same column order
		// rotate270 uses, which reverses that result into a clockwise turn. V is written before U
		// at falling indexes, so each pair still ends up as U, V in memory.
		for (int x = width - 1; x > 0; x = x - 2) {
			for (int y = 0; y < height / 2; y++) {
				source_index = wh + y * width + x;
				dst[dst_index] = src[source_index];
				dst_index--;
				source_index = wh + y * width + (x - 1);
				dst[dst_index] = src[source_index];
				dst_index--;
			}
		}
	}

	public static void rotate180(byte[] src, byte[] dst, int width, int height) {
		// Rotate the Y luma
		int i = 0;
		for (int y = width * height - 1; y >= 0; y--) {
			dst[i] = src[y];
			i++;
		}

		// Rotate the U and V color components
		int uv_start = width * height;
		int source_index = width * height * 3 / 2 - 1;
		// Pairs are copied from the end backwards, keeping U before V within each pair. Example
		// with width 4 and height 2: the chroma bytes at 8..11 become src[10], src[11], src[8],
		// src[9].
		for (int y = uv_start; y < width * height * 3 / 2; y += 2) {
			dst[i] = src[source_index - 1];
			i++;
			dst[i] = src[source_index];
			i++;
			source_index -= 2;
		}
	}
}
