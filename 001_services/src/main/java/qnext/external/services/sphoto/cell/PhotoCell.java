package qnext.external.services.sphoto.cell;

import com.qnext.skin.InstanceCheckBox;
import com.qnext.skin.Skin;
import com.qnext.utility.Toolbox;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.lang.ref.Reference;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JViewport;
import javax.swing.Timer;
import javax.swing.border.Border;

import qnext.external.services.common.gui.skin.SkinComponent;
import qnext.external.services.lib.image.ImageTransforms;
import qnext.external.services.sphoto.gui.cells.layout.PhotoCellLayout;
import qnext.external.services.sphoto.core.photo.image.PhotoImage;
import qnext.external.services.sphoto.photo.menu.layout.PhotoSkinLayout;
import qnext.external.services.sphoto.thumbnail.view.ThumbnailView;

public abstract class PhotoCell extends PhotoPanel implements ActionListener
{
    public static final int DEFAULT_GAP = 5;
    public static final int SMALL_GAP = DEFAULT_GAP - 1;
    
    private static final String ELLIPSIS = "...";

    /**
     * Keys for cached borders.
     */
    private static class CacheKey implements Cloneable
    {
        private int width;
        private int height;
        private boolean selected;
        private boolean highlighted;
        private String type;
        private int hash;
        
        /**
         * Create a new key. 
         * 
         * @param width
         * @param height
         * @param selected
         * @param highlighted
         * @param type
         */
        public CacheKey(final int width, final int height, 
                final boolean selected, final boolean highlighted, final String type)
        {
            this.width = width;
            this.height = height;
            this.selected = selected;
            this.highlighted = highlighted;
            this.type = type;
            
            // Concatenate digits to create hash-code.
            hash = width * height;
            hash = 1000 * hash + (selected ? 1 : 0);
            hash = 1000 * hash + (highlighted ? 1 : 0);
            if (null != type)
                hash += type.hashCode();
        }
        
        /**
         * Equality check.
         * 
         * @param rhs
         * @return true if so
         */
        @Override
        public boolean equals(final Object rhs)
        {
            // Fields are compared cheapest first. The type check starts with a reference compare,
            // so equal references and two null types count as equal without calling equals().
            if (this == rhs)
                return true;
            else if (!(rhs instanceof CacheKey) )
                return false;
            final CacheKey r = (CacheKey)rhs;
            if (selected != r.selected)
                return false;
            else if (highlighted != r.highlighted)
                return false;
            else if (width != r.width)
                return false;
            else if (height != r.height)
                return false;
            else if (type != r.type)
			{
                // Once the references differ, a null on either side means only one type is null,
                // so the keys differ.
                if (null == r.type)
                	return false;
                else if (null == type)
                	return false;
                else if (false == type.equals(r.type))
                	return false;
			}
            
            return true;
        }
    
        /**
         * Hash code.
         * 
         * @return hash code
         */
        @Override
        public int hashCode()
        {
            return hash;
        }
    };
    
    /**
     * Border cache.
     */
    protected static Map imageCache = new HashMap();
    
    /**
     * Cell borders.
     */
    protected Border border;
    
    /**
     * Image metrics.
     */
    protected ImageMetrics imageMetrics;
    
    /**
     * Selected?;
     */
    protected boolean selected;
    
    /**
     * Hovered (mouse over)?
     */
    protected boolean hovered;
    
    /**
     * Highlight status.
     */
    protected boolean highlighted;
    
    /**
     * Check boxes?
     */
    protected boolean checkable;
    
    /**
     * Check-box.
     */
    protected InstanceCheckBox checkBox;
    
    /**
     * Reference to panel that this item belongs to.
     */
    protected ThumbnailPane thumbnailPane;
    
    /**
     * Position.
     */
    private Point position;
    
    /**
     * Use fixed size for panels?
     */
    private boolean useFixedSize;
    
    /**
     * Flag to indicate if listeners are added already.
     */
    private boolean listenersAdded;
    
    /**
     * Text color.
     */
    private static Color textColor;
    
    /**
     * Bounds of ellipsis string.
     */
    private static Rectangle2D ellipsisBounds;
    
    /**
     * Flat appearance (don't paint border)?
     */
    protected boolean flat;
    
