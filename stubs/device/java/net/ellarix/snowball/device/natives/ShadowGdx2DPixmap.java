// Stand-in for libGDX 0.9.9's native pixmap code (gdx2d): images decoded by javax.imageio.
package net.ellarix.snowball.device.natives;

import com.badlogic.gdx.graphics.g2d.Gdx2DPixmap;

import java.awt.image.BufferedImage;
import java.awt.image.Raster;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.imageio.ImageIO;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Pixels are kept in gdx2d's layout: rows top to bottom, each pixel in its format's bytes (RGB565
 * and RGBA4444 as 16-bit words in the machine's byte order). Colors passed in and out are RGBA8888
 * ints. Scaled draws pick the nearest pixel whatever the scale mode.
 */
@Implements(value = Gdx2DPixmap.class, callNativeMethodsByDefault = true)
public class ShadowGdx2DPixmap {
	private static final int[] BYTES_PER_PIXEL = {0, 1, 2, 3, 4, 2, 2};
	private static boolean blend = true;
	private static String failureReason = "";

	static final class Pixels {
		final ByteBuffer buffer;
		final ByteBuffer view;
		final int width, height, format;

		Pixels(int width, int height, int format) {
			this.buffer = ByteBuffer.allocateDirect(width * height * BYTES_PER_PIXEL[format]);
			this.view = buffer.duplicate().order(ByteOrder.nativeOrder());
			this.width = width;
			this.height = height;
			this.format = format;
		}

		int get(int x, int y) {
			int i = (y * width + x) * BYTES_PER_PIXEL[format];
			switch (format) {
			case Gdx2DPixmap.GDX2D_FORMAT_ALPHA:
				return 0xffffff00 | (view.get(i) & 0xff);
			case Gdx2DPixmap.GDX2D_FORMAT_LUMINANCE_ALPHA:
				int l = view.get(i) & 0xff;
				return l << 24 | l << 16 | l << 8 | (view.get(i + 1) & 0xff);
			case Gdx2DPixmap.GDX2D_FORMAT_RGB888:
				return (view.get(i) & 0xff) << 24 | (view.get(i + 1) & 0xff) << 16 | (view.get(i + 2) & 0xff) << 8 | 0xff;
			case Gdx2DPixmap.GDX2D_FORMAT_RGBA8888:
				return view.order(ByteOrder.BIG_ENDIAN).getInt(i);
			case Gdx2DPixmap.GDX2D_FORMAT_RGB565:
				int c = view.order(ByteOrder.nativeOrder()).getShort(i);
				return expand(c >> 11, 5) << 24 | expand(c >> 5, 6) << 16 | expand(c, 5) << 8 | 0xff;
			default:
				c = view.order(ByteOrder.nativeOrder()).getShort(i);
				return expand(c >> 12, 4) << 24 | expand(c >> 8, 4) << 16 | expand(c >> 4, 4) << 8 | expand(c, 4);
			}
		}

		void set(int x, int y, int rgba) {
			int i = (y * width + x) * BYTES_PER_PIXEL[format];
			int r = rgba >>> 24, g = rgba >> 16 & 0xff, b = rgba >> 8 & 0xff, a = rgba & 0xff;
			switch (format) {
			case Gdx2DPixmap.GDX2D_FORMAT_ALPHA:
				view.put(i, (byte) a);
				break;
			case Gdx2DPixmap.GDX2D_FORMAT_LUMINANCE_ALPHA:
				view.put(i, (byte) Math.round(0.2126f * r + 0.7152f * g + 0.0722f * b)).put(i + 1, (byte) a);
				break;
			case Gdx2DPixmap.GDX2D_FORMAT_RGB888:
				view.put(i, (byte) r).put(i + 1, (byte) g).put(i + 2, (byte) b);
				break;
			case Gdx2DPixmap.GDX2D_FORMAT_RGBA8888:
				view.order(ByteOrder.BIG_ENDIAN).putInt(i, rgba);
				break;
			case Gdx2DPixmap.GDX2D_FORMAT_RGB565:
				view.order(ByteOrder.nativeOrder()).putShort(i, (short) ((r >> 3) << 11 | (g >> 2) << 5 | b >> 3));
				break;
			default:
				view.order(ByteOrder.nativeOrder()).putShort(i, (short) ((r >> 4) << 12 | (g >> 4) << 8 | (b >> 4) << 4 | a >> 4));
			}
		}

		/** Sets a pixel inside the pixmap, blended over the old one when blending is on. */
		void draw(int x, int y, int rgba) {
			if (x < 0 || y < 0 || x >= width || y >= height) return;
			set(x, y, blend ? over(rgba, get(x, y)) : rgba);
		}
	}

	private static int expand(int value, int bits) {
		int max = (1 << bits) - 1;
		return (value & max) * 255 / max;
	}

	private static int over(int src, int dst) {
		int sa = src & 0xff, da = dst & 0xff;
		int rgba = (int) ((1f - (1f - sa / 255f) * (1f - da / 255f)) * 255);
		for (int shift = 8; shift < 32; shift += 8) {
			int s = src >>> shift & 0xff, d = dst >>> shift & 0xff;
			rgba |= (d + sa * (s - d) / 255) << shift;
		}
		return rgba;
	}

	private static ByteBuffer create(long[] nativeData, Pixels pixels) {
		nativeData[0] = Handles.of(pixels);
		nativeData[1] = pixels.width;
		nativeData[2] = pixels.height;
		nativeData[3] = pixels.format;
		return pixels.buffer;
	}

	/**
	 * Keeps the image's channels, as the native decoder does: 1 is alpha, 2 luminance and alpha,
	 * 3 RGB888, 4 RGBA8888. A requested format converts to it. Null, with a failure reason, if the
	 * bytes are no image.
	 */
	@Implementation
	protected static ByteBuffer load(long[] nativeData, byte[] bytes, int offset, int len, int requestedFormat) {
		BufferedImage image;
		try {
			image = ImageIO.read(new ByteArrayInputStream(bytes, offset, len));
		} catch (IOException e) {
			image = null;
		}
		if (image == null) {
			// The message is the same whatever went wrong, unlike libGDX, whose native
			// getFailureReason reports the image decoder's own reason for the failure.
			failureReason = "unknown or broken image format";
			return null;
		}
		int width = image.getWidth(), height = image.getHeight();
		int channels = image.getColorModel().getNumComponents();
		Pixels pixels = new Pixels(width, height, channels);
		if (channels > 2) {
			int[] argb = image.getRGB(0, 0, width, height, null, 0, width);
			for (int i = 0; i < argb.length; i++) {
				pixels.set(i % width, i / width, argb[i] << 8 | argb[i] >>> 24);
			}
		} else {
			Raster raster = image.getRaster();
			int max = (1 << raster.getSampleModel().getSampleSize(0)) - 1;
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					int l = raster.getSample(x, y, 0) * 255 / max;
					int a = channels == 2 ? raster.getSample(x, y, 1) * 255 / max : l;
					pixels.set(x, y, l << 24 | l << 16 | l << 8 | a);
				}
			}
		}
		if (requestedFormat != 0 && requestedFormat != channels) {
			Pixels converted = new Pixels(width, height, requestedFormat);
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					converted.set(x, y, pixels.get(x, y));
				}
			}
			pixels = converted;
		}
		return create(nativeData, pixels);
	}

	@Implementation
	protected static ByteBuffer newPixmap(long[] nativeData, int width, int height, int format) {
		return create(nativeData, new Pixels(width, height, format));
	}

	@Implementation
	protected static void free(long pixmap) {
		Handles.free(Handles.get(pixmap));
	}

	@Implementation
	protected static void clear(long pixmap, int color) {
		Pixels pixels = Handles.get(pixmap);
		for (int y = 0; y < pixels.height; y++) {
			for (int x = 0; x < pixels.width; x++) {
				pixels.set(x, y, color);
			}
		}
	}

	@Implementation
	protected static void setPixel(long pixmap, int x, int y, int color) {
		Pixels pixels = Handles.get(pixmap);
		pixels.draw(x, y, color);
	}

	@Implementation
	protected static int getPixel(long pixmap, int x, int y) {
		Pixels pixels = Handles.get(pixmap);
		if (x < 0 || y < 0 || x >= pixels.width || y >= pixels.height) return 0;
		return pixels.get(x, y);
	}

	@Implementation
	protected static void drawPixmap(long src, long dst, int srcX, int srcY, int srcWidth, int srcHeight, int dstX, int dstY,
		int dstWidth, int dstHeight) {
		Pixels from = Handles.get(src), to = Handles.get(dst);
		for (int y = 0; y < dstHeight; y++) {
			int sy = srcY + y * srcHeight / dstHeight;
			for (int x = 0; x < dstWidth; x++) {
				int sx = srcX + x * srcWidth / dstWidth;
				if (sx >= 0 && sy >= 0 && sx < from.width && sy < from.height) {
					to.draw(dstX + x, dstY + y, from.get(sx, sy));
				}
			}
		}
	}

	@Implementation
	protected static void setBlend(int blendMode) {
		blend = blendMode != Gdx2DPixmap.GDX2D_BLEND_NONE;
	}

	/**
	 * The mode is ignored, so even the linear scale mode copies the nearest source pixel, unlike
	 * gdx2d, whose linear mode interpolates between neighbouring source pixels.
	 */
	@Implementation
	protected static void setScale(int scaleMode) {
	}

	@Implementation
	protected static String getFailureReason() {
		return failureReason;
	}
}
