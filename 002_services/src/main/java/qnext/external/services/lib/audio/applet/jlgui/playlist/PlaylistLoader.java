/*
 * Opens playlist resources on one background thread, always working on the most recent request.
 * The first request creates the lock and starts the worker; later requests replace the pending
 * resource under that lock and wake the worker. The worker compares requested with lastProcessed
 * to decide whether there is new work, and reports each open to the listener.
 */
package qnext.external.services.lib.audio.applet.jlgui.playlist;

public class PlaylistLoader {
    // --- Variables ---
    private boolean stopped;
    private boolean busy;
    private PlaylistListener listener = null;
    private PlaylistOpener opener;
    private Thread thread = null;
    private Object lock;
    private String lastProcessed;
    private String requested;

    // --- Constructors ---
    public PlaylistLoader(PlaylistOpener opener, PlaylistListener listener) {
        this.opener = opener;
        this.listener = listener;
    }

    // --- Public Operations ---
    public boolean isBusy() {
        return busy;
    }

    public void request(String resource) {
        if (null == thread) {
            lock = new Object();

            Runnable runner = new Runnable() {
                public void run() {
                    while (!stopped) {
                        String res;

                        synchronized (lock) {
                            if (stopped) {
                                break;
                            }

                            res = requested;

                            // Same request as last time: wait for a new one
                            if (lastProcessed == res) {
                                try {
                                    // The timed wait also returns after 5 seconds, and the loop
                                    // then re-checks stopped and the request.
                                    lock.wait(5000);
                                }
                                catch (InterruptedException ie) {
                                    ie.printStackTrace();
                                }

                                continue;
                            }

                            lastProcessed = res;
                        }

                        // Null or empty requests are marked as processed but never opened.
                        if (res != null && res.length() != 0) {
                            busy = true;
                            listener.onStart(res);

                            try {
                                opener.open(res);
                            }
                            catch (Exception e) {
                                // A failing open is reported and the worker keeps running;
                                // onFinish follows in both cases, and the boolean result of open
                                // is not used.
                                listener.onError(res, e);
                            }

                            busy = false;
                            listener.onFinish(res);
                        }
                    }
                }
            };

            thread = new Thread(runner);
            // Set before start while lastProcessed is still null, so a non-null first request is
            // handled at once and a null one just waits.
            requested = resource;
            thread.start();
        }
        else {
            synchronized(lock) {
                requested = resource;
                // Clearing lastProcessed makes the worker reopen the resource even when it is the
                // one just processed.
                lastProcessed = "";
                lock.notifyAll();
            }
        }
    }

    public void stop() {
        if (null == thread) {
            // Before the first request there is no worker or lock to signal.
            return;
        }

        synchronized(lock) {
            stopped = true;
            lock.notifyAll();
        }
    }

    // ====================================================================
    // Inner Classes
    // ====================================================================
    public interface PlaylistListener {
        /**
         * All three callbacks run on the worker thread, in the order onStart, then onError when
         * open throws, then onFinish.
         */
        public void onStart(String resource);
        public void onFinish(String resource);
        public void onError(String resource, Exception e);
    }

    public interface PlaylistOpener {
        public boolean open(String resource) throws PlaylistException;
    }
}
