package com.qnext.common.dialog.base;

import com.qnext.skin.*;
import java.awt.*;
import javax.swing.JDialog;
import qnext.services.api.SkinAPI;

/**
 * Stand-in for the host client: a dialog laid out from a skin frame. Subclasses name the skin file
 * and frame, load the file, and handle the frame's actions.
 */
public class BasicSkinDialog extends AbstractShowable
{
    private final SkinAPI skinAPI;
    private SkinDialog skinDialog;

    public BasicSkinDialog(SkinAPI skinAPI, Component parent)
    {
        super(parent);
        this.skinAPI = skinAPI;
    }

    protected String getXMLFile()
    {
        return null;
    }

    protected String getFrameID()
    {
        return null;
    }

    protected void loadSkinExtension(String name)
    {
    }

    protected Dimension getDefaultSize()
    {
        return null;
    }

    protected void parseAction(InstanceQuery component, String[] tokens, int tokenCount)
    {
    }

    public SkinAPI getSkinAPI()
    {
        return skinAPI;
    }

    public SkinDialog getSkinDialog()
    {
        return skinDialog;
    }

    @Override
    protected JDialog createDialog(Window owner)
    {
        loadSkinExtension(getXMLFile());
        // An action whose first word is "Close" closes the dialog once the subclass has seen it.
        skinDialog = new SkinDialog(skinAPI.getSkin(), (c, t, n) -> {
            parseAction(c, t, n);
            if (n > 0 && "Close".equalsIgnoreCase(t[0]))
                hide();
        }, owner instanceof Frame ? (Frame) owner : null,
            getFrameID(), false);
        if (getDefaultSize() != null)
            skinDialog.setSize(getDefaultSize());
        return skinDialog;
    }

    /** Passes the hide on to a listener, then disposes of the dialog. */
    public static class AutoDisposeHideListener implements IHideListener
    {
        private final IHideListener listener;

        public AutoDisposeHideListener(IHideListener listener)
        {
            this.listener = listener;
        }

        public void hidden(AbstractShowable source)
        {
            if (listener != null)
                listener.hidden(source);
            source.dispose();
        }
    }
}