    /**
     * Transform used during rotation (might be null).
     */
    protected AffineTransform transform;
    
    /** Animation timer. */
    private Timer animationTimer;
    
    /** Start for animations (rotation). */
    private int rotationStart;
 
    /** Target for animations (rotation). */
    protected int targetRotation; 
    
    /** Current value for animations (rotation). */
    protected int currentRotation; 
    
    /**
     * Offset for rotation.
     */
    protected int rotationOffset;
    
    /** 
     * Steps for animation. 
     */
    private int animationSteps = 8;
    
    /** 
     * Current step for animation. 
     */
    private int animationStep;
    
    /**
     * Set text color.
     * 
     * @param c
     */
    public static void setTextColor(final Color c)
    {
        textColor = c;
    }
    
    /**
     * Default constructor.
     * 
     * @param skin
     * @param panel
     * @param img
     */
    public PhotoCell(final PhotoSkinLayout skin, 
            final ThumbnailPane panel, final PhotoImage img)
    {
        super(skin, img);
        thumbnailPane = panel;
        updateBorder();
        
        // We use a fixed size for all thumbnails-based views!
        if (skin instanceof ThumbnailView)
        {
            useFixedSize = true;
        }
        
        // Default position.
        position = new Point(0, 0); 
    }
    
    /**
     * Install listeners.
     */
    public void installListeners()
    {
        // Idempotent: a second call returns at once, so the forwarding listeners are never
        // attached twice and events are not dispatched twice.
        if (true == listenersAdded)
            return;
        else 
            listenersAdded = true;
        
        // Without a parent panel no listeners are attached. Image metrics below are still taken
        // from thumbnailPane, so thumbnailPane itself must not be null here.
        if (null != thumbnailPane && null != thumbnailPane.panel)
        {
            // We get mouse events from the panel, translate their locations, and send them 
            // to the original panel instead.
            final JComponent comp = getPanel();
            
            {
                // Each event is moved into the parent panel's coordinates and redispatched there,
                // so the panel's own mouse handling sees clicks on this cell.
                final MouseListener l = new MouseListener()
                {
                    public void mouseClicked(MouseEvent e)
                    {
                        forwardMouseEvent(e);
                    }
     
                    public void mousePressed(MouseEvent e)
                    {
                        forwardMouseEvent(e);
                    }
    
                    public void mouseReleased(MouseEvent e)
                    {
                        forwardMouseEvent(e);
                    }
    
                    public void mouseEntered(MouseEvent e)
                    {
                        forwardMouseEvent(e);
                    }
    
                    public void mouseExited(MouseEvent e)
                    {
                        forwardMouseEvent(e);
                    }
                };
                
                comp.addMouseListener(l);
            }
            
            {
                final MouseMotionListener l = new MouseMotionListener()
                {
                    public void mouseDragged(MouseEvent e)
                    {
                        forwardMouseEvent(e);
                    }
    
                    public void mouseMoved(MouseEvent e)
                    {
                        forwardMouseEvent(e);
                    }
                };
                
                comp.addMouseMotionListener(l);                
            }
            
        }
    
        // Sets the preferred size from the pane's current metrics so the cell lays out correctly
        // before its first paint.
        setImageMetrics(thumbnailPane.getSelectionState());
    }
    
    /**
     * Forward (adjusted) mouse event to panel.
     * 
     * @param e
     */
    private void forwardMouseEvent(final MouseEvent e)
    {
        if (null != thumbnailPane && null != thumbnailPane.panel)
        {
            // Translation must happen before redispatch. Otherwise the panel would receive
            // coordinates relative to this cell.
            translateEvent(e);
            e.setSource(thumbnailPane.panel);
            thumbnailPane.panel.dispatchEvent(e);
        }
    }
    
    /**
     * Translate mouse event to get event location relative to panel.
     * 
     * @param e
     */
    private void translateEvent(final MouseEvent e)
    {
        // Adds this cell's offset within its parent, e.g. a click at (10, 10) in a cell placed at
        // (0, 120) becomes (10, 130).
        final Point p = getPanel().getLocation();
        e.translatePoint(p.x, p.y);
    }
    
