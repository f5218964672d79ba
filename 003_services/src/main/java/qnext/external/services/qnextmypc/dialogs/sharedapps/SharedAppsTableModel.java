/*
 * Backs the shared-applications table with a Vector of ShareEntry rows and two visible columns:
 * the sharing label and the title. Only the sharing column is editable. setValueAt turns the
 * chosen label into a type and routes it through setSharingType, which keeps all rows of one
 * executable path in step when an executable share is set or removed. addRow, replaceRows and
 * mergeRows build and swap row sets. mergeRows copies the current rows' sharing types onto a fresh
 * model by path, process id or window id before taking over that model's rows. Every row access is
 * bounds-checked by checkIndex.
 */
package qnext.external.services.qnextmypc.dialogs.sharedapps;

import java.text.MessageFormat;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

import qnext.external.services.qnextmypc.auth.MyPCResources;
import qnext.external.services.qnextmypc.auth.SharedApplication;
import qnext.external.services.qnextmypc.auth.WindowInfo;

class SharedAppsTableModel extends AbstractTableModel
{
  private static final String[] columnNames = {
		MyPCResources.getString(MyPCResources.columnAppShare),
		MyPCResources.getString(MyPCResources.columnApplicationTitle)
	};

	/**
	 * Pattern for describeRow, filled with title, path, process id, window id and name as
	 * arguments 0 to 4. If the resource lookup gives null, describeRow uses the bare title.
	 */
	private static final String tooltipFormat = MyPCResources.getString(MyPCResources.sharedAppsAppDescription);
  
  private Vector rows;

  public SharedAppsTableModel()
  {
    this.rows = new Vector();
  }

  public int getRowCount()
  {
    return this.rows.size();
  }

  public int getColumnCount()
  {
    return SharedAppsTableModel.columnNames.length;
  }

  @Override
  public String getColumnName(int column)
  {
    return SharedAppsTableModel.columnNames[column];
  }

  /**
   * Throws IllegalArgumentException for a row or column outside the table; only columns 0 and 1,
   * COL_SHARING and COL_TITLE, pass.
   */
  public Object getValueAt(int row, int column)
  {
    this.checkIndex(row, column, null);

    final ShareEntry entry = (ShareEntry)this.rows.get(row);

    return entry.getColumnValue(column);
  }

	/**
	 * Reads row 0; Object is used when there is no row or the value is null.
	 */
	@Override
	public Class getColumnClass(int index)
	{
		final Object value = this.rows.isEmpty() ? null : this.getValueAt(0, index);
		return null == value ? Object.class : value.getClass();
	}
	
  @Override
  public boolean isCellEditable(int row, int column)
  {
    this.checkIndex(row, column, null);

    // We allow editing only for the "Share" column, everything
    // else about the row is read only.
    if (ShareEntry.COL_SHARING == column)
    {
      return true;
    }
    else
    {
      return false;
    }
  }

  /**
   * Accepts only the sharing column. The value's text is mapped by ShareEntry.fromDisplayName,
   * which throws for text that is not one of the labels; a null value throws NullPointerException.
   */
  @Override
  public void setValueAt(Object value, int row, int column)
  {
    this.checkIndex(row, column, "Use addRow method to set new data " +
      "in the table!");

    if (false == this.isCellEditable(row, column))
    {
      throw new IllegalArgumentException("Cannot change noneditable " +
        "cell with this method!");
    }
    
    this.setSharingType(row, ShareEntry.fromDisplayName(value.toString()));
  }

  /**
   * Fires a full data-changed event so views drop every row.
   */
  public void clearRows()
  {
    this.rows.clear();
    this.fireTableDataChanged();
  }

  /**
   * Appends a row that starts unshared, unless the first existing row with the same path is shared
   * by executable. Example: if row 0 at path p is shared by executable, a new window of p is added
   * already shared by executable. A null path throws NullPointerException from indexOfPath.
   */
  public void addRow(WindowInfo app)
  {
    // Default-type windows are not listed.
    if (true == app.isDefaultType())
    {
      return;
    }

    ShareEntry entry = new ShareEntry(app, SharedApplication.typeNone);
    
		final int foundPos = indexOfPath(app.getExecPath(), 0);

		// A window of an executable already shared by name (1) is shared the same way
		if ((-1 != foundPos) &&
			(SharedApplication.typeExecutable == this.getRow(foundPos).getSharingType()))
		{
			entry.setSharingType(SharedApplication.typeExecutable);
  	}
		
    this.rows.add(entry);
    this.fireTableRowsInserted(this.rows.size() - 1, this.rows.size() - 1);
  }

