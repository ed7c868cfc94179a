/*
 * Pairs a composed screen bitmap with its display time; GifDecoder sets delay from the Graphic
 * Control value, 0 when none was given.
 */
package com.dorsabex.zither.gif.model;

import android.graphics.Bitmap;

/**
 * One decoded GIF frame: the whole logical screen as it looks after the frame is drawn, and how
 * long it stays on screen.
 */
public class GifFrame {
	public Bitmap image;
	/** Display time in milliseconds. */
	public int delay;

	public GifFrame(Bitmap image, int delay) {
		this.image = image;
		this.delay = delay;
	}
}
