package qnext.external.services.sphoto.core.command;

import qnext.external.services.common.data.value.Setting;

import qnext.external.services.common.command.Command;

/**
 * An action of the viewer, as a setting.
 */
public class ActionCommand extends Command
{
	/**
	 * Null until setSetting is called.
	 */
	private Setting setting;

	public Setting getSetting()
	{
		return setting;
	}

	public void setSetting(Setting setting)
	{
		this.setting = setting;
	}
}
