package qnext.external.services.common.data.send.sink;

/**
 * A sink a node is attached to: it takes what the components of a send chain produce for that
 * node (filled nodes, sub trees, seek results).
 */
public interface NodeSink
{
}
