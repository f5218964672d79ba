/*
 * Builds a skinned menu with three album commands and sends the chosen command to the panel's
 * controller. The SkinMenu base gets the item count, names, flags and listeners through the
 * overridden hooks. The constructor stores the panel before calling buildMenu, so any hook that
 * reads the panel while the menu is built already has it. One lazily created listener serves every
 * item and tells the items apart by action command.
 */
package qnext.external.services.sphoto.albumshare;

import com.qnext.skin.InstanceMenuItem;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.tree.TreeModel;

import qnext.external.services.common.gui.skin.SkinMenu;

/**
 * Menu with the rename, delete and new album items.
 */
public class AlbumMenu extends SkinMenu
{
    /**
     * Item keys in menu order; getItemName returns the key at the given index, and
     * MenuActionListener matches the same strings as action commands.
     */
    private static final String[] MENU_ITEMS =
    {
    	"Photo.MenuItem.RenameAlbum",
      	"Photo.MenuItem.DeleteAlbum",
      	"Photo.MenuItem.NewAlbum"
    };

    private static final int DEFAULT_FLAG      = 0x01;
    private static final int MULTIPLE_CHILDREN_FLAG  = 0x02;
    private static final int NEW_ALBUM_FLAG  = 0x04;

    private PhotoQCastPanel panel;

	private MenuActionListener menuListener;

    public AlbumMenu(PhotoQCastPanel panel_)
    {
        super(panel_.getMenuParent(), false);
        panel = panel_;
        buildMenu();
    }

    @Override
    protected int getItemCount()
    {
        return MENU_ITEMS.length;
    }

    @Override
    protected String getItemName(int index)
    {
        return MENU_ITEMS[index];
    }

    @Override
    protected int getItemFlags(String stat_)
    {
        // DEFAULT and NEW_ALBUM are always set, and MULTIPLE_CHILDREN is added only when the tree
        // root has more than one child; for example, two albums give 0x07 and one album gives
        // 0x05.
        int flags = DEFAULT_FLAG | NEW_ALBUM_FLAG;
        TreeModel tm = panel.getAlbumTree().getModel();        
        int count = tm.getChildCount(tm.getRoot());
        if (1 < count)
        {
            flags |= MULTIPLE_CHILDREN_FLAG;
        }
        return flags;
    }

	@Override
	protected boolean isItemChecked(String item)
	{
		return false;
	}	
	
    @Override
    protected ActionListener getItemListener(int index)
    {
    	// One instance is created on first request and then returned for every index.
    	if (null == menuListener)
    		menuListener = new MenuActionListener();
    	return menuListener;
    }
    
    private class MenuActionListener implements ActionListener
    {
		public void actionPerformed(ActionEvent event_)
		{
		    // The event source is cast to InstanceMenuItem; a command that matches none of the
		    // three keys does nothing.
		    InstanceMenuItem menuitem = (InstanceMenuItem) event_.getSource();
		    String cmd = menuitem.getActionCommand();

		    AlbumTreeEditorListener ate = panel.getController();
		    if ("Photo.MenuItem.RenameAlbum" == cmd)
		    {
		        ate.renameAlbum();
		    }
		    else if ("Photo.MenuItem.DeleteAlbum" == cmd)
		    {
		        ate.deleteAlbum();		            	
		    }
		    else if ("Photo.MenuItem.NewAlbum" == cmd)
		    {
		        ate.createAlbum();
		    }			
		}    	
    }
}
