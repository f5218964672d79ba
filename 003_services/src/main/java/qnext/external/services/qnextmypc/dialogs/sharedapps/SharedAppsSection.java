/*
 * Drives the shared-applications configuration step. It lists open windows, plus remembered shares
 * that are not open, in a table whose first column is an editable sharing combo, and it turns the
 * rows marked shared into a list for an account. The constructor creates the panel and action
 * callback, then stores the sender. buildPanel wires the table, model, editor, renderer and
 * tooltips, and setSectionState supplies the state that validation and refresh read. The sender is
 * both the source of open windows for buildRows and the receiver of the validated account swap,
 * and toolbar actions arrive as tokens through SharedAppsCallback.
 */
package qnext.external.services.qnextmypc.dialogs.sharedapps;

import com.qnext.skin.InstanceComboBox;
import com.qnext.skin.InstanceQuery;
import com.qnext.skin.InstanceTable;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseMotionListener;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.border.Border;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import qnext.external.services.common.gui.configuration.ConfigurationDataException;
import qnext.external.services.common.gui.configuration.ConfigurationSection;
import qnext.external.services.common.gui.menu.AbstractApplicationCallback;
import qnext.external.services.common.gui.table.combo.ComboCellEditor;
import qnext.external.services.common.gui.table.render.ComboBoxCellRenderer;
import qnext.external.services.common.gui.table.zebra.ZebraCellRenderer;
import qnext.external.services.common.state.ConfigurationState;
import qnext.external.services.qnextmypc.dialogs.EmailSender;
import qnext.external.services.qnextmypc.auth.Account;
import qnext.external.services.qnextmypc.auth.ControlRights;
import qnext.external.services.qnextmypc.auth.CredentialException;
import qnext.external.services.qnextmypc.auth.MyPCResources;
import qnext.external.services.qnextmypc.auth.PermissionException;
import qnext.external.services.qnextmypc.auth.SharedApplication;
import qnext.external.services.qnextmypc.auth.WindowInfo;
import qnext.external.services.common.logging.AppLogger;
import qnext.services.api.SkinAPI;

public class SharedAppsSection extends ConfigurationSection
{
  private SharedAppsState state;
  private InstanceTable table;
  private SharedAppsTableModel model;
  private EmailSender sender;
  private String defaultToolTip;
	private KeyAdapter keyListener;
	private MouseMotionListener mouseListener;

	/**
	 * initialize runs before setSender, so the sender is still null while the panel and callback
	 * are created.
	 */
	public SharedAppsSection(SkinAPI skin, EmailSender sender)
	{
		super(skin);
		this.initialize();
		this.setSender(sender);
	}

  @Override
  public void applyConfiguration() throws Exception
  {
  }

  /**
   * Must run before setSharedItems, a refresh or any share action, because it creates the model
   * they all write to.
   */
  @Override
  public void buildPanel() throws Exception
  {
    super.buildPanel();

    this.table = ((SharedAppsPanel)this.panelDefinition).getTable();
    this.model = new SharedAppsTableModel();

		// Offers the three sharing labels in ShareEntry order, so the editor's chosen text is
		// accepted by ShareEntry.fromDisplayName when the model's setValueAt receives it.
		InstanceComboBox combo = this.panelDefinition.getSkinContext().getSkin().utility.createTemplateComboBox();

		for (int i = 0; i < ShareEntry.displayNames.length; i++)
		{
			combo.addItem(ShareEntry.displayNames[i]);
		}

    // Column 0 gets its own renderer below. This default covers String-class columns, which
    // getColumnClass reports for the title column when row 0 has a title.
    this.table.setDefaultRenderer(String.class, new ZebraCellRenderer());
		this.table.setModel(this.model);
		TableColumnModel columnModel = this.table.getColumnModel();
		TableColumn column = columnModel.getColumn(0);
		column.setMinWidth(100);
		column.setResizable(false);
    final Border border = BorderFactory.createEmptyBorder(1, 2, 1, 1);
		column.setCellEditor(new ComboCellEditor(combo, border));

		final TableCellRenderer comboRenderer = new ComboBoxCellRenderer(this.panelDefinition.getSkinContext().getSkin().utility, 2, border);
		column.setCellRenderer(comboRenderer);
		// Rows take the combo renderer's preferred height so the combo in the sharing column fits
		// in each row.
		final int rowHeight = ((ComboBoxCellRenderer)comboRenderer).getPreferredHeight();
		this.table.setRowHeight(rowHeight);
		
		column = columnModel.getColumn(1);
		column.setMinWidth(200);
		column.setPreferredWidth(400);

		// Only the last column absorbs width changes, which leaves the fixed-size sharing column
		// alone.
		this.table.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);

