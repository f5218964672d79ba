/*
 * Abstract ComponentBase subclass that adds no members of its own.
 */
package qnext.external.services.common.data;

import qnext.external.services.lib.framework.component.ComponentBase;

public abstract class DataRecord extends ComponentBase
{ }
