/*
 * Encodes images through the standard ImageIO library, cropping and scaling the requested region
 * first when needed. The stream overload either writes the source unchanged or builds a new image
 * of the scaled size and fills it through copyRegion. It then checks that ImageIO has a writer for
 * the format name before encoding. The file overload opens a stream and delegates to the stream
 * overload. The nested ImageDrawer thread is a separate scale-and-draw path that waits on its own
 * monitor until an image observer reports completion.
 */
package qnext.external.services.lib.image.writer;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;
import javax.swing.JLabel;

import qnext.external.services.develop.log.ErrorLog;
import qnext.external.services.lib.image.format.ImageFormat;

/** Writer which uses the Java ImageIO APIs to write the image. */

public class JavaImageWriter extends AbstractImageWriter
{

    /**
     * Crops the parameter rectangle out of src and draws it, stretched to the scaled size, at the
     * top-left of dstImage; it returns whether drawing finished without a tracker error.
     * getSubimage shares src's pixels and throws RasterFormatException if the rectangle leaves
     * src's bounds. Example: a 100x50 region scaled to 200x100 is drawn at double size, and any
     * part of dstImage beyond 200x100 keeps its previous contents.
     */
    public boolean copyRegion (BufferedImage src, ImageWriteParams p, BufferedImage dstImage)
    {
        if (src == null
            || p == null
            || dstImage == null)
        {
            throw new IllegalArgumentException();
        }

        boolean ret = false;

        int scaledWidth = p.getScaledWidth();
        int scaledHeight = p.getScaledHeight();


        BufferedImage dst = src.getSubimage(p.getX() , p.getY(),
                p.getWidth(), p.getHeight());


        //Draw the region scaled into the destination image
        Graphics2D graphics2D = dstImage.createGraphics();
        boolean completed;
        completed = graphics2D.drawImage(dst,
                0,
                0,
                scaledWidth,
                scaledHeight,
                null);
        graphics2D.dispose();

        // drawImage returns false while pixels are still being delivered; in that case a
        // MediaTracker waits on dstImage, and the tracker needs a Component, which the throwaway
        // JLabel supplies.
        if (!completed)
        {
            // wait for the image to finish drawing
            JLabel lbl = new JLabel();
            MediaTracker tracker = new MediaTracker(lbl);
            tracker.addImage(dstImage, 1);
            try
            {
                tracker.waitForAll();
                if (!tracker.isErrorAny())
                {
                    ret = true;
                }
            } catch (InterruptedException ex)
            {
                // Interruption is logged and leaves the result false.
                ErrorLog.error(ex.getClass().getName() + " @ JavaImageWriter :: write : " + ex.getMessage());
            }
        }
        else
        {
            ret = true;
        }

        return ret;
    }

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

        int scaledWidth = p.getScaledWidth();
        int scaledHeight = p.getScaledHeight();

        BufferedImage dstImage = null;

        // Fast path: with a 640x480 src, region (0,0,640,480) and scaled size 640x480, nothing
        // changes, so src itself is encoded without a copy.
        if (src.getWidth() == scaledWidth && src.getHeight() == scaledHeight
                && p.getHeight() == scaledHeight && p.getWidth() == scaledWidth
                && p.getX() == 0 && p.getY() == 0)
        {
            //If the source is the same size as the region, just use
            //what's there already.
            dstImage = src;
        }
        else
        {
            //If the source needs to be scaled or cropped,
            //the region of src is transferred to the dstImage.
            int type = src.getType();
            // The BufferedImage constructor rejects TYPE_CUSTOM, so a custom source maps to ARGB
            // when it has alpha and to RGB otherwise.
            if (type == BufferedImage.TYPE_CUSTOM)
            {
                type = src.getColorModel().hasAlpha() ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB;
            }
            // Reuses src's image type, or a standard RGB type when src's type is custom. The
            // result of copyRegion is ignored, so a partial copy is still written.
            dstImage = new BufferedImage(scaledWidth, scaledHeight, type);
            copyRegion(src, p, dstImage);
        }

        ImageFormat compressType = p.getCompressType();
        String formatName = compressType.getName();

        // Both the null name and the name that no ImageIO writer knows surface as
        // ImageWriteException rather than as a false return.
        if (formatName == null)
        {
            throw new ImageWriteException("Unknown compressType: " + compressType);
        }

        if (!ImageIO.getImageWritersByFormatName(formatName).hasNext())
        {
            throw new ImageWriteException("Unsupported format: " + formatName + ".");
        }

        return  ImageIO.write(dstImage, formatName, outputStream);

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

        // The file is opened, and so created or truncated, before the format is checked; the
        // finally block closes it whether the write returns or throws.
        FileOutputStream outputStream = new FileOutputStream(outputFile);

        try
        {
            return write(src, p, outputStream);
        }
        finally
        {
            outputStream.close();
        }
    }

    /**
     * Scales source to width by height with getScaledInstance and draws the result into
     * destination on its own thread, with done recording completion.
     */
    class ImageDrawer extends Thread {
        private Image destination;
        private Image source;
        private int srcWidth;
        private int srcHeight;
        private int width;
        private int height;
        private boolean done = false;

        public ImageDrawer(Image destination, Image source, int srcWidth,
                           int srcHeight, int width, int height) {
            this.destination = destination;
            this.source = source;
            this.srcWidth = srcWidth;
            this.srcHeight = srcHeight;
            this.width = width;
            this.height = height;
        }

        @Override
        public void run() {
            Image scaled = null;
            Graphics g = null;
            try {
                scaled = source.getScaledInstance(width, height,
                        Image.SCALE_DEFAULT);
                g = destination.getGraphics();
                done = g.drawImage(scaled, 0, 0, width, height, imageObserver);
            } finally {
                g.dispose();
                scaled.flush();
            }
            // If drawing did not finish at once, the thread blocks on its own monitor until the
            // observer sets done and calls notifyAll; otherwise it wakes any thread already
            // waiting on it.
            if (!done) {
                try {
                    synchronized (this) {
                        while (!done) {
                            wait();
                        }
                    }
                }  catch (InterruptedException ex)
                {
                    ErrorLog.error(ex.getClass().getName() + " @ ImageDrawer :: run : " + ex.getMessage());
                }
            } else {
                synchronized (this) {
                    notifyAll();
                }
            }
        }

        public boolean isDone() {
            return done;
        }

        /**
         * Sets done when a frame finishes, the full image finishes or an error occurs, so done
         * also becomes true on failure; returning false tells the image producer that no further
         * updates are needed.
         */
        private ImageObserver imageObserver = new ImageObserver() {
            public boolean imageUpdate(Image image, int infoflags, int x,
                                       int y, int width, int height) {
                /**
                 * If a frame or the whole image is complete, or an error
                 * occurred, set the done flag.
                 */
                if ((infoflags & (FRAMEBITS | ALLBITS | ERROR)) != 0) {
                    done = true;
                    synchronized (ImageDrawer.this) {
                        ImageDrawer.this.notifyAll();
                    }
                }

                return false;
            }
        };

    }
}
