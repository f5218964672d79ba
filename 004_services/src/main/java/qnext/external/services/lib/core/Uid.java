/*
 * Identifier type that is keyed, comparable, serializable and stream-writable, with no members of
 * its own.
 */
package qnext.external.services.lib.core;

import java.io.Serializable;

import qnext.external.services.lib.io.stream.StreamWritable;
import qnext.external.services.lib.external.util.xml.Keyed;

public interface Uid extends Keyed, Comparable, Serializable, StreamWritable {
}
