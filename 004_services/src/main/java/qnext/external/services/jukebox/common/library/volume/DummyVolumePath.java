package qnext.external.services.jukebox.common.library.volume;

/**
 * The path of a volume that holds no media.
 */
public class DummyVolumePath
{
}
