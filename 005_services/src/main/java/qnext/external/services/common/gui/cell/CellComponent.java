package qnext.external.services.common.gui.cell;

import com.qnext.skin.InstanceLabel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.text.JTextComponent;

import qnext.external.services.common.gui.IconLabel;
import qnext.external.services.common.gui.theme.ResourceProvider;
import qnext.external.services.lib.data.simple.KBitmaskInt;
import qnext.external.services.logging.DebugLog;

/**
 * <p>Title: CellComponent </p>
 *
 * <p>Description: Is the basis for all the calculations </p>
 *
 */
public class CellComponent
{

/*******************************************************************************
 * Define
 ******************************************************************************/

  /* Whether an alternate background color is used. */
  private static final boolean USE_ALTERNATE_COLOR = false;

  /* Whether the focus border is painted on the cell. */
  private static final boolean USE_FOCUS_BORDER = true;

  /**
   * Used for the createFlags method to signal a component is editable.
   * @see createFlags
   */
  public static final int EDITABLE_FLAG = 0x01;

/*******************************************************************************
 * Attributes
 ******************************************************************************/

  protected final ResourceProvider resources;

  protected final JComponent panel;

  protected final JComponent valuesPanel;

  protected final IconLabel iconLabel;

  /**
   * Text components of the cell; the ones flagged editable are text fields
   */
  protected final JComponent[] components;

  private CellValue value;

/*******************************************************************************
 * Construct
 ******************************************************************************/

  /**
   * @param comImage the image to draw on the left hand side of the cell.
   * @param numItems number of text items that may be rendered
   */
  public CellComponent(Dimension comImage, final int numItems, final ResourceProvider provider)
  {
    this(comImage,numItems,-1,provider);
    return;
  }

  public CellComponent(Dimension comImage, final int numItems, final int editable, final ResourceProvider provider)
  {
    this(comImage,createFlags(numItems,editable),provider);
    return;
  }

  protected CellComponent(final Dimension comImage, final int[] flags, final ResourceProvider dropdownProvider)
  {
    super();
    JComponent comp;
    EmptyBorder emptyBorder;
    boolean isEditable;
    Border tmpBorder;
    final int compLen = flags.length;

    // At least one text component is required, because the grid layout has one row per component.
    if (compLen < 1)
    {
      throw new IllegalArgumentException("Component should contain at least one text component");
    }

    this.resources = dropdownProvider;

    // A missing provider fails here, before any Swing component is built.
    if (null == dropdownProvider)
    {
      throw new NullPointerException("provider resources");
    }

    this.panel = new JPanel(new BorderLayout(0,0));
    // Only the height is fixed, to the image height; a width of 0 leaves the width to the parent's
    // layout.
    this.panel.setPreferredSize(new Dimension(0,comImage.height));
    this.panel.setFocusable(false);
    this.panel.setOpaque(true);

    /* we use a label for the image.
     * We get the label to load the image directly.
     */
    this.iconLabel = new IconLabel(comImage);
    this.iconLabel.setOpaque(false);
    this.iconLabel.setFocusable(false);
    this.panel.add(this.iconLabel,BorderLayout.WEST);

    /* The text components are stacked in a single column grid. */
    this.valuesPanel = new JPanel();
    // compLen rows, 1 column: the texts stack vertically and share the height equally.
    GridLayout texLayout = new GridLayout(compLen,1,0,0);
    this.valuesPanel.setLayout(texLayout);
    this.valuesPanel.setBorder(null);
    this.valuesPanel.setOpaque(false);
    this.valuesPanel.setFocusable(false);
    this.panel.add(this.valuesPanel,BorderLayout.CENTER);

    // The input border may be absent; labels then get no border and text fields get a null border.
    tmpBorder = dropdownProvider.getBorder("Border.Input");
    if (null != tmpBorder)
    {
      // labels get an empty border with the insets of the input border
      emptyBorder = new EmptyBorder(tmpBorder.getBorderInsets(null));
    }
    else
    {
      // With no input border there are no insets to copy, so labels get no padding.
      emptyBorder = null;
    }

    /* We have multiple components in one row now.
     */
    this.components = new JComponent[compLen];
    for (int i = 0; i < this.components.length; ++i)
    {
      // Flags mark which positions become editable text fields; all others become labels.
      isEditable = KBitmaskInt.isSet(flags[i],EDITABLE_FLAG);
      if (false == isEditable)
      {
        comp = new JLabel();
      }
      else
      {
        comp = new JTextField();
      }

      // Editable fields get the real input border, and labels get empty insets of the same size,
      // so the texts line up.
      if (isEditable)
      {
        ((JTextField)comp).setEditable(isEditable);
        comp.setBorder(tmpBorder);
      }
      else
      {
        comp.setBorder(emptyBorder);
      }
      // Only the editable field paints its own background and takes focus; labels let the panel
      // show through.
      comp.setOpaque(isEditable);
      comp.setFocusable(isEditable);
      this.components[i] = comp;
      this.valuesPanel.add(comp);

    }

    return;
  }

