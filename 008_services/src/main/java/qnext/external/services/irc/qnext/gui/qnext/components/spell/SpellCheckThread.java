/*
 * Delays spell-check requests for one SpellDocument until typing pauses, using a background loop.
 * schedule records a range and the time of the latest change. Once a full second passes with no
 * newer change, the loop posts a CheckTask through SkinUtil.invokeLater, and
 * SpellDocument.spellCheck ends the request with clearPending. requestStop ends the loop.
 */
package qnext.external.services.irc.qnext.gui.qnext.components.spell;

import qnext.external.services.common.gui.skin.SkinUtil;

public class SpellCheckThread extends Thread {
    private static final long DELAY_MS = 1000; // 1秒钟

    private SpellDocument document;

    private long lastChange;

    private boolean stopped = false;

    private int startPos;

    private int endPos;

    private boolean pending = false;

    /**
     * Set while a posted CheckTask has not yet run, so the loop posts no second task until the
     * first finishes.
     */
    boolean checking = false;

    SpellCheckThread(SpellDocument newDocument) {
        super();
        setName("IRC SpellCheck Thread");
        document = newDocument;
    }

    boolean isPending() {
        return pending;
    }

    void clearPending() {
        pending = false;
        synchronized (this) {
            notifyAll();
        }
    }

    /**
     * Pending ranges merge into the range covering both: the smaller start and the larger end.
     */
    void schedule(int newStartPos, int newEndPos) {
        if (!pending) {
            startPos = newStartPos;
            endPos = newEndPos;
        } else {
            startPos = Math.min(startPos, newStartPos);
            endPos = Math.max(endPos, newEndPos);
        }
        pending = true;
        lastChange = System.currentTimeMillis();
        synchronized (this) {
            notifyAll();
        }
    }

    void requestStop() {
        stopped = true;
        synchronized (this) {
            notifyAll();
        }
    }

    public void run() {
        while (!stopped) {
            synchronized (this) {
                try {
                    // With no pending request the loop sleeps until notified. With one, it wakes
                    // each second to test the quiet period, so changes at 0 and 600 ms post a
                    // check no earlier than 1600 ms.
                    if (!pending) {
                        wait();
                    } else {
                        wait(DELAY_MS);
                    }
                } catch (final Exception e) {
                }
            }
            if (pending && !stopped) {
                final long time = System.currentTimeMillis();
                if (((time - lastChange) >= DELAY_MS) && (!checking)) {
                    checking = true;
                    SkinUtil.invokeLater(new CheckTask(this, startPos, endPos));
                }
            }
        }
    }

    private static class CheckTask implements Runnable {
        private SpellCheckThread owner;

        private int start;

        private int end;

        public CheckTask(SpellCheckThread owner, int start, int end) {
            this.owner = owner;
            this.start = start;
            this.end = end;
        }

        public void run() {
            // Passing spacePressed true is what lets spellCheck mark words while a request is
            // still pending.
            owner.document.spellCheck(true, false, start, end);
            owner.checking = false;
        }
    }
}
