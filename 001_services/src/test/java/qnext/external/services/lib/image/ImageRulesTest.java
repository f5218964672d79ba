/*
 * Checks the image arithmetic and the loading that tiles, rotation and reduced pictures use:
 * bounds of transformed rectangles, turning of tiles and of bounds measured in fractions of the
 * photo, the pyramid's tile layout, fitting of sizes, and extraction of regions from PNG files.
 * Broken files are made by keeping only the first half of a noise PNG, and the loaders' private
 * state is read by reflection.
 */
package qnext.external.services.lib.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;

import javax.imageio.ImageIO;

import org.junit.Test;

import qnext.external.services.lib.image.decoder.AbstractImageLoader;
import qnext.external.services.lib.image.decoder.ImageCache;

/**
 * The image arithmetic that the photo server's tiles, rotation and reduced images rest on.
 */
public class ImageRulesTest
{
	@Test
	public void boundsOfTransformedRectangles()
	{
		// the first corner holds the maximum, and every coordinate is negative
		Rectangle2D.Double b = ImageTransforms.getBounds(AffineTransform.getScaleInstance(-1, -1), new Rectangle2D.Double(10, 20, 30, 40));
		// The corners (10,20) and (40,60) map to (-10,-20) and (-40,-60), so the box starts at the
		// smaller pair and keeps its 30 by 40 size.
		assertEquals(new Rectangle2D.Double(-40, -60, 30, 40), b);
		// A quarter turn of a 400 by 300 box swaps its sides; the delta of 1 allows the cosine of
		// 90 degrees to round the sides up by a pixel.
		Rectangle turned = ImageTransforms.getBounds(AffineTransform.getRotateInstance(Math.toRadians(90)), 400, 300);
		assertEquals(300, turned.width, 1);
		assertEquals(400, turned.height, 1);
	}

	@Test
	public void tilesTurnWithThePhoto()
	{
		Picture tile = Picture.of((byte)2, (byte)0, (byte)1);
		// The three results fit x' = y, y' = 3 - x for a quarter turn, so the second argument acts
		// as the highest index, and the level stays 2.
		assertEquals(Picture.of((byte)2, (byte)1, (byte)3), ImageTransforms.rotateTile(tile, 3, 90));
		assertEquals(Picture.of((byte)2, (byte)3, (byte)2), ImageTransforms.rotateTile(tile, 3, 180));
		assertEquals(Picture.of((byte)2, (byte)2, (byte)0), ImageTransforms.rotateTile(tile, 3, 270));
		// four quarter turns give the tile back
		Picture p = tile;
		for(int i = 0; i < 4; i++)
		{
			p = ImageTransforms.rotateTile(p, 3, 90);
		}
		assertEquals(tile, p);
		// the top left of a 1 x 0.5 photo, once it is turned; turned back by the other way round
		Rectangle2D.Double corner = new Rectangle2D.Double(0, 0, 0.5, 0.25);
		// Turned 90 degrees, the photo lies 0.5 wide and 1 high, and the corner's sides swap; its
		// x becomes 0.5 - 0.25 = 0.25.
		assertEquals(new Rectangle2D.Double(0.25, 0, 0.25, 0.5), ImageTransforms.turnBounds(corner, 90, 1, 0.5));
		assertEquals(new Rectangle2D.Double(0.5, 0.25, 0.5, 0.25), ImageTransforms.turnBounds(corner, 180, 1, 0.5));
		assertEquals(new Rectangle2D.Double(0, 0.5, 0.25, 0.5), ImageTransforms.turnBounds(corner, 270, 1, 0.5));
		// Turning back uses the turned photo's sides, 0.5 by 1, because the bounds are measured
		// against the photo as it lies after the first turn.
		assertEquals(corner, ImageTransforms.turnBounds(ImageTransforms.turnBounds(corner, 90, 1, 0.5), 270, 0.5, 1));
	}

