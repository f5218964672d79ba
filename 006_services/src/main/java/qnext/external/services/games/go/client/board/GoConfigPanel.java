/*
 * Provides the go settings menu panel, whose layout comes from config.xml under the go resource
 * path. init creates a GoConfigKeys and looks up the board size, komi, handicap and rules combo
 * boxes by its names. The getters and getKeyProvider return those objects and give null until init
 * has run.
 */
package qnext.external.services.games.go.client.board;

import com.qnext.skin.InstanceComboBox;

import qnext.external.services.ui.dialog.MenuKeyProvider;
import qnext.external.services.ui.menu.dialog.MenuPanel;

/** 
 *	Players board size, komi, etc. choice (menu) panel.
 */

public class GoConfigPanel extends MenuPanel
	{

	protected static final String
		resourcePath = "qnext/external/services/games/go",
		configFileName = "config.xml";

	protected GoConfigKeys keys;
	protected InstanceComboBox	boardSizeBox, komiBox, handicapBox, rulesBox;

	public String getResourcePath()
		{ return resourcePath; }

	public String getConfigFileName()
		{ return configFileName; }

	/*
	 *	Creates the config keys and looks up the combo boxes.
	 */
	@Override
	protected void init()
		{
		super.init();

		keys = new GoConfigKeys();
		boardSizeBox = ((InstanceComboBox)getComponent( keys.boardSizeKey ));
		komiBox = ((InstanceComboBox)getComponent( keys.komiKey ));
		handicapBox = ((InstanceComboBox)getComponent( keys.handicapKey ));
		rulesBox = ((InstanceComboBox)getComponent( keys.rulesKey ));

		}

	/**
	 * Returns the bare config name, without the dot that GoConfigKeys.getPrefix adds.
	 */
	public String getKeyPrefix()
		{ return GoConfigKeys.CONFIG_NAME; }

	public InstanceComboBox getBoardSizeBox()
		{ return boardSizeBox; }

	public InstanceComboBox getHandicapBox()
		{ return handicapBox; }

	public InstanceComboBox getKomiBox()
		{ return komiBox; }

	public InstanceComboBox getRulesBox()
		{ return rulesBox; }

	@Override
	public boolean isCompact()
		{ return false; }

	@Override
	public MenuKeyProvider getKeyProvider()
		{ return ((MenuKeyProvider)keys); }

	/**
	 * Only delegates to the base refresh; the combo box fields are not looked up again here.
	 */
	@Override
	public void refresh()
		{ super.refresh(); }

	}
