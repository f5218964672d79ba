/*
 * Defines the Root node type and its fixed identifiers: a Duid of 1, a Tuid obtained by
 * registering a prototype Root with NodeFactory, and a NodeId combining them with the zero
 * Version. Static fields initialize in declaration order, so the prototype exists before
 * registration, and ROOT_TUID exists before ROOT_ENTRY and the NodeTypes registration.
 */
package qnext.external.services.common.data.node;

import qnext.external.services.common.TuidEnvironment;
import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.Tuid;
import qnext.external.services.common.data.Version;
import qnext.external.services.lib.io.stream.Streamable;

/**
 * A root node
 */
public final class Root extends NodeContainer implements Streamable
{
    /** Root object id */
    public static final Duid ROOT_DUID = new Duid( 1 );

    /**
     * Prototype instance with all-null params, passed only to registerNodeType.
     */
    private static final Root ROOT_NODE = new Root( new NodeParams( null, null, null, null ));

    /** Root node id */
    public static final Tuid ROOT_TUID = NodeFactory.registerNodeType( ROOT_NODE, new Tuid.Serial( 0 ), TuidEnvironment.getInstance());

    public static final NodeId ROOT_ENTRY =
        new NodeId( ROOT_TUID, ROOT_DUID, Version.getZero());

    static
    {
        NodeTypes.register( ROOT_TUID );
    }


	// -------------------------------------------------------------------------
	// Constructor and methods
	// -------------------------------------------------------------------------

    public Root( final NodeParams params )
    {
        super( params );
    }

    /* (non-Javadoc)
    * @see qnext.external.services.common.data.node.DataTreeNode#getNodeType()
    */
    @Override
    public Object getNodeType()
    {
        return "Root";
    }

    /** Get the tuid of the ROOT node */
    @Override
    public Tuid getTuid()
    {
        return ROOT_TUID;
    }
}