	@Test
	public void pyramidTilesCoverTheImage()
	{
		PyramidParam pyramid = TileLayout.PYRAMID;
		ImageRegion region = pyramid.toTileInfo(Picture.tile((byte)1, (byte)1, (byte)0));
		// Level 1 has two columns, so each tile covers half the side; column 1, row 0 is the top
		// right quarter.
		assertEquals(new Rectangle2D.Double(0.5, 0, 0.5, 0.5), region.getBounds());
		assertEquals(512, region.getResolution());
		assertEquals(Picture.of((byte)0, (byte)0, (byte)0), pyramid.parentTile(Picture.of((byte)1, (byte)1, (byte)1)));
		// A level-0 tile splits into a 2 by 2 block at level 1.
		assertEquals(4, pyramid.childTiles(Picture.thumbnail(), (byte)1).size());
		TileLayout layout = TileLayout.forSize(640, 480);
		assertEquals(2, layout.getLevel());
		assertEquals(4, layout.getGrid().getColumns((byte)2));
		assertEquals(3, layout.getGrid().getRows((byte)2));
		assertEquals(1, TileLayout.forSize(200, 100).getLayerCount());
	}

	@Test
	public void fitsSizes()
	{
		// In the second case the 150 height limit halves the 300 height, so the longer side, 400,
		// shrinks to 200 as well.
		assertEquals(200, ImageMath.fitSize(400, 300, 200, 200));
		assertEquals(200, ImageMath.fitSize(400, 300, 400, 150));
		// The aspect is width over height, and the longer side is 1: an aspect of 2.0 gives a box
		// 1 wide and 0.5 high.
		assertEquals(new Rectangle2D.Double(0, 0, 1, 0.5), ImageMath.boundsForAspect(2.0));
		assertEquals(new Rectangle2D.Double(0, 0, 0.5, 1), ImageMath.boundsForAspect(0.5));
		assertEquals(300, ImageMath.computeSubsampling(1000, 1000, 300, 200));
	}

	@Test
	public void extractsRegionsAndReducedImagesThroughImageIo() throws Exception
	{
		File file = File.createTempFile("tiles", ".png");
		BufferedImage image = new BufferedImage(300, 500, BufferedImage.TYPE_INT_RGB);
		image.setRGB(0, 499, Color.GREEN.getRGB());
		ImageIO.write(image, "png", file);
		AbstractImageLoader loader = new ImageCache().load(file.getPath());
		EncodedImage[] tiles = loader.extractRoi(new ImageRegion[] {TileLayout.PYRAMID.toTileInfo(Picture.tile((byte)1, (byte)0, (byte)1))}, null, null);
		BufferedImage tile = tiles[0].getImage();
		// Bounds count in lengths of the longer side, 500, so the level-1 tile at column 0, row 1
		// is 250 pixels square.
		assertEquals(250, tile.getWidth());
		assertEquals(250, tile.getHeight());
		// a second extraction reopens the file
		assertEquals(1, loader.extractRoi(new ImageRegion[] {TileLayout.PYRAMID.toTileInfo(Picture.thumbnail())}, null, null).length);
		// An aspect of 0.6 at zoom 100 gives a box 0.6 by 1, which is 60 by 100 pixels.
		BufferedImage reduced = (BufferedImage)loader.loadImage(new ImageRegion(ImageMath.boundsForAspect(0.6), 100), null);
		assertEquals(60, reduced.getWidth());
		assertEquals(100, reduced.getHeight());
		Files.delete(file.toPath());
		try
		{
			new ImageCache().load(file.getPath());
			// Reached only when load returns normally on the deleted file, which fails the test.
			assertTrue(false);
		}
		catch(ImageLoadException e)
		{
			assertTrue(e.getMessage().endsWith(".png"));
		}
	}

