/*
 * Game-options page that fills four combo boxes and writes the user's choices back into a Profile.
 * The boxes are filled from Profile's board sizes, komi values and handicap values, plus two
 * localized rule names, and the profile's current values are preselected. setProfile must be
 * called before applySettings, since it builds the GoConfigPanel, binds its boxes and fills them.
 * A listener on the size box keeps the handicap list at four entries while the first size is
 * selected and at the full list otherwise.
 */
package qnext.external.services.games.go.setup.options;

import com.qnext.skin.InstanceComboBox;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import qnext.external.services.games.go.common.config.Profile;
import qnext.external.services.games.go.common.messages.GoMessages;
import qnext.external.services.games.go.client.board.GoConfigPanel;
import qnext.external.services.ui.dialog.AbstractSkinDialogViewer;
import qnext.services.api.SkinAPI;

public class GameOptionsPanel extends AbstractSkinDialogViewer {

    public static final String SIZE_SEPARATOR = "x";
    /**
     * Static and rebuilt on every setProfile; index 0 stands for rule set 1 and index 1 for rule
     * set 2.
     */
    private static String[] ruleNames;
    private GoConfigPanel builder;

    private InstanceComboBox sizeBox;
    private InstanceComboBox komiBox;
    private InstanceComboBox handicapBox;
    private InstanceComboBox rulesBox;

    private Profile profile;
    private SkinAPI api;

    private static final int SMALL_BOARD_HANDICAPS = 4;

    public GameOptionsPanel(SkinAPI api) {

	builder = new GoConfigPanel();
	context = builder.getViewer();
	this.api = api;
    }

    public void setProfile(Profile profile) {
	this.profile = profile;
	ruleNames = new String[] { GoMessages.getString(api, GoMessages.configJapaneseId),
		                       GoMessages.getString(api, GoMessages.configChineseId)
	                         };
	builder.setMode(3);
	builder.build();
	bindControls();
	populateOptions();
    }

    private void populateOptions() {
	try {

	    for (int i = 0; i < Profile.BOARD_SIZES.length; i++) {
		sizeBox.addItem("" + Profile.BOARD_SIZES[i] + SIZE_SEPARATOR + Profile.BOARD_SIZES[i]);
	    }

	    // No break: the last matching size wins, and if none matches no selection is made here.
	    for (int i = 0; i < Profile.BOARD_SIZES.length; i++) {
		if (profile.getBoardSize() == Profile.BOARD_SIZES[i]) { //set current board size
		    sizeBox.setSelectedIndex(i);
		}
	    }

	    for (int i = 0; i < Profile.KOMI_VALUES.length; i++) {
		komiBox.addItem("" + Profile.KOMI_VALUES[i]);
	    }
	    
	    for (int i = 0; i < Profile.KOMI_VALUES.length; i++) {
		if (profile.getKomi() == Profile.KOMI_VALUES[i]) { //set current komi
			komiBox.setSelectedIndex(i);
		}
	    }

	    // 9x9 board has limited set of handicaps
	    int maxHandicapBound = sizeBox.getSelectedIndex() == 0 ? SMALL_BOARD_HANDICAPS : Profile.HANDICAP_VALUES.length; 
	    
	    // The bound reads the size selection made above, so sizes must be selected first; index 0
	    // gives HANDICAP_VALUES[0] to [3], any other index the whole array.
	    for (int i = 0; i < maxHandicapBound; i++) {
		handicapBox.addItem("" + Profile.HANDICAP_VALUES[i]);
	    }
	    
	    if (profile.getHandicap() >= 0 && profile.getHandicap() <= 9) { //maximum handicap = 9
		for (int i = 0; i < maxHandicapBound; i++) {								
			if (profile.getHandicap() == Profile.HANDICAP_VALUES[i]) { //if current handicap is available, set it
				handicapBox.setSelectedIndex(i);
			}
		}
	    }

	    for (int i = 0; i < ruleNames.length; i++) {
		rulesBox.addItem(ruleNames[i]);
	    }
	    
	    // A rule set other than 1 or 2 leaves the rules box unselected by this code.
	    if (profile.getRuleSet() == 1) {
            rulesBox.setSelectedIndex(0);
        }
        if (profile.getRuleSet() == 2) {
            rulesBox.setSelectedIndex(1);
        }

	    // Registered after the initial selections, so those calls do not pass through this
	    // listener.
	    sizeBox.addActionListener(new ActionListener() {

		@Override
		public void actionPerformed(ActionEvent e) {
		    int maxHandicapBound = sizeBox.getSelectedIndex() == 0 ? SMALL_BOARD_HANDICAPS : Profile.HANDICAP_VALUES.length;
		    int currentIndex = handicapBox.getSelectedIndex();
		    // Example: with 4 entries and another size chosen, entries from index 4 to the array
		    // end are appended and the old index restored; switching back removes them from the
		    // end and keeps the index only if it is below 4.
		    if (maxHandicapBound > handicapBox.getItemCount()) {
			for (int i = handicapBox.getItemCount(); i < maxHandicapBound; i++) {
			    handicapBox.addItem("" + Profile.HANDICAP_VALUES[i]);
			}
			handicapBox.setSelectedIndex(currentIndex);
		    } else if (maxHandicapBound < handicapBox.getItemCount()) {
			for (int i = handicapBox.getItemCount() - 1; i > maxHandicapBound - 1; i--) {
			    handicapBox.removeItemAt(i);
			}
			if (currentIndex < maxHandicapBound) {
			    handicapBox.setSelectedIndex(currentIndex);
			}
		    }
		}
	    });


	} catch (Exception e) {
	    // A failure here leaves the boxes partly filled and the size listener possibly
	    // unregistered.
	    e.printStackTrace();
	}
    }

    private void bindControls() {

	sizeBox = builder.getBoardSizeBox();
	komiBox = builder.getKomiBox();
	handicapBox = builder.getHandicapBox();
	rulesBox = builder.getRulesBox();
    }

    /**
     * Each box must have a selection, since the selected index is used directly as an array index.
     */
    public void applySettings() {
	int size = Profile.BOARD_SIZES[sizeBox.getSelectedIndex()];
	double komi = Profile.KOMI_VALUES[komiBox.getSelectedIndex()];
	int handicap = Profile.HANDICAP_VALUES[handicapBox.getSelectedIndex()];
	// Stays 1 when the selected item matches neither rule name.
	int ruleSet = 1;

	if (rulesBox.getSelectedItem().equals(ruleNames[0])) {
	    ruleSet = 1;
	}
	if (rulesBox.getSelectedItem().equals(ruleNames[1])) {
	    ruleSet = 2;
	}

	profile.setBoardSize(size);
	profile.setKomi(komi);
	profile.setHandicap(handicap);
	profile.setRuleSet(ruleSet);

    }


    public void clearState() {
    }
}
