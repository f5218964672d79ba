package qnext.external.services.shared.gui.panel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import com.qnext.skin.ApplicationCallback;
import com.qnext.skin.InstanceQuery;
import com.qnext.skin.SkinWindow;

import qnext.external.services.ui.skin.controls.SkinElement;
import qnext.services.api.SkinAPI;

/**
 * Panel built from a skin frame inside the parent panel of its context. Components are found by
 * their skin keys, states ("key=value") are kept and applied to the skin, and the actions of the
 * frame go to the registered listeners.
 */
public abstract class SkinPanel
{
    private final PanelContext context = new PanelContext();
    /**
     * Insertion order is kept, so states are applied in the order first set; setting a name again
     * keeps its place.
     */
    private final Map states = new LinkedHashMap();
    private final KeyHandler keyHandler = new KeyHandler();
    private int panelType;
    private PanelConfig config;
    private SkinWindow window;

    /** The skin and the listeners of the frame's actions. */
    protected final PanelResources resources = new PanelResources();

    protected abstract PanelConfig createRuntime();

    protected void setPanelType(int type)
    {
        this.panelType = type;
    }

    protected PanelContext getContext()
    {
        return context;
    }

    protected PanelConfig getConfig()
    {
        // Made once on first use; getId and buildPanel depend on it.
        if (null == config)
            config = createRuntime();
        return config;
    }

    /**
     * The frame id, which prefixes the keys of the frame's components.
     */
    public String getId()
    {
        return getConfig().getFramePrefix();
    }

    public SkinElement getOwner()
    {
        return new SkinElement(getId());
    }

    /**
     * Loads the skin file of the frame if needed and lays the frame out in the parent panel.
     */
    protected void buildPanel()
    {
        SkinAPI api = context.getSkinAPI();
        String frameId = getId();
        // A frame already loaded, e.g. by another panel, is reused instead of loading its file
        // again.
        if (false == api.getUtility().frameExists(frameId))
        {
            String path = getConfig().getSkinPath();
            // The file is "<skin path>/<frame id>.xml"; a null result means it could not be
            // loaded.
            if (null == api.loadSkinExtension(this, path + '/' + frameId + ".xml", path))
                throw new IllegalStateException("Cannot load skin frame: " + frameId);
        }
        window = new SkinWindow(api.getSkin(), frameId, resources);
        JPanel parent = context.getParentPanel();
        parent.setLayout(new BorderLayout());
        parent.add(window, BorderLayout.CENTER);
        // Lays out the newly added window at once.
        parent.revalidate();
    }

    public InstanceQuery findComponent(String key)
    {
        // Null before buildPanel, as there is no window to search yet.
        return null == window ? null : window.findComponent(key);
    }

    /**
     * @return true when the state changed.
     */
    protected boolean setState(String name, String value)
    {
        Object old = states.put(name, value);
        // value must not be null. Setting the same value again reports no change.
        return false == value.equals(old);
    }

    /**
     * Performs each kept state on the skin as "frame.name=value".
     */
    protected void applyStates()
    {
        for (Object o : states.entrySet())
        {
            Map.Entry e = (Map.Entry) o;
            // Every kept state is sent each time, not just changed ones; e.g. name "mode" with
            // value "on" in frame PLCHTCLNT gives "PLCHTCLNT.mode=on".
            resources.getApi().getSkin().performStateAction(window, getId() + '.' + e.getKey() + '=' + e.getValue());
        }
        applyChanges();
    }

    protected void applyChanges()
    {
        if (null != window)
            window.resizeComponents();
    }

    protected void refresh()
    {
        applyStates();
    }

    /**
     * The window the panel is shown in, the parent of its dialogs.
     */
    public Component getFrame()
    {
        Component c = context.getParentPanel();
        Component w = SwingUtilities.getWindowAncestor(c);
        // Falls back to the panel itself while it is not yet inside a window.
        return null != w ? w : c;
    }

    public KeyHandler getKeyHandler()
    {
        return keyHandler;
    }

    /**
     * Keys that the panel handles for any of its components: Ctrl+Tab moves the focus on.
     */
    public class KeyHandler
    {
        public void handleKey(KeyEvent e)
        {
            if (KeyEvent.VK_TAB == e.getKeyCode() && e.isControlDown())
            {
                e.getComponent().transferFocus();
                // Consumed so the component does not also act on the key.
                e.consume();
            }
        }
    }

    /**
     * The skin of the panel, and the listeners that receive the actions of its frame.
     */
    public class PanelResources implements ApplicationCallback
    {
        private final List listeners = new ArrayList();

        public SkinAPI getApi()
        {
            return context.getSkinAPI();
        }

        public void register(ApplicationCallback listener)
        {
            listeners.add(listener);
        }

        public void parseAction(InstanceQuery component, String[] tokens, int count)
        {
            // Each listener sees every action, in registration order.
            for (Object l : listeners)
                ((ApplicationCallback) l).parseAction(component, tokens, count);
        }
    }
}
