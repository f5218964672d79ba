package qnext.external.services.lib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import qnext.external.services.debug.DebugLog;
import qnext.external.services.lib.audio.applet.jlgui.playlist.PlaylistEntry;
import qnext.external.services.lib.bytes.ByteConverter;
import qnext.external.services.lib.file.DesktopUtils;
import qnext.external.services.lib.file.FileUtil;
import qnext.external.services.lib.io.file.FileOps;
import qnext.external.services.lib.text.StringUtils;

/**
 * The rules of the text, file name, byte and log helpers that the audio jobs rest on.
 */
public class HelpersTest
{
    @Test
    public void textHelpersTakeSpecialCharactersLiterally()
    {
        // ? and | are plain characters, not patterns: "abc" holds no question mark, and "a|x" is
        // no alternative.
        assertFalse(StringUtils.containsMatch("abc", "?"));
        assertTrue(StringUtils.containsMatch("a|b?", "|b?"));
        assertFalse(StringUtils.containsMatch("ab", "a|x"));
        // Unescaping runs once, so "&amp;lt;" becomes "&lt;" and stays that way.
        assertEquals("&lt;b> \"x\" &", StringUtils.unescapeHtml("&amp;lt;b&gt; &quot;x&quot; &amp;"));
    }

    @Test
    public void fileNamesKeepTheirLimits()
    {
        // The number is kept whole and the name is cut to fit: 7 letters plus "100" make the
        // 10-character limit.
        assertEquals("abcdefg100", FileUtil.buildFileName("abcdefghijkl", 100, 10, '\0'));
        assertEquals("abcdefghi7", FileUtil.buildFileName("abcdefghijkl", 7, 10, '\0'));
        // An empty string still gets the trailing character.
        assertEquals("/", FileUtil.ensureTrailingChar("", '/'));
        assertEquals("a/", FileUtil.ensureTrailingChar("a", '/'));
        assertEquals("fallback", DesktopUtils.getPropertyOrDefault("no.such.property.here", "fallback"));
    }

    @Test
    public void recursiveDeleteTakesSubfoldersToo() throws Exception
    {
        java.io.File dir = java.nio.file.Files.createTempDirectory("ops").toFile();
        java.io.File sub = new java.io.File(dir, "sub");
        sub.mkdir();
        new java.io.File(sub, "a.txt").createNewFile();
        // The folder holds a subfolder with a file, so only a recursive delete can return 0 here.
        assertEquals(0, FileOps.deleteEntry(dir, true));
        assertFalse(dir.exists());
    }

    @Test
    public void playlistEntryShowsItsLength()
    {
        PlaylistEntry entry = new PlaylistEntry("here", "Long Song", "", 3725, true);
        // 3725 seconds is 1 h, 2 min and 5 s.
        assertEquals("01:02:05", entry.formatDuration());
        assertEquals("(01:02:05) Long Song", entry.getDisplayText());
        assertEquals("3725,Long Song", entry.getIdentity());
        // A negative length means unknown, and the time is left out of the text.
        assertEquals("Untimed", new PlaylistEntry("here", "Untimed", "", -1, true).getDisplayText());
    }

    @Test
    public void synchsafeBytesHoldSevenBitsEach()
    {
        byte[] b = ByteConverter.longToBytesWithBits(255, 4, true);
        // 255 is eight one-bits: the low 7 bits give 0x7F, and the eighth carries into the next
        // byte as 1.
        assertArrayEquals(new byte[] { 0, 0, 1, 0x7F }, b);
        assertEquals(255, ByteConverter.bytesToLongWithBits(b, 0, 4, true));
        // The same bytes read as plain 8-bit values give 1 * 256 + 127 = 383.
        assertEquals(383, ByteConverter.bytesToLongWithBits(b, 0, 4, false));
    }

    @Test
    public void logLevelLetsThroughTheMoreSevereMessages()
    {
        // The level is global, so it is put back whatever the test does.
        DebugLog.ErrorLevel before = DebugLog.getErrorLevel();
        try
        {
            DebugLog.setErrorLevel(DebugLog.ErrorLevel.WARNING);
            assertTrue(DebugLog.ErrorLevel.ERROR.isEnabled());
            assertTrue(DebugLog.ErrorLevel.WARNING.isEnabled());
            assertFalse(DebugLog.ErrorLevel.INFO.isEnabled());
            assertFalse(DebugLog.ErrorLevel.TRACE.isEnabled());
        }
        finally
        {
            DebugLog.setErrorLevel(before);
        }
    }
}
