package qnext.external.services.common.data.dispatch.select;

import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.interf.MessageListener;
import qnext.external.services.lib.holder.ValueHolder;

/**
 * The input of a representer that browses a node: it selects the node and then navigates it with
 * a name, a path, or one of the commands below.
 */
public interface Selector extends MessageListener
{
  /** Navigates to every entry. */
  public static final String primary = "SelectAll";

  /** Navigates to no entry. */
  public static final String secondary = "SelectNone";

  /** Reads the node again. */
  public static final String tertiary = "Refresh";

  /**
   * Sets the node to browse.
   */
  public void selectDuid(Duid duid);

  /**
   * OptionalRepresenter compares the value with == against these constants, so the constant itself
   * must be passed.
   */
  public void navigate(ValueHolder value);
}
