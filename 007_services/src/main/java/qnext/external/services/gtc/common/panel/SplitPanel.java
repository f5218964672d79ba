/*
 * Base for skinned panels built around a split pane. It uses a PanelConfig whose service is the
 * GtcFeature instance. Subclasses call layoutSplitPane after construction. That call builds the
 * panel, sets the splitter proportions, fixes the command editor's scroll bars, and publishes the
 * primary flag as the IsPrimary state. Components are looked up by name under the config's frame
 * prefix.
 */
package qnext.external.services.gtc.common.panel;

import com.qnext.skin.InstanceQuery;

import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;

import qnext.external.services.shared.gui.panel.PanelConfig;
import qnext.external.services.shared.gui.panel.PanelContext;
import qnext.external.services.shared.gui.panel.SkinPanel;
import qnext.external.services.server.ServerSettings;
import qnext.external.services.gtc.GtcFeature;
import qnext.services.api.SkinAPI;

public abstract class SplitPanel
    extends SkinPanel
{
    protected final static boolean debug = false;

    private final static String splitterKey = "Splitter";

    private final static String isPrimaryKey = "IsPrimary";

    private final boolean primary;

    protected SplitPanel(final SkinAPI skinAPI,
                         final JPanel parent,
                         final boolean primary)
    {
        setPanelType(2);

        PanelContext c = getContext();
        c.setSkinAPI(skinAPI);
        c.setParentPanel(parent);
        // Kept so layoutSplitPane can publish it as a skin state.
        this.primary = primary;
    }

    protected final void layoutSplitPane()
    {
        // The panel must be built before any component lookup below can succeed.
        buildPanel();

        JSplitPane splitter = (JSplitPane) getComponent(splitterKey);
        // If the skin defines no splitter, the split settings are skipped.
        if (null != splitter)
        {
            // With 0.7, the first component starts with 70% of the space and also gets 70% of any
            // extra space on resize.
            splitter.setDividerLocation(0.7d);
            splitter.setResizeWeight(0.7d);
        }
        // Unlike the splitter, the command editor is not null-checked, so the skin must provide
        // it.
        setScrollPolicy((JEditorPane) getComponent("TextEdit.Command"), false);

        // A changed value triggers applyStates so the skin reacts to it at once.
        setPropertyAndRefresh("IsPrimary", String.valueOf(primary), true);
    }

    private void setScrollPolicy(JEditorPane textPane, boolean isAutoScroll)
    {
        // Goes through the editor's viewport to reach its enclosing JScrollPane, so the editor
        // must sit directly inside a scroll pane.
        JScrollPane scrollPane = (JScrollPane) textPane.getParent().getParent();
        scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        scrollPane.setVerticalScrollBarPolicy(isAutoScroll
            ? JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED
            : JScrollPane.VERTICAL_SCROLLBAR_NEVER);
    }

    protected final InstanceQuery getComponent(String item)
    {
        // For item Splitter this yields the frame prefix plus ".Splitter".
        String prefix = getConfig().getFramePrefix() + ".";
        return super.findComponent(prefix + item);
    }

    protected final boolean setPropertyAndRefresh(String name, String value, boolean isRefresh)
    {
        // applyStates runs only when the state really changed and a refresh was requested. The
        // return value reports whether it changed.
        boolean isChanged = setState(name, value);
        if (isChanged && isRefresh)
        {
            applyStates();
        }
        return isChanged;
    }

    @Override
    protected final PanelConfig createRuntime()
    {
        return new DefaultServiceFactory();
    }

    public void refreshPanel()
    {
        super.refresh();
    }

    private static final class DefaultServiceFactory
        extends PanelConfig
    {
        protected DefaultServiceFactory()
        {
            super(2);
        }

        @Override
        protected ServerSettings createService()
        {
            // The panel's service is the shared GtcFeature instance, not a new object.
            return GtcFeature.getInstance();
        }
    }
}
