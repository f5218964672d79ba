/*
 * Plays one media item from data-tree nodes. onStatusChanged takes incoming nodes. A media node
 * picks the child at the current quality level and subscribes to it. A chunk container publishes
 * its seek and audio info and builds an AudioPlayer fed by a NetDataHandler, and chunk nodes
 * become buffering percentages. Player state, volume and time-position messages arrive through the
 * inner SelectRepresenter and pause, rebuild or discard the player. Timestamps, percentages,
 * frames and stream info all leave through outUpdate. basePosition carries played time across
 * rebuilds, and the stopped flag and lifecycle field make handlers drop work once stopping or
 * destroy begins.
 */
package qnext.external.services.jukebox.client.control;

import java.util.Collection;
import java.util.Map;

import qnext.external.services.common.data.interf.Marked;
import qnext.external.services.jukebox.client.gui.KJBClientGui;
import qnext.external.services.lib.audio.file.KAudioInfo;
import qnext.external.services.lib.audio.file.KSeekInfo;
import qnext.external.services.lib.framework.component.ComponentBase;
import qnext.external.services.lib.framework.component.ListenerBase;
import qnext.external.services.lib.framework.component.State;
import qnext.external.services.lib.framework.component.Task;

/**
 * Node handlers, player callbacks and lifecycle calls all touch these fields; the object monitor
 * guards player creation and the field swap in destroyPlayer.
 */
public class AudioMediaRepresenter extends qnext.external.services.common.data.dispatch.AbstractRepresenter {
	/**
	 * Set by casting whatever Marked is given, so a non-listener fails there; destroy sets it to
	 * null, which is why the player callbacks test it.
	 */
	private qnext.external.services.jukebox.common.listeners.ItemChangeListener outUpdate;
	private SelectRepresenter selectRepresenter;

	private boolean initialized;

	/**
	 * player, playerControl and chunkPlayer are replaced together in createPlayer and cleared
	 * together in destroyPlayer; code on other threads copies them to locals before use.
	 */
	private qnext.external.services.jukebox.client.stream.AudioPlayer player;
	private qnext.external.services.jukebox.client.stream.Seekable playerControl;
	private qnext.external.services.jukebox.client.stream.NetDataHandler chunkPlayer;
	private qnext.external.services.lib.audio.AudioListener playerListener;

	final qnext.external.services.jukebox.client.stream.ItemSink collectionListener = new CollectionListener();
	final qnext.external.services.jukebox.client.stream.StateListener stateListener = new ChunkStateListener();

	/**
	 * Offset added to every player position in onData; e.g. basePosition 5000 and position 1200
	 * report Timestamp 6200.
	 */
	private long basePosition;

	private KAudioInfo audioInfo;
	private KSeekInfo seekInfo;
	private qnext.external.services.jukebox.common.library.ChunkContainerNode chunkContainer;

	protected qnext.external.services.jukebox.common.library.MediaNode childList;

	private qnext.external.services.jukebox.common.media.TimePosition containerInfo;

	/**
	 * Starts null, so the first percentage is always sent; never cleared afterwards.
	 */
	private qnext.external.services.jukebox.client.data.IntHolder lastReported = null;

	/**
	 * Its index in QualityLevel selects which child of the media node is subscribed; a different
	 * level in a TimePosition discards the player.
	 */
	private qnext.external.services.jukebox.common.media.QualityLevel currentDuid;

	/**
	 * Set by destroyPlayer and by createPlayer while paused; handleState rebuilds the player on
	 * the next STARTED when it is set.
	 */
	private boolean pendingCreate;

	// does this code use this at all?
	private boolean buffering;

	private qnext.external.services.jukebox.client.data.PlayerState state;
	private boolean guiVisible;

	/**
	 * Float.equals compares bit patterns, so NaN equals this sentinel there even though NaN == NaN
	 * is false; createPlayer relies on that test.
	 */
	private static Float unsetVolume = new Float(Float.NaN);

	private Float volume = unsetVolume;

	private boolean volumeFailed = false;

	private boolean subscribed;

	/**
	 * A separate monitor from this, so checking stopped does not wait behind createPlayer or
	 * onStatusChanged holding the object monitor.
	 */
	private final Object stateLock = new Object();
	private boolean stopped;

