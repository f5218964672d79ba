package qnext.external.services.lib.audio.id3;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import qnext.external.services.lib.audio.AudioFiles;
import qnext.external.services.lib.audio.applet.jlgui.info.AudioInfo;
import qnext.external.services.lib.audio.applet.jlgui.info.AudioInfoRegistry;

/**
 * Reading, editing and saving the ID3v2 tag of an MP3 file.
 */
public class Id3v2TagTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** A text frame in the form of the version (ISO-8859-1 text). */
    static Id3v2Frame text(int version, String id, String value) throws Exception
    {
        // The leading zero byte is the ID3v2 text encoding byte for ISO-8859-1. It counts toward
        // the frame size, so "Sea Song" gives a size of 9.
        byte[] data = ("\0" + value).getBytes("ISO-8859-1");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(id.getBytes("ISO-8859-1"));
        int size = data.length;
        // A version 2 header gets a 3-byte size with only the low byte set, so the data must stay
        // under 256 bytes.
        if (version == 2)
            out.write(new byte[] { 0, 0, (byte) size });
        else
            out.write(new byte[] { 0, 0, (byte) (size >> (version == 4 ? 7 : 8)), (byte) (size & (version == 4 ? 0x7F : 0xFF)), 0, 0 });
        out.write(data);
        return new Id3v2Frame(version, new ByteArrayInputStream(out.toByteArray()));
    }

    @Test
    public void tagAddedToAnMp3GrowsTheFileAndIsReadBack() throws Exception
    {
        File mp3 = AudioFiles.copy("tone.mp3", tmp.getRoot(), "song.mp3");
        long audio = mp3.length();
        Id3v2Tag tag = new Id3v2Tag(mp3);
        assertFalse(tag.hasHeader());
        tag.addFrame(text(3, "TIT2", "Sea Song"));
        tag.addFrame(text(3, "TPE1", "The Band"));
        tag.save();
        // Save is expected to pad the file to a multiple of 2048 bytes.
        assertEquals(0, mp3.length() % 2048);
        // Only song.mp3 may remain, so no temporary file is left after saving.
        assertEquals(0, tmp.getRoot().listFiles().length - 1);

        Id3v2Tag read = new Id3v2Tag(mp3);
        assertEquals(3, read.getVersion());
        assertEquals(2, read.getFrames().size());
        assertEquals("TPE1", ((Id3v2Frame) read.getFramesById("TPE1").get(0)).getId());
        AudioInfo info = AudioInfoRegistry.getInstance().getAudioInfo(mp3.getPath());
        assertEquals("Sea Song", info.getTitle());
        assertEquals("The Band", info.getArtist());

        // a changed frame that fits is written in place
        long length = mp3.length();
        read.setFrame(text(3, "TIT2", "Sea Song II"));
        read.save();
        assertEquals(length, mp3.length());
        assertEquals("Sea Song II", AudioInfoRegistry.getInstance().getAudioInfo(mp3.getPath()).getTitle());
        // The two frames with their headers add at least 40 bytes over the bare audio.
        assertTrue(mp3.length() - audio >= 2 * 20);
    }

    @Test
    public void removesOneFrameByIndexAndClearsAll() throws Exception
    {
        File mp3 = AudioFiles.copy("tone.mp3", tmp.getRoot(), "song.mp3");
        Id3v2Tag tag = new Id3v2Tag(mp3);
        for (int i = 0; i < 3; i++)
            tag.addFrame(text(3, "TIT2", "Title " + i));
        tag.save();
        tag = new Id3v2Tag(mp3);
        // Removing index 1 leaves "Title 0" and "Title 2", so "Title 2" moves to index 1.
        tag.removeFrameByIdAt("TIT2", 1);
        List left = tag.getFramesById("TIT2");
        assertEquals(2, left.size());
        assertArrayEquals(text(3, "TIT2", "Title 2").toBytes(), ((Id3v2Frame) left.get(1)).toBytes());
        try
        {
            tag.removeFramesById("TALB");
            fail("removed a frame that is not there");
        }
        catch (Id3v2Exception e)
        {
            // Code 5 is expected for removing an id the tag does not hold.
            assertEquals(5, e.code);
        }
        tag.clearFrames();
        tag.save();
        assertEquals(0, new Id3v2Tag(mp3).getFrames().size());
    }

    @Test
    public void readsVersion4FramesAndUnsynchronisation() throws Exception
    {
        // a version 4 tag with a synchsafe frame size above 127 and an unsynchronised frame
        String title = "T" + new String(new char[200]).replace('\0', 'x');
        // The title is 201 characters, giving 202 data bytes, so both synchsafe size bytes are
        // used.
        byte[] plain = text(4, "TIT2", title).toBytes();
        // In version 4, 0x02 in the second flag byte marks the frame unsynchronised. Its 5 bytes
        // decode to 4 because the zero after 0xFF is dropped.
        byte[] unsync = { 'T', 'P', 'E', '1', 0, 0, 0, 5, 0, 0x02, 0, (byte) 0xFF, 0, (byte) 0xE0, 'a' };
        ByteArrayOutputStream frames = new ByteArrayOutputStream();
        frames.write(plain);
        frames.write(unsync);
        // Ten zero bytes after the frames act as padding, where frame reading stops.
        frames.write(new byte[10]);
        int size = frames.size();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Tag header: "ID3", version 4, revision 0, no flags, then a synchsafe size of which only
        // the low two bytes are set.
        out.write(new byte[] { 'I', 'D', '3', 4, 0, 0, 0, 0, (byte) (size >> 7), (byte) (size & 0x7F) });
        frames.writeTo(out);
        Id3v2Tag tag = new Id3v2Tag(new ByteArrayInputStream(out.toByteArray()));
        assertEquals(4, tag.getVersion());
        List list = tag.getFrames();
        assertEquals(2, list.size());
        assertArrayEquals(plain, ((Id3v2Frame) list.get(0)).toBytes());
        byte[] decoded = ((Id3v2Frame) list.get(1)).toBytes();
        // A 10-byte header plus 4 decoded data bytes; 0xE0 sits at index 12, right after 0xFF.
        assertEquals(14, decoded.length);
        assertEquals((byte) 0xE0, decoded[12]);

        // A zero is inserted after 0xFF when the next byte is 0xE0 or above.
        assertArrayEquals(new byte[] { 1, (byte) 0xFF, 0, (byte) 0xE0 },
            Id3v2Tag.encodeUnsynchronization(new byte[] { 1, (byte) 0xFF, (byte) 0xE0 }));
        assertArrayEquals(new byte[] { 1, (byte) 0xFF, (byte) 0xE0 },
            Id3v2Tag.decodeUnsynchronization(new byte[] { 1, (byte) 0xFF, 0, (byte) 0xE0 }));
        // Null means the data needed no unsynchronisation.
        assertNull(Id3v2Tag.encodeUnsynchronization(new byte[] { 1, 2, 3 }));
    }

    @Test
    public void streamWithoutTagHasNoFrames() throws Exception
    {
        // The stream does not start with "ID3", so the tag has no header.
        Id3v2Tag tag = new Id3v2Tag(new ByteArrayInputStream("not a tag at all".getBytes()));
        assertFalse(tag.hasHeader());
        try
        {
            tag.getFrames();
            fail("frames of no tag");
        }
        catch (Id3v2Exception e)
        {
            // Code 6 is expected when frames are asked of a stream without a tag.
            assertEquals(6, e.code);
        }
    }
}
