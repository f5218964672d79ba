package qnext.external.services.common.gui.properties;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;
import java.util.HashSet;
import java.util.Set;

import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

import com.qnext.skin.InstanceButton;
import com.qnext.skin.InstanceLabel;
import com.qnext.skin.InstanceTable;
import com.qnext.skin.SkinDialog;
import com.qnext.skin.SkinException;

import qnext.external.services.common.gui.skin.SkinContainer;
import qnext.services.api.SkinAPI;

/**
 * A properties dialog: a header with an icon and a name, and a table of named values. It is laid
 * out by the frame PROPERTIES_DLG of the skin file properties.xml. Subclasses fill the table in
 * updateProperties, which runs when the dialog is first shown, after onInit.
 */
public abstract class PropertiesDialogBase extends SkinDialog
{
	private static final String BASE_PACKAGE = "qnext/external/services/common";
	private static final String PROPERTIES_FILE = "properties.xml";

	/**
	 * The header of the dialog: the label that shows the icon and the name.
	 */
	public class Header
	{
		public InstanceLabel getIconLabel()
		{
			// The icon and the name share one label, so the icon label is the name label.
			return nameLabel;
		}
	}

	protected final Header header = new Header();
	protected final SkinContainer owner;
	private final SkinAPI skinApi;
	private final InstanceLabel nameLabel;
	private final InstanceTable table;
	private final Set editable = new HashSet();
	private final DefaultTableModel model;
	private boolean initialized;

	public PropertiesDialogBase(SkinContainer owner) throws SkinException
	{
		this(owner, false);
	}

	public PropertiesDialogBase(SkinContainer owner, boolean modal) throws SkinException
	{
		// loadSkin runs inside the super call, so the extension is loaded before the frame is
		// looked up. A null skin API throws SkinException before anything is built.
		super(loadSkin(owner.getSkinApi()).getSkin(), null, frameOf(owner), PropertiesDialogKeys.DIALOG_NAME, modal);
		this.owner = owner;
		this.skinApi = owner.getSkinApi();
		nameLabel = (InstanceLabel)getSkinContentPane().findComponent(PropertiesDialogKeys.FILE_NAME_LABEL, InstanceLabel.class);
		table = (InstanceTable)getSkinContentPane().findComponent(PropertiesDialogKeys.TABLE, InstanceTable.class);
		// Column 0 holds the property names, column 1 their values.
		model = new DefaultTableModel(new Object[] {localize("IDS_PROPERTIES_NAME"), localize("IDS_PROPERTIES_VALUE")}, 0)
		{
			@Override
			public boolean isCellEditable(int row, int column)
			{
				// Only a value cell is editable, and only when its row's name was marked with
				// setPropertyEditable; names never are.
				return 1 == column && editable.contains(getValueAt(row, 0));
			}
		};
		table.setModel(model);
		// OK and Cancel both only hide the dialog; neither disposes of it, and a later show reuses
		// it.
		ActionListener hide = new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				setVisible(false);
			}
		};
		((InstanceButton)getSkinContentPane().findComponent(PropertiesDialogKeys.OK_BUTTON, InstanceButton.class)).addActionListener(hide);
		((InstanceButton)getSkinContentPane().findComponent(PropertiesDialogKeys.CANCEL_BUTTON, InstanceButton.class)).addActionListener(hide);
	}

	private static SkinAPI loadSkin(SkinAPI api) throws SkinException
	{
		if(null == api)
		{
			throw new SkinException("No skin");
		}
		api.loadSkinExtension(PropertiesDialogBase.class, PROPERTIES_FILE, BASE_PACKAGE);
		return api;
	}

	private static Frame frameOf(SkinContainer owner)
	{
		java.awt.Window w = SwingUtilities.getWindowAncestor(owner);
		// Returns null when the owner is in a dialog or in no window, and the dialog then has no
		// owner frame.
		return w instanceof Frame ? (Frame)w : null;
	}

	/**
	 * Called once before the properties are first filled in.
	 */
	protected void onInit()
	{
	}

	/**
	 * Fills in the properties.
	 */
	protected abstract void updateProperties();

	@Override
	public void setVisible(boolean visible)
	{
		// The flag is set before onInit, so a setVisible(true) made from onInit or
		// updateProperties does not fill the table twice.
		if(visible && false == initialized)
		{
			initialized = true;
			onInit();
			updateProperties();
			// The dialog is packed after it is filled, so the new rows count toward its size.
			updateSize();
		}
		super.setVisible(visible);
	}

	/**
	 * Fits the dialog to its content.
	 */
	public void updateSize()
	{
		pack();
	}

	/**
	 * The text of the id in the skin's string table, or the id itself.
	 */
	protected String localize(String id)
	{
		return skinApi.getSkin().findStringTableEntry(id, true);
	}

	protected void setTitleName(String name)
	{
		nameLabel.setText(name);
		setTitle(name);
	}

	/**
	 * Sets the value of the property, adding its row when there is none.
	 */
	protected void setProperty(String name, String value)
	{
		int row = indexOfProperty(name);
		// Names act as unique keys: setting a name again replaces its value and keeps its row.
		if(-1 == row)
		{
			model.addRow(new Object[] {name, value});
		}
		else
		{
			model.setValueAt(value, row, 1);
		}
	}

	/**
	 * The row of the property, or -1.
	 */
	protected int indexOfProperty(String name)
	{
		for(int row = 0; row < model.getRowCount(); row++)
		{
			// The name must not be null; null.equals would throw NullPointerException.
			if(name.equals(model.getValueAt(row, 0)))
			{
				return row;
			}
		}
		return -1;
	}

	/**
	 * The value shown for the property, or null.
	 */
	public String getProperty(String name)
	{
		int row = indexOfProperty(name);
		return -1 == row ? null : (String)model.getValueAt(row, 1);
	}

	protected void setPropertyEditable(String name, boolean isEditable)
	{
		if(isEditable)
		{
			editable.add(name);
		}
		else
		{
			editable.remove(name);
		}
	}

	/**
	 * A byte count for people: 1536 gives "1.5 KB (1,536 bytes)".
	 */
	protected String formatSize(long size)
	{
		String[] units = {"bytes", "KB", "MB", "GB"};
		double value = size;
		int unit = 0;
		// Stops at GB: 5 TB gives "5120 GB (…)". A size below 1024, negative ones included, stays
		// in bytes.
		while(value >= 1024 && unit < units.length - 1)
		{
			value /= 1024;
			unit++;
		}
		String bytes = new DecimalFormat("#,##0").format(size) + " bytes";
		if(0 == unit)
		{
			return bytes;
		}
		// "#.#" drops a trailing zero, so 2048 gives "2 KB (2,048 bytes)".
		return new DecimalFormat("#.#").format(value) + " " + units[unit] + " (" + bytes + ")";
	}

	/**
	 * Disposes of the dialog on the event thread.
	 */
	@Override
	public void destroy()
	{
		// Off the event thread the dispose is queued, so destroy returns before the dialog is
		// gone.
		if(SwingUtilities.isEventDispatchThread())
		{
			doDisposeInSwingThread();
		}
		else
		{
			SwingUtilities.invokeLater(new Runnable()
			{
				public void run()
				{
					doDisposeInSwingThread();
				}
			});
		}
	}

	protected void doDisposeInSwingThread()
	{
		dispose();
	}
}