  /**
   * Builds one flag per component. For example, (3, 1) gives {0, EDITABLE_FLAG, 0}, and -1 leaves
   * all flags 0.
   */
  private static final int[] createFlags(final int compCount,final int editable)
  {
    if (compCount < 1)
    {
      throw new IllegalArgumentException("Component should contain at least one text component");
    }
    final int[] out = new int[compCount];
    // A negative value means no editable component; values at or beyond compCount are rejected.
    if (editable >= 0)
    {
      if (editable >= compCount)
      {
        throw new IllegalArgumentException("Invalid edit component");
      }
      out[editable] |= EDITABLE_FLAG;
    }
    return out;
  }

  public Component getListRendererComponent(JList list, Object data, int row, boolean isSelected,
                                      boolean isEditor)
  {
    return this.renderComponent(list,data,isSelected,isEditor,row);
  }

  public Component getTableRendererComponent(JTable table, Object data, boolean isSelected,
                                      boolean isEditor, int row, int column)
  {
    // The row is passed in the flags slot, so odd rows get the alternate background.
    return this.renderComponent(table,data,isSelected,isEditor,row);
  }

  public Component getTreeRendererComponent(JTree tree, Object data, boolean isSelected,
                                     boolean expanded, boolean hasChildren, int row,
                                     boolean isEditor)
  {
    return this.renderComponent(tree,data,isSelected,isEditor,row);
  }

  protected Component renderComponent(final JComponent parent, final Object objValue, boolean isSelected,
                                   final boolean isEditor,
                                   final int flags)
  {
    Color background;
    Color foreground;
    String tip;
    Font tmpFont;
    Icon tmpIcon;
    Border tmpBorder;
    boolean enabled;
    final JComponent[] cmps = this.components;
    String[] values;
    String value;
    JComponent comp;

    // Tells the icon label which component it is drawn for.
    iconLabel.setParentComponent(parent);

    /* Handle value by forwarding to subclass */
    this.value = toCellValue(objValue);

    /* The colors of the parent are used so the cell mimics the UI components. */
    if (isSelected)
    {
      if (parent instanceof JList)
      {
        background = ((JList)parent).getSelectionBackground();
        foreground = ((JList)parent).getSelectionForeground();
      }
      else if (parent instanceof JTable)
      {
        background = ((JTable)parent).getSelectionBackground();
        foreground = ((JTable)parent).getSelectionForeground();
      }
      else if (parent instanceof JTree)
      {
        foreground = UIManager.getColor("Tree.selectionForeground");
        background = UIManager.getColor("Tree.selectionBackground");
      }
      else
      {
        DebugLog.log("Unknown component type: " + parent.getClass(), DebugLog.Level.WARNING, false);
        background = parent.getBackground();
        foreground = parent.getForeground();
      }
    }
    else
    {
      // Only the lowest bit of the row is tested, so rows 1, 3, 5… use the alternate color when
      // not selected.
      if (0 != (flags & 1))
      {
        /* odd rows use the alternate list color */
        background = this.resources.getColor("Service.Color.List.Alternate");
      }
      else
      {
        background = parent.getBackground();
      }
      foreground = parent.getForeground();
    }

    /* the text of the value is used as tooltip */
    tip = this.value.getText();

    /* get the current settings for displaying style */
    tmpFont = parent.getFont();
    enabled = parent.isEnabled();
    // The icon is requested at the label's preferred size, which is the image size given at
    // construction.
    tmpIcon = this.value.getIcon(iconLabel.getPreferredSize());
    values = this.value.getTexts();

    /* set up main component */
    applyStyle(this.panel,enabled,foreground,tip,tmpFont);
    /* the renderer is reused, so the background is always set explicitly */
    this.panel.setBackground(background);

    if (USE_FOCUS_BORDER)
    {
      tmpBorder = (isEditor ?
                    this.resources.getBorder("Border.Cell.Focus") :
                       this.resources.getBorder("Border.Cell.NoFocus"));
     this.panel.setBorder(tmpBorder);
    }

    applyStyle(this.valuesPanel,enabled,foreground,tip,tmpFont);

    /* Set the basic icon information */
    iconLabel.setCellIcon(tmpIcon);

    for (int i = 0; i < cmps.length; i++)
    {
      comp = cmps[i];

      applyStyle(comp,enabled,foreground,tip,tmpFont);
      // Missing or null texts become empty strings, so a reused component never shows text left
      // from an earlier cell.
      if ((i >= values.length) || (null == (value = values[i])))
      {
        value = "";
      }

      /* labels and text components set their text differently */
      if (comp instanceof JLabel)
      {
        ((JLabel)comp).setText(value);
      }
      else if (((Object)comp) instanceof InstanceLabel)
      {
        ((InstanceLabel)(Object)comp).setText(value);
      }
      else
      {
        ((JTextComponent)comp).setText(value);
      }
    }

    return this.panel;
  }

