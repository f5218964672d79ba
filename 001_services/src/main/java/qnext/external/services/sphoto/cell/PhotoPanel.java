package qnext.external.services.sphoto.cell;

import com.qnext.skin.InstancePanel;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.geom.Rectangle2D;
import java.lang.reflect.InvocationTargetException;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.plaf.PanelUI;

import qnext.external.services.common.data.NodeKey;
import qnext.external.services.common.data.cache.CachedImage;
import qnext.external.services.common.data.interf.DataListener;
import qnext.external.services.common.data.treenode.NodeIdentity;
import qnext.external.services.common.gui.SkinnedPanel;
import qnext.external.services.common.gui.skin.SkinComponent;
import qnext.external.services.common.gui.skin.SkinContainer;
import qnext.external.services.develop.log.ErrorLog;
import qnext.external.services.lib.image.DecodedImage;
import qnext.external.services.lib.image.ImageMath;
import qnext.external.services.lib.image.ImageRegion;
import qnext.external.services.lib.io.binary.Callback;
import qnext.external.services.lib.task.view.AbstractTask;
import qnext.external.services.lib.task.view.Task;
import qnext.external.services.lib.task.view.TaskOwner;
import qnext.external.services.lib.task.view.TaskState;
import qnext.external.services.lib.task.view.TaskView;
import qnext.external.services.lib.holder.ObjectHolder;
import qnext.external.services.lib.external.util.lifecycle.Disposer;
import qnext.external.services.sphoto.viewer2.ImageLayout;
import qnext.external.services.sphoto.view.ViewerLayoutState;
import qnext.external.services.sphoto.skin.viewer.StandalonePhotoPanel;
import qnext.external.services.sphoto.photo.menu.layout.PhotoSkinLayout;
import qnext.external.services.sphoto.ui.model.Photo;
import qnext.external.services.sphoto.core.photo.image.PhotoImage;
import qnext.external.services.sphoto.ui.view.SelectView;
import qnext.external.services.sphoto.ui.view.UpdateView;

/**
 * Base class for photo views: holds the assigned photo, its rendering settings
 * and the paint scheduling.
 */
public abstract class PhotoPanel extends TaskView
{
	////
	//// Associated photo model object
	////
	
	/** config */
	protected SkinContainer skin;
	
	/** ui */
	private InstancePanel panel;
	
	/** assigned data */
	protected PhotoImage photo;
	
	/** rendering settings */
	protected ImageLayout settings;
	
	/** image selection state */
	private ImageRegion currentImage = null;
	
	/* true once image data loading has begun */
	private boolean loaded = false;
	
	/* cached decoded image */
	protected CachedImage cachedImage;
	
	/* evented output data */
	private SelectView outSelectView;
	
	/* evented input data */
	private UpdateViewAdapter inUpdateView;
	
	/* receives progress values */
	protected ProgressView childView;
	
	/* overlay view */
	protected Overlay overlay;
	
	////
	//// Shared flags and state
	////
	
	/* loading progress values */
	protected Photo progressValue;
	
	/* might need to resize after load */
	private Dimension pendingSize;
	/**
	 * Listens on the panel and reports each new size to resizeTo.
	 */
	private ResizeListener componentListener;
	
	/* invoked when photo data updates */
	private DataListener updateListener = new DataListener()
	{		
		@Override
		public void onChanged( Object photoTag )
		{
			// check photo
			if ( false == isActive() ) return;
			if ( false == photo.isDecodable() ) return;
			
			// decode image on first update
			if ( false == loaded )
			{
				// read image data
				loaded = settings.load( photo, true );
				
				// can't proceed if we could not begin decoding
				if ( false == loaded ) return;
			}
			
			// The load above can deactivate the task or fail to begin decoding, so both conditions
			// are checked again here.
			if ( false == isActive() || false == loaded ) return;
			
			// might have an old dimension pending that we did not use on load
			Dimension useSize = null;
			// A size held back while the image was not loaded is used once and then cleared, so a
			// later update reads the live panel size.
			if ( null != pendingSize )
			{
				useSize = pendingSize;
				pendingSize = null;
			}
			else
			{
				useSize = getPanel().getSize();
			}

			// set correct size
			onResize( useSize );

			// update display
			onUpdated();
		}
	};
	
