package qnext.client.implement;

/**
 * Stand-in for the host client: a peer-node service.
 */
public interface PeerNodeAPI
{
}
