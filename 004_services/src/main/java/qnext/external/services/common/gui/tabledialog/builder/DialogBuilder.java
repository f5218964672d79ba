package qnext.external.services.common.gui.tabledialog.builder;

import com.qnext.skin.InstanceButton;
import com.qnext.skin.InstanceLabel;
import com.qnext.skin.InstanceTable;
import com.qnext.skin.Skin;

import javax.swing.Icon;

import qnext.external.services.common.CommonExtension;
import qnext.external.services.common.ExtensionConstants;
import qnext.external.services.common.gui.skin.SkinBase;
import qnext.external.services.common.gui.skin.SkinParent;

/**
 * The panel of a key and value table dialog: the skin frame "Common.TableDialog" with its table,
 * message and icon labels, row icon and the OK, Close and Publish buttons.
 */
public class DialogBuilder extends SkinParent
{
	/**
	 * One static binding is shared by every dialog, since all of them use the same frame and keys.
	 */
	private static final TableDialogSkin skin = new TableDialogSkin();

	private boolean modal;

	private InstanceTable table;

	private InstanceLabel messageLabel;

	private InstanceLabel iconLabel;

	private InstanceButton okButton;

	private InstanceButton closeButton;

	private InstanceButton publishButton;

	private Icon rowIcon;

	@Override
	protected SkinBase getSkinBase()
	{
		return skin;
	}

	@Override
	protected void initResources()
	{
		// super runs first, because the lookups below need the skin it sets up.
		super.initResources();
		// A component of another kind under one of these keys throws ClassCastException here.
		table = (InstanceTable) findInstance(skin.tableKey);
		messageLabel = (InstanceLabel) findInstance(skin.messageLabelKey);
		iconLabel = (InstanceLabel) findInstance(skin.iconLabelKey);
		okButton = (InstanceButton) findInstance(skin.okButtonKey);
		closeButton = (InstanceButton) findInstance(skin.closeButtonKey);
		publishButton = (InstanceButton) findInstance(skin.publishButtonKey);
		// A skin without the row image gives no icon, and the rows show none.
		rowIcon = Skin.findImage(skin.rowImageKey, false);
	}

	public void setModal(boolean modal)
	{
		this.modal = modal;
	}

	@Override
	public boolean isModal()
	{
		return modal;
	}

	public InstanceTable getTable()
	{
		return table;
	}

	public InstanceLabel getMessageLabel()
	{
		return messageLabel;
	}

	public InstanceLabel getIconLabel()
	{
		return iconLabel;
	}

	public InstanceButton getOkButton()
	{
		return okButton;
	}

	public InstanceButton getCloseButton()
	{
		return closeButton;
	}

	public InstanceButton getPublishButton()
	{
		return publishButton;
	}

	public Icon getRowIcon()
	{
		return rowIcon;
	}

	/**
	 * Keys of the table dialog frame, shared by every service.
	 */
	private static class TableDialogSkin extends SkinBase
	{
		/**
		 * Field initializers run after the SkinBase constructor, so getKeyPrefix sees the state
		 * that super(KIND_DEFAULT) set.
		 */
		final String tableKey = getKeyPrefix() + "Table.Values";
		final String messageLabelKey = getKeyPrefix() + "Label.Message";
		final String iconLabelKey = getKeyPrefix() + "Label.Icon";
		final String okButtonKey = getKeyPrefix() + "Button.OK";
		final String closeButtonKey = getKeyPrefix() + "Button.Close";
		final String publishButtonKey = getKeyPrefix() + "Button.Publish";
		final String rowImageKey = getKeyPrefix() + "Image.Row";

		TableDialogSkin()
		{
			super(KIND_DEFAULT);
		}

		@Override
		protected String getSkinName()
		{
			return "TableDialog";
		}

		@Override
		protected ExtensionConstants getSkinProvider()
		{
			// Keys come from the common extension rather than the calling service, so every
			// service shows the same dialog.
			return CommonExtension.getConstants();
		}
	}
}