  /**
   * Keeps executable shares whole. Choosing executable marks every row of the path executable.
   * Leaving an executable share, or unsharing, first sets every row of the path to typeNone, and
   * then this row gets the new type. Example: rows 0 and 1 are at path p, both shared by
   * executable; setting row 0 to window leaves row 1 unshared and row 0 window-shared. A null path
   * throws NullPointerException whenever a cascade runs.
   */
  public void setSharingType(int row, int type)
  {
    final ShareEntry entry = this.getRow(row);
		final int curType = entry.getSharingType();
		final String path = entry.getExecPath();

		// If we just specified a shared executable name, change any already
		// changed windows for this executable name. Basically we don't
		// allow mixed workflows.
		if (SharedApplication.typeExecutable == type)
		{
			this.setSharingTypeByPath(path, SharedApplication.typeExecutable);
		}
		
		// If the row was shared by executable name, unshare all
		// windows for that executable.
		else if (SharedApplication.typeExecutable == curType)
		{
			this.setSharingTypeByPath(path, SharedApplication.typeNone);
		}
		else
		{
			// Unsharing a row also unshares the other windows of its executable.
			if (SharedApplication.typeNone == type)
			{
				this.setSharingTypeByPath(path, SharedApplication.typeNone);
			}
		}

    entry.setSharingType(type);
    this.fireTableCellUpdated(row, 0);
  }

  /**
   * Clears this model, then adds the same ShareEntry objects newModel holds, so both models refer
   * to those entries. One insert event covers all the new rows.
   */
  public void replaceRows(SharedAppsTableModel newModel)
  {
    this.clearRows();

    for (int i = 0; i < newModel.getRowCount(); i++)
    {
      final ShareEntry sharedApp = newModel.getRow(i);

      this.rows.add(sharedApp);
    }

    this.fireTableRowsInserted(0, this.rows.size() - 1);
  }

  public void mergeRows(SharedAppsTableModel newModel)
  {
    /**
     * Carries the sharing types of this model over to the new model,
     * then takes over the rows of the new model.
     */

    for (int i = 0; i < this.getRowCount(); i++)
    {
			final int shareType = this.getSharingType(i);
			
			// Shared by executable name
			if (shareType == SharedApplication.typeExecutable)
			{
				// If no new row has this path, a placeholder window is added with the name as
				// title and zero ids, then marked executable, so the share stays listed while that
				// executable has no open window.
				if (false == newModel.setSharingTypeByPath(this.getExecPath(i), SharedApplication.typeExecutable))
				{
					final ShareEntry existingEntry = this.getRow(i);
					
					// This executable is not currently open,
					// but is marked as shared, so make a note
					// of it.
					final WindowInfo newEntry = new WindowInfo(existingEntry.getExecPath(),
						existingEntry.getName(), existingEntry.getName(),
						0, 0, 0, 2, 0, 0, 0);
					
					newModel.addRow(newEntry);
					newModel.setSharingType(newModel.getRowCount() - 1, SharedApplication.typeExecutable);
				}
			}
			// Shared by process ID
			else if (shareType == SharedApplication.typeProcess)
			{
				// Process shares are matched by process id across all the new rows.
				newModel.setSharingTypeByProcessId(this.getProcessId(i), SharedApplication.typeProcess);
			}
			// Shared by window
			else if (shareType == SharedApplication.typeWindow)
			{
				// A window share carries over only if the new model has a row with the same window
				// id; otherwise it is not kept.
				final int foundPos = newModel.indexOfWindowId(this.getWindowId(i), 0);
				
				if (-1 != foundPos)
				{
					newModel.setSharingType(foundPos, SharedApplication.typeWindow);
				}
			}
    }

    // The new model's entries become this model's rows.
    this.replaceRows(newModel);
  }
  /**
   * Checks only the row, using column 0, and throws with the given message when it is out of
   * range.
   */
  private ShareEntry getRow(int row)
  {
    this.checkIndex(row, 0, "Invalid row index!");

    return (ShareEntry)this.rows.get(row);
  }

  public String getTitle(int row)
  {
    return this.getRow(row).getTitle();
  }

  public String getExecPath(int row)
  {
    return this.getRow(row).getExecPath();
  }

  public String getName(int row)
  {
    return this.getRow(row).getName();
  }

