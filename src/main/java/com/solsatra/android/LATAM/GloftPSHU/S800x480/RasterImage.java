/*
 * The game's image: the MIDP Image of the MIDlet layer, held in image. SpriteMap caches frames in
 * RasterImages and GLLib draws them.
 */
package com.solsatra.android.LATAM.GloftPSHU.S800x480;

import javax.microedition.b.Image;
import javax.microedition.b.s;

public final class RasterImage {
	public final Image image;

	private RasterImage(Image image) {
		this.image = image;
	}

	/** A blank (white) mutable image. */
	public static RasterImage createImage(int width, int height) {
		return new RasterImage(Image.createImage(width, height));
	}

	public static RasterImage create(int width, int height) {
		return createImage(width, height);
	}

	/** An image of the ARGB pixels; their alpha counts when alpha is set. */
	public static RasterImage createRGBImage(int[] rgb, int width, int height, boolean alpha) {
		return new RasterImage(Image.createRGBImage(rgb, width, height, alpha));
	}

	/** Graphics that draw into the image. */
	public s getGraphics() {
		return image.cU();
	}

	public int getWidth() {
		return image.getWidth();
	}

	public int getHeight() {
		return image.getHeight();
	}
}
