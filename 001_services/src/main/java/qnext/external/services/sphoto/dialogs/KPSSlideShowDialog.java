/*
 * Shows photos from a PhotoViewer model in a skinned dialog with an overlay panel laid over the
 * image panel, and steps through them from the keyboard. setPhotoViewPanel and setModel must both
 * run before setVisible(true), because showing reads the shared window configuration and may read
 * the model's screen pane. Showing places the window in one of three ways: centred over that pane
 * when no size is saved, at the saved size and location, or maximized. Window states use codes 1
 * (minimized), 2 (maximized) and 3 (restored). The maximized state is detected by comparing the
 * window bounds with the skin's maximize rectangle. Hiding writes size and location back into the
 * configuration and leaves the photo view's slideshow mode.
 */
package qnext.external.services.sphoto.dialogs;

import com.qnext.skin.ApplicationBridge;
import com.qnext.skin.ComponentBounds;
import com.qnext.skin.InstancePanel;
import com.qnext.skin.InstanceQuery;
import com.qnext.skin.Skin;
import com.qnext.skin.SkinException;
import com.qnext.skin.SkinWindow;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import qnext.external.services.common.gui.SkinnedPanel;
import qnext.external.services.common.gui.skin.ResizeableGuiConfiguration;
import qnext.external.services.common.gui.skin.SkinnedDialog;
import qnext.external.services.common.gui.skin.DialogKernel;
import qnext.external.services.sphoto.cell.GuiConfigHolder;
import qnext.external.services.sphoto.cell.PhotoView;
import qnext.external.services.sphoto.client.gui.skin.SkinLocalePhoto;
import qnext.external.services.sphoto.client.gui.skin.SlideshowPanel;
import qnext.external.services.sphoto.viewer.PhotoViewer;

/**
 * Full Screen View dialog
 */