		// Changes the table tooltip only when the hovered row changes. It shows describeRow for
		// that row, or the default text when rowAtPoint returns -1 below the last row.
		// defaultToolTip is read at event time, so its later assignment in this method is seen.
		this.mouseListener = new MouseMotionAdapter()
		{
			// Last row the mouse was hovering over
			private int lastRow = -1;
			
			@Override
			public void mouseMoved(MouseEvent e)
			{
				if (e.getSource() == table)
				{
					final int currentRow = table.rowAtPoint(e.getPoint());
					if (lastRow != currentRow)
					{
						final String desc;
						
						if (-1 != currentRow)
						{
							desc = model.describeRow(currentRow);
						}
						else
						{
							desc = defaultToolTip;
						}
						
						table.setToolTipText(desc);
					}
					
					lastRow = currentRow;
				}
			}

		};
	
		this.table.addMouseMotionListener(this.mouseListener);
    this.table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

		// Forward key presses to the panel's key handling
		this.keyListener = new KeyAdapter()
		{
			@Override
			public void keyPressed(KeyEvent e)
			{
				SharedAppsSection.this.panelDefinition.getKeyHandler().dispatchKeyEvent(e);
			}
		};
		
		this.table.addKeyListener(this.keyListener);

		// This is used to restore tool tip text when the mouse leaves a row
		// (otherwise, we would be dealing with the last read entry's
		// description).
		this.defaultToolTip = this.table.getToolTipText();

		// Fallback chain for the default text: first the table's own tooltip, then the frame
		// component's, then the string-table entry, with a warning logged before the last step.
		if (null == this.defaultToolTip ||
			this.defaultToolTip.length() <= 0)
		{
			this.defaultToolTip = this.table.getFrameComponent().getToolTip();

			if (null == this.defaultToolTip ||
				this.defaultToolTip.length() <= 0)
			{
				AppLogger.log("Cannot get original tooltip", AppLogger.LogLevel.WARNING, false);
				this.defaultToolTip = this.skinApi.getSkin().findStringTableEntry("IDS_TT_MYPC_SHAREDAPPS_TABLE");
			}
		}
		
