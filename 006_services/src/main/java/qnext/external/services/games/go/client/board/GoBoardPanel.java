/*
 * Builds the go client's main skinned panel: init looks up the labels, tables, panels and images
 * named in GoClientKeys, and the other methods hand those components out or write to them. Button
 * enable flags are kept in fields and mirrored into skin properties, and the skin is refreshed
 * only when updateProperty returns true. setBoardSize swaps the grid panel's child template for
 * the 9, 13 or 19 line frame, loading its skin extension first if needed. Grid geometry comes from
 * gridPanel's current size, and BoardResizeListener sets the board frame image bounds on each show
 * or resize.
 */
package qnext.external.services.games.go.client.board;

import com.qnext.skin.ComponentBounds;
import com.qnext.skin.InstanceImage;
import com.qnext.skin.InstanceLabel;
import com.qnext.skin.InstancePanel;
import com.qnext.skin.InstanceTable;
import com.qnext.skin.InstanceTextField;
import com.qnext.skin.Skin;
import com.qnext.skin.SkinFrame;
import com.qnext.skin.SkinWindow;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import qnext.external.services.games.go.common.GoGameInfo;
import qnext.external.services.ui.dialog.CellSizes;
import qnext.external.services.ui.dialog.MenuItemBase;
import qnext.external.services.ui.menu.dialog.SkinPanel;

/**
 * The main panel in the game client frame.
 */
