/*
 * Holds the viewer's layout state (two split-pane divider positions, whether thumbnail sizing is
 * on, the thumbnail metrics and a view mode) and moves it between a ViewerContext's live
 * components and XML attributes. update(true) captures the current UI into the fields, and
 * update(false) pushes the fields back into the UI; both need setViewer first. An unset divider is
 * stored as the 32000 sentinel and computed from the split pane on read.
 */
package qnext.external.services.sphoto.viewer2;

import java.io.File;

import org.w3c.dom.Element;

import com.qnext.common.dialog.util.PathUtils;

import qnext.external.services.develop.log.ErrorLog;
import qnext.external.services.lib.external.util.lifecycle.Destroyable;
import qnext.external.services.lib.external.util.lifecycle.Disposer;
import qnext.external.services.lib.framework.core.xml.XmlPersistable;
import qnext.external.services.sphoto.cell.GuiConfigHolder;
import qnext.external.services.sphoto.cell.ImageMetrics;
import qnext.external.services.sphoto.cell.ThumbnailPane;

/**
 * Viewer layout settings, stored as attributes of an XML element
 *
 */
public class ViewerSettings extends GuiConfigHolder implements Destroyable, XmlPersistable
{
	/**
	 * Sentinel meaning no divider position has been stored. The getters replace it with a value
	 * from the live split pane.
	 */
	public static final int UNSET_DIVIDER = 32000;
	public static final int DEFAULT_DIVIDER = UNSET_DIVIDER;
	/**
	 * Subtracted from the preview pane's maximum divider location when no preview divider is
	 * stored.
	 */
	public static final int DIVIDER_OFFSET = 90;

	private ImageMetrics thumbConfig = new ImageMetrics();
	private int previewDividerLocation = DEFAULT_DIVIDER;
	private int secondaryDividerLocation = DEFAULT_DIVIDER;
	private boolean thumbSizeEnabled = true;
	private int viewMode = 0;

	private transient ViewerContext viewer;

	public static final String CONFIG_NAME = "ViewerGuiConfiguration";

	protected static final String THUMB_SIZE_ATTR = "thumb-size";
	protected static final String DIV_1_ATTR = "div-1";
	protected static final String DIV_2_ATTR = "div-2";

	public ViewerSettings()
	{
		// Thumbnail metrics start at 1, the same value loadFromXml sets when the thumb-size
		// attribute is present.
		this.thumbConfig.setValue( 1 );
	}

	public ImageMetrics getThumbConfig()
	{
		return this.thumbConfig;
	}

	public void setThumbConfig( ImageMetrics thumbConfig )
	{
		this.thumbConfig = thumbConfig;
	}

	public int getPreviewDivider()
	{
		// For example, with a maximum divider location of 600 and nothing stored, this returns
		// 510. A viewer must be set first.
		if( DEFAULT_DIVIDER == this.previewDividerLocation )
		{
			return this.viewer.getPreviewSplitPane().getMaximumDividerLocation() - DIVIDER_OFFSET;
		}
		return this.previewDividerLocation;
	}

	public void setPreviewDivider( int previewDividerLocation )
	{
		this.previewDividerLocation = previewDividerLocation;
	}

	public int getSecondaryDivider()
	{
		if( DEFAULT_DIVIDER == this.secondaryDividerLocation )
		{
			return this.viewer.getSecondarySplitPane().getMaximumDividerLocation();
		}
		return this.secondaryDividerLocation;
	}

	public void setSecondaryDivider( int secondaryDividerLocation )
	{
		this.secondaryDividerLocation = secondaryDividerLocation;
	}

	public boolean isThumbSizeEnabled()
	{
		return this.thumbSizeEnabled;
	}

	public void setThumbSizeEnabled( boolean thumbSizeEnabled )
	{
		this.thumbSizeEnabled = thumbSizeEnabled;
	}

	public int getViewMode()
	{
		return this.viewMode;
	}

	public void setViewMode( int viewMode )
	{
		this.viewMode = viewMode;
	}

	/**
	 * The folder viewed photos are saved to: the user's default folder.
	 */
	public File getSaveFolder()
	{
		return PathUtils.getDefaultDirectory();
	}

	public void update( boolean save )
	{
		if( save )
		{
			this.setPreviewDivider( viewer.getPreviewSplitPane().getDividerLocation() );
			this.setSecondaryDivider( viewer.getSecondarySplitPane().getDividerLocation() );
			// Thumb sizing counts as enabled only when the current view is the thumbnail pane.
			this.setThumbSizeEnabled( this.viewer.photoView.getCurrentView() instanceof ThumbnailPane );
			this.setThumbConfig( this.viewer.photoView.getListView().getSelectionState() );
		}
		else
		{
			this.viewer.getSecondarySplitPane().setDividerLocation( this.getSecondaryDivider() );
			
			boolean isThumb = this.isThumbSizeEnabled();
			// The stored flag chooses mode 0 when on and mode 2 when off.
			this.viewer.photoView.setMode( isThumb ? 0 : 2 );
			this.viewer.photoView.getListView().applySelectionState( this.getThumbConfig() );

		}
	}

	public void setViewer( ViewerContext viewer )
	{
		this.viewer = viewer;
	}

	public void destroy()
	{
		// The metrics are disposed before the references are dropped.
		Disposer.dispose( this.thumbConfig );
		this.viewer = null;
		this.thumbConfig = null;
	}

	public void loadFromXml( Element root )
	{
		if( null == root )
		{
			ErrorLog.report( "Null root XML element", ErrorLog.ErrorLevel.ERROR, true);
			return;
		}

		// DOM returns an empty string for an absent attribute, so a non-empty thumb-size means
		// enabled. Its numeric value is not read back, and the metrics are reset to 1.
		String thumbAttr = root.getAttribute( THUMB_SIZE_ATTR );
		boolean sizeEnabled = ( null != thumbAttr && 0 != thumbAttr.length() );
		this.setThumbSizeEnabled( sizeEnabled );
		if( sizeEnabled )
		{
			this.thumbConfig.setValue( 1 );
		}
		
		// Both divider attributes are required. An absent one yields an empty string, and
		// Integer.parseInt then throws NumberFormatException out of this method.
		this.setPreviewDivider( Integer.parseInt( root.getAttribute( DIV_1_ATTR ) ) );
		this.setSecondaryDivider( Integer.parseInt( root.getAttribute( DIV_2_ATTR ) ) );
	}

	public void saveToXml( Element root )
	{
		// thumb-size is written only when enabled, matching loadFromXml's rule that an absent
		// attribute means disabled.
		if( this.isThumbSizeEnabled() )
		{
			root.setAttribute( THUMB_SIZE_ATTR, Integer.toString( this.thumbConfig.getValue() ) );
		}
		// The raw fields are written, so an unset divider is saved as 32000 and stays unset after
		// reloading.
		root.setAttribute( DIV_1_ATTR, Integer.toString( this.previewDividerLocation ) );
		root.setAttribute( DIV_2_ATTR, Integer.toString( this.secondaryDividerLocation ) );
	}
	

}
