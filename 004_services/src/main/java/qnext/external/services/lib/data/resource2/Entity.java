/*
 * An object that has both a name and a Uid.
 */
package qnext.external.services.lib.data.resource2;

import qnext.external.services.lib.core.Identified;
import qnext.external.services.lib.core.Named;

public interface Entity
    extends Named, Identified {
}