  protected CellValue toCellValue(final Object objValue)
  {
    if (objValue == null) { throw new NullPointerException("render value"); }
    // Values must implement CellValue; subclasses override this method to convert other types.
    return (CellValue)objValue;
  }

  /**
   * Apply the overall style to a component
   */
  private final static void applyStyle(final JComponent comp, final boolean isEnabled,
                                       final Color foreground, final String tip, final Font font)
  {
    comp.setEnabled(isEnabled);
    comp.setForeground(foreground);
    comp.setToolTipText(tip);
    comp.setFont(font);
    return;
  }

/*******************************************************************************
 * Editor Functions
 ******************************************************************************/

  protected void addActionListener(final ActionListener listener)
    throws IllegalStateException
  {
    int fields = 0;
    JComponent comp;
    int i;

    // Only text fields that are still editable get the listener; labels never fire actions.
    for (i = 0; i < this.components.length; i++)
    {
      comp = this.components[i];
      if ((comp instanceof JTextField) && (((JTextField)comp).isEditable()))
      {
        ((JTextField)comp).addActionListener(listener);
        ++fields;
      }
    }
    // An editor with no editable field could never end editing through an action, so this is
    // rejected.
    if (fields <= 0){ throw new IllegalStateException("Cannot find any editable component"); }
    return;
  }

  public Dimension getPreferredSize()
  {
    return this.panel.getPreferredSize();
  }

  protected CellValue getValue()
  {
    return this.value;
  }

  protected String[] getTexts()
  {
    // Returns one entry per component, in display order, for convertValue().
    String[] outValues = new String[this.components.length];
    String value;
    JComponent comp;

    for (int i = 0; i < this.components.length; i++)
    {
      comp = this.components[i];
      /* labels and text components return their text differently */
      if (comp instanceof JLabel)
      {
        value = ((JLabel)comp).getText();
      }
      else if (((Object)comp) instanceof InstanceLabel)
      {
        value = ((InstanceLabel)(Object)comp).getText();
      }
      else
      {
        value = ((JTextComponent)comp).getText();
      }
      outValues[i] = value;
    }
    return outValues;
  }

  /**
   * Starts editing the component at the given index.
   */
  protected boolean startEditing(final int component, final EventObject event)
   throws IllegalStateException, ArrayIndexOutOfBoundsException
  {
    // An index outside the component array throws ArrayIndexOutOfBoundsException.
    return startEditingComponent(this.components[component],event);
  }

  /**
   * Starts editing a component
   * @param comp the component to edit. Must be an editable component.
   * @param evt the locater event on which we start editing
   * @return true always
   */
  private final boolean startEditingComponent(final JComponent comp, final EventObject evt)
    throws IllegalStateException
  {
    if (false == comp instanceof JTextField)
    {
      throw new IllegalStateException("Component is not editable: " + comp);
    }
    final JTextField field = (JTextField)comp;
    if (false == field.isEditable())
    {
      throw new IllegalStateException("Component is not editable: " + comp);
    }

    // A refused focus request is only logged; editing still continues and the text is still
    // selected.
    if (false == field.requestFocusInWindow())
    {
      DebugLog.log("Cannot get focus for editing of " + field, DebugLog.Level.WARNING, true);
    }

    // After a mouse start, the selection is deferred until the click has been processed, so the
    // click does not replace the selection.
    if (evt instanceof MouseEvent)
    {
      SwingUtilities.invokeLater(new Runnable(){
        public void run()
        {
          field.selectAll();
        }
      });
    }
    else
    {
      field.selectAll();
    }
    return true;
  }

}