	// 0 while alive, 1 once destroy() has started
	private int lifecycle = 0;

	/**
	 * Applies the latest state: a pending creation wins on STARTED; otherwise the chunk handler is
	 * paused or resumed, STOPPED drops everything, and any other state is forwarded to the player.
	 */
	protected void handleState() {

		// wait for player to be started before creating
		if (true == pendingCreate && state.equals(qnext.external.services.jukebox.client.data.PlayerState.STARTED)) {
			// destroyPlayer and createPlayer take the monitor themselves, so the old handler's
			// worker can finish.
			destroyPlayer();
			// player is null after destroyPlayer, so createPlayer seeks straight to basePosition
			// instead of adding a current position.
			createPlayer(basePosition, true);
			// Also cleared when createPlayer returned early for a missing container or a stop.
			pendingCreate = false;

		} else {

			if (null != chunkPlayer) {
				if (state.equals(qnext.external.services.jukebox.client.data.PlayerState.STARTED)) {
					chunkPlayer.setPaused(false);
				} else
					if (state.equals(qnext.external.services.jukebox.client.data.PlayerState.PAUSED)) {
						chunkPlayer.setPaused(true);
						buffering = false;
					}
			}

			// when stopped discard everything
			if (state.equals(qnext.external.services.jukebox.client.data.PlayerState.STOPPED)) {
				basePosition = 0;
				// destroyPlayer sets pendingCreate when a player existed, so the next STARTED
				// rebuilds from position 0.
				destroyPlayer();

			} else {
				if (null != player) {
					player.onStateChange(state);

				}
			}
		}
	}

	@Override
	public void setOutUpdateRepresentation(Marked outUpdate) {
		this.outUpdate = (qnext.external.services.jukebox.common.listeners.ItemChangeListener) outUpdate;
	}

	@Override
	public qnext.external.services.common.data.interf.MessageListener getInSelectRepresentation() {

		if (null == selectRepresenter) {
			selectRepresenter = new SelectRepresenter(this);
		}
		return selectRepresenter;
	}

	/**
	 * Handles incoming node data.
	 * 
	 * @param data
	 */
	@Override
	synchronized protected void onStatusChanged(qnext.external.services.lib.holder.ValueHolder data) {

		// Null data is only logged; nothing is sent on.
		if (null == data || null == data.getValue()) {
			qnext.external.services.develop.logging.Debug
					.printMessage(
							"In KJBAudioMediaRepresenter::updateChunk incomming data is null!",
							qnext.external.services.develop.logging.Debug.ErrorLevel.VERBOSE, false);
		} else {

			synchronized (stateLock) {
				if (true == stopped) {
					return;
				}
			}

			qnext.external.services.common.data.node.DataTreeNode tree = (qnext.external.services.common.data.node.DataTreeNode) data
					.getValue();

			// handle errors from the server
			if (0 != tree.getErrorCode()) {
				// A non-zero error code is reported as Timestamp -1, the same signal as end of
				// media.
				outUpdate.itemChanged(new qnext.external.services.lib.holder.ValueHolder(
						new qnext.external.services.jukebox.client.stream.Timestamp(-1)));

			} else {

				// subscribe the select representer once, when the select node
				// arrives
				if (tree.getDuid().equals(getSubTreeRoot())
						&& tree instanceof qnext.external.services.common.data.interf.PropertyHolder
						&& false == subscribed) {
					// Only the sub-tree root that is a PropertyHolder subscribes, and the flag
					// keeps it to one subscription, which onStop removes.
					subscriptionTarget.addListener(selectRepresenter);
					subscribed = true;
				}

				// The type checks are independent, so a node matching several types is handled as
				// each, in this order.
				if (tree instanceof qnext.external.services.jukebox.common.library.MediaNode) {
					handleChildList((qnext.external.services.jukebox.common.library.MediaNode) tree);
				}

				if (tree instanceof qnext.external.services.jukebox.common.library.ChunkContainerNode) {
					handleChunkContainer((qnext.external.services.jukebox.common.library.ChunkContainerNode) tree);
				}

				if (tree instanceof qnext.external.services.jukebox.common.library.ChunkNode) {
					handleProgressEvent((qnext.external.services.jukebox.common.library.ChunkNode) tree);
				}
			}
		}
	}

