/*
 * Composites one layer onto a BufferedImage: an overlay image or a ComponentPainter scaled into a
 * destination rectangle, optionally turned about the centre of its bounds, then an optional
 * caption with a dark offset shadow. Two constructors take a fixed destination (manual mode),
 * while the third leaves the destination to draw(), which anchors the overlay at the bottom-right
 * of the image or, failing that, puts it at the origin at its natural size. setText, setRotation
 * and setLabel affect later draw calls, and each draw paints straight into the held image.
 */
package qnext.external.services.lib.image;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;

import qnext.external.services.lib.image.style.ComponentPainter;

public class ImageLayer {
    // Configurations
    public static final int   MODE_FIT                              = 1;
    public static final int   ANCHOR_BOTTOM_RIGHT                   = 10;
    /**
     * Both colours use alpha 128 of 255, so the caption and its shadow blend with the picture
     * underneath.
     */
    private static final Color highlightColor                       = new Color(255, 255, 255, 128);
    private static final Color shadowColor                          = new Color(0, 0, 0, 128);
    private static final boolean                    enabled           = true;

    protected               BufferedImage image                     = null;
    protected               Rectangle2D               bounds        = null;
    protected               String                    text          = null;
    private                 Rectangle2D               textBounds    = null;
    private                 Font                      font          = null;
    protected               Image                     overlayImage  = null;
    protected               ComponentPainter          painter       = null;
    private double                           rotation      = 0;
    protected               Rectangle2D               destination   = null;
    /**
     * Holds MODE_AUTO or MODE_MANUAL; those are instance fields whose initialisers run before any
     * constructor body, so the assignments below see 1 and 2.
     */
    protected               int                       sizeMode;
    protected               int MODE_AUTO = 1;
    protected               int MODE_MANUAL = 2;
    /**
     * anchor and fitMode stay -1 in manual mode, where computeAnchoredBounds is never reached.
     */
    protected               int                       anchor        = -1;
    protected               int                       fitMode       = -1;
    private                 String                    label         = "";

    protected ImageLayer() {
    }

    public ImageLayer(BufferedImage image, Rectangle2D bounds, Image overlayImage, Rectangle2D destination) {
        this.image        = image;
        this.bounds      = bounds;
        this.overlayImage = overlayImage;
        this.destination  = destination;
        this.sizeMode    = MODE_MANUAL;
    }

    public ImageLayer(BufferedImage image, Rectangle2D bounds, ComponentPainter painter, Rectangle2D destination) {
        this.image        = image;
        this.bounds      = bounds;
        this.painter      = painter;
        this.destination  = destination;
        this.sizeMode    = MODE_MANUAL;
    }

    /**
     * image must be non-null because its size is read here; destination stays null until draw
     * computes it.
     */
    public ImageLayer(BufferedImage image, Image overlayImage, int anchor, int fitMode) {
        this.image        = image;
        this.bounds      = new Rectangle2D.Double(0, 0, image.getWidth(), image.getHeight());
        this.overlayImage = overlayImage;
        this.anchor       = anchor;
        this.fitMode      = fitMode;
        this.sizeMode    = MODE_AUTO;
    }

