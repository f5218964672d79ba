package qnext.external.services.jukebox.common.library.volume;

/**
 * The state of a volume that holds no media.
 */
public class DummyVolumeState
{
}
