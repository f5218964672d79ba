/*
 * Supplies game events one at a time; reset restarts the sequence.
 */
package qnext.external.services.games.go.common.simulation;

import qnext.external.services.games.go.common.history.GameEvent;

public interface EventSource {
    public GameEvent nextEvent(boolean isWhite);
    public void reset();
}
