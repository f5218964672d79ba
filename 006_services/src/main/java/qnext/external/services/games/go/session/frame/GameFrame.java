/*
 * Go game-setup dialog built on GameSetupPanel. createControls builds a GoConfigPanel, attaches
 * the skin API, the frame and a GoConfigHandler whose listener is this frame, then stores its four
 * combo boxes in inherited fields. populateOptions needs those boxes: it fills them from the
 * Profile constant tables, selects the entries that match the current profile, and keeps the
 * handicap list in step with the board size. saveSettings copies the chosen values back into the
 * profile and hands it to the ProfileListener given at construction.
 */
package qnext.external.services.games.go.session.frame;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFrame;

import qnext.external.services.games.go.client.board.GoConfigHandler;
import qnext.external.services.games.go.client.board.GoConfigPanel;
import qnext.external.services.games.go.common.config.Profile;
import qnext.external.services.games.go.common.messages.ProfileListener;
import qnext.external.services.games.go.setup.options.GameSetupPanel;
import qnext.services.api.SkinAPI;

public class GameFrame extends GameSetupPanel implements GameFrameListener
{
	private GoConfigHandler helperPanel;
	
	protected GoConfigPanel toolbarBuilder;
	
	/**
	 * Receives the updated profile each time saveSettings runs.
	 */
	private ProfileListener profileSaver;
	
	
	public GameFrame(
			JFrame frame,
			SkinAPI api,
			ProfileListener profileSaver)
	{
	    super(frame,api);
	
	    this.profileSaver = profileSaver;
	}
	
	@Override
	protected void createControls()
	{		
	    try {
			toolbarBuilder = new GoConfigPanel();
			toolbarBuilder.getViewer().attach(api);
			toolbarBuilder.getViewer().attach(frame);
			
			// The config panel's viewer becomes the inherited context, so the handler attached
			// next is registered with that viewer.
			this.context = toolbarBuilder.getViewer();
			
			helperPanel = new GoConfigHandler();
			helperPanel.setListener(this);
			context.attach(helperPanel);
	        
	        toolbarBuilder.build();
	            	        
	      	sizeBox = toolbarBuilder.getBoardSizeBox();
			komiBox = toolbarBuilder.getKomiBox();	      	
			handicapBox = toolbarBuilder.getHandicapBox();	      	
			rulesBox = toolbarBuilder.getRulesBox();		
						
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
	}
	
	@Override
	protected void populateOptions()
	{		
	    try{
			// populate the size portion of the configuration panel.
			
			for (int index = 0; index < Profile.BOARD_SIZES.length; index++)
			{
				// Each size is shown as NxN, for example a size of 13 appears as 13x13; the box
				// index equals the index into BOARD_SIZES.
				sizeBox.addItem(
						"" + Profile.BOARD_SIZES[index] + "x" + Profile.BOARD_SIZES[index]);
			}
			
			// If the profile's size matches no table entry, the box keeps its default selection;
			// the same holds for komi below.
			for (int index = 0; 
				index < Profile.BOARD_SIZES.length; 
				index++)
			{
				if (profile.getBoardSize() == Profile.BOARD_SIZES[index])
				{
					sizeBox.setSelectedIndex(index);
				}
			}
			
			for (int index = 0; index < Profile.KOMI_VALUES.length; index++)
			{
				komiBox.addItem("" + Profile.KOMI_VALUES[index]);
			}

			for (int index = 0; index < Profile.KOMI_VALUES.length; index++)
			{
				if (profile.getKomi() == Profile.KOMI_VALUES[index])
				{
					komiBox.setSelectedIndex(index);
				}
			}
			
			// Enforce the limits of handicap selections with board size
			// The first board size is limited to a handicap of 4
			
			int maxHandi = Profile.HANDICAP_VALUES.length;
			
			if ( sizeBox.getSelectedIndex() == 0 )
			{
				maxHandi = 4;
			}
			
			// Only the first maxHandi values are offered, so a list index always equals its
			// HANDICAP_VALUES index.
			for (int index = 0; index < maxHandi; index++)
			{
				handicapBox.addItem("" + Profile.HANDICAP_VALUES[index]);
			}
			
			// A handicap outside 0 to 9 skips selection. A value within that range that is not
			// offered also keeps the default: on the first board size only indices 0 to 3 are
			// searched, so a handicap at table index 6 is never selected.
			if(
					profile.getHandicap() >= 0
					&& 
					profile.getHandicap() <= 9)
			{
				for (int index = 0; index < maxHandi; index++)
				{
					if (profile.getHandicap()
							== Profile.HANDICAP_VALUES[index])
					{
						handicapBox.setSelectedIndex(index);
					}
				}
			}
			
			for (int index = 0;
				index < ruleNames.length;
				index++)
			{
				rulesBox.addItem(ruleNames[index]);
			}

			// Rule set 1 maps to rules entry 0 and rule set 2 to entry 1; any other value leaves
			// the default.
			if (profile.getRuleSet()
				== 1)
			{
				rulesBox.setSelectedIndex(0);
			}
			
			if (profile.getRuleSet()
				== 2)
			{
				rulesBox.setSelectedIndex(1);
			}

			// Create listeners and associations
			
			
			sizeBox.addActionListener(
					
			        new ActionListener() {
			            // Re-syncs the handicap entries on every size change: the first size
			            // allows four entries, and every other size allows the full table.
			            public void actionPerformed(ActionEvent e) {
			            
		            		int maxHandi = 4;
		            		
		            		if(sizeBox.getSelectedIndex() == 0)
		            		{
		            			maxHandi = 4;
		            		}
		            		else
		            		{
		            			maxHandi = Profile.HANDICAP_VALUES.length;
		            		}
		            		
		            		int handiLevelSelected = handicapBox.getSelectedIndex();
		
		            		// Growing the list appends the missing table values and restores the
		            		// earlier index; for example, going from four entries to the full
		            		// table keeps index 2 selected.
		            		if(maxHandi > handicapBox.getItemCount())
			            	{
		            			for(int loop = handicapBox.getItemCount(); loop < maxHandi; loop++)
				            	{
		            				handicapBox.addItem("" + Profile.HANDICAP_VALUES[loop]);
				            	}
		            			handicapBox.setSelectedIndex(handiLevelSelected);
			            	}
		            		else if (maxHandi < handicapBox.getItemCount())
			            	{
		            			// Shrinking removes entries from the end down to index maxHandi.
		            			// The old selection is restored only if it still exists, so index
		            			// 6 on a list cut to four leaves whatever selection the box has
		            			// after the removal.
		            			for(int loop = handicapBox.getItemCount() - 1; loop > (maxHandi - 1); loop--)
				            	{
		            				handicapBox.removeItemAt(loop);
				            	}
			            		
			            		if(handiLevelSelected < maxHandi)
						        {
			            			handicapBox.setSelectedIndex(handiLevelSelected);
					            }
			            	}
			            }
			        }
			    );
			
			
			// Set the listeners and associations :End			
			
        } catch (Exception e) {
            e.printStackTrace();
        }
	}

	/**
	 * Writes the current box values into the inherited profile through the inherited getters, then
	 * passes it to profileSaver; profileSaver is used without a null check, so the constructor
	 * must be given one.
	 */
	public void saveSettings()
	{
		profile.setBoardSize(getBoardSize());		
		profile.setKomi(getKomi());
		profile.setHandicap(getHandicap());		
		profile.setRuleSet(getRuleSet());
		profileSaver.setBoardProfile(profile);
	}
}
