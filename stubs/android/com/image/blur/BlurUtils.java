package com.image.blur;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Stand-in for the com.image.blur library, which can't be had here: a small working replacement
 * with only the members the app calls. blur() returns a box-blurred copy of a bitmap (each channel
 * averaged over the pixels within the radius, along rows and then columns) and puts the copy's
 * mean luminance (0-255, 0.299 R + 0.587 G + 0.114 B, weighted by alpha so transparent corners
 * don't count) in the given LuminanceHolder.
 */
public class BlurUtils {
	public static Bitmap blur(Context context, Bitmap source, int radius, LuminanceHolder luminance) {
		int width = source.getWidth();
		int height = source.getHeight();
		int[] pixels = new int[width * height];
		int[] rows = new int[width * height];
		source.getPixels(pixels, 0, width, 0, 0, width, height);
		boxBlur(pixels, rows, width, height, radius, 1, width);
		boxBlur(rows, pixels, height, width, radius, width, 1);

		long weighted = 0;
		long alphas = 0;
		for (int pixel : pixels) {
			int alpha = pixel >>> 24;
			int luma = (299 * ((pixel >> 16) & 0xff) + 587 * ((pixel >> 8) & 0xff) + 114 * (pixel & 0xff)) / 1000;
			weighted += (long) luma * alpha;
			alphas += alpha;
		}
		luminance.value = alphas == 0 ? 0 : (int) (weighted / alphas);
		return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
	}

	/**
	 * Averages each of count lines of length pixels; pixel i of line n is at n * lineStep + i * step.
	 */
	static void boxBlur(int[] in, int[] out, int length, int count, int radius, int step, int lineStep) {
		for (int n = 0; n < count; n++) {
			int start = n * lineStep;
			for (int i = 0; i < length; i++) {
				int from = Math.max(0, i - radius);
				int to = Math.min(length - 1, i + radius);
				int[] sums = new int[4];
				for (int j = from; j <= to; j++) {
					int pixel = in[start + j * step];
					for (int c = 0; c < 4; c++)
						sums[c] += (pixel >>> (8 * c)) & 0xff;
				}
				int size = to - from + 1;
				int result = 0;
				for (int c = 0; c < 4; c++)
					result |= (sums[c] / size) << (8 * c);
				out[start + i * step] = result;
			}
		}
	}
}