    /**
     * Returns the drawImage result only on the overlay-image path; the painter path leaves it
     * false, and drawImage itself gives false while the image is still loading.
     */
    public boolean draw(ImageObserver observer) {
        boolean drawn = false;
        Graphics2D g2d  = null;

        try {
            g2d = image.createGraphics();
            g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION,     RenderingHints.VALUE_INTERPOLATION_BICUBIC);
            g2d.setRenderingHint(RenderingHints.KEY_ALPHA_INTERPOLATION, RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,      RenderingHints.VALUE_ANTIALIAS_ON);
            g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            // Auto mode recomputes the destination on every call, so a later draw places the
            // overlay afresh from the current image and overlay sizes.
            if(sizeMode == MODE_AUTO) {
                if(!computeAnchoredBounds())
                    resetBounds();
            }
            else if(sizeMode == MODE_MANUAL) {
            }
            // Graphics2D.rotate takes radians; because it is applied before anything is drawn, the
            // overlay and the caption are both turned about the centre of bounds.
            if(rotation != 0)
            	g2d.rotate(-rotation, bounds.getX() + (bounds.getWidth()/2), bounds.getY() + (bounds.getHeight()/2));
            if(destination != null) {
            	// Saved so that the translate and scale below affect only the overlay, and the
            	// caption is laid out in the rotated but unscaled space.
            	AffineTransform transform = g2d.getTransform();
            	g2d.translate(destination.getX(), destination.getY());
                if(null != overlayImage) {
					// Maps the overlay's natural size onto the destination; for example, a 200x100
					// overlay drawn into a 100x100 destination is scaled 0.5 horizontally and 1.0
					// vertically.
					g2d.scale(destination.getWidth() / overlayImage.getWidth(null),
							destination.getHeight() / overlayImage.getHeight(null));
	                drawn = g2d.drawImage(overlayImage, 0, 0, observer);
                }
                else {
                	// Scale the painter's preferred size onto the destination
					Dimension preferredSize = painter.getPreferredSize();
					g2d.scale(destination.getWidth() / preferredSize.getWidth(),
							destination.getHeight() / preferredSize.getHeight());
    				painter.paint(g2d);
                }
				g2d.setTransform(transform);
            }
            if(text != null && textBounds != null && text.length() > 0) {
                if(font != null)
                    g2d.setFont(font);
                TextLayout layout      = new TextLayout(text, g2d.getFont(), g2d.getFontRenderContext());
                // TextLayout bounds are measured from the baseline origin, so their y is negative
                // for glyphs above the baseline.
                Rectangle2D layoutBounds = layout.getBounds();
                double             scaleX       = textBounds.getWidth() / layoutBounds.getWidth();
                double             scaleY       = textBounds.getHeight()/ layoutBounds.getHeight();

                // Moves the origin so that the scaled glyph box lands on textBounds. For example,
                // textBounds (10,20,100,30) and layout bounds (0,-12,50,15) give scales 2 and 2,
                // and a translation of (10, 20+24=44), so the glyph tops fall at 44-24=20.
                g2d.translate(Math.round(textBounds.getX() - (layoutBounds.getX() * scaleX)),
                		Math.round(textBounds.getY() - (layoutBounds.getY() * scaleY)));
                AffineTransform transform = g2d.getTransform();
                g2d.scale(scaleX, scaleY);

                g2d.setPaint(shadowColor);
                // The one-unit offset is in scaled space, so the shadow sits scaleX by scaleY
                // pixels down and to the right of the highlight text.
                g2d.translate(1, 1);
                    g2d.drawString(text, 0, 0);
                g2d.translate(-1, -1);
                
                g2d.setPaint(highlightColor);
                g2d.drawString(text, 0, 0);

                g2d.setTransform(transform);
            }
        }
        finally {
            // Disposing in finally releases the graphics context even when the painter or the text
            // layout throws.
            if(g2d != null)
                g2d.dispose();
        }
        
        return drawn;
    }

    /**
     * Example: for a 1000x800 image and a 300x50 overlay, the size is min(200,300) by min(80,50) =
     * 200x50, placed at (795,745), 5 pixels in from the corner. A false result makes draw fall
     * back to resetBounds.
     */
    private boolean computeAnchoredBounds() {
        boolean computed = true;

        if(sizeMode == MODE_AUTO) {
            Rectangle r = new Rectangle();
            // destination is replaced before the checks, so a failed computation leaves a partial
            // rectangle that resetBounds then overwrites.
            destination = r;

            if(fitMode == MODE_FIT) {
                // Each axis is capped on its own, at a fifth of the image width and a tenth of its
                // height, so the overlay's aspect ratio can change.
                r.width  = Math.min(image.getWidth() / 5, overlayImage.getWidth(null));
                r.height = Math.min(image.getHeight() / 10, overlayImage.getHeight(null));
            }
            else
                computed = false;

            if(anchor == ANCHOR_BOTTOM_RIGHT) {
                r.x = image.getWidth() - r.width - 5;
                r.y = image.getHeight() - r.height - 5;
            }
            else
                computed = false;
        }
        else
            computed = false;

        return computed;
    }

    /**
     * Needs a non-null overlayImage; it places the overlay at the origin at its natural size.
     */
    private void resetBounds() {
        destination = new Rectangle(0, 0, overlayImage.getWidth(null), overlayImage.getHeight(null));
    }
    
    
    @Override
	public String toString() {
		// label starts empty, so by default this is just the hash code.
		return label + hashCode();
	}
    
    public void setLabel(String string) {
    	label = string;
    }

	public void setText(String text, Font font, Rectangle2D textBounds) {
		this.text = text;
		this.font = font;
		this.textBounds = textBounds;
	}
	
	public void setRotation(double angle) {
		rotation = angle;
	}
}
