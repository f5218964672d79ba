/*
 * Swing photo view that builds the visible picture from loaded tiles and routes mouse input to
 * zooming and panning. onImageLoaded stores each loaded tile in a sorted map keyed by its layout
 * Picture, replacing the map as a whole under the panel lock, and then requests a repaint. onPaint
 * calls renderImage, which maps the visible region onto the decoded image, creates an image sized
 * from that region and the viewport scale factor, draws every cached tile through drawNode at its
 * grid position for the current rotation, and centres the result on the panel before the
 * registered overlays are painted. Mouse events from the inner panel reach onMouseButton and
 * onMouseDrag. These dispatch by ViewMode to ViewState, PanTool or PanInteraction, which all share
 * one ViewState, and update the cursor through CursorManager.
 */
package qnext.external.services.sphoto.pan.view;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.imageio.ImageIO;
import javax.swing.JComponent;

import qnext.external.services.common.data.cache.CachedImage;
import qnext.external.services.develop.log.ErrorLog;
import qnext.external.services.lib.holder.ObjectHolder;
import qnext.external.services.lib.image.DecodedImage;
import qnext.external.services.lib.image.ImageFrame;
import qnext.external.services.lib.image.ImageMath;
import qnext.external.services.lib.image.ImageRegion;
import qnext.external.services.lib.image.ImageTransforms;
import qnext.external.services.lib.image.ImageSource;
import qnext.external.services.lib.image.Picture;
import qnext.external.services.lib.external.util.lifecycle.Destroyable;
import qnext.external.services.lib.external.util.lifecycle.Disposer;
import qnext.external.services.sphoto.cell.PaintOverlay;
import qnext.external.services.sphoto.cell.PhotoPanel;
import qnext.external.services.sphoto.photo.menu.layout.PhotoSkinLayout;
import qnext.external.services.sphoto.ui.model.Photo;
import qnext.external.services.sphoto.core.photo.PhotoOverlay;
import qnext.external.services.sphoto.core.photo.image.PhotoImage;
import qnext.external.services.sphoto.viewer.event.Option;
import qnext.external.services.sphoto.view.ViewerLayoutState;
import qnext.external.services.sphoto.view.ViewerState;

public class TiledPhotoPanel extends PhotoPanel implements PaintOverlay, Destroyable  {

	/**
	 * Overlays guarded by the set's own monitor. paintAll holds that lock while each overlay
	 * draws, so add or remove from another thread waits until painting ends.
	 */
	protected class ListenerSet {
		private HashSet listeners = new HashSet();
		
		public void add(PaintOverlay listener) {
			synchronized(listeners) {
				listeners.add(listener);
			}
		}
		public void remove(PaintOverlay listener) {
			synchronized(listeners) {
				listeners.remove(listener);
			}
		}
		public void clear() {
			synchronized(listeners) {
				listeners.clear();
			}
			listeners = null;
		}
		
		public void paintAll(Graphics g) {
			synchronized(listeners) {
				Iterator i = listeners.iterator();
				while(true == i.hasNext()) {
					PaintOverlay l = (PaintOverlay)i.next();
					l.draw(g);
				}
			}
		}
	}

	private ImageRegion lastImage;
	
	private Dimension size = new Dimension(0, 0);
	/**
	 * Field initializers run in order after the superclass constructor returns, so viewState
	 * exists before both tools receive it.
	 */
	private ViewState viewState = new ViewState(this);
	private PanInteraction zoomTool = new PanInteraction(this, viewState);
	private PanTool panTool = new PanTool(this, viewState);
	private boolean enabled = true;
	
	private ListenerSet listeners = new ListenerSet();
	private CursorManager modeState;
	
	public void addListener(PaintOverlay listener) {
		listeners.add(listener);
	}
	
	public void removeListener(PaintOverlay listener) {
		listeners.remove(listener);
	}
	
