/*
 * Runs a skinned photo viewer and slideshow over a list of page models. It keeps a current index
 * and a sliding window of page views around it, one behind and one ahead by default. The toolbar,
 * the slideshow timer and selectPhoto all move this window. The window reuses or replaces views,
 * then refreshWindow gives the current view the single shared panel and updates the caption.
 * FilterView pages draw through a preview panel. When one finishes loading, onPageChanged starts
 * loading its neighbour in the direction of travel. setPhotos must run before selectPhoto or any
 * navigation, because it builds the window.
 */
package qnext.external.services.sphoto.viewer;

import com.qnext.skin.ComponentBounds;
import com.qnext.skin.InstancePanel;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

import javax.swing.SwingUtilities;
import javax.swing.Timer;

import qnext.external.services.common.gui.SkinnedPanel;
import qnext.external.services.common.gui.skin.GuiConfiguration;
import qnext.external.services.common.gui.skin.SkinComponent;
import qnext.external.services.common.gui.skin.SkinContext;
import qnext.external.services.develop.log.ErrorLog;
import qnext.external.services.lib.graph.build.BuildGraph;
import qnext.external.services.lib.external.util.lifecycle.Destroyable;
import qnext.external.services.lib.external.util.lifecycle.Disposer;
import qnext.external.services.sphoto.photo.model.item.PhotoItem;
import qnext.external.services.sphoto.album.menu.ImagePageView;
import qnext.external.services.sphoto.photomenu.PhotoMenu;
import qnext.external.services.sphoto.photomenu.QCastSelectionMenu;
import qnext.external.services.sphoto.albumshare.PhotoQCastPanel;
import qnext.external.services.sphoto.viewer2.FilterView;
import qnext.external.services.sphoto.viewer2.PhotoViewPanel;
import qnext.external.services.sphoto.viewer2.PreviewImagePanel;
import qnext.external.services.sphoto.viewer2.ViewerContext;
import qnext.external.services.sphoto.viewer2.ViewerItem;
import qnext.external.services.sphoto.viewer2.ViewerSettings;
import qnext.external.services.sphoto.viewer3.PhotoViewerSkin;
import qnext.external.services.sphoto.ui.model.Photo;
import qnext.external.services.sphoto.view.photo.PageListener;
import qnext.external.services.sphoto.cell.PhotoView;
import qnext.external.services.sphoto.client.gui.skin.SlideshowPanel;

