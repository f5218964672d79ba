package qnext.external.services.common.sync;

import qnext.external.services.common.extension.Extension;

/**
 * A synchronize action, carried to the other side of the link in an extension packet.
 */
public interface KSynchronizeAction extends Extension
{
}