	/**
	 * Any exception from initialize is printed and construction still completes.
	 */
	public TiledPhotoPanel(PhotoSkinLayout s, PhotoImage i) {
		super(s, i);
		try {
			initialize();
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	private void initialize() {
		modeState = new CursorManager(this);
		addListener(zoomTool);
        // All five button events go to onMouseButton and both motion events go to onMouseDrag,
        // which acts only on drags.
        getPanel().addMouseListener(new MouseListener() {
			public void mouseClicked(MouseEvent e) {onMouseButton(e);}
			public void mousePressed(MouseEvent e) {onMouseButton(e);}
			public void mouseReleased(MouseEvent e) {onMouseButton(e);}
			public void mouseEntered(MouseEvent e) {onMouseButton(e);}
			public void mouseExited(MouseEvent e) {onMouseButton(e);}
        });
        
        getPanel().addMouseMotionListener(new MouseMotionListener() {
        	public void mouseDragged(MouseEvent e) {onMouseDrag(e);}
        	public void mouseMoved(MouseEvent e) {onMouseDrag(e);}
        });
	}
	
	@Override
	protected void onResize(Dimension d) {
		// A resize to zero width or height leaves the layout as it was.
		if(0 != d.getWidth() && 0 != d.getHeight()) {
			viewState.resetLayout();
		}
	}

	/**
	 * Acts only on ViewerState nodes: sets the node overlay's scale from the mapped region,
	 * registers it with the inherited overlay when present, and passes the photo to childView.
	 */
	private void updateNodeInfo(DecodedImage childNode, ImageRegion r) {
		if(childNode instanceof ViewerState) {
			ViewerState node = (ViewerState)childNode;
			PhotoOverlay o = node.getOverlay();
			o.setScale(r.getScale());
			o.setStyle(settings.getOverlayStyle());
			Photo p = node.getPhoto();

			if(null != overlay) {
				overlay.addListener(o);
			}

			if(null != childView) {
				childView.setProgressValue(p);	
			}
		}
	}
	
	private long frameCount;
	private long lastFpsTime;
	
	/**
	 * Logs only when the clock is within the first 10 ms of a second and more than one whole
	 * second has passed. The first qualifying call only records the time.
	 */
	private void updateFps() {
		frameCount++;
		long ms = System.currentTimeMillis();
		long diffSec = (ms - lastFpsTime) / 1000;
		if(10 > (ms % 1000)) {
			if(1 < diffSec) {
				if(0 != lastFpsTime) {
					ErrorLog.log("diffSec: " + diffSec + "   fps: " + (frameCount/diffSec));
				}
				lastFpsTime = ms;
				frameCount = 0;
			}
		}
	}

	private static final boolean DEBUG_SAVE = false;

	private Map cache = new TreeMap();
	private byte lastNodeKind;
	private ImageFrame frame;
	private static final boolean DEBUG_TRACE = false;

	/**
	 * Returns null without drawing when no image is cached (after saving the view state) or the
	 * cached image has no picture. A null Graphics renders offscreen at (0,0) instead of centring.
	 */
	protected BufferedImage renderImage(Graphics g) {
		DecodedImage childNode = super.getCachedImage();
		JComponent panel = getPanel();
		int width = panel.getWidth();
		int height = panel.getHeight();
		
		if(null == childNode) {
			viewState.saveState();
			return null;
		}

		if(null == childNode.getPicture()) {
			return null;
		}

		final ImageRegion childRegion = childNode.getRegion();
		final ImageRegion visibleRegion = viewState.getViewRegion();
		final ImageRegion nodeRegion = new ImageRegion();
		final Rectangle2D.Double viewSize = ImageMath.toRectangle(viewState.getScaleSpec().getRatio());
		
		// Fills nodeRegion with the visible region expressed inside the decoded image's region.
		ImageMath.mapRegion(visibleRegion, viewSize, childRegion, nodeRegion);
		setLastImage(nodeRegion);
		
		updateNodeInfo(childNode, nodeRegion);
	
		Rectangle2D.Double bounds2 = nodeRegion.getBounds();
		int vs = viewState.getViewport().getScaleFactor();
		// Output size is the region's size times the viewport scale factor. For example, a width
		// of 0.5 at factor 800 gives bw 400. bw and bh must be positive, because the BufferedImage
		// constructor rejects zero sizes.
		int bw = (int)Math.round(bounds2.getWidth() * vs);
		int bh = (int)Math.round(bounds2.getHeight() * vs);
		int x = 0;
		int y = 0;
		Graphics g2 = g;
		boolean offscreen = null == g;
		BufferedImage image = new BufferedImage(bw, bh, BufferedImage.TYPE_INT_RGB);
		g = image.getGraphics();
		if(false == offscreen) {
			// Centres the image on the panel. With a panel width of 1000 and bw 400, x is 300; the
			// value is negative when the image is wider than the panel.
			x = (width - bw) >> 1;
			y = (height - bh) >> 1;
		}

		// The cache is replaced as a whole in onImageLoaded, never changed in place. Reading the
		// reference under the lock lets iteration run without the lock.
		Map cache = null;
		synchronized(this) {
			cache = this.cache;
		}

		Set es = cache.entrySet();
		Iterator i = es.iterator();
		while(true == i.hasNext()) {
			Map.Entry entry = (Map.Entry)i.next();
			CachedImage childNode2 = (CachedImage)entry.getValue();
			if(null != childNode2) {
				ViewerLayoutState layoutState = (ViewerLayoutState)childNode2.get();
				if(null != layoutState) {
					drawNode(g, layoutState, childNode2);
				}
			}
		}

		g.dispose();
		// Gives the zoom tool the image's top-left offset on the panel, which is (0,0) offscreen.
		zoomTool.setDragOrigin(x, y);
		
		if(false == offscreen) {
			g2.drawImage(image, x, y, null);
		}
		
		return image;
	}

	/**
	 * Draws one tile scaled into g and marks whether it is ready. Tiles outside the view are
	 * skipped, and so are tiles of a level other than 0 or the last loaded level once the photo
	 * has finished loading.
	 */
	private void drawNode(Graphics g, ViewerLayoutState layoutState, CachedImage childNode2) {
		DecodedImage node = layoutState;
		if(node == null) {
			return;
		}

		ImageSource i = node.getEncoded().getSource();

		ImageRegion r1 = node.getRegion();
		Rectangle2D.Double b1 = r1.getBounds();

		ImageRegion r2 = viewState.getViewRegion();
		Rectangle2D.Double b2 = r2.getBounds();

		Picture p2 = layoutState.getLayout();

		// the tile's bounds are of the photo as it is, the view's of the photo as it is turned
		boolean across = 90 == settings.getRotationDegree() % 180;
		Rectangle2D.Double turned = ImageTransforms.turnBounds(b1, settings.getRotationDegree(),
				(double)(across ? settings.getHeight() : settings.getWidth()) / settings.getMaxDimension(),
				(double)(across ? settings.getWidth() : settings.getHeight()) / settings.getMaxDimension());
		// A tile whose rotated bounds miss the view is marked not ready and not drawn.
		if(false == r2.getBounds().intersects(turned)) {
			childNode2.setReady(false);
			return;
		}

		if(0 == p2.getLevel() || p2.getLevel() == lastNodeKind) {
			childNode2.setReady(true);
		}
		else {
			childNode2.setReady(false);

			// tiles of another kind are only drawn while the photo is still loading
			if(node instanceof ViewerState) {
				Photo photo = ((ViewerState)node).getPhoto();

				// The photo counts as loading while its value differs from its maximum.
				boolean loading = photo.getValue() != photo.getMaximum();

				if(false == loading) {
					return;
				}
			}
		}

		int vs = viewState.getViewport().getScaleFactor();
		int scale = r1.getResolution();
		int w = (int)Math.round(b1.getWidth() * scale);
		int h = (int)Math.round(b1.getHeight() * scale);
		int fw;
		int fh;

		fw = frame.getSpec().columnsAtLevel(p2.getLevel());
		fh = frame.getSpec().rowsAtLevel(p2.getLevel());

		// The larger tile side times the grid count in that direction is scaled to vs pixels. For
		// example, w=256, h=200, fw=4 and vs=800 give cmp 1024 and dvs 0.78125, so bw is 200 and
		// bh is 156.
		double cmp = h < w ? w * fw : h * fh;
		double dvs = (double)vs / cmp;
		int bw = (int)Math.round(w * dvs);
		int bh = (int)Math.round(h * dvs);

		// Starting offset that moves the view's top-left corner to the image origin.
		int vx = -(int)(b2.getX() * scale * dvs);
		int vy = -(int)(b2.getY() * scale * dvs);

		byte column = p2.getX();
		byte row = p2.getY();

		// the part of the square grid the turned photo leaves empty, which turning brings left or on top
		int gapX = (int)Math.round(bw * fw * (1 - (double)settings.getWidth() / settings.getMaxDimension()));
		int gapY = (int)Math.round(bh * fh * (1 - (double)settings.getHeight() / settings.getMaxDimension()));

		// place the tile inside the grid according to the current rotation
		switch(settings.getRotationDegree()) {
		case 0:
			vy += bh * row;
			vx += bw * column;
			break;
		case 90:
			vy += bh * column;
			vx += bw * (fh - row - 1) - gapX;
			break;
		case 180:
			vy += bh * (fh - row - 1) - gapY;
			vx += bw * (fw - column - 1) - gapX;
			break;
		case 270:
			vy += bh * (fw - column - 1) - gapY;
			vx += bw * row;
			break;
		}

		// The whole source buffer is stretched into the bw by bh cell at (vx, vy).
		i.drawScaledRegion(g, 0, 0, i.getBuffer().getWidth(), i.getBuffer().getHeight(), 
				vx, vy, bw, bh, null);
	}


	public BufferedImage renderToImage() {
		return renderImage(null);
	}

	@Override
	public void onPaint(Graphics g) {
		// Nothing is painted while the zoom is -1 or the settings have no size. Overlays are
		// painted over the panel graphics after the tiles.
		double dscale = viewState.getViewport().getZoom();
		if(-1 == dscale) {
			return;
		}
		if(false == settings.hasSize()) {
			return;
		}
		renderImage(g);
		JComponent panel = getPanel();
		int w = panel.getWidth();
		int h = panel.getHeight();
		
		size.setSize(w, h);
		listeners.paintAll(g);
	}

	private int destroyState = 0;
	private static int saveCounter;

	/**
	 * Only the first non-null frame is kept. lastNodeKind follows the most recently loaded level,
	 * which decides what drawNode treats as current. Non-layout nodes only trigger a repaint.
	 */
	@Override
	public void onImageLoaded(DecodedImage node) {
		if(node instanceof ViewerLayoutState) {
			ViewerLayoutState layoutState = (ViewerLayoutState)node;

			ImageFrame newFrame = layoutState.getFrame();
			if(null != newFrame && null == frame) {
				frame = newFrame;
			}

			Picture p = layoutState.getLayout();
			lastNodeKind = p.getLevel();

			CachedImage node2 = new CachedImage(layoutState);
			node2.setReady(true);

			synchronized(this) {
				// Copy-on-write keeps renderImage's iteration on an unchanging map. The TreeMap
				// has no comparator, so Picture keys are compared as Comparable, and an equal key
				// replaces the earlier tile.
				TreeMap set = new TreeMap(cache);
				set.put(p, node2);
				cache = set;
			}
		}
		requestRepaint();
	}



	/**
	 * Writes the tile's source buffer as a numbered JPEG. IO errors are logged, and the static
	 * counter advances either way.
	 */
	private void saveDebugImage(ViewerLayoutState layoutState) {
		BufferedImage image = layoutState.getEncoded().getSource().getBuffer();

		try {
			ImageIO.write(image, "jpeg", new File("s:\\test\\pic" + saveCounter + ".jpg"));
		} catch (IOException e) {
			ErrorLog.logError(e);
		}
		saveCounter++;
	}
	
	@Override
	public void destroy() {
	    // The first call sets the state to 1 and tears everything down; any later call returns
	    // immediately.
	    if(0 == destroyState) {
	    	synchronized(this) {
	    		if(0 == destroyState) {
	    			destroyState = 1;
	    		}
	    	}
	    }
	    else if(1 == destroyState) {
	    	return;
	    }
	    
        // The superclass is destroyed first, then the collaborators are disposed, then all
        // references are dropped.
        super.destroy();
        Disposer.dispose(new Object[] {
        	modeState,
        	listeners, panTool, viewState, zoomTool
        });
        
        modeState = null;
        listeners = null;
        panTool = null;
        viewState = null;
        zoomTool = null;
        size = null;
        lastImage = null;
	}


	protected double getScale() {
		double baseScale = settings.getScale();
		// Aspect ratio divided by the settings scale.
		return getAspectRatio() / baseScale;
	}

	public void draw(Graphics g) {
		getPanel().paint(g);
	}

	public void setListener(PaintOverlay l) {
		
	}

	public boolean isEnabled() {
		// Always true, independent of the flag set through setEnabled2.
		return true;
	}

	public void setEnabled(boolean enabled) {
		
	}


	public void setMode(ViewMode m) {
		modeState.setMode(m);
	}
	
	public ViewMode getMode() {
		return modeState.getMode();
	}
	
	/**
	 * This flag, not setEnabled, is what gates both mouse handlers.
	 */
	public void setEnabled2(boolean b) {
		enabled = b;
	}
	
	/**
	 * Ignored while disabled, not ready or still needing a load. The break after a double-click
	 * zoom leaves the button switch, so no mode action follows.
	 */
	public void onMouseButton(MouseEvent event) {
		if(false == enabled) {
			return;
		}
		if(false == isReady()) {
			return;
		}
		if(true == needsLoad()) {
			return;
		}
		int id = event.getID();
		int x = event.getX();
		int y = event.getY();
		ViewportController viewport = viewState.getViewport();
		
		ViewMode mode = modeState.getMode();
		int button = event.getButton();

		switch(button) {
		case MouseEvent.BUTTON1:
			// a plain double click zooms in whatever the current mode is
			if(2 == event.getClickCount() && id == MouseEvent.MOUSE_CLICKED) {
				if(0 == (event.getModifiersEx() & MouseEvent.CTRL_DOWN_MASK) &&
					0 == (event.getModifiersEx() & MouseEvent.SHIFT_DOWN_MASK) &&
					0 == (event.getModifiersEx() & MouseEvent.ALT_DOWN_MASK)) {
					viewState.zoomIn(x, y);
					break;
				}
			}
			
			switch(id) {
			case MouseEvent.MOUSE_PRESSED:
				if(ViewMode.ZOOM_IN == mode) {
					viewState.zoomIn(x, y);
				}
				else if(ViewMode.ZOOM_OUT == mode) {
					viewState.zoomOut(x, y);
				}
				else if(ViewMode.PAN == mode) {
					// Starting a pan also sends a selection Option(true, false) to the out-select
					// view; the release sends Option(false, true).
					panTool.press(x, y);
					ObjectHolder o = new ObjectHolder(new Option(true, false));
					getOutSelectView().setSelection(o);
				}
				else if(ViewMode.RECT_ZOOM == mode) {
					zoomTool.press(x, y);
				}
				break;
                	
			case MouseEvent.MOUSE_RELEASED:
				if(ViewMode.ZOOM_IN == mode || ViewMode.ZOOM_OUT == mode) {
				}
				else if(ViewMode.PAN == mode) {
					panTool.release(x, y);
					ObjectHolder o = new ObjectHolder(new Option(false, true));
					getOutSelectView().setSelection(o);
				}
				else if(ViewMode.RECT_ZOOM == mode) {
					zoomTool.drag(x, y);
				}
				break;		
			}
			break;
			
		case MouseEvent.BUTTON3:
			switch(id) {
			case MouseEvent.MOUSE_PRESSED:
				// For the right button, one press goes to zoomTool.release, a double press zooms
				// by 1 and a triple press zooms by -1.
				switch(event.getClickCount()) {
				case 1:
					zoomTool.release(x, y);
					break;
				case 2:
					viewState.zoomBy(1);
					break;
				case 3:
					viewState.zoomBy(-1);
					break;
				}
				break;
			}
			break;
		}

		ViewMode newMode = modeState.getMode();
		double scale = viewport.getZoom();
		// In PAN or ZOOM_OUT mode at zoom exactly 1 the default cursor is shown. Otherwise only
		// left-button events or panel entries change the cursor, and never during a pan drag.
		if(false == ((ViewMode.PAN == newMode || ViewMode.ZOOM_OUT == newMode) && scale == 1)) {
			if(MouseEvent.BUTTON1 != button && MouseEvent.MOUSE_ENTERED != id) {
				return;
			}

			if(false == panTool.isDragging()) {
				// entering the panel is handled like a release
				if(MouseEvent.MOUSE_ENTERED == id) {
					id = MouseEvent.MOUSE_RELEASED;
				}
				modeState.applyCursor(id);
			}
		}
		else {
			modeState.applyDefaultCursor();
		}
	}
	
	/**
	 * Only MOUSE_DRAGGED acts. Panning needs the earlier press that set PanTool's dragging flag,
	 * and each step reapplies the pressed cursor.
	 */
	public void onMouseDrag(MouseEvent event) {
		if(false == enabled) {
			return;
		}
		if(false == isReady()) {
			return;
		}
		if(true == needsLoad()) {
			return;
		}

		int x = event.getX();
		int y = event.getY();
		int id = event.getID();
		
		ViewMode mode = modeState.getMode();
		
		if(id == MouseEvent.MOUSE_DRAGGED) {
			if(ViewMode.PAN == mode) {
				if(true == panTool.isDragging()) {
					modeState.applyCursor(MouseEvent.MOUSE_PRESSED);
					panTool.drag(x, y);
				}
			}
			else if(ViewMode.RECT_ZOOM == mode) {
				if(true == zoomTool.isDragging()) {
					zoomTool.move(x, y);
				}
			}
		}
	}


	/**
	 * lastImage changes only when there is none yet or the new region is not isSame as it, so an
	 * equal region keeps the earlier object.
	 */
	private void setLastImage(ImageRegion image) {
		boolean update = false;
		
		if(null != lastImage) {
			update = false == image.isSame(lastImage);
		}
		else {
			update = true;
		}
		if(true == update) {
			lastImage = image;
		}
	}
	
	public ViewState getViewState() {
		return viewState;
	}
	
	public PanTool getPanTool() {
		return panTool;
	}

	
}