    /**
     * Set selection state.
     * 
     * @param b
     */
    public void setSelected(final boolean b)
    {
        // Only update if selection state changed.
        final boolean changed = b != selected; 
        selected = b;
        // Repainting and notifying only on a real change keeps repeated setSelected calls with the
        // same value from flooding selection listeners.
        if (true == changed)
        {
            getPanel().repaint();
            thumbnailPane.dataModel.onChanged(); 
        }
    }
    
    /**
     * Get selection state.
     * 
     * @return selection state
     */
    public boolean isSelected()
    {
        return selected;
    }
    
    /**
     * Hovered (mouse over)?
     * 
     * @return true if so
     */
    public boolean isHovered()
    {
        return hovered;
    }
    
    /**
     * Set hovered field (mouse over item) and invoke repaint.
     * 
     * @param b
     */
    public void setHovered(final boolean b)
    {
        hovered = b;
        getPanel().repaint();
    }
    
    /**
     * Show or hide the keyboard focus, drawn as the highlight border, and invoke repaint.
     * 
     * @param b
     */
    public void setFocused(final boolean b)
    {
        highlighted = b;
        updateBorder();
        getPanel().repaint();
    }
    
    /**
     * Set overlay state
     */
    public void setOverlay(final boolean b)
    {
        // Cached image still valid?
        if (null != getCachedImage() )
            setCacheActive(b);
    }
    
    /**
     * Get check status. If check boxes are not used, this always returns true!
     * 
     * @return check status
     */
    public boolean isChecked()
    {
        // checkBox exists only while checkable is true. It is created when checkable is switched
        // on, so this dereference depends on that order.
        if (checkable)
            return checkBox.isSelected();
        else
            return true;
    }
    
    /**
     * Set check status (has no effect if checkable is false).
     * 
     * @param b
     */
    public void setChecked(final boolean b)
    {
        if (false == checkable)
            return;
        else
            checkBox.setSelected(b);
    }
    
    /**
     * Use checkboxes when drawing thumbnails.
     * 
     * @param b
     */
    public void setCheckable(final boolean b)
    {
        // Nothing to do if unchanged.
        if (b == checkable)
            return;
        else
            checkable = b;
        
        // A new check box is built on each switch from false to true. It starts checked, so every
        // item still counts as checked right after check boxes are turned on. Any toggle then
        // re-fires selection change, because isChecked() feeds the selection.
        if (true == checkable)
        {
            checkBox = skin.getSkin().getUtility().createTemplateCheckBox();
            
            checkBox.addItemListener(new ItemListener() 
            {
                public void itemStateChanged(ItemEvent e)
                {
                    thumbnailPane.dataModel.onChanged();            
                }
            });
            checkBox.setSelected(true);
            
            final GridBagLayout l = new GridBagLayout();
            final GridBagConstraints c = new GridBagConstraints();
            
            c.anchor = GridBagConstraints.NORTHWEST;
            c.fill = GridBagConstraints.NONE;
            c.gridheight = 1;
            c.gridwidth = 1;
            c.gridx = 0;
            c.gridy = 0;
            // Pins the box near the top-left corner. A weight of 1.0 in both axes pushes it
            // against the NORTHWEST anchor instead of centering it.
            c.insets = new Insets(1, 3, 0, 0);
            c.ipadx = 0; 
            c.ipady = 0;
            c.weightx = 1.0;
            c.weighty = 1.0;
            
            l.setConstraints(checkBox, c);                
            getPanel().setLayout(l);
            getPanel().add(checkBox);
        }
        else if (null != checkBox)
        {
            getPanel().remove(checkBox);
            checkBox = null;
            getPanel().revalidate();
            getPanel().repaint();
        }
    }
    
    /**
     * Set image metrics.
     * 
     * @param metrics
     */
    public void setImageMetrics(final ImageMetrics metrics)
    {
        imageMetrics = metrics;
        // A null metrics value is stored, but the preferred size is left as it was. Cell sizes
        // then fall back to the panel size.
        if (null == metrics)
            return;
     
        final int w = getPreferredWidth();
        final int h = getPreferredHeight();
        getPanel().setPreferredSize(new Dimension(w, h));
        getPanel().repaint();
    }
    
