package qnext.external.services.jukebox.client.gui;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.DefaultCellEditor;
import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellEditor;
import javax.swing.tree.DefaultTreeCellRenderer;

import qnext.external.services.lib.external.util.lifecycle.Destroyable;

/**
 * Tree cell editor that paints striped rows.
 */
public class CategoryTreeEditor extends DefaultTreeCellEditor 
									 implements Destroyable {

	// Flag indicating whether striping is in effect.
	private boolean striped = true;
	
	// The default cell renderer controls some of the editor behavior.
	private JukeboxTreeCellRenderer stripeRenderer;
	private Color background;
	private int row;
	
	// Listener for focus events.  Used to stop the edit timer or stop editing.
	private FocusListener focusListener;
	
	// Indent used for placing the editing component.
	private int indent;
	
	// Tracks which phase of destruction is being implemented.
	private int destroyState = 0;

	
	public CategoryTreeEditor(JTree tree, 
			DefaultTreeCellRenderer renderer, 
			DefaultCellEditor editor) {
		
		super(tree, renderer, editor);
		
		this.stripeRenderer = (JukeboxTreeCellRenderer)renderer;
		
		// Gaining focus stops the pending edit timer; losing focus commits the edit at once.
		this.focusListener = new FocusListener() {
			public void focusGained(FocusEvent event) {
				
				if (null != timer) {
					timer.stop();
				}
			}
			
			public void focusLost(FocusEvent event) {
				if (true == tree.isEditing()) {
					// Stop the editor immediately.
					tree.stopEditing();
				}
			}
		};
		
		editor.getComponent().addFocusListener(focusListener);
	}

	protected Container createContainer() {
		
		return new EditorContainer();
	}
	
	/**
	 * Messaged when the timer fires, this will start the editing session.
	 */
	public void actionPerformed(ActionEvent e) {

		// The editor starts only when the tree is not already editing and holds focus.
		if (tree != null && lastPath != null &&
			false == tree.isEditing() &&
			true == tree.isFocusOwner()) {

			// Only start editing when the tree and its parent have a non-zero size.
			if (tree.getWidth() > 0 && tree.getHeight() > 0 &&
				tree.getParent().getHeight() > 0) {
				
				tree.startEditingAtPath(this.lastPath);
			}
		}
	}

    /**
     * Computes the editor offset from the node's icon and its indentation
     *   level, where the offset starts at zero at the root node.
     */
    protected void determineOffset(JTree tree, Object value, 
                                   boolean isSelected, boolean expanded,
                                   boolean leaf, int row) {
    	
		JukeboxTreeNode cnode = (JukeboxTreeNode)value;
		
		// Set the editing row.  Also set the color for painting the striping in the
		//   editor.
		this.row = row;
		// The row and background are stored so EditorContainer can paint the same stripe as the
		// renderer.
		this.background = tree.getBackground();

		// The root keeps the offset and icon from its last use, since it returns early.
		if (true == cnode.isRoot()) {
			return;
		}
		
		ImageIcon icon = cnode.getIcon();
		
		if (null != icon) {
	        editingIcon = icon;
	        if (editingIcon != null)
	            offset = this.renderer.getIconTextGap() + 
	            		this.editingIcon.getIconWidth() - 1;
	        else
	            offset = this.renderer.getIconTextGap();
		} else {
			offset = 0;
		}
        
        // Additional indent handling.
        this.indent = 11 * cnode.getLevel();
        
        offset += this.indent;
    }
    
	
	public void destroy() {
		
		// Same one-time pattern as the controller: only the first call removes the focus listener.
		if (destroyState == 0) {
			synchronized(this) {
				if (destroyState == 0) {
					
					destroyState = 1;
				}
			}
		} else if (destroyState == 1) {
			return;
		}
		
		((DefaultCellEditor)this.realEditor).getComponent().removeFocusListener(
			this.focusListener);
	}

	public class EditorContainer extends Container {
		
		public EditorContainer() {
            setLayout(null);
        }
		
        public void paint(Graphics g) {
        	
            Color origColor = g.getColor();
            Dimension size = getSize();
            
            // Paint the stripe if specified.
            if (true == striped) {
            	// Odd rows get the renderer's alternate color and even rows the tree background,
            	// matching the non-editing stripes.
            	if (1 == row %2) {
            		g.setColor(stripeRenderer.getAlternateColor());
            		g.fillRect(0, 0, size.width, size.height);
            	} else {
            		g.setColor(background);
            		g.fillRect(0, 0, size.width, size.height);
            	}
            }
            g.setColor(origColor);
            super.paint(g);
            
            if (editingIcon != null) {
	            int yLoc = Math.max(0, (getSize().height - editingIcon.getIconHeight()) / 2);
	            // The icon is drawn at the indent and centered vertically, clamped at the top when
	            // it is taller than the row.
	            editingIcon.paintIcon(this, g, indent, yLoc);
            }

            Color bsColor = getBorderSelectionColor();
            if (bsColor != null) {
                g.setColor(bsColor);
                g.drawRect(0, 0, size.width - 1, size.height - 1);
            }
        }
			

        public void doLayout() {
        	
            if (editingComponent != null) {
                Dimension size = getSize();
                
        		Dimension paneSize = editingComponent.getPreferredSize();
        		editingComponent.setLocation(offset, 0);
        		// Ten pixels are kept free at the right; a container narrower than offset plus 10
        		// gives a negative width.
        		editingComponent.setBounds(offset, 0, 
        			size.width - offset - 10, size.height);	
            }
        }

        public Dimension getPreferredSize() {
        	
            if (editingComponent != null) {
                Dimension        pSize = editingComponent.getPreferredSize();
                
                pSize.width += offset + 5;
                
                Dimension rSize = (renderer != null) ?
                                   renderer.getPreferredSize() : null;
                if (rSize != null)
                    pSize.height = Math.max(pSize.height, rSize.height);
                
                // Additional test to determine if the editingIcon is bigger.
                if (editingIcon != null)
                	pSize.height = Math.max(pSize.height, editingIcon.getIconHeight());

                // Force the editor size to match the width of the visible tree.
                pSize.width = tree.getVisibleRect().width;
                return pSize;
            }
            return new Dimension(0, 0);
        }
    }	
}
