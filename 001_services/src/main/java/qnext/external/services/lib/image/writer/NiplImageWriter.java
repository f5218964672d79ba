/*
 * Encodes JPEG output through a native image processor. The crop rectangle becomes fractions of
 * the source's larger side, and the scaled size becomes a single maximum dimension. The stream
 * overload runs the processor and copies the encoded bytes to the stream; the file overload opens
 * a file only for JPEG and then delegates. Any format other than JPEG is rejected with
 * ImageWriteException before any work is done.
 */
package qnext.external.services.lib.image.writer;

import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import qnext.external.services.lib.image.EncodedImage;
import qnext.external.services.lib.image.ImageRegion;
import qnext.external.services.lib.image.format.ImageFormat;
import qnext.external.services.lib.image.nipl.NativeImageProcessor;

public class NiplImageWriter  extends AbstractImageWriter
{
    @Override
    public boolean write (BufferedImage src, ImageWriteParams p, OutputStream outputStream)
            throws ImageWriteException, IOException
    {
        if (src == null
                || p == null
                || outputStream == null)
        {
            throw new IllegalArgumentException();
        }

        ImageFormat compressType = p.getCompressType();

        boolean ret = false;

        if (compressType == ImageFormat.JPEG)
        {
            NativeImageProcessor imageProcessor = new NativeImageProcessor();

            // Every exception inside this block, including an IOException from writing the bytes,
            // is printed and becomes a false return rather than propagating.
            try
            {
                ImageRegion imageRegion = new ImageRegion();
                Rectangle2D.Double region = normalizeRegion(new Rectangle
                        (p.getX(), p.getY(), p.getWidth(), p.getHeight()),
                        src.getWidth(), src.getHeight());
                imageRegion.setRegion(region);
                // Only the larger scaled dimension is passed; for example, 200x150 gives a maximum
                // size of 200.
                imageRegion.setMaxSize(Math.max(p.getScaledWidth(), p.getScaledHeight()));

                // The same index tags the render request and later retrieves its encoded result;
                // the processor is driven in the order process, render, process all, fetch,
                // destroy.
                int index = 0;
                imageProcessor.processImage(src);
                imageProcessor.renderOutput(imageRegion, compressType, .5, index);
                imageProcessor.processAll();

                EncodedImage encodedImage = imageProcessor.getOutputImage(index);

                imageProcessor.destroy();

                outputStream.write(encodedImage.getBytes());
                outputStream.flush();
                ret = true;
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        else
        {
            throw new ImageWriteException("The requested format type: " + compressType +
                    " is not supported." );
        }

        return ret;
    }

    @Override
    public boolean write (BufferedImage src, ImageWriteParams p, File outputFile)
            throws ImageWriteException, IOException
    {
        if (src == null
                || p == null
                || outputFile == null)
        {
            throw new IllegalArgumentException();
        }

        ImageFormat compressType = p.getCompressType();

        boolean ret = false;

        if (compressType == ImageFormat.JPEG)
        {
            FileOutputStream fos = new FileOutputStream(outputFile);
            ret = write(src, p, fos);
            fos.close();
        }
        else
        {
            throw new ImageWriteException("The requested format type: " + compressType +
                    " is not supported." );
        }

        return ret;
    }

    // Scales the region relative to the larger of the image's dimensions.
    private Rectangle2D.Double normalizeRegion(Rectangle rect, int width, int height)
    {
        // Example: an 800x600 image with region (100,50,400,300) gives maxDim 800 and fractions
        // (0.125, 0.0625, 0.5, 0.375); both axes are divided by the same value, so the region
        // keeps its aspect ratio.
        int maxDim = Math.max(width, height);

        double x = ((double)rect.x) / maxDim;
        double y = ((double)rect.y) / maxDim;
        double w = ((double)rect.width) / maxDim;
        double h = ((double)rect.height) / maxDim;

        Rectangle2D.Double normalizedRegion = new Rectangle2D.Double(x, y, w, h);

        return normalizedRegion;
    }
}
