package qnext.external.services.common.gui.treeui;

import com.qnext.skin.InstanceQuery;
import com.qnext.skin.InstanceTree;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.plaf.basic.BasicTreeUI;
import javax.swing.tree.TreePath;

/**
 * Tree UI that removes horizontal scrolling capability from the tree
 */
public class CompactTreeUI extends BasicTreeUI
{
	/**
	 * The skin property on the tree's frame component that holds the row height in pixels.
	 */
	public static final String ROW_HEIGHT_PROPERTY = "Row.Height";
	
	private JScrollPane scrollPane;
	private boolean inScrollPane;
	private PropertyChangeListener uiListener;

	public CompactTreeUI()
	{
		super();
	}

	@Override
	public void installUI( final JComponent treeComponent )
	{
		super.installUI( treeComponent );
		
		configureTree();

		if(null == uiListener)
		{
			final InstanceTree instanceTree = (InstanceTree)tree;
			
			// If another look and feel later replaces this UI, the listener removes itself and
			// installs a fresh CompactTreeUI, so the compact look stays.
			uiListener = new PropertyChangeListener()
				{
					public void propertyChange( PropertyChangeEvent event )
					{
						if(false == event.getNewValue() instanceof CompactTreeUI)
						{
							instanceTree.removePropertyChangeListener( "UI", uiListener );
							instanceTree.setUI( new CompactTreeUI() );
						}
					}
				};
				
			tree.addPropertyChangeListener( "UI", uiListener );
		}
	}

	@Override
	protected void uninstallListeners()
	{
		super.uninstallListeners();
	}

	@Override
	protected void installListeners()
	{
		super.installListeners();
		
		// Only the viewport's parent is checked, because a tree inside a JScrollPane sits in a
		// JViewport.
		inScrollPane = null != tree.getParent() && null != tree.getParent().getParent() && tree.getParent().getParent() instanceof JScrollPane; 
		if(true == inScrollPane)
		{
			// hide the horizontal scrollbar
			scrollPane = (JScrollPane)tree.getParent().getParent();
			scrollPane.setHorizontalScrollBarPolicy( ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER );
		}
	}

	protected void configureTree()
	{
		setLeftChildIndent( 0 );
		setRightChildIndent( 0 );
		
		setExpandedIcon( null );
		setCollapsedIcon( null );
		
		tree.putClientProperty( "JTree.lineStyle", "None" );
		// Throws NumberFormatException if the skin gives no valid integer for Row.Height.
		int treeRowHeight = Integer.parseInt( ((InstanceQuery)tree).getFrameComponent().getProperty( ROW_HEIGHT_PROPERTY ) );
		tree.setRowHeight( treeRowHeight );
		// A toggle click count of 256 means clicks in practice never expand or collapse a node.
		tree.setToggleClickCount( 256 );
	}

	/**
	 * Never include expand/collapse handles in the wrapper area - let the whole node be there
	 * 
	 * @param path A path to the node that contain tree row at the give coordinates
	 * @param mouseX The horizontal coordinate
	 * @param mouseY The Vertical coordinate
	 * @return A flag is the coordinate is over the expand icon
	 */
	@Override
	protected boolean isLocationInExpandControl( TreePath path, int mouseX, int mouseY )
	{
		// Clicks anywhere on a row act on the node, since no area counts as the expand handle.
		return false;
	}
}
