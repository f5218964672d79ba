package qnext.external.services.shared.gui.panel;

import qnext.external.services.server.ServerSettings;

/**
 * What a skin panel is built from: the feature it belongs to and the panel type (1 server,
 * 2 client, 3 configuration), which give the frame id and the skin file.
 */
public abstract class PanelConfig
{
    /**
     * Indexed by panel type: 0 adds no suffix, and a type above 3 throws
     * ArrayIndexOutOfBoundsException.
     */
    private static final String[] TYPE_SUFFIXES = { "", "SRV", "CLNT", "CNFG" };

    private final int type;
    private ServerSettings service;

    protected PanelConfig(int type)
    {
        this.type = type;
    }

    protected abstract ServerSettings createService();

    public final ServerSettings getService()
    {
        // Made on first use; later calls return the same object.
        if (null == service)
            service = createService();
        return service;
    }

    public int getType()
    {
        return type;
    }

    /**
     * Frame id and component prefix, e.g. "PLCHTCLNT".
     */
    public String getFramePrefix()
    {
        // E.g. prefix "PLCHT" with type 2 gives "PLCHTCLNT".
        return getService().getPrefix() + TYPE_SUFFIXES[type];
    }

    /**
     * The skin file of the frame, beside the feature's classes.
     */
    public String getSkinPath()
    {
        return "qnext/external/services/" + getService().getName();
    }
}