	/**
	 * Requests the child matching the current quality level.
	 */
	private void handleChildList(
			qnext.external.services.jukebox.common.library.MediaNode m) {

		// do not re-trigger if stopped
		synchronized (stateLock) {
			if (true == stopped) {
				return;
			}
		}

		// Stored even when it has no children, in which case nothing is subscribed.
		this.childList = m;

		qnext.external.services.common.data.node.NodeContainer.ChildList childNodes = m.getChildList();
		if (null != childNodes && childNodes.getCount() > 0) {

			updateSubscription(childNodes.getDuid(qnext.external.services.jukebox.common.media.QualityLevel
					.indexOf(currentDuid)), true);
		}
	}

	/**
	 * Stores the chunk container, publishes its audio and seek info and
	 * creates the player.
	 */
	private void handleChunkContainer(
			qnext.external.services.jukebox.common.library.ChunkContainerNode m) {

		// A repeated container is only logged; it is still stored and the player is still rebuilt
		// below.
		if (null != chunkContainer
				&& m.getDuid().equals(chunkContainer.getDuid())) {
			qnext.external.services.develop.logging.Debug.printMessage(
					"Receive same chunk container twice.",
					qnext.external.services.develop.logging.Debug.ErrorLevel.INFO, false);
		}
		// so we can ignore extra chunks from previously destroyed createPlayer
		// calls
		synchronized (stateLock) {
			if (true == stopped) {
				return;
			}
		}

		chunkContainer = m;

		audioInfo = chunkContainer.getAudioInfo();
		seekInfo = chunkContainer.getSeekInfo();
		// Seek info is sent before audio info.
		outUpdate.itemChanged(new qnext.external.services.lib.holder.ValueHolder(seekInfo));
		outUpdate.itemChanged(new qnext.external.services.lib.holder.ValueHolder(audioInfo));

		// If a player exists, its position replaces this 0 inside createPlayer.
		createPlayer(0, true);
	}

	/**
	 * (Re)builds the player. If a player already exists, its current position
	 * is used instead of pos.
	 * 
	 * @param pos
	 */
	synchronized private void createPlayer(long pos, boolean firstChunkValid) {
		// Once destroy has begun, no new player is built.
		if (lifecycle == 1) {
			qnext.external.services.develop.logging.Debug
					.printMessage(
							"Try to create player, when KJBAudioMediaRepresenter is destroyed",
							qnext.external.services.develop.logging.Debug.ErrorLevel.INFO, false);
			return;
		}

		if (null == chunkContainer) {

			qnext.external.services.develop.logging.Debug
					.printMessage(
							"Try to create player, when chunkContainer is null",
							qnext.external.services.develop.logging.Debug.ErrorLevel.INFO, false);

			return;
		}

		synchronized (stateLock) {
			if (true == stopped) {
				return;
			}
		}

		if (null != player) {

			// Example: basePosition 2000 and player position 3000 give basePosition 5000, and the
			// new handler seeks to 5000. A position of -1 resets basePosition to 0 and leaves pos
			// at -1, which is then passed to seek.
			pos = player.getPosition();

			if (-1 == pos) {
				basePosition = 0;
			} else {

				basePosition = basePosition + pos;
				pos = basePosition;
			}

			// This sets pendingCreate; both branches below settle it again.
			destroyPlayer();

		}

		// if paused, defer creation until playback starts
		if (null != state && state.equals(qnext.external.services.jukebox.client.data.PlayerState.PAUSED)) {
			// handleState builds the player at basePosition on the next STARTED.
			pendingCreate = true;

		} else {

			// A player is built now, so no creation is pending: a later resume keeps its position.
			pendingCreate = false;

			player = new qnext.external.services.jukebox.client.stream.AudioPlayer();

			player.setBufferSize(10L);

			playerListener = new PlayerListener();
			player.setAudioListener(playerListener);

			chunkPlayer = new qnext.external.services.jukebox.client.stream.NetDataHandler(audioInfo, seekInfo,
					chunkContainer.getChildList(), stateListener);

			chunkPlayer.setFastStart(guiVisible);

			// Data the chunk handler receives goes to the player's own listener.
			chunkPlayer.setListener(player.getListener());

			// The receiver is what handleProgressEvent uses to turn a chunk into an index.
			playerControl = chunkPlayer.getReceiver();
			chunkPlayer.init(collectionListener, chunkContainer.getQuality());

			player.setStream(chunkPlayer.getInputStream());

			chunkPlayer.setFirstChunkValid(firstChunkValid);

			if (false == unsetVolume.equals(volume)) {
				// A volume remembered from an earlier player or a failed set is handed over, with
				// the failure flag.
				player.setPendingGain(volume, volumeFailed);
			}

			chunkPlayer.seek(pos);

		}
	}

