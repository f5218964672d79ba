/*
 * Shows one photo page in a preview panel that is driven through the host's dynamic filter. load
 * copies the given item's source into a fresh item in preload mode. It links both that item and
 * its preview panel to the filter, then listens to the item's photo properties so that name
 * changes refresh the host caption. detachFilters undoes the links and the listener, and it runs
 * before every reload, every reattach and at destroy. Initialization and sizing happen only when
 * attaching succeeded.
 */
package qnext.external.services.sphoto.viewer2;

import javax.swing.plaf.PanelUI;

import qnext.external.services.common.data.interf.DataChangeListener;
import qnext.external.services.lib.filter.dynamic.DynamicFilter;
import qnext.external.services.lib.graph.build.BuildGraph;
import qnext.external.services.lib.external.util.lifecycle.Disposer;
import qnext.external.services.sphoto.viewer.PageModel;
import qnext.external.services.sphoto.viewer.PageView;
import qnext.external.services.sphoto.viewer.ViewerHost;
import qnext.external.services.sphoto.core.photo.image.PhotoImage;
import qnext.external.services.sphoto.dialogs.KPSSlideShowDialog;

public class FilterView
        extends PageView
{
    private ViewerItem viewerItem;
    private PreviewImagePanel previewPanel;

    /**
     * Registered on the photo image in attachFilters and removed in detachFilters; destroy
     * disposes it and sets it to null.
     */
    private DataChangeListener propertyListener = new DataChangeListener() {
        @Override
        public void onDataChanged(Object event)
        {
            onPropertyChanged();
        }
    };

    /**
     * @see #setMode
     */
    public static final int MODE_FIT = 1;

    /**
     * @see #setMode
     */
    public static final int MODE_PRELOAD = 2;

    /**
     * In setMode this mode resizes the panel to the host size, the same as MODE_FIT.
     */
    public static final int MODE_FILL = 3;

    private int mode;

    private boolean attached;

    /**
     * Holds 0 until the first destroy call and 1 from then on.
     */
    private int destroyState = 0;

    public FilterView(ViewerHost host)
    {
        super(host);
    }

    @Override
    public void load(PageModel item)
    {
        if ((null != viewerItem) || (null != previewPanel))
            {
                // Dismantle the old filter chain before creating the new one.
                detachFilters();
            }
        // The given item must be a ViewerItem; only its source is reused, and the new item always
        // starts in preload mode.
        ViewerItem src = (ViewerItem) item;
        viewerItem = new ViewerItem(MODE_PRELOAD, src.getSource());

        BuildGraph info = host.getInfo();
        viewerItem.setBuildGraph(info);
        DynamicFilter dynamicFilter = info.getDynamicFilter();
        viewerItem.setDynamicFilter(dynamicFilter);
        previewPanel = (PreviewImagePanel) viewerItem.getView();

        // If attaching fails, the new item and panel are kept but left uninitialized and unsized.
        attachFilters();
        if (true == attached)
            {
                previewPanel.initialize();
                viewerItem.initialize();
                setMode(MODE_PRELOAD);
            }
    }

    @Override
    public PageModel getModel()
    {
        return viewerItem;
    }

    @Override
    public PanelUI createPanelUi()
    {
        // Needs a completed load first, since previewPanel is null before that.
        return previewPanel.getPanelUI();
    }

    /**
     * Resizes the preview panel according to the given mode.
     *
     * @param newMode
     */
    public void setMode(int newMode)
    {
        mode = newMode;
        switch (mode)
            {
                case MODE_FIT:
                case MODE_FILL:
                    previewPanel.resizeTo(host.getPanelSize());
                    break;
                case MODE_PRELOAD:
                    // Preload mode uses the slideshow's fixed thumbnail size rather than the host
                    // panel size.
                    previewPanel.resizeTo(KPSSlideShowDialog.PRELOAD_THUMBNAIL_IMAGE_DIMENSION);
                    break;
                // Other values are stored and returned by getMode, but the panel is not resized.
                default:
                    break;
            }
    }

    /**
     * Returns the mode configured for this view: to fit, to fill, etc.
     */
    public int getMode()
    {
        return (mode);
    }

    protected void onPropertyChanged()
    {
        synchronized (this)
            {
                // Events that come in while detached, or after detaching has begun, are ignored.
                if (false == attached)
                    {
                        return;
                    }
                // The caption is refreshed only when the photo has a non-null Name property.
                if (null != viewerItem.getPhotoImage().getString("Name"))
                    {
                        host.updateCaption();
                    }
            }
    }

    protected boolean attachFilters()
    {
        // Detaching first keeps the property listener from being registered twice on a repeated
        // attach.
        if (true == attached)
            {
                detachFilters();
            }
        DynamicFilter dif =
                viewerItem.getDynamicFilter();
        try
            {
                dif.link(previewPanel,
                        "getInUpdateView",
                        "setOutSelectView");
                dif.attach(previewPanel);

                dif.link(viewerItem,
                        "getInUpdateProperty",
                        "setOutSelectProperty");
                dif.attach(viewerItem);

                /*
                 * Listen to the property container's contents;
                 * this is required to capture the name changes
                 */
                PhotoImage collector =
                        viewerItem.getPhotoImage();
                collector.addDataChangeListener(propertyListener);
                attached = true;
            }
        catch (Exception error)
            {
                error.printStackTrace();
                // On any exception the stack trace is printed and attached stays false, so load
                // skips initialization.
                attached = false;
            }
        return (attached);
    }

    protected void detachFilters()
    {
        if ((false == attached) || (null == viewerItem))
            {
                /*
                 * Was already detached or
                 * is not ready;
                 */
                return;
            }

        final PhotoImage collector = viewerItem.getPhotoImage();

        if (null != collector)
            {
                collector.removeDataChangeListener(propertyListener);
            }
        final DynamicFilter dif =
                viewerItem.getDynamicFilter();

        // The filter links are undone only when the item reports a dynamic filter; the property
        // listener is removed either way.
        if (true == viewerItem.hasDynamicFilter())
            {
                dif.detach(previewPanel);
                dif.detach(viewerItem);
            }
        attached = false;
    }

    public void destroy()
    {

        /*
         * Only the first call tears the view down.
         */

        if (destroyState == 0)
            {
                synchronized (this)
                    {
                        // The state is checked again under the lock, so two calls racing through
                        // the first test set it only once.
                        if (destroyState == 0)
                            {
                                destroyState = 1;
                            }
                    }
            }
        else
            if (destroyState == 1)
                {
                    // Every call after the first one returns here without tearing anything down
                    // again.
                    return;
                }

        // The filters are detached while viewerItem is still set, because detachFilters returns
        // early once it is null.
        detachFilters();
        Disposer.dispose(new Object[]{propertyListener, viewerItem});
        propertyListener = null;
        viewerItem = null;
        previewPanel = null;
    }

    public PreviewImagePanel getPreviewPanel()
    {
        return (previewPanel);
    }
}
