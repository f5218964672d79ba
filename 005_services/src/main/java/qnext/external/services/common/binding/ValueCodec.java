package qnext.external.services.common.binding;

/**
 * Names the form of one value of a ServiceBinding; the binding's encodeValue and decodeValue
 * turn the value to and from a string in that form.
 */
public interface ValueCodec
{
}
