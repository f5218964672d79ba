package qnext.external.services.jukebox.common.library.proxy;

/**
 * Dispatcher that stands between a library node set and the nodes it forwards to.
 */
public class ProxyDispatcher
{
}
