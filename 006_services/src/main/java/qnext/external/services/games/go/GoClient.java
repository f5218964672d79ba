/*
 * Runs the client side of a networked Go game. `initializeClient` builds the profile, creates the
 * `GameScreen` on the event thread and sets up the send pool and `BroadcastSender`. `parseData`
 * moves every incoming item onto the Swing event thread, decodes it and dispatches the command
 * string to the opponent player, the game engine or the screen. An INIT message has to arrive
 * before move commands, because `game` and `opponent` stay null until `initGame` builds them; an
 * earlier command fails with an exception that is printed and dropped. Outgoing items pass through
 * `BroadcastSender`, which queues a `SendTask` that serializes, encrypts and broadcasts off the
 * caller's thread.
 */
package qnext.external.services.games.go;

import java.awt.Dimension;
import java.util.ArrayList;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import qnext.client.user.PeerServiceDescriptor;
import qnext.external.services.games.go.common.GoGameInfo;
import qnext.external.services.games.go.common.GoOptions;
import qnext.external.services.games.go.common.config.Profile;
import qnext.external.services.games.go.common.config.ProfileXmlCodec;
import qnext.external.services.games.go.common.data.Message;
import qnext.external.services.games.go.common.data.MessageDecryptor;
import qnext.external.services.games.go.common.simulation.EventSource;
import qnext.external.services.games.go.common.simulation.GameSimulatorFactory;
import qnext.external.services.games.go.engine2.BaseGame;
import qnext.external.services.games.go.engine2.ForwardingPlayer;
import qnext.external.services.games.go.engine2.OfflineGame;
import qnext.external.services.games.go.engine2.RandomPlayer;
import qnext.external.services.games.go.engine2.SimulatingGame;
import qnext.external.services.games.go.session.GameScreen;
import qnext.external.services.ui.dialog.CellSizes;
import qnext.external.services.ui.filter.ItemFilter;
import qnext.external.services.ui.model.NamedItem;
import qnext.external.services.concurrent.ManagedThreadPool;
import qnext.external.services.util.io.serial.ObjectSerializer;
import qnext.services.DefaultClient;
import qnext.services.api.BroadcastNode;

/**
 * Main Client class class
 */
