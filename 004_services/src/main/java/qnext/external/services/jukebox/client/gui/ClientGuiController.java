package qnext.external.services.jukebox.client.gui;

import javax.swing.SwingUtilities;

import qnext.external.services.jukebox.client.control.JukeboxListModel;
import qnext.external.services.jukebox.client.control.NodesManager;
import qnext.external.services.jukebox.client.control.PlaybackComponent;
import qnext.external.services.lib.framework.component.ClientSession;
import qnext.external.services.lib.framework.component.ComponentBase;
import qnext.external.services.lib.framework.component.State;
import qnext.external.services.lib.framework.component.Task;

/**
 * Service controller that looks up the jukebox gui during initGui and wires models to its handlers
 * and services.
 */
public class ClientGuiController extends ClientSession {
	
	// Required dependencies.
	private KJBClientGui gui;
	private NodesManager jukeboxModel;

	// Tracks destroyed state of component.
	private int destroyState = 0;

	@Override
	protected Task createRequestFactory()
	{
		return new GuiLifecycle(this);
	}

	/** Prepares the list model and initializes it on the event thread.
	 * @param model
	 */
	public void activate(final JukeboxListModel model) {

		// Prepare the model to access the GUI.
		model.setConfigStore(getConfigStore());
		// Handlers and services are set before initialize, which may run later on the event
		// thread.
		model.setParent(this);
		
		// Run the following event on the AWT event thread, as it initializes GUI resources.
		if (SwingUtilities.isEventDispatchThread() == false) {
			// Not on the event thread, so invoke the event initializer.
			SwingUtilities.invokeLater(
					new Runnable() {
						public void run() {
							model.initialize();
						}
					});
		} else {
			// Already on the event thread, so initialize directly.
			model.initialize();
		}
		
	}

	/** Prepares a playback component to access the GUI and initializes it.
	 * @param playbackComp The component to initialize.
	 */
	public void initialize(PlaybackComponent playbackComp) {
		playbackComp.setConfigStore(getConfigStore());
		playbackComp.setParent(this);
		playbackComp.initialize();
	}

	/**
	 * @return The GUI.
	 */
	public KJBClientGui getGui() {
		return gui;
	}

	public void setModel(NodesManager jukeboxModel) {
		this.jukeboxModel = jukeboxModel;
		// The gui receives the same manager as its client state, so set this after initGui has
		// looked the gui up.
		gui.setClientState(jukeboxModel);
	}

	/** Provides synchronized cleanup procedure.
	 */
	@Override
	public void destroy()
	{
		// The first call moves the state to 1 and carries on to clean up; any later call sees 1
		// and returns, so cleanup runs once.
		if (destroyState == 0) {
			synchronized(this) {
				if (destroyState == 0) {
					destroyState = 1;
				}
			}
		} else if (destroyState == 1) {
			return;
		}
		
		// The controller is destroyed before the gui it owns.
		super.destroy();
		gui.destroy();
	}
	
	private class GuiLifecycle extends Task {
		public GuiLifecycle(ComponentBase ctl) 
		{
			super(ctl);
		}
		@Override
		public State onStart() {
			gui = (KJBClientGui)
					ClientGuiController.this.getRegistry().lookup(KJBClientGui.class);
			gui.initialize();
			return super.onStart();
		}
		@Override
		public State onPrepare()
		{
			return super.onPrepare();
		}
		@Override
		public State onStop() {
			// The playback timer is stopped before the base teardown.
			gui.getPlaybackTimer().destroy();
			return super.onStop();
		}
	}
}
