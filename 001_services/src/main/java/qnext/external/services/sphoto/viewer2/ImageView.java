/*
 * Paints one photo cell. Depending on the cached image's state it shows a zoom hint while loading,
 * the photo fitted and centred in the content bounds, or a loading text. On the paths that do not
 * select, the drawn picture comes from a soft-referenced rendering that is rebuilt on demand and
 * dropped when a new image loads. Paint also re-requests a fit at 140 by 140 when a redraw is
 * flagged, and photo updates either start a rotation toward the stored angle or repaint.
 */
package qnext.external.services.sphoto.viewer2;

import com.qnext.skin.Skin;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.lang.ref.SoftReference;

import qnext.external.services.common.gui.skin.CommonLocale;
import qnext.external.services.common.gui.skin.ImageUtil;
import qnext.external.services.common.gui.skin.SkinContainer;
import qnext.external.services.lib.image.DecodedImage;
import qnext.external.services.lib.image.EncodedImage;
import qnext.external.services.lib.image.ImageMath;
import qnext.external.services.lib.image.ImageRegion;
import qnext.external.services.lib.image.ImageSource;
import qnext.external.services.sphoto.cell.ImageMetrics;
import qnext.external.services.sphoto.cell.PhotoCell;
import qnext.external.services.sphoto.cell.ThumbnailPane;
import qnext.external.services.sphoto.photo.menu.layout.PhotoSkinLayout;
import qnext.external.services.sphoto.client.gui.skin.SkinLocalePhoto;
import qnext.external.services.sphoto.ui.model.Photo;
import qnext.external.services.sphoto.core.photo.PhotoDetail;
import qnext.external.services.sphoto.core.photo.image.PhotoImage;
import qnext.external.services.sphoto.view.ViewerState;

public class ImageView extends PhotoCell
{
    private static final boolean DEBUG = false;

    /**
     * Set when the cell must be fitted again on the next ready paint; onPaint clears it after
     * requesting the fit.
     */
    private boolean needsRedraw = true;
    /**
     * True until the first update, which adopts the stored angle without animating.
     */
    private boolean rotationPending = true;

    /**
     * Cached rendering of the current image;
     * cleared once a new image is loaded.
     */
    private SoftReference cachedRendering;

    public ImageView(PhotoSkinLayout skin, PhotoImage photo, ThumbnailPane wrapper)
    {
        super(skin, wrapper, photo);
    }

    @Override
    public void setImageMetrics(ImageMetrics imageMetrics)
    {
        super.setImageMetrics(imageMetrics);
        // A metrics change flags a redraw only when an image is already cached.
        if (null != getCachedImage())
            {
                needsRedraw = true;
            }
    }

    @Override
    public void onPaint(Graphics graphics)
    {
        final boolean isReady = isReady();
        final DecodedImage image;
        Rectangle shape;
        if (true == flat)
            {
                paintFullImage(graphics);
            }
        else
            {
                paintBorder(graphics);
            }

        image = getCachedImage();

        boolean warning = false;
        boolean loading = false;

        EncodedImage encodedImage = null;
        PhotoDetail imageDetail = null;
        if (image instanceof  ViewerState)
            {
                Photo photo = ((ViewerState) image).getPhoto();
                // A photo whose value has not reached its maximum is treated as a warning, and its
                // image is not painted.
                warning = (photo.getValue() != photo.getMaximum());
                // A non-zero index on the viewer state counts as still loading.
                loading = (0 != ((ViewerState) image).getIndex());
                encodedImage = image.getEncoded();
                if (null != encodedImage)
                    {
                        imageDetail = (PhotoDetail)
                                encodedImage.getUserData();
                    }
            }

        if (true == isReady)
            {
                // A ready cell that still needs loading shows the loading state and cancels any
                // pending redraw.
                if (true == needsLoad())
                    {
                        loading = true;
                        needsRedraw = false;
                    }
            }

        shape = getContentBounds();

        // Loading takes precedence over painting the image, and the text hint is the fallback for
        // no image or a warning.
        if (true == loading)
            {
                drawZoomHint(graphics);
            }
        else
            if ((null != image) && (true != warning))
                {
                    paintRotated((Graphics2D)graphics, shape.x, shape.y,
                            shape.width, shape.height);
                }
            else
                {
                    drawPanHint(graphics);
                    // A missing image requests another fit on the next ready paint, whereas a
                    // warning does not.
                    if (false == warning)
                        {
                            needsRedraw = true;
                        }
                }

        if (true == flat)
            {
                paintPreviewImage(graphics);
            }

        if (true == isMovie())
            {
                paintStateIcon(graphics);
            }

        if ((true == isReady) && (true == needsRedraw))
            {
                needsRedraw = false;
                // The fit is requested once per flagged redraw, since the flag is cleared first.
                updateForFit(new Dimension(140, 140));
            }
    }

