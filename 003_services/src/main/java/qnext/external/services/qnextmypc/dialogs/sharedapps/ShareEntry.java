/*
 * Holds one row of the shared-applications table: a window's executable path, title, name, process
 * and window ids, some extra integer fields and its current sharing type. The display labels and
 * the sharing values are two parallel arrays. fromDisplayName turns a combo choice into a type,
 * and indexOfSharingValue turns a type back into its label. getColumnValue gives the table model
 * each field by column constant. setSharingType is the only mutator, and it refuses the process-ID
 * type.
 */
package qnext.external.services.qnextmypc.dialogs.sharedapps;

import qnext.external.services.qnextmypc.auth.MyPCResources;
import qnext.external.services.qnextmypc.auth.SharedApplication;
import qnext.external.services.qnextmypc.auth.WindowInfo;

class ShareEntry
{
	/**
	 * Labels for the sharing combo. Index i here must stay aligned with index i of sharingValues,
	 * so a new choice has to be added to both arrays at the same position.
	 */
	public static final String [] displayNames =
  {
    MyPCResources.getString(MyPCResources.columnShareNone),
    MyPCResources.getString(MyPCResources.columnShareWindow),
    MyPCResources.getString(MyPCResources.columnShareExecutableName)
    // We do not support sharing by process ID.
  };

  // Sharing types for the display names: none, this window, executable name
  private static final int [] sharingValues =
  {
    SharedApplication.typeNone,
    SharedApplication.typeWindow,
    SharedApplication.typeExecutable
  };
  
  /**
   * Column constants read by getColumnValue. The table model has only two column names, so
   * getValueAt only ever asks for COL_SHARING and COL_TITLE.
   */
  public static final int COL_SHARING = 0;
  public static final int COL_TITLE = 1;
  public static final int COL_EXEC_PATH = 2;
  public static final int COL_NAME = 3;
  public static final int COL_PROCESS_ID = 4;
  public static final int COL_WINDOW_ID = 5;
  public static final int COL_FLAGGED = 6;
	public static final int COL_PCT_LO = 7;
	public static final int COL_PCT_HI = 8;
	public static final int COL_UWID = 9;
	
	private String execPath = null;
  private String title = null;
  private String name = null;
  private int processId = 0;
  private int windowId = 0;
	private int rootOwner = 0;
	private boolean flagged = false;
  private int sharingType = 0;
	private int pctLo;
	private int pctHi;
	private int uwid;
	
  /**
   * Maps a combo label to its sharing type by position; for example, the second label yields
   * typeWindow. A label not in displayNames throws IllegalArgumentException, and a null label
   * throws NullPointerException from equals.
   */
  public static int fromDisplayName(String displayName)
  {
    for (int i = 0; i < ShareEntry.displayNames.length; i++)
    {
      if (displayName.equals(ShareEntry.displayNames[i]))
      {
        return ShareEntry.sharingValues[i];
      }
    }

    throw new IllegalArgumentException(displayName + " is not a valid " +
      "sharing type!");
  }

  public ShareEntry(String newExecPath, String title, String newName,
    int processId, int windowId, int rootOwner, boolean isFlagged,
    int sharingType, int pctLo, int pctHi, int uwid)
  {
    this.execPath = newExecPath;
    this.title = title;
    this.name = newName;
    this.processId = processId;
    this.windowId = windowId;
		this.rootOwner = rootOwner;
		this.flagged = isFlagged;
    this.sharingType = sharingType;
		this.pctLo = pctLo;
		this.pctHi = pctHi;
		this.uwid = uwid;
  }

  /**
   * Copies the window's fields and starts unflagged. The given type is assigned directly, so
   * unlike setSharingType this constructor does not reject the process-ID type.
   */
  public ShareEntry(WindowInfo app, int sharingType)
  {
    this.execPath = app.getExecPath();
    this.title = app.getTitle();
    this.name = app.getName();
    this.processId = app.getProcessId();
    this.windowId = app.getWindowId();
		this.flagged = false;
    this.sharingType = sharingType;
		this.pctLo = app.getPctLo();
		this.pctHi = app.getPctHi();
		this.uwid = app.getUwid();
		this.rootOwner = app.getRootOwner();
	}

  public String getExecPath()
  {
    return this.execPath;
  }

  public String getTitle()
  {
    return this.title;
  }

  public String getName()
  {
    return this.name;
  }

  public int getProcessId()
  {
    return this.processId;
  }

	public int getRootOwner()
	{
		return this.rootOwner;
	}
	
  public int getWindowId()
  {
    return this.windowId;
  }

	public boolean isFlagged()
	{
		return this.flagged;
	}

	/**
	 * True for the window, process and executable types; typeNone and any other value count as not
	 * shared.
	 */
	public boolean isShared()
	{
		return ((this.sharingType == SharedApplication.typeWindow) ||
			(this.sharingType == SharedApplication.typeProcess) ||
			(this.sharingType == SharedApplication.typeExecutable));
	}
	
	public int getPctLo()
	{
		return this.pctLo;
	}
	
	public int getPctHi()
	{
		return this.pctHi;
	}

	public int getUwid()
	{
		return this.uwid;
	}

  /**
   * Returns the field for a column constant, with ints boxed as Integer, or null for an unknown
   * column. The sharing column yields the label text rather than the numeric type.
   */
  public Object getColumnValue(int column)
  {
    switch (column)
    {
      case COL_SHARING:
        return ShareEntry.displayNames[this.indexOfSharingValue()];

      case COL_TITLE:
        return this.title;

      case COL_EXEC_PATH:
        return this.execPath;

      case COL_NAME:
        return this.name;

      case COL_PROCESS_ID:
        return new Integer(this.processId);

      case COL_WINDOW_ID:
        return new Integer(this.windowId);

      case COL_FLAGGED:
        return this.flagged;

			case COL_PCT_LO:
				return new Integer(this.pctLo);

			case COL_PCT_HI:
				return new Integer(this.pctHi);

			case COL_UWID:
				return new Integer(this.uwid);

      default:
        return null;
    }
  }

  /**
   * Linear search of sharingValues that gives the index into displayNames. The process type is not
   * in the array, so a process-typed entry shows the first label.
   */
  private int indexOfSharingValue()
  {
    for (int i = 0; i < ShareEntry.sharingValues.length; i++)
    {
      if (this.sharingType == ShareEntry.sharingValues[i])
      {
        return i;
      }
    }

		// Unknown sharing types show as the first entry
		return 0;    
  }

	public int getSharingType()
	{
		return this.sharingType;
	}
	
	/**
	 * Every change the table model makes to a row's type goes through here. A process-type request
	 * is therefore rejected with IllegalArgumentException, and the entry keeps its old type.
	 */
	public void setSharingType(int type)
	{
		// 2 means sharing by process ID
		if (SharedApplication.typeProcess == type)
		{
			throw new IllegalArgumentException("Cannot share by process ID!");
		}
		
		this.sharingType = type;
	}
	
}