	/* paint delegate */
	private PanelUI panelUI = new PanelUI()
	{	
		@Override
		public void paint( Graphics gg, JComponent c )
		{
			// A standalone panel paints even without an active decodable photo; other panels skip
			// painting until a photo is ready.
			if ( false == ( PhotoPanel.this instanceof StandalonePhotoPanel ) )
			{
				if ( false == isActive() || false == photo.isDecodable() ) return;
			}
			
			Graphics g = null;
			try
			{
				// Painting works on a copy of the graphics context, so the colour set below and
				// any state changed by onPaint never leak back to Swing's context.
				g = gg.create();
				
				g.setColor( panel.getComponentTemplate().getAttributes().getForeground() );
				// The time of the last paint drives scheduleRepaint's throttle.
				lastPaintTime = System.currentTimeMillis();
				onPaint( g );
			}
			catch ( Exception ex )
			{
				// A failing subclass paint is printed and swallowed so it cannot break the Swing
				// paint cycle.
				ex.printStackTrace();
			}
			finally
			{
				// Only the copy is disposed; the caller's context stays valid.
				if ( null != g ) g.dispose();
			}
		}
	};
	
	////
	//// Asynchronous paint scheduling
	////
	
	private static final boolean ENABLED = true;
	
	/** time since last paint requested before request is posted */
	private static final int PAINT_DELAY_MS = 30;
	
	/** time since last paint allowed before request is posted */
	private static final int FRAME_DELAY_MS = 30 + 3;
	
	/** invokes repaint */
	private Timer repaintTimer;
	
	/** when last paint occurred */
	private long lastPaintTime;
	
	/** repaint request */
	private RepaintTimerListener timerListener = new RepaintTimerListener();
	
	/* shutdown sequencing */
	private int destroyState = 0;
	
	public PhotoPanel( final PhotoSkinLayout skinLayout, PhotoImage photo )
	{
		// setup
		this.photo = photo;
		// The layout must also be a SkinContainer and a SkinComponent; any other type fails here
		// with a ClassCastException.
		this.skin = (SkinContainer)skinLayout;
		this.componentListener = new ResizeListener();
		
		// ensure UI is built on the swing thread
		Runnable buildUI = new Runnable()
		{
			public void run()
			{
        		SkinnedPanel panelGUI = new SkinnedPanel( (SkinComponent)skinLayout );
        		panelGUI.setUserData( PhotoPanel.this );
				attachPanel( panelGUI );
			}
		};
		if ( false == SwingUtilities.isEventDispatchThread() )
		{
			try
			{
				// Blocks until the panel is built, so the panel exists before this constructor
				// returns; if interrupted it may still be unset.
				SwingUtilities.invokeAndWait( buildUI );
			}
			catch ( InterruptedException e )
			{
				ErrorLog.log( e );
			}
			catch ( InvocationTargetException e )
			{
				ErrorLog.log( e );
			}
		}
		else
		{
			buildUI.run();
		}
		
		// setup defaults
		this.progressValue = new Photo( 0, 0, 1 );
		this.settings = new ImageLayout();
    }
		
    public void attachPanel( final InstancePanel panelGUI )
    {
		// ensure we run on the event dispatch thread
		if ( false == SwingUtilities.isEventDispatchThread() )
		{
			try
			{
				// Re-enters on the dispatch thread and blocks until done, so callers on other
				// threads see the panel attached when this returns.
				SwingUtilities.invokeAndWait( new Runnable()
				{
					public void run()
					{
						try
						{
							attachPanel( panelGUI );
						}
						catch ( Exception ex )
						{
							ex.printStackTrace();
						}
					}
				});
			}
			catch ( Exception ex )
			{
				ex.printStackTrace();
			}
			return;
		}
		
		// if already attached, swap out old
		if ( null != this.panel ) detachPanel();
		
		// assign current
		this.panel = panelGUI;
		
		// add hooks
		panelGUI.setUI( panelUI );
		panelGUI.addComponentListener( componentListener );
		panelGUI.repaint();
    }
    