		((JViewport)this.table.getParent()).setToolTipText(this.defaultToolTip);
		// The header, like the viewport above, gets the default text so areas outside the rows
		// show it. The viewport cast requires the table's parent to be a JViewport.
		this.table.getTableHeader().setToolTipText(this.defaultToolTip);
  }

  /**
   * Must be called before runValidation or a refresh, which read this.state. The configuration
   * must be a SharedAppsState, or the cast throws ClassCastException.
   */
  public void setSectionState(ConfigurationState configuration)
  {
    super.setConfiguration(configuration);
    this.state = (SharedAppsState)configuration;
  }

  private void setSender(EmailSender sender)
  {
    this.sender = sender;
  }
	
	/**
	 * Always reports complete; the check that something is shared happens in runValidation.
	 */
	@Override
	public boolean isComplete()
	{
		return true;
	}

  /**
   * Turns the shared rows into an account and hands it to the sender, rejecting an empty share
   * list first. While editing, or when the account is enabled, a fresh Account gets the password
   * and display name. Otherwise the edited account is copied with the new rights, machine
   * description and shares. A CredentialException while building becomes a
   * ConfigurationDataException carrying its message. A PermissionException from swapEntries is
   * logged and wrapped with the bad-parameters text.
   */
  @Override
  public int runValidation() throws ConfigurationDataException
  {
    final boolean isNewAccount = this.state.isAccountEnabled();
    // getAccountIfNotEditing returns null while editing. The copy branch below runs only when not
    // editing, so it receives the editor's edited account.
    final Account editedAccount = this.state.getAccountIfNotEditing();
    final String name = this.state.getUserName();
    final ControlRights rights = this.state.getControlRights();
    final String machine = this.state.getDescription();
    Account account = null;
    final List sharedList = this.buildSharedApplications();

    if (0 == sharedList.size())
    { 
			throw new ConfigurationDataException(MyPCResources.getString(MyPCResources.noShares));
    }

    try
    {
      if (true == this.state.isEditing())
      {
        final String password = this.state.getPassword();
        final String displayName = this.state.getDisplayName();
        account = new Account(name, password, displayName, rights, machine, sharedList);
      }
      else if (true == isNewAccount)
      {
        final String password = this.state.getPassword();
        final String displayName = this.state.getDisplayName();
        account = new Account(name, password, displayName, rights, machine, sharedList);
      }
      else
      {
        account = Account.copyAccount(editedAccount, name, rights, machine, sharedList);
      }

      this.state.setAccount(account);

      final int action = this.state.isEditing() ? 1 : 3;

      // Read after setAccount, so the new entry is what the editor now reports as current; while
      // editing, the old entry is null.
      final Account oldEntry = this.state.getAccountIfNotEditing();
      final Account newEntry = this.state.getCurrentAccount();

      try
      {
        this.sender.swapEntries(oldEntry, newEntry, action);
        return 50;
      }
      catch (PermissionException e)
      {
        AppLogger.log(e, AppLogger.LogLevel.SEVERE);
        throw new ConfigurationDataException(MyPCResources.getString(MyPCResources.accountBadInParamsKey), e);
      }
    }
    catch (CredentialException ce)
    {
      throw new ConfigurationDataException(ce.getMessage(), ce);
    }
  }

  /**
   * Replaces the table with the open windows plus those given shares whose application is not
   * available; a null list yields just the open windows. Needs the model from buildPanel.
   * SharedAppsState.onEnabledChanged calls this with the edited account's shares.
   */
  public void setSharedItems(List sharedItems)
  {
    final SharedAppsTableModel newModel = this.buildRows(sharedItems);
    this.model.replaceRows(newModel);
  }

  /**
   * Creates the panel definition and hooks the action callback to its skin context. A failure is
   * only logged, which can leave panelDefinition or panel unset.
   */
  protected void initialize()
  {
    try
    {
      this.panelDefinition = new SharedAppsPanel();
      this.panel = this.panelDefinition.getSkinContext();
      this.panel.setSkinApi(this.skinApi);
      SharedAppsCallback menuCallback = new SharedAppsCallback();
      this.panel.setCallback(menuCallback);
    }
    catch (Exception e)
    {
      AppLogger.log("KMyPCSharedAppsGui not initializred", AppLogger.LogLevel.ERROR, true);
    }
  }


  /**
   * Collects a SharedApplication for each row whose type is not typeNone and that passes the
   * checks below. Returns null when buildPanel has not created the model, and an empty list when
   * nothing is shared.
   */
  private List buildSharedApplications()
  {
    Vector result = null;

    if (null != this.model)
    {
      result = new Vector();
      for (int i = 0; i < this.model.getRowCount(); i++)
      {
				final int shareType = this.model.getSharingType(i);
				
				// 0 means not shared
        if (SharedApplication.typeNone != shareType)
        {
          String title = this.model.getTitle(i);
          final String execPath = this.model.getExecPath(i);
          final int processId = this.model.getProcessId(i);
          final int windowId = this.model.getWindowId(i);
					final int rootOwner = this.model.getRootOwner(i);
					final int pctLo = this.model.getPctLo(i);
					final int pctHi = this.model.getPctHi(i);
					final int uwid = this.model.getUwid(i);
          // appClosed is fixed to false. A window share therefore needs a non-zero window id, an
          // executable share a non-empty path, and a process share a non-zero process id.
          final boolean appClosed = false;
          boolean isValid = ((!appClosed) && (0 != windowId)) ||
            (appClosed && (0 != processId));
          // Only executable and process shares are checked for duplicates; a valid window share is
          // always kept.
          boolean isUnique = true;

          // Shared by executable name
          if (SharedApplication.typeExecutable == shareType)
          {
            // Executable shares use the row's name as their title.
            title = this.model.getName(i);
            isValid = ((!appClosed) && execPath.length() > 0) ||
              appClosed;

            if ((isValid) && (!appClosed))
            {
              // Example: two open windows of the same executable, both marked executable, produce
              // one entry, because the second finds the first one's path already in result.
              isUnique = (null == SharedAppsSection.findByExecPath(result, execPath));
            }
          }
          // Shared by process ID
          else if (SharedApplication.typeProcess == shareType)
          {
            isValid = ((!appClosed) && (0 != processId)) ||
              appClosed;
            if ((isValid) && (!appClosed))
            {
              isUnique = null == SharedAppsSection.findByProcessId(result, processId);
            }
          }

          if (true == isUnique && isValid)
          {
            final SharedApplication app = new SharedApplication(execPath, title, this.model.getName(i),
              processId, windowId, rootOwner,
							(appClosed) ? 1 : 2,
							shareType,
							pctLo, pctHi, uwid);
            result.add(app);
          }
        }
      }
    }

    return result;
  }



  /**
   * Rebuilds the rows from the sender's current windows, seeding buildRows with the shares now on
   * screen. While editing, mergeRows also copies each current row's sharing type onto the matching
   * new rows. Otherwise the new rows replace the old ones as built.
   */
  private void refreshRows()
  {
    final Account account = this.state.getAccountIfNotEditing();
    final List sharedList = this.buildSharedApplications();
    final SharedAppsTableModel newModel = this.buildRows(sharedList);

    if (true == this.state.isEditing())
    {
      this.model.mergeRows(newModel);
    }
    else
    {
      this.model.replaceRows(newModel);
    }
  }

  /**
   * Builds a fresh model from the sender's open windows. If a share list is given, it adds rows
   * for executable and window shares whose application is not available and merges them in. An
   * unavailable executable share spreads onto open rows with the same path, or stays as its own
   * row if none is open. A window share carries over only onto an open row with the same window
   * id.
   */
  private SharedAppsTableModel buildRows(List sharedApplications)
  {
    // The sender's iterator must yield WindowInfo objects; addRow drops default-type windows.
    final Iterator iter = this.sender.iterator();
    final SharedAppsTableModel openModel = new SharedAppsTableModel();
    SharedAppsTableModel result;

    while (true == iter.hasNext())
    {
      final WindowInfo app = (WindowInfo)iter.next();

      openModel.addRow(app);
    }

    if (null != sharedApplications)
    {
      final Iterator sharedIter = sharedApplications.iterator();
      final SharedAppsTableModel closedModel = new SharedAppsTableModel();

      while (true == sharedIter.hasNext())
      {
        final SharedApplication app = (SharedApplication)sharedIter.next();
				final int shareType = app.getSharingType();

				// We only include unavailable applications that may have been
				// shared (exe name and this document), keeping their sharing type.
				// We exclude process only shares which are not open.
        if (false == app.isAppAvailable())
        {
          if (SharedApplication.typeExecutable != shareType && SharedApplication.typeWindow != shareType)
          {
            continue;
          }

          final WindowInfo window = new WindowInfo(app.getExecutablePath(), app.getWindowTitle(),
							app.getAppName(),
							app.getProcessId(), app.getConnectionCount(), app.getRootOwner(),
							2, app.getApp().getPctLo(),
							app.getApp().getPctHi(), app.getApp().getUwid());

          closedModel.addRow(window);
          // Sets the type on the row just appended, through the model so that an executable share
          // also marks other rows with the same path.
          closedModel.setSharingType(closedModel.getRowCount() - 1, shareType);
        }
      }

      closedModel.mergeRows(openModel);
      result = closedModel;
    }
    else
    {
      result = openModel;
    }

    return result;
  }

  /**
   * Linear search of the shares already collected for the first one with an equal executable path;
   * null if there is none.
   */
  private static SharedApplication findByExecPath(Vector collection, String value)
  {
    SharedApplication result = null;

    for (Iterator iter = collection.iterator(); iter.hasNext();)
    {
      final SharedApplication app = (SharedApplication)iter.next();

      if (app.getExecutablePath().equals(value))
      {
        result = app;
        break;
      }
    }

    return result;
  }

  /**
   * Same search keyed on process id; null if there is none.
   */
  private static SharedApplication findByProcessId(Vector collection, int value)
  {
    SharedApplication result = null;

    for (Iterator iter = collection.iterator(); iter.hasNext();)
    {
      final SharedApplication app = (SharedApplication)iter.next();

      if (app.getProcessId() == value)
      {
        result = app;
        break;
      }
    }

    return result;
  }

	/**
	 * Applies one type to each selected row through the model. An executable type, or unsharing,
	 * therefore also spreads to unselected rows with the same path. With no selection nothing
	 * changes.
	 */
	private void applySharingToSelected(int value)
	{
		final int [] selectedRows = this.table.getSelectedRows();

		if (0 >= selectedRows.length)
		{
			return;
		}
		
		for (int i = 0; i < selectedRows.length; i++)
		{
			final int row = selectedRows[i];
		
			this.model.setSharingType(row, value);
		}
		
		// The model has already fired per-cell updates; this extra event targets the sharing cell
		// of the last selected row.
		this.model.fireTableCellUpdated(selectedRows[selectedRows.length - 1], 0);
	}

	/**
	 * Sets every row to typeNone; the path cascade inside setSharingType only repeats the same
	 * result.
	 */
	private void unshareAll()
	{
		for (int x = 0; x < this.model.getRowCount(); x++)
		{
			this.model.setSharingType(x, SharedApplication.typeNone);
		}
	}
	
  /**
   * Detaches the listeners, empties the model (which fires a data-changed event), drops all
   * references and calls the base dispose last. After this, any method that reads model, table or
   * state throws NullPointerException.
   */
  @Override
  protected void dispose()
	{
		if (null != this.table)
		{
			this.table.removeKeyListener(this.keyListener);
			this.table.removeMouseMotionListener(this.mouseListener);
		}
		if (null != this.model)
		{
			this.model.clearRows();
		}
		
		this.defaultToolTip = null;
		this.sender = null;
		this.model = null;
		this.table = null;
		this.keyListener = null;
		this.state = null;
		this.mouseListener = null;

		super.dispose();
	}

	/**
	 * Receives panel actions. Only the first parameter, a token string, selects the action.
	 */
	private class SharedAppsCallback extends AbstractApplicationCallback
	{
		private static final boolean TESTING = false;

		private static final String REFRESH = "Refresh";
		private static final String CLOSE = "Close";
		private static final String SHARE_NONE = "ShareSelectedNone";
		private static final String SHARE_WINDOW = "ShareSelectedThisDocument";
		private static final String SHARE_EXECUTABLE = "ShareSelectedAllDocuments";
		private static final String UNSHARE_ALL = "UnshareAll";

		/**
		 * An empty parameter collection makes next() throw NoSuchElementException, which is logged
		 * along with the empty initial token. Unknown tokens are logged as errors, and the Close
		 * token is accepted but does nothing here.
		 */
		@Override
		protected void handleAction(InstanceQuery query, Collection params)
		{
			Object token = "";
			final Iterator iter = params.iterator();

			try
			{
				token = iter.next();

				if (true == token.equals(REFRESH))
				{
					SharedAppsSection.this.refreshRows();
				}
				else if (true == token.equals(CLOSE))
				{
				}
				else if (true == token.equals(SHARE_NONE))
				{
					SharedAppsSection.this.applySharingToSelected(0);
				}
				else if (true == token.equals(SHARE_WINDOW))
				{
					SharedAppsSection.this.applySharingToSelected(3);
				}
				else if (true == token.equals(SHARE_EXECUTABLE))
				{
					SharedAppsSection.this.applySharingToSelected(1);
				}
				else if (true == token.equals(UNSHARE_ALL))
				{
					SharedAppsSection.this.unshareAll();
				}
				else
				{
					AppLogger.log("Invalid action token: " + token, AppLogger.LogLevel.ERROR, true);
				}
			}
			catch (NoSuchElementException nsee)
			{
				AppLogger.log(nsee, AppLogger.LogLevel.ERROR);
				AppLogger.log("Last valid token: " + token, AppLogger.LogLevel.ERROR, false);
			}
		}

		/**
		 * Identifies this callback by the name of the SharedApps keys.
		 */
		@Override
		protected String getActionName()
		{
			return SharedAppsKeys.getInstance().getName();
		}
	}
}