	/**
	 * Shutdown current player - called from various handlers
	 */
	private void destroyPlayer() {

		qnext.external.services.jukebox.client.stream.AudioPlayer oldPlayer;
		qnext.external.services.jukebox.client.stream.NetDataHandler oldChunkPlayer;

		// Only the fields are cleared under the lock: the old handler waits for its worker thread,
		// which may be entering onStatusChanged with a chunk the cache answered at once.
		synchronized (this) {
			// With no player, pendingCreate is left as it was.
			if (null == player) {
				return;
			}

			// Any later STARTED rebuilds the player unless createPlayer clears this first.
			pendingCreate = true;

			oldPlayer = player;
			oldChunkPlayer = chunkPlayer;
			player = null;
			chunkPlayer = null;
			playerControl = null;
		}

		if (null != oldChunkPlayer) {
			// The chunk handler is torn down before the player is stopped.
			oldChunkPlayer.destroy();
		}

		// A failure to stop is only printed, so destroy always happens.
		try {
			oldPlayer.stop();
		} catch (qnext.external.services.lib.audio.PlayerException e) {

			e.printStackTrace();
		}

		oldPlayer.destroy();
	}

	protected void handleVolumeUpdate(
			qnext.external.services.jukebox.client.data.DoubleHolder holder) {
		applyVolume(holder.getValue());
	}

	private void applyVolume(double dvol) {

		// Read once: destroyPlayer clears the field while the old player may still report progress.
		qnext.external.services.jukebox.client.stream.AudioPlayer player = this.player;

		if (null != player) {
			try {
				player.setGain(dvol);
				// Stores the gain the player reports, which may differ from the one requested.
				volume = new Float(player.getGain());
				volumeFailed = false;
				return;

			} catch (qnext.external.services.lib.audio.PlayerException ae) {
				// The player keeps the value pending, and the code below records it as failed.
				player.setPendingGain(new Float(dvol), true);
			}
		}

		// values that could not be applied are kept for the next player
		volume = new Float(dvol);
		volumeFailed = true;
	}

	private void handleProgressEvent(
			qnext.external.services.jukebox.common.library.ChunkNode chunk) {

		// Chunks that arrive with no player are ignored.
		if (null != playerControl) {
			reportPercent(playerControl.findIndex(chunk));
		}
	}

	private void reportPercent(int progressPercent) {

		qnext.external.services.jukebox.client.data.IntHolder percentHolder = null;

		// Read once: destroyPlayer may clear the fields while a handler thread reports progress.
		qnext.external.services.jukebox.client.stream.AudioPlayer player = this.player;
		qnext.external.services.jukebox.client.stream.NetDataHandler chunkPlayer = this.chunkPlayer;

		if (null == player) {
			return;
		}

		// Only STARTED produces a value; in other states nothing is sent.
		if (qnext.external.services.jukebox.client.data.PlayerState.STARTED == state) {
			int status = player.getStatus();
			// Status 0 or 3 reports 100; any other status counts as buffering.
			if (0 == status || 3 == status) {
				if (true == buffering) {
					buffering = false;
				}
				percentHolder = new qnext.external.services.jukebox.client.data.IntHolder(100);
			} else {
				// handle buffering in progress
				buffering = true;
				int percent = progressPercent;
				if (-1 == percent) {
					percent = 0;
				}

				// report full progress once the chunk player has finished
				if (null != chunkPlayer && chunkPlayer.isFinished()) {
					percent = 100;
				}

				percentHolder = new qnext.external.services.jukebox.client.data.IntHolder(percent);
			}
		}

		// only report values that differ from the last one sent
		if (null != percentHolder && 1 == ((null != lastReported)
				? ((null != lastReported) ? ((lastReported.getValue() == percentHolder.getValue())
						? 0 : 1) : 1) : 1)) {
			// Example: 40 then 40 sends once, 40 then 55 sends both.
			lastReported = percentHolder;
			outUpdate.itemChanged(new qnext.external.services.lib.holder.ValueHolder(percentHolder));
		}
	}