  public int getProcessId(int row)
  {
    return this.getRow(row).getProcessId();
  }

  public int getWindowId(int row)
  {
    return this.getRow(row).getWindowId();
  }

	public int getRootOwner(int row)
	{
		return this.getRow(row).getRootOwner();
	}

	public int getPctLo(int row)
	{
		return this.getRow(row).getPctLo();
	}
	
	public int getPctHi(int row)
	{
		return this.getRow(row).getPctHi();
	}
	
	public int getUwid(int row)
	{
		return this.getRow(row).getUwid();
	}
	
  public int getSharingType(int row)
  {
		return this.getRow(row).getSharingType();
  }

  /**
   * Passes when 0 <= row < row count and 0 <= column < 2. Otherwise it throws
   * IllegalArgumentException with the given message, or with a generic one when the message is
   * null. On an empty table every row fails.
   */
  private void checkIndex(int row, int column, String errorMessage)
  {
    if (row <= this.getRowCount() - 1 && column <= this.getColumnCount() - 1
      && row >= 0 && column >= 0)
    {
      return;
    }
    else
    {
      if (null == errorMessage)
      {
        throw new IllegalArgumentException("Invalid row and column " +
          "indexes!");
      }
      else
      {
        throw new IllegalArgumentException(errorMessage);
      }
    }
  }

  /**
   * Returns the first row at or after start whose path equals execPath, or -1. A null execPath
   * throws NullPointerException, while rows with a null path never match.
   */
  private int indexOfPath(String execPath, int start)
  {
    int result = -1;

    if (null == execPath)
    {
      throw new NullPointerException("path ");
    }

    for (int pos = start; pos < this.rows.size(); pos++)
    {
      if (execPath.equals(this.getRow(pos).getExecPath()))
      {
        result = pos;
        break;
      }
    }

    return result;
  }

  /**
   * First row at or after start with this window id, or -1.
   */
  private int indexOfWindowId(int windowId, int start)
  {
    int result = -1;

    for (int i = start; i < this.rows.size(); i++)
    {
      if (windowId == this.getRow(i).getWindowId())
      {
        result = i;
        break;
      }
    }

    return result;
  }
  
  private int indexOfProcessId(int processId, int start)
  {
    int result = -1;

    for (int i = start; i < this.rows.size(); i++)
    {
      if (processId == this.getRow(i).getProcessId())
      {
        result = i;
        break;
      }
    }

    return result;
  }
	
  /**
   * Sets every row with this path to the type and fires one cell update per row, without the
   * cascading rules of setSharingType. Each step resumes the search just after the last match.
   * Returns false when no row has the path.
   */
  private boolean setSharingTypeByPath(String path, int sharingType)
	{
		boolean result = true;
		
    final int foundPos = this.indexOfPath(path, 0);

		if (-1 != foundPos)
		{
			for (int pos = foundPos; pos != -1; pos = this.indexOfPath(path, pos + 1))
			{
				final ShareEntry entry = this.getRow(pos);

				entry.setSharingType(sharingType);
				this.fireTableCellUpdated(pos, 0);
			}
		}
		else
		{
			result = false;
		}
		
		return result;
  }
	
  /**
   * Same walk keyed on process id; each type still goes through ShareEntry.setSharingType.
   */
  private boolean setSharingTypeByProcessId(int processId, int sharingType)
	{
		boolean result = true;
		
    final int foundPos = this.indexOfProcessId(processId, 0);

		if (-1 != foundPos)
		{
			for (int pos = foundPos; pos != -1; pos = this.indexOfProcessId(processId, pos + 1))
			{
				final ShareEntry entry = this.getRow(pos);

				entry.setSharingType(sharingType);
				this.fireTableCellUpdated(pos, 0);
			}
		}
		else
		{
			result = false;
		}

		return result;
	}
	
	/**
	 * Builds a row's hover text. The ids are passed as strings, so MessageFormat shows them as
	 * plain digits instead of formatting them as grouped numbers.
	 */
	public String describeRow(int row)
	{
		final ShareEntry entry = this.getRow(row);
		String result;
		
		if (null != tooltipFormat)
		{
			final Object [] formatData = new Object []
				{
					entry.getTitle(),
					entry.getExecPath(),
					Integer.toString(entry.getProcessId()),
					Integer.toString(entry.getWindowId()),
					entry.getName()
				};
			result = MessageFormat.format(tooltipFormat, formatData);
		}
		else
		{
			result = entry.getTitle();
		}
		
		return result;
	}
}
