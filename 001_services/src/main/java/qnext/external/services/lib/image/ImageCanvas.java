/*
 * Holds an off-screen BufferedImage taken from the shared BufferPool. It draws images into it
 * through a centred AffineTransform shifted by the current region's offset, and it copies parts of
 * it onto another Graphics with an optional interpolation hint. setRegion fixes the offset and the
 * width and height the transform is centred on. resizeBuffer or resizeWithTransform supply the
 * buffer, and the draw-into and clear methods use it without a null check. After destroy the
 * buffer goes back to the pool, and the draw, resize and clear methods return early.
 */
package qnext.external.services.lib.image;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;

import qnext.external.services.develop.log.ErrorLog;
import qnext.external.services.lib.external.util.lifecycle.Destroyable;

public class ImageCanvas implements ImageSource, Destroyable {

	private BufferedImage buffer;
	private BufferPool bufferPool = BufferPool.getInstance();
	private AffineTransform transform;
	private int width;
	private int height;
	private double offsetX;
	private double offsetY;
	/**
	 * Region last passed to setRegion. drawRegion reads the resolution from this region, not from
	 * the one passed to it, so setRegion must run before drawRegion.
	 */
	private ImageRegion region;
	private double scale;
	private int interpolationMode;
	private double interpolationThreshold;
	/**
	 * Changes from STATE_IDLE to STATE_DISPOSED only in destroy, and nothing sets it back.
	 */
	private int state = STATE_IDLE;
	public final static boolean printImageBufferDraw = ErrorLog
			.isEnabled("PrintImageBufferDraw", false);

	private final static int STATE_IDLE = 0;
	private final static int STATE_DISPOSED = 1;

	public final static int MODE_NONE = 0;
	public final static int MODE_NEAREST = 1;
	public final static int MODE_BILINEAR = 2;
	public final static int MODE_BICUBIC = 3;

	public ImageCanvas(AffineTransform transform, double scale) {
		this.transform = transform;
		this.scale = scale;
	}

	public void setInterpolation(int mode, double threshold) {
		this.interpolationMode = mode;
		this.interpolationThreshold = threshold;
	}

