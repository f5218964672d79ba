package qnext.external.services.common.gui.cell;

import java.awt.Dimension;

import javax.swing.Icon;

/**
 * <p>Title: CellValue </p>
 *
 * <p>Description: A bean containing a icon and a text.</p>
 */

public interface CellValue
{

/*******************************************************************************
 * Access Methods
 ******************************************************************************/

  /**
   * Get the icon for the given component size.
   */
  public Icon getIcon(final Dimension compSize);

  /**
   * Text used as the tooltip of the cell.
   */
  public String getText();

  /**
   * Get the displayable strings, one per text component.
   * @return the strings representing this value. Must not be null.
   */
  public String[] getTexts();

}
