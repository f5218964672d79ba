/*
 * Supplies the config panel's combo box names, each the prefix "PLGOCFG." plus a suffix, so
 * komiKey is "PLGOCFG.ComboBox.Komi".
 */
package qnext.external.services.games.go.client.board;

import qnext.external.services.ui.dialog.MenuKeyProvider;

/**
 *	Key values and prefixes for the go config panel.
 */
public class GoConfigKeys extends MenuKeyProvider
	{
	public static final String CONFIG_NAME = "PLGOCFG";
	protected static final String keyPrefix = CONFIG_NAME + ".";

	public final String
		komiKey,
		boardSizeKey,
		handicapKey,
		rulesKey;

	/**
	 * Includes the trailing dot, unlike GoConfigPanel.getKeyPrefix.
	 */
	protected String getPrefix()
		{ return keyPrefix; }

	public GoConfigKeys()
		{
		komiKey = keyPrefix + "ComboBox.Komi";
		boardSizeKey = keyPrefix + "ComboBox.Board.Size";
		handicapKey = keyPrefix + "ComboBox.Handicap";
		rulesKey = keyPrefix + "ComboBox.Rules";
		}
	}