	// //////////////////////// SHUTDOWN PROCESSING //////////////////////

	@Override
	protected Task createRequestFactory() {
		return new LifecycleHandler(this);
	}

	@Override
	public void destroy() {

		// The first call sets lifecycle to 1 and later calls return; the player is torn down
		// before super.destroy, and fields are cleared last.
		if (lifecycle == 0) {

			synchronized (this) {
				if (lifecycle == 0) {
					lifecycle = 1;
				}
			}
		} else if (lifecycle == 1) {
			return;
		}

		destroyPlayer();

		super.destroy();

		outUpdate = null;
		seekInfo = null;
		audioInfo = null;
		chunkContainer = null;
		childList = null;

	}

	/**
	 * On shutdown we stop watching for select events.
	 */
	public class LifecycleHandler extends
			qnext.external.services.common.data.dispatch.AbstractRepresenter.RepresenterLifecycle {

		public LifecycleHandler(ComponentBase owner) {
			super(owner);
		}

		@Override
		public State onPrepare() {
			return super.onPrepare();
		}

		@Override
		public State onStart() {
			// reportPercent returns at once while no player exists.
			reportPercent(0);
			
			KJBClientGui gui = (KJBClientGui) AudioMediaRepresenter.this.getServices().lookup(KJBClientGui.class);
			// Decides whether chunk handlers created later use fast start.
			guiVisible = gui.isLive() || gui.isLiveMode();

			return super.onStart();
		}

		@Override
		public State onStop() {

			synchronized (stateLock) {
				// Set before teardown so handlers already in flight drop their data instead of
				// starting a new player.
				stopped = true;
			}

			destroyPlayer();
			if (true == subscribed) {
				AudioMediaRepresenter.this.subscriptionTarget.removeListener(selectRepresenter);
			}
			return super.onStop();
		}

	}

	// /////////////////////// INNER CLASSES /////////////////////

	class ChunkStateListener implements
			qnext.external.services.jukebox.client.stream.StateListener {

		/**
		 * An empty value is forwarded as it is; a present value is reported as a percentage.
		 */
		public void onStateChanged(qnext.external.services.jukebox.client.data.OptionalInt o) {

			if (1 == lifecycle) {
				return;
			}

			if (o.isEmpty()) {
				outUpdate.itemChanged(new qnext.external.services.lib.holder.ValueHolder(o));
			} else if (o.isPresent()) {
				reportPercent(o.getValue());
			}
		}
	}

	public class PlayerListener implements
			qnext.external.services.lib.audio.AudioListener {

		public void onEvent(Object o, Map map) {

		}

		/**
		 * Synchronized on this listener, not on the outer object.
		 */
		public synchronized void onData(int streamId, long position,
				byte[] buff, Map map) {

			// this can be received after destruction, when outUpdate may
			// already be null

			if (0 == lifecycle) {

				long progressMillis = basePosition + position;

				if (null != outUpdate) {
					outUpdate.itemChanged(new qnext.external.services.lib.holder.ValueHolder(
							new qnext.external.services.jukebox.client.stream.Timestamp(progressMillis)));
				} else {

					qnext.external.services.develop.logging.Debug
					.log("NPE Try to update progress on null object : outUpdateAudio");
				}
			}
		}

		public void onFrame(qnext.external.services.lib.audio.AudioFrame frame) {

			if (null == frame) {
				qnext.external.services.develop.logging.Debug
						.log("NPE PlayerListener state is updated with null event");
				return;
			}

			// ignore errors when destroy has started
			if (1 == lifecycle) {
				return;
			}

			if (null == outUpdate) {
				qnext.external.services.develop.logging.Debug
						.printMessage(
								"NPE PlayerListener : outUpdateAudio is null",
								qnext.external.services.develop.logging.Debug.ErrorLevel.INFO, false);

				return;
			}

			// End of media is reported as Timestamp -1, the same signal used for server errors.
			if (qnext.external.services.lib.audio.AudioFrame.EOM == frame.getState()) {

				outUpdate.itemChanged(new qnext.external.services.lib.holder.ValueHolder(
						new qnext.external.services.jukebox.client.stream.Timestamp(-1)));
			}

			// This check is separate from the EOM check above; states below -1 are forwarded as
			// the frame itself.
			if (frame.getState() < -1) {
				outUpdate.itemChanged(new qnext.external.services.lib.holder.ValueHolder(frame));
			}
		}
	}