	/**
	 * Sets the hint only when the mode is not MODE_NONE and the scale (destination size over
	 * source size) exceeds the threshold. With threshold 1.0, drawing a 100-pixel region into 200
	 * pixels gives scale 2.0 and the hint is set. Drawing it into 50 pixels gives 0.5, and the
	 * Graphics keeps whatever hint it already had.
	 */
	private void applyInterpolation(Graphics graphics, double scale) {
		if (MODE_NONE == interpolationMode)
			return;
		if (interpolationThreshold < scale) {
			Graphics2D g2d = (Graphics2D) graphics;
			Object mode = null;
			switch (interpolationMode) {
			case MODE_NEAREST:
				mode = RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR;
				break;
			case MODE_BILINEAR:
				mode = RenderingHints.VALUE_INTERPOLATION_BILINEAR;
				break;
			case MODE_BICUBIC:
				mode = RenderingHints.VALUE_INTERPOLATION_BICUBIC;
				break;
			}
			g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION, mode);
		}
	}

	/**
	 * Runs after each copy so the caller's Graphics is left with nearest-neighbour interpolation,
	 * whatever hint applyInterpolation set.
	 */
	private void resetInterpolation(Graphics graphics) {
		Graphics2D g2d = (Graphics2D) graphics;
		g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
				RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
	}

	public void resizeBuffer(int width, int height) {
		if (state == STATE_DISPOSED)
			return;

		buffer = bufferPool.acquire(width, height);
	}

	/**
	 * The offsets are the region's top-left in buffer pixels: x 0.25 at resolution 1000 gives
	 * offsetX 250. createTransformedGraphics subtracts that offset, so drawing in whole-image
	 * pixels lands at the buffer's origin. Width and height come from ImageMath.getBounds for the
	 * canvas scale, rounded up, and the transform is centred on them.
	 */
	public void setRegion(ImageRegion region) {
		this.region = region;

		double resolution = region.getResolution();
		offsetX = region.getBounds().getX() * resolution;
		offsetY = region.getBounds().getY() * resolution;

		Rectangle2D.Double bounds_ = ImageMath.getBounds(scale);
		width = (int) Math.ceil(bounds_.getWidth() * resolution);
		height = (int) Math.ceil(bounds_.getHeight() * resolution);
	}

	public boolean resizeWithTransform(int width, int height,
			AffineTransform transform) {
		if (state == STATE_DISPOSED)
			return false;
		return doResize(width, height, transform);
	}

	/**
	 * Acquires a new buffer, paints the old one into it through the transform when one is given,
	 * then swaps them and returns the old one to the pool. A failure while painting is printed and
	 * the swap still happens. Any other Throwable is printed and makes the result false; if it
	 * comes from acquire, the current buffer is kept.
	 */
	private boolean doResize(int width, int height, AffineTransform transform) {
		boolean success = true;

		try {
			BufferedImage destination = bufferPool.acquire(width, height);

			if (null != transform) {
				Graphics2D graphics = null;

				try {
					graphics = destination.createGraphics();
					graphics.drawImage(buffer, transform, null);
				} catch (Exception ex) {
					ex.printStackTrace();
				} finally {
					if (null != graphics)
						graphics.dispose();
				}
			}

			BufferedImage previous = buffer;
			buffer = destination;

			bufferPool.release(previous);
		} catch (Throwable ex) {
			System.err.println("Cannot resize client buffer to " + width + "x"
					+ height);
			ex.printStackTrace();
			success = false;
		}

		return success;
	}

	public boolean drawRegion(ImageRegion region, boolean isVisible,
			Graphics g, int x, int y, int width, int height,
			ImageObserver observer) {
		if (state == STATE_DISPOSED)
			return false;

		if (null == buffer)
			return false;

		// Source rectangle in buffer pixels. The end is the start plus the rounded size, so the
		// copied width is exactly round(pw * resolution). With resolution 1000, x 0.25 and width
		// 0.5, the copy reads columns 250 to 750.
		Rectangle2D.Double bounds_ = region.getBounds();

		double px1 = bounds_.getX();
		double py1 = bounds_.getY();
		double pw = bounds_.getWidth();
		double ph = bounds_.getHeight();
		double resolution = this.region.getResolution();

		int xBufferStart = (int) Math.round(resolution * px1);
		int yBufferStart = (int) Math.round(resolution * py1);

		int xBufferEnd = xBufferStart + (int) Math.round(pw * resolution);
		int yBufferEnd = yBufferStart + (int) Math.round(ph * resolution);

		int regionWidth = xBufferEnd - xBufferStart;
		int regionHeight = yBufferEnd - yBufferStart;

		// A region that rounds to zero or negative size counts as drawn, so the caller sees
		// success with nothing painted.
		if (0 >= regionWidth || 0 >= regionHeight)
			return true;

		// The scale compares the longer side of each rectangle: a 400x300 destination over a
		// 500x250 region gives 400/500 = 0.8.
		applyInterpolation(g, (double) Math.max(width, height)
				/ Math.max(regionWidth, regionHeight));

		if (true == printImageBufferDraw)
			ErrorLog.print("draw: " + region);

		g.drawImage(buffer, x, y, x + width, y + height, xBufferStart,
				yBufferStart, xBufferEnd, yBufferEnd, observer);
		resetInterpolation(g);

		return true;
	}

	public boolean drawScaledRegion(Graphics g, int srcX1, int srcY1, int srcX2,
			int srcY2, int destX, int destY, int destWidth, int destHeight,
			ImageObserver observer) {
		if (state == STATE_DISPOSED)
			return false;

		if (null == buffer)
			return false;

		// Works like drawRegion, but the source corners are already in buffer pixels and no region
		// or resolution is involved.
		int srcWidth = srcX2 - srcX1, srcHeight = srcY2 - srcY1;
		if (0 >= srcWidth || 0 >= srcHeight)
			return true;

		applyInterpolation(g, (double) Math.max(destWidth, destHeight)
				/ Math.max(srcWidth, srcHeight));
		g.drawImage(buffer, destX, destY, destX + destWidth, destY
				+ destHeight, srcX1, srcY1, srcX2, srcY2, observer);
		resetInterpolation(g);

		return true;
	}

	/**
	 * Returns null before any resize and after destroy.
	 */
	public BufferedImage getBuffer() {
		return buffer;
	}

	public void drawImage(Image image, int x, int y) {
		if (state == STATE_DISPOSED)
			return;

		Graphics2D g2d = createTransformedGraphics();
		g2d.drawImage(image, x, y, null);
		g2d.dispose();
	}

	public void drawImageScaled(Image image, int x, int y, int width, int height) {
		if (state == STATE_DISPOSED)
			return;

		Graphics2D g2d = createTransformedGraphics();
		g2d.drawImage(image, x, y, width, height, null);
		g2d.dispose();
	}

	public void drawImageRegion(Image image, int dx1, int dy1, int dx2, int dy2,
			int sx1, int sy1, int sx2, int sy2) {
		if (state == STATE_DISPOSED)
			return;

		Graphics2D g2d = createTransformedGraphics();
		g2d.drawImage(image, dx1, dy1, dx2, dy2, sx1, sy1, sx2, sy2, null);
		g2d.dispose();
	}

	/**
	 * The offset translate is applied before the centred transform, so points are first
	 * transformed and then shifted by the region offset. Callers must dispose the returned
	 * Graphics2D.
	 */
	private Graphics2D createTransformedGraphics() {
		Graphics2D g2d = buffer.createGraphics();

		AffineTransform centeredTransform = ImageTransforms.centerTransform(
				transform, true, width, height);

		g2d.translate((int) Math.round(-offsetX), (int) Math.round(-offsetY));
		g2d.transform(centeredTransform);

		return g2d;
	}

	/**
	 * Clears the whole buffer to the Graphics background colour; a buffer must already have been
	 * acquired.
	 */
	public void clearBuffer() {
		if (state == STATE_DISPOSED)
			return;

		Graphics g = buffer.getGraphics();
		g.clearRect(0, 0, buffer.getWidth(null), buffer.getHeight(null));
		g.dispose();
	}

	/**
	 * A call that finds the canvas already disposed at the first check returns before releasing
	 * anything; the re-check inside the lock keeps the state change to one transition. Once the
	 * pool reference is dropped, the resize methods have already stopped at their state check, so
	 * they never reach it.
	 */
	public void destroy() {
		if (state == STATE_IDLE) {
			synchronized (this) {
				if (state == STATE_IDLE)
					state = STATE_DISPOSED;
			}
		} else if (state == STATE_DISPOSED)
			return;

		if (null != buffer) {
			bufferPool.release(buffer);
			buffer = null;
		}

		bufferPool = null;
	}

}
