/*
 * Builds and owns the on-screen Go game view. The constructor wires a GoBoardPanel's viewer to the
 * skin API, then either to a skinned layout (standalone) or directly to the given panel
 * (embedded), and to a GoBoardActionHandler that reports button events back to this object. It
 * then creates the board, dialog-controller, history and contact sub-views, which all share that
 * one GoBoardPanel. Button callbacks go to the Player set through setGameCallback, or to the
 * dialog controller for sound, and doClose tears the sub-views down.
 */
package qnext.external.services.games.go.session;

import java.util.List;

import javax.swing.JPanel;

import qnext.external.services.games.go.engine2.Player;
import qnext.external.services.games.go.client.board.GoBoardActionHandler;
import qnext.external.services.games.go.client.board.GoBoardPanel;
import qnext.external.services.games.go.ui.contacts.ContactPanel;
import qnext.external.services.games.go.ui.board.BoardPanel;
import qnext.external.services.games.go.session.notify.GameDialogController;
import qnext.external.services.games.go.session.notify.SoundPlayer;
import qnext.external.services.games.go.ui.table.HistoryPanel;
import qnext.external.services.games.go.common.config.Profile;
import qnext.external.services.games.go.common.messages.GoMessages;
import qnext.external.services.ui.model.NamedItem;
import qnext.external.services.ui.dialog.AbstractSkinViewer;
import qnext.external.services.ui.dialog.CellSizes;
import qnext.external.services.ui.menu.dialog.SkinPanel;
import qnext.external.services.ui.renderer.CellRenderer;
import qnext.external.services.ui.renderer.DefaultCellRenderer;
import qnext.services.api.BaseAPI;
import qnext.services.api.SkinAPI;

public class GameScreen extends AbstractSkinViewer implements GameScreenListener
{
	/**
	 * Shared board panel handed to every sub-view; its viewer becomes the inherited context, and
	 * its skin content pane receives the loader registration.
	 */
	private GoBoardPanel sessionContext;
	
	/**
	 * Built from the raw API before the try block, so it is set even when the rest of construction
	 * fails; only the contact panel receives it.
	 */
	private final CellRenderer apiWrapper;

	private SkinAPI skinApi;

	private GoBoardActionHandler eventDispatcher;

	/**
	 * Target of the pass, resign, play, finish and save actions; null until setGameCallback is
	 * called, and while it is null onPass, onResign and onPlay do nothing.
	 */
	private Player gameCallback;

	// VIEWS
	private BoardPanel boardPanel;

	private GameDialogController dialogController;

	private HistoryPanel historyView;

	private ContactPanel contactPanel;

	/**
	 * Only MODE_STANDALONE selects the skinned layout; any other value attaches mainPanel
	 * directly. The same value is passed on to GameDialogController.
	 */
	public static final int MODE_EMBEDDED = 10;

	public static final int MODE_STANDALONE = 11;

	public GameScreen(
		JPanel mainPanel,
		BaseAPI api,
		int mode,
		Profile boardProfile)
	{
		apiWrapper = new DefaultCellRenderer(api);
		
		// Any failure while building is only printed, so later fields can stay null and the
		// getters and doClose can then see null.
		try
		{
		    skinApi = CellSizes.toSkinApi(api);
		    
			sessionContext = new GoBoardPanel();
			sessionContext.setMode(2);
			// context is inherited from AbstractSkinViewer; the attach calls that follow register
			// the skin, the layout and the handler with the board's viewer.
			context = sessionContext.getViewer();
			context.attach(skinApi);

			if (mode == MODE_STANDALONE)
			{
				SkinPanel layoutContext =
					SkinPanel.create(
						mainPanel,
						skinApi,
						sessionContext.getContext());

				this.context.attach(layoutContext);
			}
			else
			{
				context.attach(mainPanel);
			}
					
			
			eventDispatcher = new GoBoardActionHandler();
			context.attach(eventDispatcher);

			// Registering this screen as the handler's listener is what routes board button events
			// to the on... methods below.
			eventDispatcher.setListener(this);
			
			getFrameHolder().show();
			
			sessionContext.getContext().getSkinContentPane().addLoader(sessionContext.getKeyPrefix(), sessionContext.getLoaderId());
			
			boardPanel = new BoardPanel(sessionContext, this, boardProfile);

			// The controller receives the same mode, which enables the sound toggle when embedded
			// or resets the move marker to None when standalone.
			dialogController = new GameDialogController(sessionContext,mode);
			// setApi must come before showRules and showKomi, because both look up their text
			// through that API.
			dialogController.setApi(skinApi);
			dialogController.showRules(boardProfile.getRuleSet());
			dialogController.showKomi(boardProfile.getKomi());		
			historyView = new HistoryPanel(sessionContext);					

			contactPanel = 
			    new ContactPanel(sessionContext, api, apiWrapper);
			
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}


    public ContactPanel getContactPanel()
    {
        return contactPanel;
    }


    public BoardPanel getBoardPanel()
    {
        return boardPanel;
    }


    public GameDialogController getDialogController()
    {
        return dialogController;
    }


    public HistoryPanel getHistoryView()
    {
        return historyView;
    }
    
    @Override
    public String getSkinString(Integer id)
    {
        // Resolves a message id through GoMessages, using the skin API obtained in the
        // constructor.
        return GoMessages.getString(skinApi,id);
    }
    
    public void setGameCallback(Player player)
	{
		this.gameCallback = player;
	}

	public void clearState()
	{
		// Intentionally empty.
	}
	
	public void onPass()
	{
		if(null != gameCallback)
		{
		    gameCallback.handlePass();
		}
	}

	public void onResign()
	{
	    if(null != gameCallback)
	    {
			// Resigns under the callback's own name.
			gameCallback.resign(gameCallback.getName());		    
	    }
	}

	public void onToggleSound()
	{
		if (null != dialogController)
		{
			dialogController.toggleSound();
			
			// The toggle's selected state is the inverse of the sound state: after sound is
			// switched off, isSoundEnabled returns false, so the toggle is set selected.
			sessionContext.setSoundToggleSelected(!dialogController.isSoundEnabled());
		}
	}

	public void onPlay()
	{
	    
	    if(null != gameCallback)
		{
			// Calls the callback's loadProfile with a null argument.
			gameCallback.loadProfile(null);
		}
		
	}
	
	public void onClick()
	{			    				
		if(null != dialogController)
		{
			dialogController.playSound(SoundPlayer.BUTTON_CLICK);		  
		}
	}

	public void onFinishGame()
	{
		// Requires setGameCallback to have been called first; this method does not check for null.
		gameCallback.requestFinish();
	}

	public void onSave()
	{
		gameCallback.setBoardProfile(null);
	}
	
	@Override
	protected void doClose()
	{
		// Closes the superclass first, then releases each sub-view; all four sub-views must have
		// been built, and the dispatcher reference is dropped last.
		super.doClose();
		boardPanel.noOp();
		dialogController.reset();
		contactPanel.dispose();
		historyView.close();
		eventDispatcher = null;
	}


	public void setObservers(List observers)
	{
		// Replaces the contact rows with the given list. Each element must be a NamedItem, or the
		// cast throws ClassCastException; an empty list leaves the panel cleared.
		contactPanel.clearRows();
		
		for (int loop = 0; loop < observers.size(); loop++)
		{
			NamedItem item = (NamedItem) observers.get(loop);			
			contactPanel.addRow(item);			
		}
	}
}
