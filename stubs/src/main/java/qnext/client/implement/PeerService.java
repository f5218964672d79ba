package qnext.client.implement;

/**
 * Stand-in for the host client: a peer's service.
 */
public interface PeerService
{
}