public class PhotoViewer implements ViewerHost, PageListener,
        Destroyable {
    public static final Dimension DEFAULT_SIZE = new Dimension(200, 200);

    private static final int DEFAULT_PRELOAD = 2;

    /**
     * Swing timer that calls showNext after each slideDelayMs while the slideshow runs. It is null
     * when stopped.
     */
    private Timer slideTimer;

    /**
     * Set by setSlideshow. restartSlideshow rebuilds the timer only while this is true.
     */
    private boolean slideshowRunning;

    /**
     * Delay between slides. onLevelChanged sets it to level * 1000, so the default slider level 5
     * matches this 5000 ms.
     */
    private int slideDelayMs = 5000;

    /**
     * Position in photos of the shown photo. It wraps to 0 past the end and to size - 1 below 0.
     */
    private int currentIndex;

    /**
     * Raw list of PageModel items. ViewWindow reads it directly, so it must be assigned before a
     * window is built.
     */
    private List photos;

    private ViewWindow window;

    public Rectangle bounds;

    /**
     * Returned through ViewerHost.getInfo and cleared in destroy.
     */
    private BuildGraph info;

    private PhotoView dataSource;

    private SliderController toolbar;

    private SkinContext screen;

    /**
     * Must be a PhotoViewerSkin or a SlideshowPanel, or buildPanel throws.
     */
    SkinComponent skin;

    /**
     * One panel shared by every view. refreshWindow either swaps its UI or attaches it to a
     * FilterView's preview panel.
     */
    private InstancePanel panel;

    /**
     * Registered only on the current ImagePageView. Repaints are queued with invokeLater, so
     * requests made from other threads still repaint on the event dispatch thread.
     */
    private ImagePageView.RepaintListener repaintListener = new ImagePageView.RepaintListener() {
        public void repaintRequested() {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    panel.repaint();
                }
            });
        }
    };

    public SkinContext getScreen() {
        return screen;
    }

    /**
     * Runs after every change to the window and moves the panel from the previous view to the
     * current one. A FilterView gets the panel through its preview panel, this viewer as page
     * listener, and fit mode. Any other view supplies the panel UI, and the repaint listener moves
     * from the previous ImagePageView to the current one. A previous FilterView goes back to
     * preload mode and loses its listener, so its progress stops reaching onPageChanged.
     */
    private void refreshWindow() {
        PageView current = window.getCurrentView();
        PageView previous = window.getPreviousView();

        if (current instanceof FilterView) {
            FilterView filterView = (FilterView) current;
            PreviewImagePanel background = filterView.getPreviewPanel();

            background.setPageListener(this);

            background.attachPanel(panel);
            filterView.setMode(FilterView.MODE_FIT);
        }
        else {
            panel.setUI(current.createPanelUi());
            if (previous instanceof ImagePageView) {
                ((ImagePageView) previous).removeRepaintListener(repaintListener);
            }
            if (current instanceof ImagePageView) {
                ((ImagePageView) current).addRepaintListener(repaintListener);
            }
        }
        updateCaption();

        if (previous instanceof FilterView) {
            FilterView filterView = (FilterView) previous;

            filterView.getPreviewPanel().setPageListener(null);
            filterView.setMode(FilterView.MODE_PRELOAD);
        }
    }

    /**
     * Ordered views for photos currentIndex - backCount through currentIndex + forwardCount,
     * wrapping round the list, with the current view at slot backCount. step holds the direction
     * of the last move; getPreviousView and onPageChanged both use it.
     */
    protected class ViewWindow implements Destroyable {
        private int backCount;

        private int forwardCount;

        private int windowLength;

        private int capacity;

        private int step = 1; // -1 or 1

        public int getStep() {
            return step;
        }

        private Vector views;

        public Vector getViews() {
            return views;
        }

        /**
         * Shrinks to the list when there are fewer photos than backCount + forwardCount + 1.
         * Example: 2 photos with (1, 1) gives capacity 2, windowLength 1, backCount 0 and
         * forwardCount 1.
         */
        public ViewWindow(int backCount, int forwardCount) {
            this.backCount = backCount;
            this.forwardCount = forwardCount;

            windowLength = backCount + forwardCount;
            capacity = windowLength + 1;
            if (photos.size() < capacity) {
                capacity = photos.size();
                windowLength = capacity - 1;
                this.backCount = windowLength / 2;
                this.forwardCount = windowLength - this.backCount;
            }
            views = new Vector(capacity);
        }

        /**
         * Uses FilterView when the screen is a ViewerContext, otherwise ImagePageView. It loads
         * the model and inserts the view at the given slot.
         */
        public void addView(int index, PageModel photo) {
            PageView view;
            if (screen instanceof ViewerContext) {
                view = new FilterView(PhotoViewer.this);
            }
            else {
                view = new ImagePageView(screen, PhotoViewer.this);
            }
            view.load(photo);
            views.add(index, view);
        }

        public PageView getCurrentView() {
            return viewAt(backCount);
        }

        /**
         * Returns the view shown before the last move, one slot from current against step.
         * Example: after moveNext with backCount 0 the slot is -1, so the result is null.
         */
        public PageView getPreviousView() {
            int previousBack = backCount - step;
            if (views.size() > previousBack && previousBack >= 0) {
                return viewAt(backCount - step);
            }
            else {
                return null;
            }
        }

        protected PageView viewAt(int index) {
            return (PageView) views.get(index);
        }

        /**
         * Advances with wrap, then turns slot 0, the oldest view, into the new last slot for the
         * photo forwardCount ahead. Example: 5 photos, index 4, forwardCount 1: the index becomes
         * 0 and the new page is (0 + 1) % 5 = 1.
         */
        public void moveNext() {
            ++currentIndex;
            if (photos.size() < currentIndex + 1) {
                currentIndex = 0;
            }

            step = 1;

            final int size = photos.size();
            if (0 != size) {
                final int newPage = (currentIndex + forwardCount) % size;
                replaceView(newPage, 0, windowLength);
            }
        }

        /**
         * Mirror of moveNext, with the last slot becoming slot 0. Example: 5 photos, index 0,
         * backCount 1: the index becomes 4 and the new page is 4 - 1 = 3.
         */
        public void movePrevious() {
            --currentIndex;
            if (currentIndex < 0) {
                currentIndex = photos.size() - 1;
            }

            step = -1;

            final int size = photos.size();
            if (0 != size) {
                int newPage = currentIndex - backCount;
                if (0 > newPage) {
                    newPage += size;
                }

                replaceView(newPage, windowLength, 0);
            }
        }

        /**
         * When the window covers the whole list, every photo already has a view, so the outgoing
         * view just rotates to insertIndex. Example: 2 photos [i, i+1] become [i+1, i]. Otherwise
         * the outgoing view is destroyed and a fresh one is loaded for modelIndex.
         */
        protected void replaceView(int modelIndex, int removeIndex, int insertIndex) {
            PageModel photo = (PageModel) photos.get(modelIndex);

            if (capacity == photos.size()) {
                PageView view = viewAt(removeIndex);
                views.removeElementAt(removeIndex);
                views.add(insertIndex, view);
            }
            else {
                viewAt(removeIndex).destroy();
                views.removeElementAt(removeIndex);
                addView(insertIndex, photo);
            }
            refreshWindow();

        }

        /**
         * Replaces every view with backCount + forwardCount + 1 fresh ones, wrapping the indices.
         * Example: 5 photos, index 0, (1, 1): i = -1, 0, 1 maps to photos 4, 0, 1. The list must
         * not be empty, since its size is the modulo divisor.
         */
        public void rebuildAt(int index) {
            int start = index - backCount;
            int end = index + forwardCount;

            clearViews();
            for (int i = start; i <= end; ++i) {
                int photoIndex = i;
                int size = photos.size();
                if (0 > photoIndex) {
                    photoIndex += size;
                }
                photoIndex = photoIndex % size;
                addView(i - start, (PageModel) photos.get(photoIndex));
            }
            refreshWindow();
        }

        /**
         * Passes the whole vector to Disposer before rebuildAt inserts new views from slot 0.
         */
        protected void clearViews() {
            Vector v = views;
            Disposer.dispose(v);
        }

        /**
         * 0 until the first destroy. Later calls return at once.
         */
        private int destroyState = 0;

        /**
         * For ViewerContext screens, it saves the slider level as the view mode, which buildPanel
         * reads to start the next viewer at that level. It then detaches the repaint listener and
         * disposes every view. views becomes null, so the window is unusable afterwards.
         */
        public void destroy() {
            if (0 == destroyState) {
                synchronized (this) {
                    if (0 == destroyState) {
                        destroyState = 1;
                    }
                }
            }
            else if (1 == destroyState) {
                return;
            }

            // preserve the last view mode for the view page.
            if (screen instanceof ViewerContext) {
                int level = toolbar.getLevel();
                ((ViewerSettings) ((ViewerContext) screen).getGuiConfiguration())
                        .setViewMode(level);
            }

            // The size check skips a window whose views were never filled, such as one rebuildAt
            // never ran on.
            PageView current = views.size() > backCount ? getCurrentView() : null;
            if (current instanceof ImagePageView) {
                ((ImagePageView) current).removeRepaintListener(repaintListener);
            }

            Disposer.dispose(views);
            views = null;
        }
    }

    /**
     * screen comes from the data source's host and must be set before buildPanel, which reads it.
     */
    public PhotoViewer(SkinComponent skin, PhotoView dataSource)
            throws Exception {
        this.skin = skin;
        this.dataSource = dataSource;
        this.screen = dataSource.getHost();

        buildPanel();
    }

    /**
     * Other skin types throw IllegalStateException. The saved view mode seeds the slider. A value
     * of 0, used when there is no ViewerSettings, is out of range, so SliderController uses its
     * default.
     */
    public void buildPanel() throws Exception {
        InstancePanel container;
        if (skin instanceof PhotoViewerSkin) {
            container = ((PhotoViewerSkin) skin).getImagePanelSlideshow();
        }
        else if (skin instanceof SlideshowPanel) {
            container = ((SlideshowPanel) skin).getImageViewerPane();
        }
        else {
            throw new IllegalStateException();
        }

        panel = new SkinnedPanel(skin);
        ComponentBounds bounds = panel.getComponentBounds();

        // Bounds are skin expressions: origin 0,0 and the parent's full width and height.
        bounds.setX("0");
        bounds.setY("0");
        bounds.setWidth("Parent.Width");
        bounds.setHeight("Parent.Height");

        panel.getFrameComponent().setSkinBounded(true);
        panel.getFrameComponent().realizeParent(container, panel);
        panel.getFrameComponent().realizeComponent(
                skin.getSkinApi().getSkin(), panel,
                panel.getComponentTemplate());

        int mode = 0;
        if (screen instanceof ViewerContext) {
            GuiConfiguration gc = screen.getGuiConfiguration();
            if (gc instanceof ViewerSettings) {
                ViewerSettings s = (ViewerSettings) gc;
                mode = s.getViewMode();
            }
        }

        // Play, pause, previous and next act only in slideshow mode, while delete always runs.
        // Previous and next restart the timer, so a full delay follows a manual step.
        toolbar = new SliderController(skin, mode) {

            public void onPlay() {
                if (!isReady()) {
                    return;
                }
                setSlideshow(true);
            }

            public void onPause() {
                if (!isReady()) {
                    return;
                }
                setSlideshow(false);
            }

            public void onPrevious() {
                if (!isReady()) {
                    return;
                }
                restartSlideshow();
                showPrevious();
            }

            public void onNext() {
                if (!isReady()) {
                    return;
                }
                restartSlideshow();
                showNext();
            }

            public void onDelete() {
                deleteCurrent();
            }

            // Level 1 to 15 maps to 1000 to 15000 ms. This also runs inside the SliderController
            // constructor, where restartSlideshow does nothing unless a slideshow is running.
            public void onLevelChanged(int level) {
                slideDelayMs = level * 1000;
                restartSlideshow();
            }
        };
        screen.getThumbnailView().getSkinFrame().getSkinContentPane().resizeComponents();
    }

    /**
     * Progress callback from a preview panel. It finds the FilterView whose preview panel's
     * progress model is this model, by identity. Once that model reaches its maximum, the next
     * view in the step direction switches from preload to fill and reports its own progress here,
     * so photos load one after another in the direction of travel.
     */
    public void onPageChanged(Photo model) {
        // Only logs when off the event dispatch thread; the work still runs.
        if (false == SwingUtilities.isEventDispatchThread()) {
            ErrorLog.error("This should execute in the event dispatch thread "
                    + ErrorLog.currentStackTrace());
        }

        FilterView window = (FilterView) this.window.getCurrentView();

        FilterView currentView = null;
        int index = -1;

        Vector views = this.window.getViews();
        final int viewCount = views.size();
        for (int i = 0; i < viewCount; ++i) {
            Object view = views.get(i);
            if (view instanceof FilterView) {
                FilterView item = (FilterView) view;
                PreviewImagePanel background = item.getPreviewPanel();
                if (null != background &&
                        1 == (background.getProgressValue() == model ? 1 : 0)) {
                    currentView = item;
                    index = i;
                    break;
                }
            }
        }

        if (-1 == index) {
            return;
        }

        if (model.getValue() == model.getMaximum()) {
            // start loading the neighbouring view in the direction of travel
            final int size = viewCount;
            // Does not wrap. Example: index 2 with step 1 in a three-view window gives 3, which is
            // out of range, so nothing more loads.
            final int nextPage = index + this.window.getStep();
            if (nextPage >= size ||
                    nextPage < 0) {
                return;
            }

            FilterView nextView = (FilterView) views.get(nextPage);
            int state = nextView.getMode();
            // Only a view still preloading is promoted, so repeated completion events leave a
            // filling or fitted view alone.
            if (FilterView.MODE_PRELOAD == state) {
                nextView.setMode(FilterView.MODE_FILL);

                PreviewImagePanel background = nextView.getPreviewPanel();
                background.setPageListener(this);

            }
        }
    }

    /**
     * A PhotoItem title goes to the data source, and a ViewerItem title goes to the toolbar
     * caption. Any exception, for example when there is no current view yet, clears the caption.
     */
    public void updateCaption() {
        try {
            PageModel photo = window.getCurrentView().getModel();
            String title = "";
            if (photo instanceof PhotoItem) {
                title = ((PhotoItem) photo).getName();
                dataSource.updateSlideShowTitle(title);
            }
            else if (photo instanceof ViewerItem) {
                title = ((ViewerItem) photo).getPhotoItem().getName();
                toolbar.setCaption(title);
            }
        } catch (Exception e) {
            toolbar.setCaption("");
        }
    }

    /**
     * Builds a new window sized for the list and destroys the old one. No views are loaded until
     * selectPhoto. Buttons and slider are enabled only for two or more photos.
     */
    public void setPhotos(List photos) {
        this.photos = photos;

        if (null != window) {
            window.destroy();
            window = null;
        }
        window = new ViewWindow(1, 1);
        toolbar.getToolbar().setButtonsEnabled(1 < photos.size());
        toolbar.setSliderEnabled(1 < photos.size());
    }

    /**
     * Returns null when the index is outside the list.
     */
    public Object getCurrentPhoto() {
        if (currentIndex >= 0 && currentIndex < photos.size()) {
            return photos.get(currentIndex);
        }
        return null;
    }

    /**
     * An unknown model falls back to the first photo. The share label follows canSelect for the
     * new current photo.
     */
    public void selectPhoto(Object model) {
        currentIndex = photos.indexOf(model);
        if (-1 == currentIndex) {
            currentIndex = 0;
        }
        window.rebuildAt(currentIndex);
        toolbar.getToolbar().setShareLabel(dataSource.canSelect(getCurrentPhoto()));
    }

    /**
     * Also called by the slideshow timer on each tick.
     */
    public void showNext() {
        window.moveNext();
        toolbar.getToolbar().setShareLabel(dataSource.canSelect(getCurrentPhoto()));
    }

    public void showPrevious() {
        window.movePrevious();
        toolbar.getToolbar().setShareLabel(dataSource.canSelect(getCurrentPhoto()));
    }

    /**
     * With a PhotoMenu source, the photo is removed from the source and the list. With nothing
     * left the dialogs close. Otherwise the window is rebuilt at the same index, which now holds
     * the following photo, wrapping to 0 past the end. With a QCastSelectionMenu source on a
     * PhotoQCastPanel, the item is removed if canSelect allows it, otherwise a copy is added, and
     * the viewer moves on.
     */
    public void deleteCurrent() {
        Object o = getCurrentPhoto();
        if (o != null) {
            if (dataSource instanceof PhotoMenu) {
                dataSource.removeObject(o);
                photos.remove(o);
                if (screen instanceof PhotoQCastPanel) {
                    ((PhotoQCastPanel) screen).refresh();
                }
                if (photos.size() <= 0) {
                    dataSource.closeDialogs();
                }
                else {
                    if (currentIndex > photos.size() - 1) {
                        currentIndex = 0;
                    }
                    window.rebuildAt(currentIndex);
                }
            }
            else if (dataSource instanceof QCastSelectionMenu) {
                if (screen instanceof PhotoQCastPanel) {
                    if (dataSource.canSelect(o)) {
                        ((PhotoQCastPanel) screen).getPhotoView().removeObject(o);
                        ((PhotoQCastPanel) screen).refresh();
                    }
                    else {
                        List list = new LinkedList();
                        list.add(o);
                        ((PhotoQCastPanel) screen).getPhotoView().
                                addCopiedItems(list, -1);
                    }
                    this.showNext();
                }
            }
        }
    }

    /**
     * True only while the data source is in slideshow mode.
     */
    public boolean isReady() {
        return PhotoView.MODE_SLIDESHOW == dataSource.getMode();
    }

    /**
     * Starts or stops the timer that shows the next photo after the slide delay.
     *
     * @param start true to start the slideshow, false to stop it
     */
    public void setSlideshow(boolean start) {
        // For other data sources nothing changes, not even slideshowRunning.
        if (!(dataSource instanceof PhotoViewPanel)) {
            return;
        }
        if (start) {
            // The old timer stops first so only one runs. The new timer repeats and picks up the
            // current slideDelayMs.
            if (null != slideTimer) {
                slideTimer.stop();
            }

            slideTimer = new Timer(slideDelayMs, new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    showNext();
                }
            });
            slideTimer.start();
        }
        else if (null != slideTimer) {
            slideTimer.stop();
            slideTimer = null;
        }
        slideshowRunning = start;
    }

    public boolean isPlaying() {
        return slideshowRunning;
    }

    /**
     * Recreating the timer restarts its countdown and applies a changed delay.
     */
    public void restartSlideshow() {
        if (true == slideshowRunning) {
            setSlideshow(true);
        }
    }

    private int destroyState = 0;

    /**
     * Runs once, guarded by destroyState: it clears the panel UI, stops the timer, disposes window
     * and toolbar and drops references.
     */
    public void destroy() {
        synchronized (this) {
            if (0 == destroyState) {
                synchronized (this) {
                    if (0 == destroyState) {
                        destroyState = 1;
                    }
                }
            }
            else if (1 == destroyState) {
                return;
            }
        }

        panel.setUI(null);
        if (null != slideTimer) {
            slideTimer.stop();
        }
        Disposer.dispose(new Object[]{window, toolbar});
        window = null;
        toolbar = null;
        photos = null;
        slideTimer = null;
        info = null;
    }

    /**
     * Size of the shared panel, for ViewerHost callers.
     */
    public Dimension getPanelSize() {
        return panel.getSize();
    }

    public BuildGraph getInfo() {
        return info;
    }

    public void setInfo(BuildGraph info) {
        this.info = info;
    }

    /**
     * Resize and move events are ignored.
     */
    public void onComponentResized(ComponentEvent e) {
    }

    public void onComponentMoved(ComponentEvent e) {
    }

}