public class GoClient
        extends DefaultClient
        implements GoOptions {

    private static final boolean DEBUG_MODE = false;
    /**
     * With `DEBUG_MODE` false, each OR-ed flag here also evaluates to false.
     */
    private static final boolean TRACE_MODE = DEBUG_MODE | false;
    private static final boolean VERBOSE_MODE = TRACE_MODE | false;
    /**
     * Read once at class load through `Log.getBoolean`, with false as the fallback argument.
     */
    private static final boolean RANDOM_PLAYER = Log.getBoolean("RandomPlayer", false);    // patch for local random player
    /**
     * When true, `initGame` pairs the game with a `RandomPlayer` instead of a `ForwardingPlayer`,
     * and it ignores any later INIT once a game exists.
     */
    public static final boolean LOCAL_USAGE = RANDOM_PLAYER;
    /**
     *  Game session for this client
     */
    private GameScreen gameScreen;
    /**
     * Null until the first INIT; mode 3 replaces it with a new `OfflineGame` each time, other
     * modes reuse a non-offline engine.
     */
    private BaseGame game;	// Game engine
    /**
     * Receives the decoded remote commands in `parseData` and `handleMadeMoves`; null until
     * `initGame` creates it.
     */
    private ForwardingPlayer opponent;
    private Profile profile;
    /**
     * Profile held at initialization; INIT and GIVE_UP put it back into the game, while `profile`
     * may later follow the game's profile.
     */
    private Profile initialProfile;
    private ProfileXmlCodec profileStore;
    /**
     * Created in `initializeClient` and stopped in `closeClient`; every outgoing item runs as a
     * task on this pool.
     */
    private ManagedThreadPool sendExecutor = null;
    private BroadcastSender sender;

    /**
     * @return the name of the client module
     */
    public String getName() {
        return GoGameInfo.getInstance().getModuleName(2);			// Client module
    }

    /**
     * @return the identification of the client module
     */
    public String getIdentification() {
        return GoGameInfo.getInstance().getClientIdentification();		// Client module
    }

    /**
     * @return the version of the client module
     */
    public String getVersion() {
        return GoGameInfo.getInstance().getClientVersion();			// Client module
    }

    public Dimension getMinimumSize() {
        return GoGameInfo.getInstance().getMinimumSize();
    }

    /**
     * Mandatory method to initialize the client.
     *
     * @param node
     * @param panel
     * @param props
     * @return boolean
     */
    @Override
    public boolean initializeClient(final BroadcastNode node, final JPanel panel, PeerServiceDescriptor props) {
        super.initializeClient(node, panel, props);
        if (null != this.sendExecutor) {
            Log.log(Log.CLIENT, "Go Executor is already created");
        }
        // The pool runs each `SendTask` away from the thread that called `accept`.
        this.sendExecutor = ManagedThreadPool.createPool("Go Sender", 120000L);
        // hook the send for the broadcast node
        this.sender = this.new BroadcastSender(this.broadcastNode);
        // initialize the profile
        this.profileStore = new ProfileXmlCodec();
        Profile tmp = null;
        try {
            // Only non-empty descriptor data is parsed; null or empty data goes straight to a
            // default `Profile`.
            if (props.getData() != null && props.getData().length() > 0) {
                try {
                    tmp = this.profileStore.parseProfile(props.getData());
                } catch (Exception x) {
                    // An unreadable profile leaves tmp null, so the default Profile is used.
                    x.printStackTrace();
                }

            }
            if (tmp != null) {
                if (tmp instanceof Profile) {
                    this.profile = tmp;
                } else {
                    this.profile = new Profile();
                }
            } else {
                this.profile = new Profile();
            }
            // Both fields point to the same object here; ACCEPT_NEW_GAME later repoints `profile`
            // to the game's profile while `initialProfile` keeps this one.
            this.initialProfile = this.profile;

            // Create the game screen from the AWT EDT thread
            CellSizes.runOnEventThread(new Runnable() {

                public void run() {
                    // `gameScreen` is assigned inside the runnable; `parseData` and `initGame`
                    // read it on the event thread.
                    GoClient.this.gameScreen = new GameScreen(panel, GoClient.this.api, GameScreen.MODE_EMBEDDED, GoClient.this.profile);
                }
            });


            return true;
        } catch (Exception x) {
            x.printStackTrace();
            // The method returns false after a failure, so the host treats initialization as
            // unsuccessful.
            return false;
        }
    }

    /**
     * Called whenever the  a data is available.
     *
     * @param data Object
     * @return boolean
     */
    public boolean parseData(final BroadcastNode node, final Object data) {
        // Off the event thread, the same call is re-posted through `invokeLater` and true is
        // returned at once. All state changes below therefore happen on the event thread, one
        // message at a time, in arrival order.
        if (false == SwingUtilities.isEventDispatchThread()) {
            try {
                SwingUtilities.invokeLater(new Runnable() {

                    public void run() {
                        try {
                            GoClient.this.parseData(node, data);
                        } catch (Exception x) {
                            // never hide exceptions
                            x.printStackTrace();
                        }
                    }
                });
            } catch (Exception x) {
                // never hide exceptions
                x.printStackTrace();
            }
            return true; // we have asked to be re-launched
        }

        try {
            // The decryptor built from the sending node turns raw data into a `Message` or a
            // `Profile`; any other decoded type is ignored.
            MessageDecryptor decryptor = new MessageDecryptor(node);
            Object message = decryptor.decode(data);
            if (message instanceof Message) {
                Message go = (Message) message;
                // Part 0 names the command and later parts carry its arguments; for example, parts
                // CO-ORD, 3, 15 end in `opponent.tryMove(3, 15)`.
                String command = go.getPart(0);
                int x;
                int y;
                if (command.equals("CO-ORD")) {
                    // A non-numeric part throws `NumberFormatException`, which the outer catch
                    // prints, and the message is dropped.
                    x = Integer.parseInt(go.getPart(1));
                    y = Integer.parseInt(go.getPart(2));
                    /* call makeAMove */
                    this.opponent.tryMove(x, y);
                } else if (command.equals("PASS")) {
                    /* fire the called pass */
                    this.opponent.handlePass();
                } else if (command.equals("GIVE_UP")) {
                    /* call game over */
                    String name = go.getPart(1);
                    this.opponent.resign(name);
                    // After a resignation, the engine goes back to the profile captured at
                    // initialization.
                    this.game.setProfile(this.initialProfile);
                } else if (command.equals("ACCEPT_NEW_GAME")) {
                    this.opponent.resume();
                    // The next `initGame` builds engines with this profile.
                    this.profile = this.game.getProfile();
                } else if (command.equals("DECLINE_NEW_GAME")) {
                    this.opponent.refresh();
                } else if (command.equals("FINISH_GAME")) {
                    this.opponent.requestFinish();
                } else if (command.equals("DECLINE_FINISH_GAME")) {
                    this.opponent.declineFinish();
                } else if (command.equals("ACCEPT_FINISH_GAME")) {
                    this.opponent.declareWinner();
                } else if (command.equals("DEAD_CO-ORDINATES")) {
                    x = Integer.parseInt(go.getPart(1));
                    y = Integer.parseInt(go.getPart(2));
                    this.opponent.toggleGroup(x, y);
                } else if (command.equals("BLACK_LEAVE")) {
                    // Only an `OfflineGame` records who left, with 1 for black and 2 for white;
                    // any engine is reset.
                    if (this.game instanceof OfflineGame) {
                        ((OfflineGame) this.game).setLeaver(1);
                    }
                    this.game.reset();
                } else if (command.equals("WHITE_LEAVE")) {
                    if (this.game instanceof OfflineGame) {
                        ((OfflineGame) this.game).setLeaver(2);
                    }
                    this.game.reset();
                } else if (command.equals("OBSERVERS")) {
                    /* update observer list */
                    int partList;
                    // Arguments come in pairs of name then numeric id, so the loop steps `i` twice
                    // per observer; for example, parts OBSERVERS, alpha, 4, beta, 7 yield items
                    // (4, alpha) and (7, beta).
                    ArrayList<NamedItem> items = new ArrayList<NamedItem>(go.getPartCount());
                    for (int i = 1; i < go.getPartCount(); i++) {
                        String observer = go.getPart(i);
                        try {
                            partList = Integer.parseInt(go.getPart(++i));
                        } catch (NumberFormatException numberFormatException) {
                            Log.logThrowable(Log.CLIENT_COMM, numberFormatException);
                            // A non-numeric id abandons the whole list, so `setObservers` is not
                            // called for this message.
                            return true;
                        }
                        items.add(new NamedItem(partList, observer));
                    }
                    this.gameScreen.setObservers(items);
                } else if (command.equals("MADE_MOVES")) {
                    this.handleMadeMoves(go);
                } else if (command.equals("INIT")) {
                    this.initGame(go);
                }
            } else if (message instanceof Profile) {
                this.opponent.loadProfile((Profile) message);
            }
        } catch (Exception x) {
            x.printStackTrace();
        }
        // True is returned whether or not decoding or dispatch succeeded.
        return true;	// re-launch me
    }

    /**
     * Builds or reuses the engine and opponent from an INIT message whose part 1 is the numeric
     * mode.
     */
    private void initGame(Message message) {
        /* fire the init game */
        int mode = Integer.parseInt(message.getPart(1));
        // Mode 3 always discards the previous engine and opponent; parts 2 and 3 give the two
        // player names.
        if (mode == 3) {
            this.game = new OfflineGame(this.profile,
                    this.gameScreen.getBoardPanel(),
                    this.gameScreen.getDialogController(),
                    this.gameScreen.getHistoryView());
            this.game.setMode(mode);
            this.opponent = new ForwardingPlayer(this.sender);
            this.opponent.setMode(mode);
            // The engine and the forwarding player are linked both ways, here and in
            // `game.setOpponent` below.
            this.opponent.setOpponent(this.game);
            ((OfflineGame) this.game).setFirstPlayerName(message.getPart(2));
            ((OfflineGame) this.game).setSecondPlayerName(message.getPart(3));
            // The engine is built with `profile` but then given `initialProfile`, which matters
            // once ACCEPT_NEW_GAME has made the two differ.
            this.game.setProfile(this.initialProfile);
            this.game.setOpponent(this.opponent);
        } else {
            if (LOCAL_USAGE) {
                // consume all data until game loads
                if (null != this.game) {
                    // Under `LOCAL_USAGE`, an existing game makes this INIT a no-op.
                    return;
                }
            }

            // A previous online engine is kept across INITs, while an `OfflineGame` from mode 3 is
            // replaced.
            if (this.game == null || this.game instanceof OfflineGame) {
                // A `SimulatingGame` is chosen only when the factory returns an event source for
                // this spec and board size; otherwise a plain `BaseGame` is built.
                EventSource source = GameSimulatorFactory.createFromSpec("SimulateHistoryLocal", this.profile.getBoardSize());
                if (null != source) {
                    this.game = new SimulatingGame(this.profile,
                            this.gameScreen.getBoardPanel(),
                            this.gameScreen.getDialogController(),
                            this.gameScreen.getHistoryView(),
                            source);
                } else {
                    this.game = new BaseGame(this.profile,
                            this.gameScreen.getBoardPanel(),
                            this.gameScreen.getDialogController(),
                            this.gameScreen.getHistoryView());
                }
                // The screen callback is updated only when a new engine was built.
                this.gameScreen.setGameCallback(this.game);
            }
            this.game.setMode(mode);
            this.game.setName(this.api.getClientName());


            String firstPlayer = message.getPart(2);
            // Only the exact string "true" counts; any other value leaves the current opponent
            // unchanged, or null when the local player is not first.
            boolean firstPlayerLocal = firstPlayer.equals("true");

            if (LOCAL_USAGE) {
                //==========================================================================================
                // LOCAL RANDOM PLAYER
                //==========================================================================================
                if (RANDOM_PLAYER) {
                    // The random player sends through the same `BroadcastSender` as a remote
                    // opponent would.
                    this.opponent = new RandomPlayer(this.sender, this.profile);
                    this.opponent.setMode(2);
                    this.opponent.setName("AI");
                    this.opponent.setOpponent(this.game);
                } else {
                    throw new IllegalStateException("Not implemented mode");
                }
                //==========================================================================================
            } else {
                if (firstPlayerLocal) {
                    // the opponent takes the other side
                    int secondMode = this.game.getMode() == 1 ? 2 : 1;
                    this.opponent = new ForwardingPlayer(this.sender);
                    this.opponent.setMode(secondMode);
                    this.opponent.setOpponent(this.game);
                    // Part 3 carries the opponent's display name.
                    this.opponent.setName(message.getPart(3));
                    this.game.setProfile(this.initialProfile);
                    this.game.setOpponent(this.opponent);
                }
            }
        }
    }

    /**
     * Replays the moves of the list; only the last CO-ORD entry is flagged as the latest move
     *
     * @param message
     */
    private void handleMadeMoves(final Message message) {
        // Replays a flat list in which CO-ORD, DEAD_CO-ORDINATES and GIVE_UP consume the following
        // part as their argument, while PASS and ACCEPT_FINISH_GAME take none.
        System.currentTimeMillis();
        // Reselection runs before and after the replay.
        this.gameScreen.getDialogController().reselect();		// reselect on update
        String command;

        // index of the last *CO-ORD* of the list
        int lastCoorIndex = this.findLastCoordIndex(message);
        // process all moves
        for (int i = 1; i < message.getPartCount(); i++) {
            command = message.getPart(i);
            int x, y;

            if (command.equals("GIVE_UP")) {
                // The following part is the resigning player's name, and `++i` skips it.
                this.opponent.resign(message.getPart(++i));
            } else if (command.equals("PASS")) {
                this.opponent.handlePass();
            } else if (command.equals("ACCEPT_FINISH_GAME")) {
                this.opponent.declareWinner();
            } else if (command.equals("DEAD_CO-ORDINATES")) {
                String newaddition = message.getPart(++i);
                String first, second;
                // Coordinates are packed as four digits, the first two for x and the last two for
                // y; for example, "0316" becomes x=3, y=16. Other lengths are skipped, but the
                // argument is still consumed.
                if (newaddition.length() == 4) {
                    first = "" + newaddition.charAt(0) + newaddition.charAt(1);
                    second = "" + newaddition.charAt(2) + newaddition.charAt(3);
                    // Non-digit characters throw out of this method to the catch in `parseData`,
                    // so later moves and the final reselect are skipped while earlier moves stay
                    // applied.
                    x = Integer.parseInt(first);
                    y = Integer.parseInt(second);
                    this.opponent.toggleGroup(x, y);
                }
            } else if (command.equals("CO-ORD")) {
                String newaddition = message.getPart(++i);
                if (newaddition.length() == 4) {
                    String first = "" + newaddition.charAt(0) + newaddition.charAt(1);
                    String second = "" + newaddition.charAt(2) + newaddition.charAt(3);
                    x = Integer.parseInt(first);
                    y = Integer.parseInt(second);
                    // `lastCoorIndex` points at the CO-ORD keyword and `i` now points at its
                    // argument, hence the +1. For parts MADE_MOVES, CO-ORD, 0101, PASS, CO-ORD,
                    // 0203 the last index is 4, so only the move at i=5 is flagged.
                    if (lastCoorIndex + 1 == i) {
                        this.opponent.tryMoveChecked(x, y, true);
                    } else {
                        this.opponent.tryMoveChecked(x, y, false);
                    }
                }
            }
        }
        this.gameScreen.getDialogController().reselect();		// reselect on update
    }

    /**
     * Finds index of the last CO_ORD element
     *
     * @param message
     * @return
     */
    private int findLastCoordIndex(final Message message) {
        // This stays 0 when no CO-ORD is present.
        int lastCoord = 0;
        int partCount = message.getPartCount();
        for (int i = 1; i < partCount; i++) {
            String command = message.getPart(i);
            if (command.equals("CO-ORD")) {
                lastCoord = i;
            }
        }
        return lastCoord;
    }

    /**
     * Disposes the game screen and stops the send executor.
     */
    public void closeClient() {
        try {
            // `Throwable` is caught here so the executor below is still stopped if disposal fails,
            // including when `gameScreen` was never created.
            this.gameScreen.dispose();
        } catch (Throwable x) {
            x.printStackTrace();
        }
        // close executor
        if (null != this.sendExecutor) {
            this.sendExecutor.stop();
        }
    }

    /************************************************************************
     * Broadcast Sender
     */
    private class BroadcastSender implements ItemFilter {

        /**
         * The broadcast node from `initializeClient`, used to encrypt and send every task.
         */
        final private BroadcastNode node;

        public BroadcastSender(BroadcastNode node) {
            this.node = node;
        }

        /**
         * Returns true as soon as the task is queued, before anything is sent; later failures are
         * only logged by `SendTask`.
         */
        public boolean accept(Object item) {
            SendTask task = new SendTask(item);
            // `sendExecutor` is read at call time, so `initializeClient` must already have created
            // it.
            GoClient.this.sendExecutor.submit(task);
            return true;
        }

        public boolean accept(int channel, Object payload) {
            // A non-zero channel is only traced, and the payload is still sent on the default
            // path.
            if (channel != 0) {
                Log.trace(Log.CLIENT_COMM, "Unexpected channel: " + channel);
            }

            // send to the default
            return this.accept(payload);
        }

        /**
         * Inner class to perform local encryption and network broadcast in a separate thread
         */
        private class SendTask implements Runnable {

            /**
             * Payload item
             */
            private final Object payload;

            /**
             * Send Task
             *
             * @param payload
             */
            public SendTask(Object payload) {
                this.payload = payload;
            }

            /**
             * Encrypt and broadcast in a separate thread
             */
            public void run() {
                try {
                    // Serializing, encrypting and broadcasting run in that order, with an
                    // interrupt check between the stages, so a stopped pool abandons a task
                    // between stages.
                    byte[] clearBytes = ObjectSerializer.toBytes(payload);
                    if (Thread.currentThread().isInterrupted()) {
                        return;
                    }
                    byte[] encryptedData = BroadcastSender.this.node.encryptToBytes(clearBytes);
                    if (Thread.currentThread().isInterrupted()) {
                        return;
                    }
                    // A false result from `broadcast` is logged only; nothing retries the send.
                    if (!BroadcastSender.this.node.broadcast(encryptedData)) {
                        Log.log(Log.CLIENT_COMM, "API broadcast returns false");
                    }
                } catch (Throwable t) {
                    // dump any errors here.
                    Log.logThrowableDetail(Log.CLIENT_COMM, t);
                }
            }

            @Override
            public String toString() {
                // The text includes the payload's own `toString`.
                return "Task Send " +  payload;
            }

        }
    }
}
