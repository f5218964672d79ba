package qnext.external.services.games.go.common.history;

import static org.junit.Assert.assertEquals;

import java.awt.Point;
import java.io.File;
import java.util.ArrayList;

import org.junit.Test;

/**
 * Game records are saved and loaded as XML and text, with the two-digit rows of the
 * larger boards.
 */
public class GameHistoryTest {

    @Test
    public void savesAndLoadsLargeBoards() throws Exception {
        // The same two-move game goes through a file of each extension.
        for (String extension : new String[] { "xml", "txt" }) {
            GameHistory game = new GameHistory("test", 19, new ArrayList());
            game.addEvent(new MoveEvent(1, false, 0, 0, 19));
            // Row 9 on a 19 board gives a two-digit row in the position text.
            game.addEvent(new MoveEvent(2, true, 18, 9, 19));
            File file = File.createTempFile("game", "." + extension);
            file.deleteOnExit();
            game.save(file);
            GameHistory loaded = new GameHistory(file);
            assertEquals(19, loaded.getBoardSize());
            // toString covers the whole record, events included.
            assertEquals(game.toString(), loaded.toString());
        }
        // Rows count from the bottom: on 13, row 10 is y = 13 - 10 = 3.
        assertEquals(new Point(0, 3), MoveEvent.parsePosition("A10", 13));
        assertEquals("A10", MoveEvent.formatPosition(0, 3, 13));
    }
}
