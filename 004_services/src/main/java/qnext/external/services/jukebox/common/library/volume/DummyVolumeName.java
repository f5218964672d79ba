package qnext.external.services.jukebox.common.library.volume;

/**
 * The name of a volume that holds no media.
 */
public class DummyVolumeName
{
}
