/*
 * Holds the string keys the go client uses to find skin components, name actions, tag messages and
 * read or write skin properties. getInstance lazily builds a single instance, whose constructor
 * forms component names from getKeyPrefix and action names from getNullKeyPrefix, each joined to a
 * fixed suffix. GoBoardPanel.init reads the package-private component names to look up its
 * widgets. The static constants need no instance: GoBoardPanel's setters write the button state
 * keys, and its resize listener reads the paired board bounds keys.
 */
package qnext.external.services.games.go.client.board;

import qnext.external.services.ui.MenuContext;
import qnext.external.services.games.go.common.GoGameInfo;
import qnext.external.services.ui.dialog.MenuItemBase;

/**
 *	Keys used in the game client.
 */
public class GoClientKeys extends MenuItemBase
	{
	/**
	 * Package-private, so only classes in this package, such as GoBoardPanel, read them; each is
	 * the component prefix plus a fixed suffix, set once in the constructor.
	 */
	final String komiLabel, rulesLabel, whitePlayerNameLabel, blackPlayerNameLabel, whitePlayerPointsLabel,
		blackPlayerPointsLabel, statusLabel, observersTable, moveHistoryTable, boardPanel, boardFrameImage,
		gridPanel, paintPanel, vCoordinatesPanel, hCoordinatesPanel, notificationsField, blackTerritoryImage,
		whiteTerritoryImage, blackStoneImage, whiteStoneImage, blackStoneDeadImage, whiteStoneDeadImage,
		blackStoneLastImage, whiteStoneLastImage;

	/**
	 * Action names, built on getNullKeyPrefix rather than the component prefix.
	 */
	public final String placeStoneAction, markDeadAction, markAliveAction, passAction, giveUpAction,
		startNewGameAction, finishGameAction, soundToggleAction;

	public static final String
		winMessage = "Go.Win",
		loseMessage = "Go.Lose",
		illegalMoveMessage = "Go.IllegalMove",
		buttonClickMessage = "Go.ButtonClick",
		setStoneMessage = "Go.SetStone",
		startGameMessage = "Go.StartGame";

	public static final String
		playerOnMoveKey = "PlayerOnMove",
		blackValue = "Black",
		whiteValue = "White",
		noneValue = "None",
		passButtonEnabledKey = "PassButtonEnabled",
		soundToggleButtonEnabledKey = "SoundToggleButtonEnabled",
		soundToggleButtonSelectedKey = "SoundToggleButtonSelected",
		finishGameButtonEnabledKey = "FinishGameButtonEnabled",
		resignButtonEnabledKey = "ResignButtonEnabled",
		playButtonEnabledKey = "PlayButtonEnabled";

	/**
	 * Two sets of four bounds keys for the board frame image, one used when the board panel is
	 * wider than tall and the other otherwise, plus the move number column width that
	 * getMoveNumColumnWidth parses as an integer.
	 */
	static final String
		hgewWidthKey = "Go.Client.Prop.Board.HGEW.Width",
		hgewHeightKey = "Go.Client.Prop.Board.HGEW.Height",
		hgewXKey = "Go.Client.Prop.Board.HGEW.X",
		hgewYKey = "Go.Client.Prop.Board.HGEW.Y",
		wghWidthKey = "Go.Client.Prop.Board.WGH.Width",
		wghHeightKey = "Go.Client.Prop.Board.WGH.Height",
		wghXKey = "Go.Client.Prop.Board.WGH.X",
		wghYKey = "Go.Client.Prop.Board.WGH.Y",
		moveNumColumnWidthKey = "Go.Client.Prop.MoveNumColumnWidth";

	private static GoClientKeys instance;
	/**
	 *	Returns single instance of this class.
	 */
	public static synchronized GoClientKeys getInstance()
		{
		// The method is synchronized on the class, so concurrent first calls still create only one
		// instance.
		if ( null == instance )
			{ instance = new GoClientKeys(); }
		return instance;
		}
	private GoClientKeys()
		{
		super( 2 );

		komiLabel = getKeyPrefix() + "Label.Komi";
		rulesLabel = getKeyPrefix() + "Label.Rules";
		whitePlayerNameLabel = getKeyPrefix() + "Label.WhitePlayerName";
		blackPlayerNameLabel = getKeyPrefix() + "Label.BlackPlayerName";
		whitePlayerPointsLabel = getKeyPrefix() + "Label.WhitePlayerPoints";
		blackPlayerPointsLabel = getKeyPrefix() + "Label.BlackPlayerPoints";
		statusLabel = getKeyPrefix() + "Label.Status";
		observersTable = getKeyPrefix() + "Table.Observers";
		moveHistoryTable = getKeyPrefix() + "Table.MoveHistory";
		boardPanel = getKeyPrefix() + "Panel.Board";
		boardFrameImage = getKeyPrefix() + "Image.BoardFrame";
		gridPanel = getKeyPrefix() + "Panel.Grid";
		paintPanel = getKeyPrefix() + "Panel.Paint";
		vCoordinatesPanel = getKeyPrefix() + "Panel.VCoordinates";
		hCoordinatesPanel = getKeyPrefix() + "Panel.HCoordinates";
		notificationsField = getKeyPrefix() + "TextField.Notifications";
		blackTerritoryImage = getKeyPrefix() + "BlackTeritory";
		whiteTerritoryImage = getKeyPrefix() + "WhiteTeritory";
		blackStoneImage = getKeyPrefix() + "BlackStone";
		whiteStoneImage = getKeyPrefix() + "WhiteStone";
		blackStoneDeadImage = getKeyPrefix() + "BlackStoneDead";
		whiteStoneDeadImage = getKeyPrefix() + "WhiteStoneDead";
		blackStoneLastImage = getKeyPrefix() + "BlackStoneLast";
		whiteStoneLastImage = getKeyPrefix() + "WhiteStoneLast";

		placeStoneAction = getNullKeyPrefix() + "PlaceStone";
		markDeadAction = getNullKeyPrefix() + "MarkDead";
		markAliveAction = getNullKeyPrefix() + "MarkAlive";
		passAction = getNullKeyPrefix() + "Pass";
		giveUpAction = getNullKeyPrefix() + "GiveUp";
		startNewGameAction = getNullKeyPrefix() + "StartNewGame";
		finishGameAction = getNullKeyPrefix() + "FinishGame";
		soundToggleAction = getNullKeyPrefix() + "SoundToggle";

		}

	@Override
	protected MenuContext getContext()
		{ return GoGameInfo.getInstance(); }

	}