public final class GoBoardPanel extends SkinPanel
	{
	/**
	 * Static, so every GoBoardPanel shares it; each addChildTemplate call in setBoardSize takes
	 * the current value and then increments it.
	 */
	private static int skinFrameCounter = 0;
	private InstanceLabel komiLabel, rulesLabel, whitePlayerNameLabel, blackPlayerNameLabel,
		whitePointsLabel, blackPointsLabel, statusLabel;
	private InstanceTable observersTable, moveHistoryTable;
	private InstancePanel boardPanel, gridPanel, paintPanel, vCoordinatesPanel, hCoordinatesPanel;
	private InstanceImage boardFrameImage, blackTerritoryImage, whiteTerritoryImage,
		blackStoneImage, whiteStoneImage, blackStoneDeadImage, whiteStoneDeadImage,
		blackStoneLastImage, whiteStoneLastImage;
	private InstanceTextField notificationsField;
	private ComponentAdapter boardResizeListener;
	/**
	 * Null when no board template is known to be attached; setBoardSize tries to remove the old
	 * template only while this is set, and clears it when removal or addition fails.
	 */
	private String currentBoardFrame; // name of the loaded board frame
	// enabled states of the buttons
	private boolean passEnabled = false;
	private boolean resignEnabled = false;
	private boolean playEnabled = false;
	private boolean finishEnabled = false;
	private boolean soundToggleEnabled = false;

	/**
	 * Intializes instance components
	 */
	@Override
	protected void init()
		{
		// The base init runs before the lookups below, which read names from the inherited keys
		// field cast to GoClientKeys.
		super.init();
		komiLabel = (InstanceLabel)getComponent( ((GoClientKeys)keys).komiLabel );
		rulesLabel = (InstanceLabel)getComponent( ((GoClientKeys)keys).rulesLabel );
		whitePlayerNameLabel = (InstanceLabel)getComponent( ((GoClientKeys)keys).whitePlayerNameLabel );
		blackPlayerNameLabel = (InstanceLabel)getComponent( ((GoClientKeys)keys).blackPlayerNameLabel );
		whitePointsLabel = (InstanceLabel)getComponent( ((GoClientKeys)keys).whitePlayerPointsLabel );
		blackPointsLabel = (InstanceLabel)getComponent( ((GoClientKeys)keys).blackPlayerPointsLabel );
		statusLabel = ((InstanceLabel)getComponent( ((GoClientKeys)keys).statusLabel ));
		observersTable = ((InstanceTable)getComponent( ((GoClientKeys)keys).observersTable ));
		moveHistoryTable = ((InstanceTable)getComponent( ((GoClientKeys)keys).moveHistoryTable ));
		boardPanel = ((InstancePanel)getComponent( ((GoClientKeys)keys).boardPanel ));
		boardFrameImage =  ((InstanceImage)getComponent( ((GoClientKeys)keys).boardFrameImage ));
		gridPanel = ((InstancePanel)getComponent( ((GoClientKeys)keys).gridPanel ));
		paintPanel = ((InstancePanel)getComponent( ((GoClientKeys)keys).paintPanel ));
		vCoordinatesPanel = ((InstancePanel)getComponent( ((GoClientKeys)keys).vCoordinatesPanel ));
		hCoordinatesPanel = ((InstancePanel)getComponent( ((GoClientKeys)keys).hCoordinatesPanel ));
		notificationsField = ((InstanceTextField)getComponent( ((GoClientKeys)keys).notificationsField ));
		blackTerritoryImage = ((InstanceImage)getComponent( ((GoClientKeys)keys).blackTerritoryImage ));
		whiteTerritoryImage = ((InstanceImage)getComponent( ((GoClientKeys)keys).whiteTerritoryImage ));
		blackStoneImage = ((InstanceImage)getComponent( ((GoClientKeys)keys).blackStoneImage ));
		whiteStoneImage = ((InstanceImage)getComponent( ((GoClientKeys)keys).whiteStoneImage ));
		blackStoneDeadImage = ((InstanceImage)getComponent( ((GoClientKeys)keys).blackStoneDeadImage ));
		whiteStoneDeadImage = ((InstanceImage)getComponent( ((GoClientKeys)keys).whiteStoneDeadImage ));
		blackStoneLastImage = ((InstanceImage)getComponent( ((GoClientKeys)keys).blackStoneLastImage ));
		whiteStoneLastImage = ((InstanceImage)getComponent( ((GoClientKeys)keys).whiteStoneLastImage ));

		// The listener is run once by hand before it is attached, so the frame bounds are set even
		// if no show or resize event arrives; a null event is fine because the handler never reads
		// it.
		boardResizeListener = new BoardResizeListener();
		boardResizeListener.componentShown( null ); // applies the initial board frame bounds
		boardPanel.addComponentListener( boardResizeListener );
		}

	/**
	 * Returns GoClientKeys instance.
	 */
	@Override
	public MenuItemBase getKeys()
		{ return GoClientKeys.getInstance(); }

	/**
	 * The skin is refreshed only when updateProperty returns true for the new colour name; a false
	 * result leaves the display unchanged.
	 */
	public void updatePlayerOnMove( String colorName )
		{ if ( true == updateProperty( GoClientKeys.playerOnMoveKey, colorName ) ) { refreshSkin(); } }

	/**
	 * Each enable setter stores the flag for its getter and pushes the same value, as "true" or
	 * "false", into the button's skin property through setButtonState.
	 */
	public void setPassEnabled( boolean enabled )
		{
		passEnabled = enabled;
		setButtonState( GoClientKeys.passButtonEnabledKey, enabled );
		}

	public void setResignEnabled( boolean enabled )
		{
		resignEnabled = enabled;
		setButtonState( GoClientKeys.resignButtonEnabledKey, enabled );
		}

	public void setPlayEnabled( boolean enabled )
		{
		playEnabled = enabled;
		setButtonState( GoClientKeys.playButtonEnabledKey, enabled );
		}

	public void setFinishEnabled( boolean enabled )
		{
		finishEnabled = enabled;
		setButtonState( GoClientKeys.finishGameButtonEnabledKey, enabled );
		}

	public void setSoundToggleEnabled( boolean enabled )
		{
		soundToggleEnabled = enabled;
		setButtonState( GoClientKeys.soundToggleButtonEnabledKey, enabled );
		}

	/**
	 * Unlike the enable setters, this keeps no field, so isSoundToggleSelected reads the value
	 * back from the skin.
	 */
	public void setSoundToggleSelected( boolean selected )
		{ setButtonState( GoClientKeys.soundToggleButtonSelectedKey, selected ); }

	public InstanceTable getObserversTable()
		{ return observersTable; }

	public InstanceTextField getNotificationsField()
		{ return notificationsField; }

	public InstanceTable getMoveHistoryTable()
		{ return moveHistoryTable; }

	public InstancePanel getPaintPanel()
		{ return paintPanel; }

	public InstancePanel getVCoordinatesPanel()
		{ return vCoordinatesPanel; }

	public InstancePanel getHCoordinatesPanel()
		{ return hCoordinatesPanel; }

	public InstanceImage getBlackTerritoryImage()
		{ return blackTerritoryImage; }

	public InstanceImage getWhiteTerritoryImage()
		{ return whiteTerritoryImage; }

	public InstanceImage getBlackStoneImage()
		{ return blackStoneImage; }

	public InstanceImage getWhiteStoneImage()
		{ return whiteStoneImage; }

	public InstanceImage getBlackStoneDeadImage()
		{ return blackStoneDeadImage; }

	public InstanceImage getWhiteStoneDeadImage()
		{ return whiteStoneDeadImage; }

	public InstanceImage getBlackStoneLastImage()
		{ return blackStoneLastImage; }

	public InstanceImage getWhiteStoneLastImage()
		{ return whiteStoneLastImage; }

	/**
	 * The enable getters return the cached fields, not the skin properties, so they reflect only
	 * the last setter calls.
	 */
	public boolean isPassEnabled()
		{ return passEnabled; }

	public boolean isResignEnabled()
		{ return resignEnabled; }

	public boolean isPlayEnabled()
		{ return playEnabled; }

	public boolean isFinishEnabled()
		{ return finishEnabled; }

	public boolean isSoundToggleEnabled()
		{ return soundToggleEnabled; }

	/**
	 * Boolean.valueOf gives true only for the text "true" in any letter case, so a null or any
	 * other property value reads as not selected.
	 */
	public boolean isSoundToggleSelected()
		{ return Boolean.valueOf( getProperty( GoClientKeys.soundToggleButtonSelectedKey ) ).booleanValue(); }

	public void setBlackPlayerName( String playerName )
		{ setLabelText( blackPlayerNameLabel, playerName ); }

	public void setWhitePlayerName( String playerName )
		{ setLabelText( whitePlayerNameLabel, playerName ); }

	public void setStatus( String statusName )
		{ setLabelText( statusLabel, statusName ); }

	public void setRules( String rules )
		{ setLabelText( rulesLabel, rules ); }

	public void setKomi( String komi )
		{ setLabelText( komiLabel, komi ); }

	public void setWhitePoints( String whitePoints )
		{ setLabelText( whitePointsLabel, whitePoints ); }

	public void setBlackPoints( String blackPoints )
		{ setLabelText( blackPointsLabel, blackPoints ); }

	/*
	 * Sets given label with given text.
	 */
	private void setLabelText( InstanceLabel label, String text )
		{
		if ( null == text )
			{ throw new NullPointerException( "Cannot set null txt!" ); }
		// The tooltip keeps the full text while the label shows the result of CellSizes.fitText,
		// so the whole text stays available when the visible one is fitted to the label.
		label.setToolTipText( text );
		label.setText( CellSizes.fitText( label, text ) );
		}

	/*
	 * Convenience method - changes a button state property and refreshes the UI if it changed.
	 */
	private void setButtonState( String attributeName, boolean enable )
		{
		if(true == updateProperty( attributeName, String.valueOf( enable ) ))
			{ refreshSkin(); }
		}

	/*
	 * Sets given size of board by adding and setting internal coordinates frame
	 * of adequate size
	 */
	public void setBoardSize( int newBoardSize )
		{
		String newLocalFrame;
		// Only these three sizes have board frames; for example 13 selects PLGOCLNTBoard13, and
		// any other size, such as 15, throws IllegalArgumentException before the skin is touched.
		switch( newBoardSize )
			{
			case 9:		newLocalFrame = "PLGOCLNTBoard9";	break;
			case 13:	newLocalFrame = "PLGOCLNTBoard13";	break;
			case 19:	newLocalFrame = "PLGOCLNTBoard19";	break;
			default:
				throw new IllegalArgumentException( "Illegal board size!" );
			} // end switch

	    // load skin for board
	    if(false == getContext().getSkin().frameExists( newLocalFrame ))
			{
			// The extension path is the game's base path, a slash, the frame name and ".xml", for
			// example base/PLGOCLNTBoard9.xml; the base path is also passed as the second
			// argument.
			String nppString = GoGameInfo.getInstance().getBasePath();
			StringBuffer newPathPropertiesBuffer =
				new StringBuffer( nppString.length() + (newLocalFrame + "xml").length() + 1 );
			newPathPropertiesBuffer.append( nppString ).append( '/' )
				.append( newLocalFrame ).append( "." )
				.append( "xml" );
			getContext().loadSkinExtension( this, newPathPropertiesBuffer.toString(), nppString );
			} // end if
		SkinFrame windowFrame = SkinWindow.getSkinFrame( gridPanel );

		// modify local frame
		if(null != currentBoardFrame)
			{
			// try to remove last version of board
			try
				{
				// paintPanel is added back to gridPanel right after the old template is removed,
				// before the new template is added.
				getContext().getSkin().utility.removeChildTemplate( windowFrame, gridPanel, false );
				gridPanel.add( paintPanel );
				}
			// removal failed, forget the previous board
			catch(NullPointerException npe)
				{ currentBoardFrame = null; }
			} // end if - last board removal attempt
		
		// add the new board frame
		if(true == getContext().getSkin().utility.addChildTemplate(
			windowFrame, null, newLocalFrame, gridPanel, skinFrameCounter++ ))
			{ currentBoardFrame = newLocalFrame; }
		else
			{ currentBoardFrame = null; }
		} // end setBoardSize( int )

	/*
	 * Returns board's move num. column width.
	 */
	public int getMoveNumColumnWidth()
		{
		// The skin property must hold a plain integer, or Integer.parseInt throws
		// NumberFormatException.
		return Integer.parseInt( owner.getContext().getUtility().getSkin()
			.getProperty( GoClientKeys.moveNumColumnWidthKey ) );
		} // end getMoveNumColumnWidth()

	/**
	 *	Returns the horizontal distance between grid lines.
	 */
	public int getHorizontalSpacing( int boardSize ) 
		{ return (getAvailableWidth( boardSize )-2) / (boardSize-1); }

	/**
	 * Splits the available height, less two pixels, into boardSize - 1 gaps with integer division,
	 * as getHorizontalSpacing does for width; for width 400 and size 9 that is (355 - 2) / 8 = 44.
	 * boardSize must be at least 2, or the divisor is zero.
	 */
	public int getVerticalSpacing( int boardSize )
		{ return (getAvailableHeight( boardSize )-2) / (boardSize-1);  }

	// x offset of the first grid line
	public int getCoordinateX( int boardSize )
		{ return gridPanel.getWidth()/(boardSize*2) + (getAvailableWidth( boardSize ) 
			- (getHorizontalSpacing( boardSize ) * (boardSize-1)+2))/2; }

	// y offset of the first grid line
	public int getCoordinateY( int boardSize )
		{ return gridPanel.getHeight()/(boardSize*2) + (getAvailableHeight( boardSize )
			- (getVerticalSpacing( boardSize ) * (boardSize-1)+2))/2;  }

	/**
	 * Subtracts one cell of width/boardSize, leaving half a cell on each side: 400 wide at size 9
	 * gives 400 - 44.44 = 355.56, truncated to 355. getCoordinateX then adds that half cell, 400 /
	 * 18 = 22, to half the rounding slack, (355 - (44 * 8 + 2)) / 2 = 0, so the first line sits at
	 * 22 and the last at 22 + 44 * 8 = 374.
	 */
	private int getAvailableWidth( int boardSize )
		{ return ((int)(gridPanel.getWidth() - gridPanel.getWidth()/(double)boardSize)); }

	/**
	 * Height counterpart of getAvailableWidth, used by getVerticalSpacing and getCoordinateY, so
	 * each direction scales on its own.
	 */
	private int getAvailableHeight( int boardSize )
		{ return (int)(gridPanel.getHeight() - gridPanel.getHeight()/(double)boardSize); }

	/*
	 * Listens for board panel size changes.
	 */
	private class BoardResizeListener extends ComponentAdapter
		{
		/**
		 * The bounds are not computed: the panel's aspect picks which set of four skin property
		 * values is copied into the image's ComponentBounds.
		 */
		@Override
		public void componentResized( ComponentEvent ce )
			{
			int currentWidth = boardPanel.getWidth();
			int currentHeight = boardPanel.getHeight();
			ComponentBounds cb = boardFrameImage.getComponentBounds();
			Skin skin = owner.getContext().getUtility().getSkin();

			// Only a strictly wider panel uses the WGH values; a square panel, like a taller one,
			// takes the HGEW branch.
			if( currentWidth > currentHeight )
				{ // width will get priority
				cb.setX( skin.getProperty( GoClientKeys.wghXKey ) );
				cb.setY( skin.getProperty( GoClientKeys.wghYKey ) );
				cb.setWidth( skin.getProperty( GoClientKeys.wghWidthKey ) );
				cb.setHeight( skin.getProperty( GoClientKeys.wghHeightKey ) );
				}
			else
				{ // height will get priority
				cb.setX( skin.getProperty( GoClientKeys.hgewXKey ) );
				cb.setY( skin.getProperty( GoClientKeys.hgewYKey ) );
				cb.setWidth( skin.getProperty( GoClientKeys.hgewWidthKey ) );
				cb.setHeight( skin.getProperty( GoClientKeys.hgewHeightKey ) );
				}

			// The display resize is deferred through CellSizes.invokeLater after the new bounds
			// are set, so it runs with those bounds in place.
			CellSizes.invokeLater( new Runnable() {
					public void run()
						{ getDisplay().resizeComponents(); }
					});
			} // end componentResized( ComponentEvent )

		/**
		 * Showing the panel is handled exactly like a resize; init also calls this with a null
		 * event, which works because componentResized ignores its argument.
		 */
		@Override
		public void componentShown( ComponentEvent ce )
			{ componentResized( ce ); }
		} // end inner class BoardResizeListener


	} // end GoBoardPanel class