	/**
	 * Passes received items on to the header update unless stopped.
	 */
	public class CollectionListener implements
			qnext.external.services.jukebox.client.stream.ItemSink {

		public void addItems(Collection items, boolean prepend) {

			synchronized (stateLock) {
				if (true == stopped) {
					return;
				}
			}

			// Received items become subscriptions through the base class; prepend is passed
			// through.
			updateSubscriptions(items, prepend);
		}
	}

	private class SelectRepresenter extends ListenerBase implements
			qnext.external.services.jukebox.common.listeners.NodeSetListener {

		public SelectRepresenter(ComponentBase owner) {

			super(owner);
		}

		/**
		 * The first message of any kind triggers one subscribe. A QualityLevel is stored and then
		 * passes to onNodeUpdate, which ignores it.
		 */
		public void nodeSetChanged(qnext.external.services.lib.holder.ValueHolder holder) {

			Object o = holder.getValue();

			if (o instanceof qnext.external.services.jukebox.common.media.QualityLevel) {

				currentDuid = (qnext.external.services.jukebox.common.media.QualityLevel) o;
			}

			if (false == initialized) {
				AudioMediaRepresenter.this.subscribe();

				initialized = true;
			}

			if (o instanceof qnext.external.services.jukebox.client.data.DoubleHolder) {

				handleVolumeUpdate((qnext.external.services.jukebox.client.data.DoubleHolder) o);

			} else if (o instanceof qnext.external.services.jukebox.client.data.PlayerState) {

				// PlayerState is handled here, so onNodeUpdate's own PlayerState branch runs only
				// when called directly.
				state = (qnext.external.services.jukebox.client.data.PlayerState) o;

				handleState();

			} else {
				onNodeUpdate(holder);

			}
		}

		public void onMessage(qnext.external.services.common.data.Duid duid) {

			// The root set here is the one onStatusChanged compares against before subscribing the
			// select listener.
			AudioMediaRepresenter.this.setSubTreeRoot(duid);
		}

		public void onNodeUpdate(qnext.external.services.lib.holder.ValueHolder holder) {

			Object o = holder.getValue();

			if (null == o) {

			} else if (o instanceof qnext.external.services.jukebox.common.media.TimePosition) {

				containerInfo = (qnext.external.services.jukebox.common.media.TimePosition) o;

				// A new quality level restarts from 0; the same level is a seek to this time.
				long pos = containerInfo.getTime();

				qnext.external.services.jukebox.common.media.QualityLevel duid = containerInfo.getQuality();

				if (null == currentDuid || false == currentDuid.equals(duid)) {

					// Subscription is repeated only while STARTED; otherwise the player stays gone
					// until later nodes arrive.
					basePosition = 0;
					destroyPlayer();

					currentDuid = duid;

					if (null != state
							&& state.equals(qnext.external.services.jukebox.client.data.PlayerState.STARTED)) {
						AudioMediaRepresenter.this.subscribe();
					}
				} else {

					// Example: a seek to 30000 sets basePosition 30000; while STARTED the player
					// is rebuilt and seeks there, otherwise only the offset changes.
					basePosition = pos;

					if (null != state
							&& state.equals(qnext.external.services.jukebox.client.data.PlayerState.STARTED)) {
						// Flush and the first-chunk read run under the outer monitor; destroy and
						// create take it themselves, so the old handler's worker can finish.
						boolean isFirstChunkValid = true;
						synchronized (AudioMediaRepresenter.this) {

							if (null != player) {
								player.flush();
							}
							if (null != chunkPlayer) {
								isFirstChunkValid = chunkPlayer.isFirstChunkValid();
							}
						}
						destroyPlayer();
						createPlayer(basePosition, isFirstChunkValid);
					}
				}
			} else if (o instanceof qnext.external.services.jukebox.client.data.PlayerState) {

				state = (qnext.external.services.jukebox.client.data.PlayerState) o;

				handleState();

			}
		}
	}
}
