package qnext.external.services.sphoto.album.view;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;

import qnext.external.services.lib.image.DecodedImage;
import qnext.external.services.lib.image.EncodedImage;
import qnext.external.services.lib.image.ImageTransforms;
import qnext.external.services.sphoto.cell.PhotoCell;
import qnext.external.services.sphoto.cell.ThumbnailPane;
import qnext.external.services.sphoto.core.photo.image.PhotoImage;
import qnext.external.services.sphoto.photo.menu.layout.PhotoSkinLayout;
import qnext.external.services.sphoto.photo.model.item.PhotoItem;

/**
 * Thumbnail cell of a photo file on this computer: draws the decoded picture fitted into the cell.
 */
public class PhotoFileCell extends PhotoCell
{
    private final File file;

    /** Whether the photo's rotation is still to be taken without turning the picture **/
    private boolean rotationPending = true;

    public PhotoFileCell(PhotoSkinLayout skin, ThumbnailPane pane, File file, PhotoItem item)
    {
        super(skin, pane, item);
        this.file = file;
        // This cell is the select view's view; the select view calls back into it from the reader
        // thread.
        setOutSelectView(new FileSelectView(this, file, item));
    }

    public File getFile()
    {
        return file;
    }

    /**
     * The border, the picture turned by the photo's rotation, and the name beside it in the list
     * layout.
     */
    @Override
    protected void onPaint(Graphics g)
    {
        if (false == flat)
        {
            paintBorder(g);
        }
        Rectangle content = getContentBounds();
        paintRotated((Graphics2D)g, content.x, content.y, content.width, content.height);
        paintCaption(g, getName());
    }

    /**
     * Asks for the picture in the size of the cell's content.
     */
    @Override
    protected void onResize(Dimension size)
    {
        // Asks for the content size, not the whole cell, so the border and caption take no picture
        // pixels.
        updateForSize(new Dimension(getContentWidth(), getContentHeight()));
    }

    /**
     * Turns the picture to the photo's rotation: at once the first time, later by turning it.
     */
    @Override
    protected void onUpdated()
    {
        int degree = photo.getInt(PhotoImage.ROTATION, 0);
        // On the first update the cell takes the rotation as it stands, with no turning from 0.
        if (rotationPending)
        {
            rotationPending = false;
            targetRotation = degree;
            currentRotation = degree;
        }
        // Compared with the target as ImageTransforms normalizes it; a different rotation starts a
        // turn, while the same one only repaints.
        if (degree != ImageTransforms.normalizeAngle(targetRotation))
        {
            startRotation(degree);
        }
        else
        {
            getPanel().repaint();
        }
    }

    @Override
    public void paintContent(Graphics2D g, int x0, int y0, int width, int height)
    {
        DecodedImage image = getCachedImage();
        EncodedImage encoded = (null == image) ? null : image.getEncoded();
        BufferedImage picture = (null == encoded) ? null : encoded.getImage();
        // Nothing is drawn until the picture is decoded, nor into an empty area, which also keeps
        // the scale from being zero.
        if (null == picture || 0 >= width || 0 >= height)
        {
            return;
        }
        // Fits the picture keeping its aspect: a 400x300 picture in 200x200 gets scale 0.5 and is
        // drawn 200x150 at y0 + 25.
        double scale = Math.min((double)width / picture.getWidth(), (double)height / picture.getHeight());
        int w = (int)Math.round(picture.getWidth() * scale);
        int h = (int)Math.round(picture.getHeight() * scale);
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(picture, x0 + (width - w) / 2, y0 + (height - h) / 2, w, h, null);
    }

    @Override
    protected void onImageLoaded(DecodedImage image)
    {
        // Only repaints; the picture is taken from the cache when painting.
        requestRepaint();
    }
}
