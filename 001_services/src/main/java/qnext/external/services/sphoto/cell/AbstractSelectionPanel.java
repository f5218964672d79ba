/*
 * Base for photo selection panels shown in a scroll pane: it keeps the skin, the scroll pane and
 * the multi-select flag, and forwards key presses on the scroll pane to the skin while the
 * subclass allows selection. List-based selection calls map each item to its position in the
 * shared data model's photo list and pass that index to the subclass's abstract selection methods,
 * so setDataModel must be called before them. destroy detaches the key listener and empties the
 * viewport.
 */
package qnext.external.services.sphoto.cell;

import com.qnext.skin.InstanceScrollPane;

import java.awt.Point;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.ListIterator;

import qnext.external.services.common.gui.skin.SkinContext;
import qnext.external.services.develop.log.ErrorLog;
import qnext.external.services.lib.external.util.lifecycle.Destroyable;
import qnext.external.services.sphoto.photo.model.item.PhotoItem;
import qnext.external.services.sphoto.ui.DebugConfig;
import qnext.external.services.sphoto.core.photo.image.PhotoImage;

public abstract class AbstractSelectionPanel implements Destroyable
{
    /** skin */
    protected SkinContext skin = null;
    
    /** scrolling */
    protected InstanceScrollPane scrollPane;
    
    /** shared data */
    public PhotoView dataModel;

	/* only one or more than one photo may be selected */
	protected boolean multiSelect;

	/** format for displayed dates */
	protected DateFormat dateFormat = new SimpleDateFormat( "dd.MM.yyyy hh:mm" );

	/* shutdown sequencing */
	private int destroyState = 0;
	
	/** keyboard */
	private KeyListener keyListener;
	
	////
	//// static
	////
	
	static
	{
		// Runs once at class load; debug output goes to standard output only when a debug root is
		// configured.
		if ( null != DebugConfig.debugRoot ) ErrorLog.dump( DebugConfig.debugRoot, System.out, 0 );
	}

	////
	//// constructor
	////
	
	public AbstractSelectionPanel( SkinContext skin_, InstanceScrollPane view_, boolean isMultiSelect )
	{
		this.skin = skin_;
		this.scrollPane = view_;
		this.multiSelect = isMultiSelect;
		
		// A failure while installing the key listener is printed and construction still finishes,
		// leaving the panel without keyboard forwarding.
		try
		{
			initKeyListener();
		}
		catch ( Exception e )
		{
			e.printStackTrace();
		}
	}
	
	private void initKeyListener() throws Exception
	{
		keyListener = new KeyAdapter()
		{
			@Override
			public void keyPressed( KeyEvent e )
			{
				// canSelect is decided by the subclass; when it is false the key press is dropped
				// instead of reaching the skin.
				if ( false == canSelect() ) return;
				
				AbstractSelectionPanel.this.skin.dispatchKey( e );
			}
		};
		
		scrollPane.addKeyListener( keyListener );
	}
	
	////
	//// public data accessors
	////
	
	public InstanceScrollPane getScrollPane()
	{
		return scrollPane;
	}
	
	public SkinContext getSkin()
	{
		return skin;
	}
	
	/* replaces the shared data model */
	public void setDataModel( PhotoView model )
	{
		this.dataModel = model;
	}
	
    ////
    //// overridable implementation
    ////
    
    public void onAfterSelect() {}
    
    public void onBeforeSelect() {}
    
	/* select an object from the list */
	public void selectItems( List toSelect, boolean isSelected )
	{
		// Items not in the photo list give an indexOf result of -1, which is passed on to
		// setIndexSelected as is.
		if ( null == toSelect || toSelect.isEmpty() ) return;

		for ( ListIterator i = toSelect.listIterator(); i.hasNext(); )
		{
			Object o = i.next();
			int index = dataModel.getPhotos().indexOf( o );
			setIndexSelected( index, isSelected );
		}
	}
	
	public void setSelectedItems( List toSelect )
	{
		/* create selection */
		setEnabledFlag( false );
		// The enabled flag is cleared before the empty check, so a null or empty list still calls
		// setEnabledFlag(false) and then selects nothing.
		if ( null == toSelect || toSelect.isEmpty() ) return;

		for ( ListIterator i = toSelect.listIterator(); i.hasNext(); )
		{
			Object o = i.next();
			int index = dataModel.getPhotos().indexOf( o );
			// Example: for photos [a, b, c] and toSelect [c, a], selectIndex is called with 2 then
			// 0, both with true.
			selectIndex( index, true );
		}
	}
	
	public abstract void selectIndex( int iRecord, boolean state );
	public abstract void applyState( PhotoItem node, boolean selected );
	public abstract void setFocusable( boolean b );
	public abstract void setIndexSelected( int index, boolean selected );
	public abstract int indexAt( Point p );
	public abstract void insertItems( List records, int i );
	public abstract void beginUpdate();
	public abstract void setCurrentIndex( int i );
	public abstract void removeItems( List toRemove );
	public abstract void removeItemAt( int index );
	public abstract void endUpdate();
	public abstract List getSelectedItems();
	public abstract List getSelectionList();
	public abstract void selectAll();
	public abstract void setEnabledFlag( boolean b );
	public abstract Object getFirstSelected();
	public abstract Object getLastSelected();
	public abstract void selectItem( Object o );
	public abstract List getAllItems();
	public abstract void moveItems( List toReorder, int index );
	public abstract void setVisibleFlag( boolean b );
	public abstract boolean canSelect();
	
	////
	//// utility
	////
	
	public boolean isMultiSelect()
	{
		return multiSelect;
	}
	
    protected void navigate( PhotoImage defaultValue )
    {
    	dataModel.removeObject( defaultValue );
    }
    
	/**
	 * The first call moves destroyState from 0 to 1 and tears down; a later call finds 1 and
	 * returns without repeating the teardown.
	 */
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
		
		/* remove listeners */
		scrollPane.removeKeyListener( keyListener );
		
		/* remove GUI */
		scrollPane.setViewportView( null );
	}
}
