/*
 * Split pane look that puts itself back whenever the pane is given a UI of another type, and draws
 * its divider as a SkinSplitPaneDivider. installUI adds a listener on the pane's "UI" property.
 * When that property changes to anything other than a SkinSplitPaneUI, the listener removes itself
 * and installs a fresh instance, which then adds its own listener. The orientation is also cached
 * here.
 */
package qnext.external.services.common.gui;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;
import javax.swing.JSplitPane;
import javax.swing.plaf.basic.BasicSplitPaneDivider;
import javax.swing.plaf.basic.BasicSplitPaneUI;

public class SkinSplitPaneUI extends BasicSplitPaneUI
{
    protected PropertyChangeListener                     uiChangeListener;
    protected BasicSplitPaneUI.BasicHorizontalLayoutManager layoutManager;
    private int                                          splitOrientation;

    public SkinSplitPaneUI()
    {
    }

    public void installUI( JComponent c )
    {
        super.installUI( c );

        // Only the first install of this instance adds a listener, so installing it again does not
        // add a second one.
        if( null == uiChangeListener )
        {
            final JSplitPane p = (JSplitPane)c;

            // Reinstalls this UI whenever another UI replaces it.
            uiChangeListener = new PropertyChangeListener()
            {
                public void propertyChange( PropertyChangeEvent evt )
                {
                    Object o = evt.getNewValue();

                    if( false == ( o instanceof SkinSplitPaneUI ) )
                    {
                        // Removed first because the new UI adds its own listener, so listeners do
                        // not pile up on the pane.
                        p.removePropertyChangeListener( "UI", uiChangeListener );

                        SkinSplitPaneUI ui = new SkinSplitPaneUI();
                        p.setUI( ui );
                    }
                }
            };

            p.addPropertyChangeListener( "UI", uiChangeListener );
        }
    }

    public int getOrientation()
    {
        return( splitOrientation );
    }

    /**
     * Cached so that getOrientation reports the last value passed in here.
     */
    public void setOrientation( int o )
    {
        super.setOrientation( o );
        splitOrientation = o;
    }

    public BasicSplitPaneDivider createDefaultDivider()
    {
        return( new SkinSplitPaneDivider( this ) );
    }
}
