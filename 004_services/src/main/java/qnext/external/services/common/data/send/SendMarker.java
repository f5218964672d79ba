package qnext.external.services.common.data.send;

/**
 * The class in which the senders of container nodes are declared, so a container can tell them
 * from other senders.
 */
public class SendMarker
{
}