	/** @return true if a photo is assigned and is decodable */
	public boolean isReady()
	{
		return isActive() && photo.isDecodable();
	}
	
	/** @return true if load or calculation is needed */
	public boolean needsLoad()
	{
		// True only when nothing has loaded and the settings hold no calculation yet.
		return ( false == loaded && false == settings.hasSize() );
	}
	
    protected void detachPanel()
    {
    	// swap out old
        panel.removeComponentListener( componentListener );
        // Drops the paint delegate from the panel; must run before the panel is reused or this
        // view released.
        panel.setUI( null );		
    	
    	// remove extra hooks on new style instance panels
    	if ( panel instanceof SkinnedPanel )
    	{
    		((SkinnedPanel)panel).setUserData( null );
    	}
    }

    public UpdateView getInUpdateView()
    {
    	// Created lazily on first request; the same adapter is returned after that.
    	if ( null == inUpdateView ) inUpdateView = new UpdateViewAdapter();
        return inUpdateView;
    }

	public SelectView getOutSelectView()
	{
		return outSelectView;
	}

	public void setOutSelectView( SelectView view )
	{
		this.outSelectView = view;
	}

	/** @return the associated photo's name */
	public String getName()
	{
		return photo.getString( "Name" );
	}
    
    /** @return the cached rendered photo */
    protected DecodedImage getCachedImage()
    {
    	// Null until the first decoded image arrives through the update view.
    	if ( null == cachedImage ) return null;
    	return (DecodedImage)cachedImage.get();
    }
    
    protected void setCacheActive( boolean state )
    {
    	// Expects cachedImage to be set already; called before it exists this throws a
    	// NullPointerException.
    	cachedImage.setActive( state );
    }
    
    /** @return identity details of the associated photo */
    public NodeIdentity getPhotoDetails()
    {
    	return photo.getDetails();
    }

    /** @return a render task */
    @Override
    protected Task createRenderTask()
    {
    	return new RenderTask( this );
    }

    /** @return standalone paint logic without scheduling */
    public PanelUI getPanelUI()
    {
    	return panelUI;
    }

    ////
    //// Paint scheduling
    ////
    
    /** causes a non-instant repaint request on first call within a time interval */
    /**
     * Readies the panel for an interaction drawn over it: the panel is painted without waiting
     * for the frame delay.
     */
    public void prepareInteraction()
    {
    	scheduleRepaint( true );
    }

    protected void requestRepaint()
    {
    	scheduleRepaint( false );
    }
    
    /** causes a repaint, optionally instant, or at frame rate within a time interval */
    protected synchronized void scheduleRepaint( boolean immediate )
    {
    	// Only one pending timer at a time; further requests are merged into it.
    	if ( null != repaintTimer ) return;
    	
    	// When lastPaintTime is still 0 no paint has happened, and the request goes straight to
    	// the dispatch thread.
    	long elapsed = System.currentTimeMillis() - lastPaintTime;
    	/* pre-existing timer or already within time interval */
    	if ( (false == ENABLED) || ( 0 != lastPaintTime && elapsed < FRAME_DELAY_MS && false == immediate ) )
    	{
    		// Waits out the rest of the frame; after a paint 10 ms ago it waits 33 - 10 = 23 ms.
    		repaintTimer = new Timer( FRAME_DELAY_MS - (int)elapsed, timerListener );
    		repaintTimer.setRepeats( false );
    		repaintTimer.start();
    	}
    	else
    	{
    		// Repaint is posted rather than run, since this may be called off the dispatch thread.
    		SwingUtilities.invokeLater(new Runnable()
    		{
				public void run()
				{
		    		getPanel().repaint();
				}
    		});
    	}
    }

    ////
    //// Subclass hooks
    ////

    /** invoked when image data is decoded */
    protected abstract void onImageLoaded( DecodedImage image );

    /** invoked after data updates, once the size is applied */
    protected void onUpdated()
    {
	}
    
	/** nothing is displayed unless first filled with data */
    protected void onPaint( Graphics gg )
    {
    }

    /** invoked during initial load and on resize events */
    protected void onResize( Dimension googleTile )
    {
    }
	
