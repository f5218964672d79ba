package qnext.external.services.common.delegate;

import qnext.external.services.common.gui.skin.Skinnable;
import qnext.external.services.lib.framework.component.ContextAware;

/**
 * A view that is both {@link Skinnable} and context-aware.
 */

public interface DelegateView extends Skinnable, ContextAware
{ }