public class KPSSlideShowDialog extends SkinnedDialog implements
                ComponentListener , qnext.external.services.lib.external.util.lifecycle.Destroyable 
{	
    /** 
     * Preload thumbnail image dimensions
     */
    public static final Dimension PRELOAD_THUMBNAIL_IMAGE_DIMENSION = new Dimension (200,200);
    
    /**
     * State of the object: 0 while alive, 1 once destruction has started
     */
    private int destroyState = 0;

    /**
     * Dialog configuration in skin
     */
    private ResizeableGuiConfiguration windowConfig;

    /**
     * The photo view the slideshow was started from
     */
    private PhotoView photoView;
 
    /**
     * Only stored and returned through the accessors below, and cleared by destroy.
     */
    private qnext.external.services.lib.graph.build.BuildGraph buildGraph;

    /**
     * the controller that switches between the photos
     */
    private PhotoViewer model;

    /**
     * Component where the image will be displayed
     */
    private InstancePanel imageViewPanel;

    /**
     * Compoment where the navigation controls will be displayed
     */
    private InstancePanel overlayPanel;
    
    /**
     * Window bounds recorded just before a maximize moves the window, and reapplied by state 3;
     * while still null, a restore leaves the bounds alone.
     */
    public Rectangle lastFrameBounds;

    /**
     * @param viewer
     */
    public void setModel( PhotoViewer viewer) 
    {
        // Must be set before any key press and before setVisible(true) when no size is saved,
        // since both paths call the model without a null check.
        model = viewer;
    }

    public KPSSlideShowDialog( DialogKernel parent) throws SkinException 
    {
    	super( parent);
    }

    /**
     * Takes the dialog configuration from the given photo view.
     */
    public void setPhotoViewPanel( PhotoView thumbnailViewPanel) 
    {
        // The host's configuration must be a GuiConfigHolder or the cast throws; the thumbnail
        // configuration it returns is the object this dialog later writes size, location and the
        // maximized flag into.
        windowConfig = ((GuiConfigHolder)thumbnailViewPanel.getHost().getGuiConfiguration()).getThumbnailConfig();
        photoView = thumbnailViewPanel;
    }

    /**
     * Expects the content panel to be a SlideshowPanel, because the image viewer pane is taken
     * from it by a cast.
     */
    public void jbInit() throws Exception {
        // display the photo 
        imageViewPanel = ((SlideshowPanel)getContentPanel()).getImageViewerPane();
        
        overlayPanel = new SkinnedPanel( getContentPanel());
        
        // Bounds are skin expressions evaluated against the parent, so these four make the overlay
        // start at the parent's origin and cover its full width and height.
        ComponentBounds bnd = overlayPanel.getComponentBounds();
        bnd.setX( "0");
        bnd.setY( "0");
        bnd.setWidth( "Parent.Width");
        bnd.setHeight( "Parent.Height");

        overlayPanel.getFrameComponent().setSkinBounded( true);
        // The overlay is attached under the image view panel and then realized from the current
        // skin using its own template.
        overlayPanel.getFrameComponent().realizeParent( imageViewPanel, overlayPanel);
        overlayPanel.getFrameComponent().realizeComponent( getContentPanel().getSkinApi().getSkin(), overlayPanel, overlayPanel.getComponentTemplate());
        
        // Registered so that componentHidden can save the window geometry each time the dialog is
        // hidden.
        addComponentListener( this);

        // The tagged minimize control exists only in some skins, so it is hidden only when the
        // lookup finds it.
        InstanceQuery instance = getSkinContentPane().findTaggedComponent( "Title.Minimize");
        if( null != instance) {
            instance.getBaseComponent().setVisible( false);
        }
        
        
        
        // Space and Right both advance, while Left and Backspace both go back; Escape goes through
        // setVisible(false), so it also fires componentHidden.
        this.addKeyListener( new KeyAdapter () {

            @Override
            public void keyPressed( KeyEvent event) {
                switch ( event.getKeyCode()) {
                    case KeyEvent.VK_ESCAPE:
                        setVisible( false);
                        break;
                    // show the next photo
                    case KeyEvent.VK_SPACE:
                        // fall trough
                    case KeyEvent.VK_RIGHT:
                        model.showNext();
                        break;
                    // show the previous photo
                    case KeyEvent.VK_LEFT:
                        // fall trough
                    case KeyEvent.VK_BACK_SPACE:
                        model.showPrevious();
                        break;
                    default:
                        break;
                }
            }            
        });  
 
        // Relayouts once, so the new overlay bounds take effect.
        getSkinContentPane().resizeComponents();
    }
    
    
    /**
     * Leaves the image viewer as the only child of its parent container, gives it a 2 pixel side
     * margin, hides the bottom-right resize background if the skin has one, and sets the plain
     * full view title.
     */
    public void removeNavigationControls() {
        
        
        // hide all the controls from our panel, except the image
        // viewer control
        Container c = imageViewPanel.getParent();
        c.removeAll();
        c.add( imageViewPanel);

        ComponentBounds bnd = imageViewPanel.getComponentBounds();
        bnd.setX( "2");
        bnd.setY( "0");
        // Width subtracts the x offset on both sides: in an 800 pixel wide parent, x is 2 and the
        // width is 796, which leaves 2 pixels on the right.
        bnd.setWidth( "Parent.Width -2*tag{this}.x");
        bnd.setHeight( "Parent.Height");

        imageViewPanel.getFrameComponent().setSkinBounded( true);
        
        InstanceQuery instance = getSkinContentPane().findTaggedComponent( "Resize.BottomRight.Background");
        if( null != instance) {
            instance.getBaseComponent().setVisible( false);
        }
      
        this.getSkinContentPane().setTitle( getLocalizedString(SkinLocalePhoto.fullViewDlgTitle));
    }    
    
    /**
     * A null or empty name gives the plain full view title; otherwise the name is appended
     * straight after the slideshow title text, and no separator is added here.
     */
    public void setFileNameInTitle( String name) {
        String title = null;
        if( null != name && name.length() > 0) {
            title = getLocalizedString(SkinLocalePhoto.slideShowDlgTitle) + name;
        } else {
            title = getLocalizedString(SkinLocalePhoto.fullViewDlgTitle);
        }
        this.setTitle( title);
    }
    
    
    /**
     * Show or hide the dialog.
     * @param visibility
     */
    @Override
    public void setVisible( boolean visibility) {
    	
        // Position is only set when showing; hiding goes straight to the superclass.
        if( true == visibility ) {
            
            Dimension scrnSize = Toolkit.getDefaultToolkit().getScreenSize();
            
            // Centring example: a pane at (100,50) sized 800x600 and a 400x300 dialog give x = 100
            // + (800-400)/2 = 300 and y = 50 + (600-300)/2 = 200, which are then clamped to the
            // screen.
            if( null == windowConfig.getSize()) {
                Component kernelPanel = model.getScreen().getSkinPane();
                Dimension kernelSize = kernelPanel.getSize();
                // getLocationOnScreen throws IllegalComponentStateException when the pane is not
                // showing on screen.
                Point kernelLocation = kernelPanel.getLocationOnScreen();
                int locSetX = kernelLocation.x + ( kernelSize.width - this.getWidth())/2;
                int locSetY = kernelLocation.y + ( kernelSize.height - this.getHeight())/2; 

                if( locSetX < 0)
                    locSetX = 0;
                if( locSetY < 0)
                    locSetY = 0;

                // The edge clamp runs after the zero clamp, so the right and bottom edges take
                // priority: a dialog wider than the screen ends with a negative x.
                if( locSetX + this.getWidth() > scrnSize.getWidth()) {
                    locSetX = (int)scrnSize.getWidth() - this.getWidth();
                }
                if( locSetY + this.getHeight() > scrnSize.getHeight()) {
                    locSetY = (int)scrnSize.getHeight() - this.getHeight();                
                }

                this.setLocation( locSetX, locSetY);
            } else {
                // A saved maximized flag wins over the saved size and location, which
                // componentHidden stores even when the window is maximized.
                if( false == windowConfig.isMaximized()) {
                    this.setSize( windowConfig.getSize());
                    this.setLocation( windowConfig.getLocation());
                } else {
                    this.setWindowState(2);
                }
            }
            
        }
        
        super.setVisible( visibility);
    }
    
    
    /**
     * @see com.qnext.skin.SkinDialog#destroy()
     */
    @Override
    public void destroy() {
        
        // The first call moves the state from 0 to 1 and carries on with teardown; any later call
        // sees 1 and returns.
        if( destroyState == 0) {
            synchronized( this) {
                if( destroyState == 0) {
                    destroyState = 1;
                }
            }
        } else if( destroyState == 1) {
            // already being destroyed
            return;
        }
        
        // Once the listener is removed, later hides no longer save geometry or change the photo
        // view mode.
        removeComponentListener( this);
        overlayPanel.setUI( null);
        
        imageViewPanel = null;
        buildGraph = null;
        overlayPanel = null;
        super.destroy();
    }
    
    /**
     * @return the build graph
     */
    public qnext.external.services.lib.graph.build.BuildGraph getBuildGraph() {
        return buildGraph;
    }

    /**
     * @param graph the graph to set
     */
    public void setBuildGraph(qnext.external.services.lib.graph.build.BuildGraph graph) {
        buildGraph = graph;
    }
    /**
     * @return the imageViewPanel
     */
    public InstancePanel getImageViewPanel() {
        return imageViewPanel;
    }
    
    
    /**
     * The superclass runs first; then code 2 maximizes and code 3 restores, while any other code
     * gets only the superclass handling.
     */
    @Override
    public void setWindowState(int state) {
        
        super.setWindowState( state);
        
        switch (state) {
            case 2 :
                windowConfig.setMaximized( true);
                performWindowStateAction( 2);
                
                // position the window on the maximized bounds if it is not there yet
                if (getWindowState() != 2) {
                    lastFrameBounds = getWindow().getBounds();
                    Rectangle newBounds = getMaximizedBounds();
                    getWindow().setBounds(newBounds);
                    getSkinContentPane().resizeComponents();
                    SkinWindow.updateSizedWindow(this, true, true);
                }                                        
                                                
                getSkinContentPane().resizeComponents();
                break;
                
            case 3 :
                windowConfig.setMaximized( false);
                performWindowStateAction( 3);
                
                // put the window back on its bounds from before maximizing
                if (lastFrameBounds != null) {
                    getWindow().setBounds(lastFrameBounds);
                    getSkinContentPane().resizeComponents();
                    SkinWindow.updateSizedWindow(this, true, true);
                }            
                break;
        }        
    }    
    
    /**
     * The skin bridge fills the rectangle when one exists; otherwise it spans the whole screen
     * from (0,0), for example 1920x1080 on a screen of that size.
     */
    private Rectangle getMaximizedBounds() {
        Rectangle rct = new Rectangle();
        final Skin skin = dialogController.getSkinProvider().getSkin();

        ApplicationBridge bridge = skin.getBridge();        
        if (null != bridge) {
            bridge.getMaximizeRect( rct);
        } else {
            // if bridge is unavailable, use the whole screen
            Dimension scrnSize = Toolkit.getDefaultToolkit().getScreenSize();
            rct.x = 0;
            rct.y = 0;
            rct.width = scrnSize.width;
            rct.height = scrnSize.height;
        }          
        return rct;
    }
    
    /**
     * Turns the numeric state into a skin action name and asks the skin to perform it on this
     * dialog.
     */
    private void performWindowStateAction (int action) {
        getSkin().performStateAction( this, getWindowState( action));
    }    
    
    /**
     * Any code other than 1 or 2 falls back to "window.restore", the same as 3.
     */
    public static String getWindowState (int state) {
        String res = "window.restore";
        switch (state) {
            case 3:
                res = "window.restore";
                break;
                
            case 1:
                res = "window.minimize";  
                break;
                
            case 2: 
                res = "window.maximize";
                break;                                
        }
        
        return res;
    }

    /**
     * A missing or invisible window counts as minimized (1); otherwise the result is 2 only when
     * the bounds exactly equal the maximize rectangle, so bounds that are one pixel off count as
     * restored (3).
     */
    public int getWindowState() {
        
        int state = 1;
        
        if (getWindow() == null) {
            return state;
        } 
        
        if (getWindow().isVisible() == false) {
            return state;
        }
        
        Rectangle maximized = getMaximizedBounds();
                
        boolean isMaximized = getWindow().getBounds().equals( maximized);        
        if (isMaximized == false) {
            state = 3;
        } else {
            state = 2;
        }

        return state;
    }

    public void componentResized( ComponentEvent e) {
    }

    public void componentMoved(ComponentEvent e) {
    }

    public void componentShown(ComponentEvent e) {
    }

    /**
     * The stored size and location are reused by the next setVisible(true), unless the maximized
     * flag is set.
     */
    public void componentHidden(ComponentEvent e) {
        windowConfig.setSize( this.getSize());
        windowConfig.setLocation( this.getLocation());
        // Leaving the slideshow, the viewer shows its photos again, in the zoom view's layout.
        if( PhotoView.MODE_SLIDESHOW == photoView.getMode()) {
            photoView.setMode( PhotoView.MODE_LIST);
        }
    }
}
