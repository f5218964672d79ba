package qnext.external.services.jukebox.common.library.volume;

/**
 * The size of a volume that holds no media.
 */
public class DummyVolumeSize
{
}