    @Override
    public void destroy()
	{
    	// multi-threaded shutdown
        if ( destroyState == 0 )
        {
        	synchronized(this)
        	{
        		if ( destroyState == 0 )
        		{
                    destroyState = 1;
        		}
        	}
        }
        else
        if ( destroyState == 1 )
        {
	        return;
        }

        // Stops the task view first, so no render task keeps using the fields cleared below.
        super.destroy();
        
    	// un-listen
        detachPanel();
		
		// list for destruction
		Object[] holdCollection = new Object[] 
		{
				 inUpdateView
			   , updateListener
   			   , progressValue
			   , componentListener
   			   , settings
		};
		// Released together, then cleared so that further callbacks find null.
		Disposer.dispose( holdCollection );
        inUpdateView = null;
        updateListener = null;
        progressValue = null;
        componentListener = null;
        settings = null;
        photo = null;
        overlay = null;
        childView = null;
    	skin = null;
        currentImage = null;
        outSelectView = null; // never destroyed
        panelUI = null;
	}
    
    public void setChildView( ProgressView view )
    {
    	childView = view;
    	// A newly attached view is at once given the current progress.
    	if ( null != childView ) childView.onProgressChanged( progressValue );
    }
    
    public void setOverlay( Overlay overlay )
    {
    	this.overlay = overlay;
    }
    
    /** @return true if the region changed or nothing is cached yet */
    public boolean updateImage( ImageRegion data )
    {
    	boolean isChanged = false;
    	
    	/* compare with current */
    	ImageRegion oldValue = getCurrentImage();
    	
    	// A missing earlier region always counts as a change.
    	if ( (null != oldValue && false == data.isSame( oldValue )) || null == oldValue )
    	{
    		isChanged = true;
    	}
    	
    	/* check cache */
    	if ( false == isChanged && null == getCachedImage() )
    	{
    		isChanged = true;
    	}
    	
    	if ( true == isChanged )
    	{
    		/* update value */
    		setCurrentImage( data );
    	}
    	
    	return isChanged;
    }
    
    public void setCurrentImage( ImageRegion value )
    {
    	this.currentImage = value;
    	// Requires an output select view to be set; each change is sent as a one-element region
    	// array.
    	getOutSelectView().select( new ObjectHolder( new ImageRegion[] { value }) );
    }
    
    /** @return region */
    public ImageRegion getCurrentImage()
    {
    	return currentImage;
    }
    
    /** reset region */
    public void clearCurrentImage()
    {
    	this.currentImage = null;
    }
    
    /** @return parsed XML descriptor for this skinned panel */
    public SkinContainer getSkin()
    {
    	return skin;
    }

    /** @return image formatting descriptor */
    public ImageLayout getSettings()
    {
    	return settings;
    }
    
    /** @return alterable panel layout */
	public JComponent getPanel()
	{
		return panel;
	}
	
	/** @return width/height */
	public double getAspectRatio()
	{
		// Returns infinity or NaN while the panel has zero height.
		return (double)getPanel().getWidth() / (double)getPanel().getHeight();
	}
	
	/** @return loading progress values */
	public Photo getProgressValue()
	{
		return progressValue;
	}
	
	////
	//// Panel event handler
	////
	
	private class ResizeListener implements ComponentListener
	{
		public void componentResized( ComponentEvent e )
		{
			resizeTo( e.getComponent().getSize() );
		}
		public void componentHidden( ComponentEvent e ){}

		public void componentShown( ComponentEvent e ){}
		
		public void componentMoved( ComponentEvent e ) {}
	}
	
	/** applies the size now, or keeps it until the image is loaded */
	public void resizeTo( Dimension size )
	{
		// Empty or collapsed sizes from layout passes are ignored.
		if ( 0 >= size.getWidth() || 0 >= size.getHeight() ) return;

		// apply or wait
		if ( false == ( this instanceof StandalonePhotoPanel ) && ( false == isActive() || false == loaded ) )
		{
			this.pendingSize = size;
		}
		else
		{
			onResize( size );
		}
	}
	
