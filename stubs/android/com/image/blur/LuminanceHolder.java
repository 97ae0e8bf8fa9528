package com.image.blur;

/**
 * Part of the com.image.blur stand-in (see BlurUtils): receives the mean luminance, 0-255, of a
 * blurred bitmap.
 */
public class LuminanceHolder {
	public int value;
}
