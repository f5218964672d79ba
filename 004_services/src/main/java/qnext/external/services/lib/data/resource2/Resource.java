package qnext.external.services.lib.data.resource2;

import qnext.external.services.lib.core.Identified;

/**
 * Identified set of properties.
 */
public interface Resource
extends PropertySet, Identified {
}
