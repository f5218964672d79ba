package qnext.external.services.common.data.treenode;

/**
 * The part a node plays in its tree: sent to peers, received from them, received only, or no
 * node at all.
 */
public enum NodeRole
{
	/**
	 * The declared order fixes ordinals and compareTo; a value inserted in the middle shifts them.
	 */
	SENDER, RECEIVER, RECEIVER_ONLY, NOT_NODE
}