    /**
     * Paints the current image into the given bounds.
     */
    @Override
    public void paintContent(Graphics2D graphics, int x, int y, int width, int height)
    {
        final DecodedImage image = getCachedImage();

        // Nothing is drawn without a cached image or its encoded form.
        if (null == image)
            {
                return;
            }

        final EncodedImage encodedImage = image.getEncoded();
        if (null == encodedImage)
            {
                return;
            }

        final ImageSource imageSource = encodedImage.getSource();
        // The picture comes as the photo is stored and is kept in proportion, centred in the
        // bounds; paintRotated turns it.
        final BufferedImage picture = imageSource.getBuffer();
        // With bounds of 200 by 100 and a 400 by 400 picture, the scale is 0.25, so the picture is
        // drawn 100 by 100 with x moved right by 50 and y unchanged.
        final double scale = Math.min((double)width / picture.getWidth(), (double)height / picture.getHeight());
        x += (width - (int)Math.round(picture.getWidth() * scale)) / 2;
        y += (height - (int)Math.round(picture.getHeight() * scale)) / 2;
        width = (int)Math.round(picture.getWidth() * scale);
        height = (int)Math.round(picture.getHeight() * scale);
        if ((true == thumbnailPane.canSelect()) || (true == flat))
            {
                // The region spans the whole picture, from the origin to its full width and
                // height.
                imageSource.drawRegion(new ImageRegion(ImageMath.boundsForAspect(
                        (double)picture.getWidth() / picture.getHeight()),
                        image.getRegion().getResolution()), false, graphics,
                        x, y, width, height, null);
            }
        else
            {
                Image img;
                // Locks the same monitor that onImageLoaded uses to clear the cache, so a
                // rendering built from the old image is never stored after the reset.
                synchronized (this)
                    {
                        img = (null == cachedRendering ? null
                                : (Image) cachedRendering.get());
                        if (null == img)
                            {
                                img = ImageUtil.toImage(imageSource.getBuffer());
                                // The garbage collector may clear a soft reference under memory
                                // pressure, and the rendering is then rebuilt on the next paint.
                                cachedRendering = new SoftReference(img);
                            }
                    }
                graphics.drawImage(img, x, y, width, height, null);
            }
    }

    /**
     * Loading...
     */
    public void drawPanHint(Graphics graphics)
    {
        String hint;

        // Flat cells show no text hint.
        if (true == flat)
            {
                return;
            }

        Skin.prepareGraphics(graphics);
        graphics.setFont(SkinContainer.getDefaultFont());
        hint =
                thumbnailPane.getSkin().getString(
                        SkinLocalePhoto.loadingText);
        int textLen = graphics.getFontMetrics().stringWidth(hint);
        // Centred horizontally with the baseline at half height: for a 140 wide cell and 60 pixels
        // of text, x is 40.
        graphics.drawString(hint, (getCellWidth() - textLen) / 2, getCellHeight() / 2);
    }

    public void drawZoomHint(Graphics graphics)
    {

        String hint;

        if (true == flat)
            {
                // As with the pan hint, flat cells draw no text here.
                return;
            }

        graphics.setFont(SkinContainer.getDefaultFont());
        hint =
                thumbnailPane.getSkin().getString(
                        CommonLocale.zoomHint);
        int textLen = graphics.getFontMetrics().stringWidth(hint);
        graphics.drawString(hint, (getCellWidth() - textLen) / 2, getCellHeight() / 2);
    }

    /**
     * Drops the cached rendering once a new image is loaded.
     */
    @Override
    public void onImageLoaded(DecodedImage image)
    {
        synchronized (this)
            {
                // Cleared under the lock that paintContent holds, so the next paint rebuilds the
                // rendering from the new image.
                cachedRendering = null;
            }
        requestRepaint();
    }

    /**
     * Called when the photo is updated;
     * starts a rotation if the stored rotation angle changed.
     */
    @Override
    public void onUpdated()
    {
        super.onUpdated();
        // A photo with no stored rotation counts as 0 degrees.
        final int degree = photo.getInt("RotationDegree", 0);
        if (true == rotationPending)
            {
                rotationPending = false;
                targetRotation = degree;
                currentRotation = degree;
            }
        // Only a change from the target angle starts a rotation; otherwise the panel is just
        // repainted.
        if (degree != targetRotation)
            {
                startRotation(degree);
            }
        else
            {
                getPanel().repaint();
            }
    }
}
