package qnext.external.services.common.messaging;

/**
 * Empty; it only serves as a type.
 */
public class Message {
}
