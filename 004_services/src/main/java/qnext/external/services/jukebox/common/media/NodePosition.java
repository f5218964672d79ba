package qnext.external.services.jukebox.common.media;

import qnext.external.services.jukebox.common.library.ChunkContainerNode;

/**
 * Container for time, quality, and media node data
 *
 */
public class NodePosition extends TimePosition
{

    private ChunkContainerNode node;

    /**
     * Creates object out of quality and time
     *
     * @param quality Quality level
     * @param time Time
     */
    public NodePosition(QualityLevel quality, long time)
    {
        super(quality, time);
    }

    /**
     * Creates object out of quality and time
     *
     * @param quality Quality level
     * @param time Time
     * @param index Chunk index
     */
    public NodePosition(QualityLevel quality, long time, int index)
    {
        super(quality, time, index);
    }

    /**
     * Gets node info. Can be null
     *
     * @return KJBChunkContainerNode object associated with this position
     */
    public ChunkContainerNode getNode()
    {
        return node;
    }

    /**
     * Set chunk container node
     *
     * @param newNode Node to use
     */
    public void setNode(ChunkContainerNode newNode)
    {
        node = newNode;
    }

}
