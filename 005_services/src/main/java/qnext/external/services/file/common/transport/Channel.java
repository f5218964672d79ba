package qnext.external.services.file.common.transport;

/**
 * The peer-link channel the client's requests and transfers belong to.
 */
public interface Channel {
}