    /**
     * Paint border of cell.
     * 
     * @param g
     */
    public void paintBorder(final Graphics g)
    {
        // Safety call, update border before painting.
        updateBorder();
        
        // Try to use cached image, if available. 
        final int width = getCellWidth();
        final int height = getCellHeight();
        
        // The photo type is part of the key because updateBorder() picks a different border for
        // movies.
        final String type = photo.getString("Type");
        
        final CacheKey k = new CacheKey(width, height, selected, highlighted, type);
        BufferedImage cache = null;
        final Reference ref = (Reference)imageCache.get(k);
        if (null != ref)
        {
            cache = (BufferedImage)ref.get();
        }
        
        // If cache is empty, draw the image from scratch and add it to cache.
        if (null == cache)
        {
            // TYPE_3BYTE_BGR has no alpha channel. The image is therefore first filled with the
            // viewport background, so transparent parts of the border blend with the view behind
            // it.
            cache = new BufferedImage(width, height, BufferedImage.TYPE_3BYTE_BGR);
            final Graphics cacheGraphics = cache.getGraphics();
            cacheGraphics.setColor(thumbnailPane.getScrollPane().getViewport().getBackground());
            cacheGraphics.fillRect(0, 0, width, height);
            border.paintBorder(getPanel(), cacheGraphics, 0, 0, width, height);
            cacheGraphics.dispose();
            
            // Cached softly, so repeated paints of same-sized cells reuse one image until memory
            // is needed.
            imageCache.put(k, new SoftReference(cache));
        }
        
        g.drawImage(cache, 0, 0, null /* Container */);
    }
    
