/*
 * Stand-alone Game Options dialog that edits a Profile and pushes the result to a live board.
 * setProfile builds the GoConfigPanel and attaches the API, the frame and an OkCancelHandler whose
 * listener is this panel. It then fills the boxes, copies the profile's values into them and shows
 * the dialog. applySettings reads the four boxes, resets the board to an empty grid of the new
 * size with the chosen handicap, and has the dialog controller display rules and komi. Only after
 * that does it store all four values in the profile. setGameBoard and setDialogController must be
 * called before applySettings.
 */
package qnext.external.services.games.go.setup.options;

import com.qnext.skin.InstanceComboBox;
import com.qnext.skin.SkinFrameAdapter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFrame;

import qnext.external.services.games.go.common.config.Profile;
import qnext.external.services.games.go.common.messages.GoMessages;
import qnext.external.services.games.go.ui.board.BoardPanel;
import qnext.external.services.games.go.session.notify.GameDialogController;
import qnext.external.services.games.go.client.board.GoConfigPanel;
import qnext.external.services.games.go.setup.OkCancelHandler;
import qnext.external.services.ui.dialog.AbstractSkinDialogViewer;
import qnext.services.api.SkinAPI;

/**
 * Panel in charge of Game Options window
 * 
 * On initialize:
 * 1. Set Profile
 * 2. createControls();
 * 3. populateOptions();
 * 
 * 
 * On Ok:
 * 1. applySettings();
 * 2. update profile;
 * 
 *
 */
public class GameSetupPanel extends AbstractSkinDialogViewer implements GameOptionsListener {

	protected GoConfigPanel optionsBuilder;

	protected JFrame frame;

	protected SkinAPI api;
	
	protected InstanceComboBox sizeBox;
	protected InstanceComboBox komiBox;
	protected InstanceComboBox handicapBox;
	protected InstanceComboBox rulesBox;

	protected Profile profile;

	private BoardPanel gameBoard;
	private GameDialogController dialogController;

	public static final String SIZE_SEPARATOR = "x";

	/**
	 * Static, so each new instance replaces the names seen by every instance; index 0 maps to rule
	 * set 1, index 1 to rule set 2.
	 */
	protected static String[] ruleNames;

	protected static final int SMALL_BOARD_HANDICAPS = 4;

	public GameSetupPanel(JFrame frame, SkinAPI api) {
		super();
		this.frame = frame;
		this.api = api;

	    ruleNames = new String[] { GoMessages.getString(api, GoMessages.configJapaneseId),
		    	GoMessages.getString(api, GoMessages.configChineseId)
		    };
	}

	public void setProfile(Profile profile){

		this.profile = profile;

		/* create UI */
		createControls();
		populateOptions();
		// The dialog is shown only after the boxes are filled and synced.
		super.setDialogVisible(true);
	}

