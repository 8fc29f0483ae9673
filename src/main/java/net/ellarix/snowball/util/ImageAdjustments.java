package net.ellarix.snowball.util;

import de.matthiasmann.twl.Border;
import de.matthiasmann.twl.renderer.AnimationState;
import de.matthiasmann.twl.renderer.Image;

/**
 * Wraps an image with an inset: it is drawn inside the given area shrunk by the inset, and its
 * size is the image's plus the inset unless a size override (> 0) is given. With center set, the
 * image keeps that size and is centred in the area. The border and condition are taken for the
 * argument shape of the theme's adjusted images only; no caller passes a condition.
 */
public class ImageAdjustments implements Image {
	private final Image image;
	private final Border inset;
	private final int sizeOverwriteH;
	private final int sizeOverwriteV;
	private final boolean center;

	public ImageAdjustments(Image image, Border border, Border inset, int sizeOverwriteH, int sizeOverwriteV,
			boolean center, Object condition) {
		this.image = image;
		this.inset = inset;
		this.sizeOverwriteH = sizeOverwriteH;
		this.sizeOverwriteV = sizeOverwriteV;
		this.center = center;
	}

	@Override
	public int getWidth() {
		if (sizeOverwriteH > 0) {
			return sizeOverwriteH;
		}
		return image.getWidth() + inset.getBorderLeft() + inset.getBorderRight();
	}

	@Override
	public int getHeight() {
		if (sizeOverwriteV > 0) {
			return sizeOverwriteV;
		}
		return image.getHeight() + inset.getBorderTop() + inset.getBorderBottom();
	}

	@Override
	public void draw(AnimationState as, int x, int y, int width, int height) {
		if (center) {
			int w = Math.min(width, getWidth());
			int h = Math.min(height, getHeight());
			x += (width - w) / 2;
			y += (height - h) / 2;
			width = w;
			height = h;
		}
		image.draw(as, x + inset.getBorderLeft(), y + inset.getBorderTop(),
				width - inset.getBorderLeft() - inset.getBorderRight(),
				height - inset.getBorderTop() - inset.getBorderBottom());
	}
}