	@Test
	public void releasesAPhotoWhoseDataCannotBeRead() throws Exception
	{
		byte[] png = noisePng();
		File file = File.createTempFile("cut", ".png");
		// the header reads, the pixel data is cut short
		Files.write(file.toPath(), Arrays.copyOf(png, png.length / 2));
		Method loaded = AbstractImageLoader.class.getDeclaredMethod("isLoaded");
		loaded.setAccessible(true);
		// The region loader is built by reflection and opened with ensureOpen first, so it fails
		// on data it has already opened, while the cached loader fails on first use.
		Constructor<?> regionLoader = Class.forName("qnext.external.services.lib.image.decoder.NiplRegionLoader").getDeclaredConstructor(String.class);
		regionLoader.setAccessible(true);
		AbstractImageLoader regions = (AbstractImageLoader)regionLoader.newInstance(file.getPath());
		Method open = AbstractImageLoader.class.getDeclaredMethod("ensureOpen");
		open.setAccessible(true);
		open.invoke(regions);
		// Each loader must answer a failed extraction with null and be left not loaded.
		for(AbstractImageLoader loader : new AbstractImageLoader[] {new ImageCache().load(file.getPath()), regions})
		{
			assertNull(loader.extractRoi(new ImageRegion[] {TileLayout.PYRAMID.toTileInfo(Picture.thumbnail())}, null, null));
			assertFalse((Boolean)loaded.invoke(loader));
		}
		AbstractImageLoader info = new ImageCache().load(file.getPath());
		// Asking a fresh loader of the cut file for its frame count gives 0 and also leaves it not
		// loaded.
		assertEquals(0, info.getFrameCount());
		assertFalse((Boolean)loaded.invoke(info));
		AbstractImageLoader reduced = new ImageCache().load(file.getPath());
		try
		{
			// loadImage fails by throwing, not by returning null, and the loader must still be
			// left not loaded.
			reduced.loadImage(new ImageRegion(ImageMath.boundsForAspect(1), 100), null);
			assertTrue(false);
		}
		catch(ImageLoadException e)
		{
			assertFalse((Boolean)loaded.invoke(reduced));
		}
		Files.delete(file.toPath());
	}

	@Test
	public void aPhotoThatFailedIsNotDecodedAgain() throws Exception
	{
		byte[] png = noisePng();
		File file = File.createTempFile("cut", ".png");
		Files.write(file.toPath(), Arrays.copyOf(png, png.length / 2));
		AbstractImageLoader loader = new ImageCache().load(file.getPath());
		assertNull(loader.extractRoi(new ImageRegion[] {TileLayout.PYRAMID.toTileInfo(Picture.thumbnail())}, null, null));
		// the file could be read now, but the loader stays failed
		Files.write(file.toPath(), png);
		try
		{
			loader.loadImage(new ImageRegion(ImageMath.boundsForAspect(1), 100), null);
			assertTrue(false);
		}
		catch(ImageLoadException e)
		{
			assertEquals(4, loader.getState());
		}
		Files.delete(file.toPath());
	}

	/**
	 * Random pixels with the fixed seed 1 give the same bytes on every run, and noise barely
	 * compresses, so half of the file holds the header but cuts off the pixel data.
	 */
	private static byte[] noisePng() throws Exception
	{
		BufferedImage image = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
		Random random = new Random(1);
		for(int x = 0; x < 200; x++)
		{
			for(int y = 0; y < 200; y++)
			{
				image.setRGB(x, y, random.nextInt());
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	@Test
	public void paintsSvgDrawings()
	{
		qnext.external.services.lib.image.style.ComponentPainter painter = new qnext.external.services.lib.image.style.ComponentPainter(
			new java.io.ByteArrayInputStream(("<svg width='40' height='20'><rect x='0' y='0' width='40' height='20' style='fill:#FF0000;stroke:none'/></svg>").getBytes()));
		try
		{
			painter.load();
		}
		catch(Exception e)
		{
			throw new AssertionError(e);
		}
		// The preferred size follows the svg element's width and height.
		assertEquals(new java.awt.Dimension(40, 20), painter.getPreferredSize());
		BufferedImage out = new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics2D g = out.createGraphics();
		painter.paint(g);
		g.dispose();
		// The middle pixel, (20,10), lies inside the filled rectangle, so it must be red.
		assertEquals(Color.RED.getRGB(), out.getRGB(20, 10));
		// Text that is not XML parses to null, the case DefaultConfigurationStore.read checks
		// before it reads the root tag.
		assertNull(qnext.external.services.lib.util.text.xml.XmlUtil.parse("not xml"));
	}
}
