package qnext.external.services.qnextmypc.dialogs.sharedapps;

import java.util.List;

import org.w3c.dom.Element;

import qnext.external.services.common.state.ConfigurationState;
import qnext.external.services.qnextmypc.auth.Account;
import qnext.external.services.qnextmypc.auth.AccountEditor;
import qnext.external.services.qnextmypc.auth.ControlRights;

/**
 * Connects the shared apps section to the account editor; every accessor reads from or writes to
 * the editor.
 */
public class SharedAppsState extends ConfigurationState
{
	private SharedAppsSection section;
	private AccountEditor editor;
	
	public SharedAppsState(AccountEditor editor)
	{
		this.editor = editor;
	}

  public void readFromXml(Element e)
  {
  }

  public void writeToXml(Element e)
  {
  }

	/**
	 * When disabled, the edited account's shares (null if none or empty) are pushed into the
	 * section once it is built (its load tells this again); setSection must have been called first.
	 */
	public void onEnabledChanged(final boolean enabled)
	{
		if (false == enabled && this.section.isBuilt())
		{
			// Get the correct shared items and inject them to the section's SharedApplications control.
			final Account account = this.editor.getEditedAccount();
			List sharedItems = null;
			
			if (null != account)
			{
				if ((null != account.getSharedItemList()) &&
					(0 != account.getSharedItemList().size()))
				{
					sharedItems = account.getSharedItemList();
				}
			}

			this.section.setSharedItems(sharedItems);
		}
	}
	
	public void setSection(SharedAppsSection section)
	{
		this.section = section;
	}
	
	boolean isAccountEnabled()
	{
		return this.editor.isAccountEnabled();
	}

	String getUserName()
	{
		return this.editor.getUserName();
	}

	String getPassword()
	{
		return this.editor.getPassword();
	}

	String getDisplayName()
	{
		return this.editor.getDisplayName();
	}

	String getDescription()
	{
		return this.editor.getDescription();
	}

	ControlRights getControlRights()
	{
		return this.editor.getControlRights();
	}

	/**
	 * Null while editing, so callers cannot rely on an account here.
	 */
	Account getAccountIfNotEditing()
	{
		return (this.editor.isEditing()) ? null : this.editor.getEditedAccount();
	}
	
	boolean isEditing()
	{
		return this.editor.isEditing();
	}
	
	Account getCurrentAccount()
	{
		return this.editor.getCurrentAccount();
	}
	
	void setAccount(Account newAccount)
	{
		this.editor.setCurrentAccount(newAccount);
	}
	
}
