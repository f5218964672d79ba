package qnext.external.services.jukebox.common.library.volume;

/**
 * The type of a volume that holds no media.
 */
public class DummyVolumeType
{
}