    /**
     * Paint full image of skin layout. Does not rotate!
     * 
     * @param g graphics context
     */
    protected void paintFullImage(final Graphics g)
    {
        final PhotoCellLayout layout = 
            (PhotoCellLayout)skin;
        final Image img = layout.getFullImage().getImage();
        final int width = getCellWidth();
        final int height = getCellHeight();
        final Graphics2D g2 = (Graphics2D)g;
        
        // Bicubic interpolation is used only while scaling the image to the cell size. Afterwards
        // the hint is set to nearest neighbour for the later painting on this context.
        g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
                RenderingHints.VALUE_INTERPOLATION_BICUBIC);
        g.drawImage(img, 0, 0, width, height, null);
        g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
                RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
    }
    
    /**
     * Paint preview image of skin layout. Does not rotate!
     * 
     * @param g graphics context
     */
    protected void paintPreviewImage(final Graphics g)
    {
        final PhotoCellLayout layout = 
            (PhotoCellLayout)skin;
        final Image img = layout.getPreviewImage().getImage();
        final int width = getCellWidth();
        final int height = getCellHeight();
        final Graphics2D g2 = (Graphics2D)g;
        
        g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
                RenderingHints.VALUE_INTERPOLATION_BICUBIC);
        g.drawImage(img, 0, 0, width, height, null);
        g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
                RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
    }

    
    /**
     * Paint icon for state (enabled/disabled, hovered) in top-left corner.
     * 
     * @param g graphics context
     */
    protected void paintStateIcon(final Graphics g)
    {
        // Selected items get the hover icon, all others the disabled icon.
        final PhotoSkinLayout layout = (PhotoSkinLayout)skin;
        // A missing icon in the skin just skips this step.
        final ImageIcon stateIcon = 
            true == selected ? layout.getHoverIcon() : layout.getDisabledIcon(); 
        if (null == stateIcon)
            return;
        
        final Insets insets = border.getBorderInsets(null);
        g.setPaintMode();
        // Drawn one pixel up and left of the border insets so the icon overlaps the inner edge of
        // the border.
        g.drawImage(stateIcon.getImage(), insets.left - 1, insets.top - 1, null);
    }
   
    /**
     * Paint caption text.
     * 
     * @param g graphics context
     * @param caption text to paint
     */
    public void paintCaption(final Graphics g, final String caption)
    {
        // If caption text is set and we paint a scrolling
        // layout, paint text now.
        if (null != caption && true == isScrollable())
        {
            // Prepare graphics context for text painting.
            Skin.prepareGraphics(g);
            
            final Color c = g.getColor();
            g.setColor(textColor);
            g.setFont(SkinComponent.getTextFont());
            final FontMetrics metrics = g.getFontMetrics();
            final int maxWidth;
            if (true == isScrollable())
            {
                final JViewport p = (JViewport)thumbnailPane.panel.getParent();
                final Dimension size = p.getViewSize();
                // Caption space is the view width minus the thumbnail and a 10 px margin, e.g. 300
                // - 50 - 10 = 240 px.
                maxWidth = ((int)size.getWidth()) - getCellWidth() - 10;
            }
            else
            {
                maxWidth = getPanel().getWidth() - getCellWidth() - 10;
            }
            
            // Measured once and kept in a static field for all cells, so it reflects the first
            // font and graphics context it was painted with.
            if (null == ellipsisBounds)
                ellipsisBounds = 
                    metrics.getStringBounds(ELLIPSIS, g);
            
            final Rectangle2D bounds = 
                metrics.getStringBounds(caption, g);
            
            final Color oldColor = g.getColor();
            final Rectangle2D frame;
            
            if (maxWidth < (int)bounds.getWidth())
            {
                frame = new Rectangle(maxWidth, (int)bounds.getHeight());
            }
            else
            {
                frame = new Rectangle((int)bounds.getWidth(), (int)bounds.getHeight());
            }
            
            final int x = 5 + getCellWidth();
            final int y = 2;
            g.setColor(oldColor);
            if (maxWidth < (int)bounds.getWidth())
            {
                final Shape oldClip = g.getClip();
                // The clip stops the caption short of the ellipsis slot, one pixel before it. The
                // "..." is then drawn at the right end of the frame, e.g. frame 240 px and
                // ellipsis 12 px gives a clip width of 227 and an ellipsis at x + 228.
                g.clipRect(x, y, (int)frame.getWidth() - (int)ellipsisBounds.getWidth() -1, (int)frame.getHeight());
                // getStringBounds returns a negative y equal to the ascent, so y - bounds.getY()
                // turns the top edge y into a text baseline.
                g.drawString(caption, x, y - (int)bounds.getY());
                g.setClip(oldClip);
                
                g.drawString(ELLIPSIS, x + ((int)frame.getWidth()) -  ((int)ellipsisBounds.getWidth()), y - (int)bounds.getY());
            }
            else
            {
                g.drawString(caption, x, y - (int)bounds.getY());
            }
            
            // Each following line sits one text height plus 3 px lower: dimensions first, file
            // size second.
            final int nly = y + ((int)bounds.getHeight() + 3); 
            
            final String width = "Width [Pixels]";
            final String theWidth = photo.getString(width);
            
            final String height = "Height [Pixels]";
            final String theHeight = photo.getString(height);
            
            // Dimensions are shown only when both attributes are present.
            if (null != theWidth && null != theHeight)
                g.drawString(theWidth + "x" + theHeight, x, nly - (int)bounds.getY());
            
            final String sizeName = "Size [Bytes]";
            final String size = Toolbox.bytesToDisplay(photo.getLong(sizeName), " bytes", " KB", " MB");
            g.drawString(size, x, nly + ((int)bounds.getHeight() + 3) - (int)bounds.getY());
            
            // Restore old color.
            g.setColor(c);
        }
    }
    
    /**
     * Get rotation relative to reference orientation.
     * 
     * @return relative orientation
     */
    public int getRelativeRotation()
    {
        // Rotation is measured from rotationOffset, so an offset of 90 with a current rotation of
        // 180 paints as a 90 degree turn.
        return currentRotation - rotationOffset; 
    }
    
    /**
     * Paint cell when it rotates! This method DOES NOT paint the border.
     * 
     * @param g2
     * @param x0
     * @param y0
     * @param width
     * @param height
     */
    public void paintRotated(final Graphics2D g2, 
            final int x0, final int y0, final int width, final int height)
    {
        final int rotation = getRelativeRotation();
        
        // Without settings the image size is unknown, so nothing is painted.
        if (null == settings)
            return;
        
        transform = ImageTransforms.getInstance().createTransform(
            rotation, x0, y0, width, height, settings.getWidth(), 
            settings.getHeight());
        
        AffineTransform oldTransform = null;
        // A null transform means no change to the context is needed, and the old transform is then
        // not restored either.
        if (null != transform)
        {            
            // Save old transform and install new one.
            oldTransform = g2.getTransform();
            g2.transform(transform);
        }

        // Paint cell. Upper left corner is at x0, y0 now.
        paintContent(g2, 0, 0, width, height);
        
        // Restore old transform.
        if (null != oldTransform)
        {
            g2.setTransform(oldTransform);
        }

    }

    /**
     * Paint item content.
     * 
     * @param g graphics context
     * @param x0 upper-left corner container
     * @param y0
     * @param width
     * @param height
     */
    public abstract void paintContent(Graphics2D g, 
            int x0, int y0, int width, int height);
    
    /**
     * Paint cell in flat mode (no borders)?
     * 
     * @param b
     */
    public void setFlat(final boolean b)
    {
        flat = b;
    }
    
    /**
     * Rectangle for content, not including borders.
     * 
     * @return rectangle
     */
    public Rectangle getContentBounds()
    {
        final int x0;
        final int y0;
        
        if (false == flat)
        {
            // With a border the content starts inside its insets. In flat mode a fixed 2 px margin
            // is used on every side. For example, a 60 px cell with 4 px insets on each side
            // leaves 52 px of content.
            final Insets insets = border.getBorderInsets(null);
            x0 = insets.left; y0 = insets.top;
        }
        else
        {
            x0 = 2;
            y0 = 2;
        }
        
        final int width = getContentWidth();
        final int height = getContentHeight();
        
        return new Rectangle(x0, y0, width, height);
    }
    
    /**
     * Get width of rectangle for content, not including borders.
     * 
     * @return width
     */
    public int getContentWidth()
    {
        final int left;
        final int right;
        
        if (false == flat)
        {
            final Insets insets = border.getBorderInsets(null);
            left = insets.left; right = insets.right;
        }
        else
        {
            left = 2;
            right = 2;
        }
        
        return getCellWidth() - left - right;
    }
    
    /**
     * Get height of rectangle for content.
     * 
     * @return height
     */
    public int getContentHeight()
    {
        final int top;
        final int bottom;
        
        if (false == flat)
        {
            final Insets insets = border.getBorderInsets(null);
            top = insets.top; bottom = insets.bottom;
        }
        else
        {
            top = 2;
            bottom = 2;
        }
        
        return getCellHeight() - top - bottom;
    }
    
    /**
     * Get cell width.
     * 
     * @return width
     */
    public int getCellWidth() 
    {
        final int width;
                
        // Thumbnail-based views use fixed sizes: 50 px in the scrolling list layout, 60 px
        // otherwise.
        if (true == useFixedSize)
        {
            if (isScrollable())
            {
                width = 50;
            }
            else
            {
                width = 60;
            }
        }
        else
        {
            // Without metrics the cell is a square as big as the smaller panel dimension.
            if (null == imageMetrics)
            {
                final Dimension panelSize = getPanel().getSize();
                width = Math.min(panelSize.width, panelSize.height);
            }
            else
            {
                width = imageMetrics.getThumbnailWidth();
            }
        }
        
        return width;
    }
    
    /**
     * Get cell height.
     * 
     * @return height
     */
    public int getCellHeight()
    {
        final int height;
        
        if (true == useFixedSize)
        {
            if (isScrollable())
            {
                height = 50;
            }
            else
            {
                height = 60;
            }
        }
        else
        {
            if (null == imageMetrics)
            {
                final Dimension panelSize = getPanel().getSize();
                height = Math.min(panelSize.width, panelSize.height);
            }
            else
            {
                height = imageMetrics.getThumbnailHeight();
            }
        }
        
        return height;
    }
    
    /**
     * Get preferred width of panel.
     * 
     * @return width
     */
    public int getPreferredWidth() 
    {
        int width = getCellWidth();
        if (true == useFixedSize)
        {
            // In the scrolling layout the cell spans the whole view width, leaving room beside the
            // thumbnail for the caption.
            if (true == isScrollable())
            {
                final JViewport p = (JViewport)thumbnailPane.panel.getParent();
                final Dimension dim = p.getViewSize();
                width = (int)dim.getWidth();
            }
        }

        return width;
    }
    
    /**
     * Get preferred height of panel.
     * 
     * @return height
     */
    public int getPreferredHeight()
    {
        return getCellHeight();
    }
    
    /**
     * Scrolling layout?
     * 
     * @return true if so
     */
    public boolean isScrollable()
    {
        return thumbnailPane.isUpdating();
    }
    
    /**
     * Start rotation of image (within cell). We support only 90 degree steps
     * at the moment.
     * 
     * @param t target angle
     */
    protected void startRotation(final int t)
    {
        rotationStart = currentRotation;
        
        // Direction is based on the pending target, not the current angle, so a second call during
        // an animation continues from where the first was headed. A target exactly 90 degrees
        // clockwise from it adds 90; anything else subtracts 90.
        final int normCurrent = ImageTransforms.normalizeAngle(targetRotation);
        final boolean direct = 
            (0 == normCurrent && 90 == t) || 
            (90 == normCurrent && 180 == t) || 
            (180 == normCurrent && 270 == t) || 
            (270 == normCurrent && 0 == t);
        
        // Rotate targetRotation left or right (counter-clockwise) for animation.
        if (true == direct)
        {
            targetRotation += 90;
        }
        else
        {
            targetRotation -= 90;
        }
        
        // Reset animation counter.
        animationStep = 0;
        
        // Animate rotation only if a single cell is selected.
        if (thumbnailPane.getSelectedItems().size() > 1)
        {
            // animationSteps belongs to this cell, so a multi-selection rotation ends only this
            // cell's animation on its next tick.
            animationSteps = 1;
        }
        else
        {
            animationSteps = 8;
        }

        // A running timer is reused. New targets only change the end point, and the step count is
        // reset.
        if (null == animationTimer)
        {
            animationTimer = new Timer(30, this);
            animationTimer.start();
        }
        
    }

    /**
     * Update animation state.
     */
    public void actionPerformed(ActionEvent e)
    {
        if (null != animationTimer && e.getSource() == animationTimer)
        {
            // Final state: the timer is dropped and all angles are normalized, so that later
            // direct-step checks compare like values.
            if (animationStep >= animationSteps)
            {
                // Stop timer and update status.
                animationTimer.stop();
                animationTimer = null;
                currentRotation = ImageTransforms.normalizeAngle(currentRotation);
                targetRotation = ImageTransforms.normalizeAngle(targetRotation);
                rotationStart = ImageTransforms.normalizeAngle(rotationStart);
                return;
            }
            
            // Update state and invoke repaint.
            ++animationStep;
            
            // Easing is 1 + ln(delta) / e. At step 1 of 8, delta = 0.125 and ln = -2.08, giving
            // about 0.235. At the last step ln(1) = 0, giving exactly the target. With 8 steps or
            // fewer, delta never falls below e^-e (about 0.066), so the factor stays positive.
            final double delta = (double)animationStep / animationSteps;
            if (1e-6 < Math.abs(delta))
            {
                final float deltaCurrent = 
                    (1.0f - ((float)-Math.log(delta) / (float)Math.E)); 
                currentRotation = (int)(rotationStart + 
                    deltaCurrent * (targetRotation - rotationStart));
            }
           
            getPanel().repaint();
        }
    }
    
    /**
     * Update border of cell.
     */
    private void updateBorder()
    {
        final boolean movie = isMovie();
        border = ((PhotoSkinLayout)skin).createLayout().getBorder(selected, highlighted, movie);
    }
    
    /**
     * Check if it is a movie.
     * 
     * @return true if movie
     */
    protected boolean isMovie()
    {
        final String type = photo.getString("Type");
        if (null == type)
        {
            return false;
        }
        return type.equals("Movie");
    }
    
    /**
     * Destroy state: 0 = alive, 1 = destroyed.
     */
    private int destroyState = 0;
    
    /**
     * Clean up.
     */
    @Override
    public void destroy()
    {
        // The first call marks the cell destroyed and runs the cleanup. Later calls return early,
        // so super.destroy() is not repeated.
        if (destroyState == 0)
        {
            synchronized (this)
            {
                if (destroyState == 0)
                {
                    destroyState = 1;
                }
            }
        }
        else if (destroyState == 1)
        {
            return;
        }
        
        super.destroy();
        
        // Cleared after the super call; methods that use thumbnailPane must not run on a destroyed cell.
        thumbnailPane = null;
    }

    /**
     * Get position.
     * 
     * @return this is the upper-left corner of this item
     */
    public Point getPosition()
    {
        return position;
    }
    
    /**
     * Set position.
     * 
     * @param p this is the upper-left corner of this item
     */
    public void setPosition(final Point p)
    {
        position = p;
    }

}
