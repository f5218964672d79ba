/*
 * Draws a single photo preview. Image-loaded events and initialize only request a repaint, and
 * onPaint does the work: it takes the cached decoded image, hands any viewer state it carries to
 * the overlay and page listener, and draws the image centred at a size fitted to the panel.
 * Resizes with a zero dimension are ignored, and destroy is guarded so the inherited teardown runs
 * once across repeated calls.
 */
package qnext.external.services.sphoto.viewer2;

import java.awt.Dimension;
import java.awt.Graphics;

import qnext.external.services.lib.external.util.lifecycle.Destroyable;
import qnext.external.services.lib.image.DecodedImage;
import qnext.external.services.lib.image.EncodedImage;
import qnext.external.services.lib.image.ImageMath;
import qnext.external.services.lib.image.ImageRegion;
import qnext.external.services.lib.image.ImageSource;
import qnext.external.services.sphoto.cell.PhotoPanel;
import qnext.external.services.sphoto.photo.menu.layout.PhotoSkinLayout;
import qnext.external.services.sphoto.ui.model.Photo;
import qnext.external.services.sphoto.view.photo.PageListener;
import qnext.external.services.sphoto.core.photo.PhotoOverlay;
import qnext.external.services.sphoto.core.photo.image.PhotoImage;

/**
 * Panel that displays a preview of a photo
 */
public class PreviewImagePanel extends PhotoPanel implements Destroyable
{
	/**
	 * 0 until destroy first runs, then 1. It is used only as the destroy guard.
	 */
	private int renderState = 0;

	/** Told when the displayed photo changes; null for none **/
	private PageListener pageListener;
	
	@Override
	protected void onResize( Dimension size )
	{
		// A collapsed panel (zero width or height) is skipped, so updateForSize never sees an
		// empty size.
		if( 0 == size.getWidth() || 0 == size.getHeight() )
		{
			return;
		}
		
		this.updateForSize( size );
	}
	
	
    public PreviewImagePanel( PhotoSkinLayout host, PhotoImage image )
    {
        super( host, image );
    }

    public void setPageListener( PageListener listener )
    {
        this.pageListener = listener;
    }

    /**
     * Asks for the first paint, which loads the picture
     */
    public void initialize()
    {
        this.requestRepaint();
    }

    /**
     * Image-changed callback
     */
    @Override
    public void onImageLoaded( DecodedImage decodedImage )
    {
        this.requestRepaint();
    }
    
    private void applyImageData( DecodedImage decodedImage )
    {
        // Only decoded images that are viewer states carry a region, overlay and photo. Others are
        // drawn without updating those.
        if( decodedImage instanceof qnext.external.services.sphoto.view.ViewerState )
        {
        	qnext.external.services.sphoto.view.ViewerState imageState = (qnext.external.services.sphoto.view.ViewerState)decodedImage;
        	this.notifyViewUpdate( imageState.getRegion(), imageState.getOverlay() );
        	this.setImageLocation( imageState.getPhoto() );
        }
    }
    
    /**
     * Stores the displayed photo and passes it on to the child view
     */
    private void setImageLocation( Photo location )
    {
    	this.progressValue = location;
		if( null != this.childView )
		{
			this.childView.setProgressValue( location );
		}
		if( null != this.pageListener )
		{
			this.pageListener.onPageChanged( location );
		}
    }

    /**
     * Passes the region's orientation and the largest size to the overlay
     */
    private void notifyViewUpdate( ImageRegion currentRegion, PhotoOverlay overlay )
    {
    	// The check is on this panel's own overlay. The incoming overlay gets the settings'
    	// rotation and maximum dimension and is then registered as a listener on it.
    	if( this.overlay != null )
    	{
        	overlay.setOrientation( this.settings.getRotationDegree() );
        	overlay.setMaxExtent( this.settings.getMaxDimension() );
    		this.overlay.addListener( overlay );
    	}
    }

    /** 
     * Paints the cached image centered in the panel
     */
    @Override
    public void onPaint( Graphics g )
    {
        DecodedImage decodedImage = super.getCachedImage();
        
        Dimension size = this.getPanel().getSize();
        // With nothing cached yet, the panel is resized to its current size and the paint ends, so
        // the image is drawn on a later paint.
        if( decodedImage == null )
        {
        	this.resizeTo( size );
            return;
        }
        
    	this.applyImageData( decodedImage );
    	EncodedImage encodedImage = decodedImage.getEncoded();
        
        if( null == encodedImage )
        {
        	return;
        }
        ImageSource source = encodedImage.getSource();
        ImageRegion decodedRegion = decodedImage.getRegion();
    	
        int x = 0;
        int y = 0;
        int panelWidth = (int)size.getWidth();
        int panelHeight = (int)size.getHeight();
        // fitExtent gives the base extent from the panel and settings sizes. The scale then sets
        // the other side, treated as width over height.
        int renderedExtent = ImageMath.fitExtent( panelWidth, panelHeight, this.settings.getWidth(), this.settings.getHeight() );
        
        double zoomFactor = this.settings.getScale();
        
        int verticalExtent;
        int horizontalExtent;

        // For a scale above 1, the width is the full extent and the height shrinks. For example,
        // panel 400x300, extent 300 and scale 1.5 give height 200, x = 50 and y = 50, drawn at
        // 300x200.
        if( zoomFactor > 1)
        {
        	 verticalExtent = (int)Math.round( (1/zoomFactor) * renderedExtent );
        	 if( renderedExtent < panelWidth )
        	 {
        		 x += (panelWidth - renderedExtent) / 2;
        	 }
        	 y += (panelHeight - verticalExtent) / 2;
        	 horizontalExtent = renderedExtent;
        }
        else
        {
        	// For a scale of 1 or less, the height is the full extent and the width shrinks. For
        	// example, panel 400x300, extent 300 and scale 0.75 give width 225. y stays 0 because
        	// 300 is not below 300, and x = 175 / 2 = 87 by integer division.
        	horizontalExtent = (int)Math.round(zoomFactor * renderedExtent);
            if( renderedExtent < panelHeight )
            {
            	 y += (panelHeight - renderedExtent) / 2;
            }
            x += (panelWidth - horizontalExtent) / 2;
            verticalExtent = renderedExtent;
        }
        
        
        source.drawRegion( decodedRegion, false, g, x, y, horizontalExtent, verticalExtent, null );
    }

	@Override
	public void destroy()
	{
		// The first call sets the flag and tears down. Later calls see 1 and return.
		if( this.renderState == 0 )
		{
			synchronized( this )
			{
				if( this.renderState == 0 )
				{
					this.renderState = 1;
				}
			}
		}
		else if( this.renderState == 1 )
		{
			return;
		}
		super.destroy();
	}
}