	/** apply the minimum size */
	public void updateForSize( Dimension size )
	{
		if ( 0 >= size.getWidth() || 0 >= size.getHeight() ) return;
		
		// Zoom comes from the panel size measured against the image's own pixel size.
		int currentZoom = ImageMath.computeZoom( (int)size.getWidth(), (int)size.getHeight(), settings.getWidth(), settings.getHeight() );
        ImageRegion data = new ImageRegion();
        data.setZoom( currentZoom );
        data.setBounds( ImageMath.boundsForAspect( settings.getScale() ) );
        updateImage( data );
	}
	
	/** apply whole image in size */
	public void updateForFit( Dimension size )
	{
		if ( 0 >= size.getWidth() || 0 >= size.getHeight() ) return;

        ImageRegion data = new ImageRegion();
        
        // The picture comes as the photo is stored, not turned: the region is taken in it.
        boolean across = 90 == settings.getRotationDegree() % 180;
        
        // The ratio of the panel's aspect to the image's; for an 800x400 panel and a 1.0 image it
        // is 2.0.
        Rectangle2D.Double bounds = ImageMath.boundsForAspect( (double)size.width / size.height / ( across ? 1 / settings.getScale() : settings.getScale() ) );
        
        // Regions narrower than a whole unit are centred; a width of 0.5 moves x by 0.25.
        if ( bounds.width < 1 )
        {
        	bounds.x += (1 - bounds.width) / 2;
        }
        
        if ( bounds.height < 1 )
        {
        	bounds.y += (1 - bounds.height) / 2;
        }
        
        /* bounds the image is fitted to */
        Rectangle2D.Double fit = settings.getSourceBounds();
        if ( across ) fit = new Rectangle2D.Double( 0, 0, fit.height, fit.width );
        
        // Only the part inside the photo is asked for, so the picture has the cell's shape.
        bounds = (Rectangle2D.Double)bounds.createIntersection( fit );
        data.setBounds( bounds );
        
        double d0 = Math.min( fit.getWidth(), bounds.getWidth() );
        double d1 = Math.min( fit.getHeight(), bounds.getHeight() );
        
        /* choose least constraining dimension */
        double minFit = Math.max( d0, d1 );
        
        /* apply in view units */
        data.setZoom( (int)Math.round( Math.max( size.width, size.height ) / minFit ) );
        
        updateImage( data );
	}
	
	////
	//// Utility classes
	////
	
	private class UpdateViewAdapter implements UpdateView
	{
		public void onUpdate( ObjectHolder photoList )
		{
			// The holder must carry a DecodedImage array; only its first element is used.
			DecodedImage image = ((DecodedImage[])(Object[])photoList.getValue())[ 0 ];

			/* cache results for re-rendering without an associated photo */
			if ( false == image instanceof ViewerLayoutState )
			{
				cachedImage = new CachedImage( image );
				setCacheActive( true );
			}

			/* post process results */
			onImageLoaded( image );
		}
	}
	
	private class RepaintTimerListener implements ActionListener
	{
		public void actionPerformed( ActionEvent e )
		{
			// One-shot timer: it is cleared before rescheduling, since scheduleRepaint returns
			// early while a timer exists.
			repaintTimer.stop();
			repaintTimer = null;
			// Forces an immediate repaint now that the frame delay has passed.
			scheduleRepaint( true );
		}
	}
	
	////
	//// Threaded logic
	////
	
    private class RenderTask extends AbstractTask
    {
		public RenderTask( TaskOwner view )
		{
			super( view );
		}
		
		@Override
		public TaskState onStart()
		{
    		NodeKey key = getPhotoDetails().getDuid();

    		/* reset selection state to reflect this new photo */
    		getOutSelectView().reset( key );
			
			/* start listening to photo data */
			if ( null != photo ) photo.addDataChangeListener( updateListener );

			/* apply current data */
			addStateCallback( TaskState.STARTED, new Callback()
			{
				public void execute()
				{
					updateListener.dispatch( photo );
				}
			});
			
			return super.onStart();
		}
		
		@Override
		public TaskState onStop()
		{
			/* stop listening to photo data */
			if ( null != photo ) photo.removeDataChangeListener( updateListener );
			
			return super.onStop();
		}
    }
}