	/**
	 * Binds user interface
	 */
	protected void createControls() {
		// An exception here is printed, and the box fields may stay unset for populateOptions.
		try {

			optionsBuilder = new GoConfigPanel();

			context = optionsBuilder.getViewer();
			context.attach(api);
			context.attach(frame);

			OkCancelHandler handler = new OkCancelHandler();
			handler.setListener(this);
			context.attach(handler);

			optionsBuilder.build();
			
			// obtain instance boxes
			sizeBox = optionsBuilder.getBoardSizeBox();
			komiBox = optionsBuilder.getKomiBox();
			handicapBox = optionsBuilder.getHandicapBox();
			rulesBox = optionsBuilder.getRulesBox();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Populates instance combo boxes from Profile constants
	 */
	protected void populateOptions() {
		try {

			for (int i = 0; i < Profile.BOARD_SIZES.length; i++){
				sizeBox.addItem("" + Profile.BOARD_SIZES[i] + SIZE_SEPARATOR + Profile.BOARD_SIZES[i]);
			}

			for (int i = 0; i < Profile.KOMI_VALUES.length; i++){
				komiBox.addItem("" + Profile.KOMI_VALUES[i]);
			}

			// The initial list is sized from the profile: board size 9 gives 4 entries, any other
			// size the full HANDICAP_VALUES array; the listener and syncControls test for size
			// index 0 instead.
			int handicapMax = profile.getBoardSize() == 9 ? SMALL_BOARD_HANDICAPS : Profile.HANDICAP_VALUES.length;

			for (int i = 0; i < handicapMax; i++){
				handicapBox.addItem("" + Profile.HANDICAP_VALUES[i]);
			}

			for (int i = 0; i < ruleNames.length; i++){
				rulesBox.addItem(ruleNames[i]);
			}

			// Runs before the size listener is added, so the initial selection does not go through
			// it.
			syncControls();
			
			sizeBox.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					int maxHandicapBound = sizeBox.getSelectedIndex() == 0 ? SMALL_BOARD_HANDICAPS : Profile.HANDICAP_VALUES.length;
					int currentIndex = handicapBox.getSelectedIndex();
					// Example: going from 4 entries to another size appends entries 4 up to the
					// array end and restores the previous index.
					if (maxHandicapBound > handicapBox.getItemCount()) {
						for (int i = handicapBox.getItemCount(); i < maxHandicapBound; i++) {
							handicapBox.addItem("" + Profile.HANDICAP_VALUES[i]);
						}
						handicapBox.setSelectedIndex(currentIndex);
					} else if (maxHandicapBound < handicapBox.getItemCount()) {
						// Removes from the end down to maxHandicapBound; the selection is kept only
						// if it is still in range.
						for (int i = handicapBox.getItemCount() - 1; i > maxHandicapBound - 1; i--) {
							handicapBox.removeItemAt(i);
						}
						if (currentIndex < maxHandicapBound) {
							handicapBox.setSelectedIndex(currentIndex);
						}
					}
				}
				
			});
			
			// On every hide the boxes are reset from the profile, so edits not stored by
			// applySettings do not remain in the boxes.
			context.getSkinFrame().addSkinFrameListener(new SkinFrameAdapter() {
				@Override
				public boolean windowHide() {

					syncControls();

					return super.windowHide();
				}


			});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public int getBoardSize() {
		// Like getKomi and getHandicap, this needs a selection, because the selected index is used
		// directly to index the Profile array.
		return Profile.BOARD_SIZES[sizeBox.getSelectedIndex()];
	}
	
	public int getRuleSet() {
		// Returns 0 when the selected item matches neither rule name.
		int ruleSet = 0;
		if(rulesBox.getSelectedItem().equals(ruleNames[0]))
			ruleSet = 1;
		if(rulesBox.getSelectedItem().equals(ruleNames[1]))
			ruleSet = 2;
		return ruleSet;
	}

	public double getKomi() {
		return Profile.KOMI_VALUES[komiBox.getSelectedIndex()];
	}

	public int getHandicap() {
		return Profile.HANDICAP_VALUES[handicapBox.getSelectedIndex()];
	}

	public void clearState() {
	}

	@Override
	public boolean isDialogVisible() {
		return super.getSkinDialog().isVisible();
	}

	public void setGameBoard(BoardPanel gameBoard) {
		this.gameBoard = gameBoard;
	}

	public void setDialogController(GameDialogController dialogController) {
		this.dialogController = dialogController;
	}

	@Override
	public void applySettings() {
		int newRuleSet = getRuleSet();
		int newHandicap = getHandicap();
		double newKomi = getKomi();
		int newSize = getBoardSize();

		// A new array of the new size, which Java fills with zeros, replaces the old stones before
		// the handicap is shown.
		gameBoard.setStones(new int[newSize][newSize]);
		gameBoard.showHandicap(newHandicap);
		dialogController.showRules(newRuleSet);
		dialogController.showKomi(newKomi);

		// The profile is written only after the board and dialog controller are updated.
		profile.setBoardSize(newSize);
		profile.setHandicap(newHandicap);
		profile.setRuleSet(newRuleSet);
		profile.setKomi(newKomi);
	}


	@Override
	public void onReset() {
	}
	
	/**
	 * Copies the profile into the boxes, stopping at the first match in each array. Size goes
	 * first because the handicap bound reads the size box's selection. Komi is matched with exact
	 * double equality, so a komi not in KOMI_VALUES leaves the komi box unchanged.
	 */
	private void syncControls() {
		for (int i = 0; i < Profile.BOARD_SIZES.length; i++) {
			if (profile.getBoardSize() == Profile.BOARD_SIZES[i]) { //set current board size
				sizeBox.setSelectedIndex(i);
				break;
			}
		}
		
		for (int i = 0; i < Profile.KOMI_VALUES.length; i++) {
			if (profile.getKomi() == Profile.KOMI_VALUES[i]) { //set current komi
				komiBox.setSelectedIndex(i);
				break;
			}
		}
		
		// 9x9 board has limited set of handicaps
		int maxHandicapBound = sizeBox.getSelectedIndex() == 0 ? SMALL_BOARD_HANDICAPS : Profile.HANDICAP_VALUES.length; 
		
		// A handicap outside 0 to 9, or one not offered for this size, leaves the handicap box
		// unchanged.
		if (profile.getHandicap() >= 0 && profile.getHandicap() <= 9) { //maximum handicap = 9
			for (int i = 0; i < maxHandicapBound; i++) {								
				if (profile.getHandicap() == Profile.HANDICAP_VALUES[i]) { //if current handicap is available, set it
					handicapBox.setSelectedIndex(i);
					break;
				}
				
			}
		}
		
		// A rule set other than 1 or 2 leaves the rules box as it was.
		if (profile.getRuleSet() == 1) {
	            rulesBox.setSelectedIndex(0);
	        }
	        if (profile.getRuleSet() == 2) {
	            rulesBox.setSelectedIndex(1);
	        }
	}
}
