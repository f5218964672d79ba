package qnext.external.services.common.data.node;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.Subscription;
import qnext.external.services.common.data.tree.DuidTypeResolver;
import qnext.external.services.lib.external.util.lifecycle.Destroyable;

/**
 * The parent and child relations of the duids of a node set, looked up either way. Every call
 * locks the node set.
 */
public class DuidParentNodeRelation implements Destroyable
{
	/**
	 * Every method locks on the node set, so the two maps below always change together and each
	 * link appears in both directions.
	 */
	private final NodeSet nodeSet;
	/** Child duid to the set of its parent duids */
	private final Map parents = new HashMap();
	/** Parent duid to the set of its child duids */
	private final Map children = new HashMap();
	private DuidTypeResolver resolver;

	public DuidParentNodeRelation(NodeSet nodeSet)
	{
		this.nodeSet = nodeSet;
	}

	/**
	 * Records the subscribed duid, with no parents yet.
	 */
	public void addRelation(Subscription event)
	{
		synchronized (nodeSet) {
			// Creates an empty parent set so the duid shows up in asMap before it has any parent.
			setOf(parents, event.getDuid());
		}
	}

	/**
	 * Records the container as a parent of the child.
	 */
	public void update(Duid child, NodeContainer parent)
	{
		synchronized (nodeSet) {
			// The sets are LinkedHashSets, so adding the same link twice keeps one entry, and
			// parents stay in the order they were added, which getParentNode relies on.
			setOf(parents, child).add(parent.getDuid());
			setOf(children, parent.getDuid()).add(child);
		}
	}

	/**
	 * @return the parent duids of the child, empty when it has none
	 */
	public Collection getParents(Duid child)
	{
		synchronized (nodeSet) {
			Set found = (Set) parents.get(child);
			// Returns a copy so the caller can iterate it after the lock is released.
			return (null == found) ? new LinkedHashSet() : new LinkedHashSet(found);
		}
	}

	/**
	 * @return the child duids of the parent, or null when it has none
	 */
	public Set getChildren(Duid parent)
	{
		synchronized (nodeSet) {
			Set found = (Set) children.get(parent);
			// Unlike getParents this gives null, not an empty set, so callers must check for null.
			// Removals leave empty sets behind, which is why an empty set also counts as none.
			return (null == found || found.isEmpty()) ? null : new LinkedHashSet(found);
		}
	}

	/**
	 * @return the live node of the first parent of the child, or null
	 */
	public NodeContainer getParentNode(Duid child)
	{
		synchronized (nodeSet) {
			Set found = (Set) parents.get(child);
			if (null != found) {
				for (Iterator itr = found.iterator(); itr.hasNext();) {
					// Parents with no node in the set, or whose node is not a container, are
					// skipped, so the first parent added that is live wins.
					DataTreeNode node = nodeSet.duidToNode((Duid) itr.next());
					if (node instanceof NodeContainer) {
						return (NodeContainer) node;
					}
				}
			}
			return null;
		}
	}

	/**
	 * Drops the relation between the child and the parent.
	 */
	public void removeRelation(Duid child, Duid parent)
	{
		synchronized (nodeSet) {
			removeFrom(parents, child, parent);
			removeFrom(children, parent, child);
		}
	}

	/**
	 * Drops every relation of the duid, as a child and as a parent.
	 */
	public void removeRelation(Duid duid)
	{
		synchronized (nodeSet) {
			removeParentLinks(duid);
			removeChildLinks(duid);
		}
	}

	/**
	 * Drops the links from the duid to its parents.
	 */
	public void removeParentLinks(Duid child)
	{
		synchronized (nodeSet) {
			// The whole entry is taken out, and then each of its parents drops the child, so no
			// one-sided link is left.
			Set found = (Set) parents.remove(child);
			if (null != found) {
				for (Iterator itr = found.iterator(); itr.hasNext();) {
					removeFrom(children, itr.next(), child);
				}
			}
		}
	}

	/**
	 * Drops the links from the duid to its children.
	 */
	public void removeChildLinks(Duid parent)
	{
		synchronized (nodeSet) {
			Set found = (Set) children.remove(parent);
			if (null != found) {
				for (Iterator itr = found.iterator(); itr.hasNext();) {
					removeFrom(parents, itr.next(), parent);
				}
			}
		}
	}

	/**
	 * Drops every relation of each of the child duids.
	 */
	public void removeChildren(Collection childDuids)
	{
		synchronized (nodeSet) {
			for (Iterator itr = childDuids.iterator(); itr.hasNext();) {
				// removeRelation locks the same monitor again, which is allowed because Java
				// monitors are reentrant.
				removeRelation((Duid) itr.next());
			}
		}
	}

	/**
	 * Drops the links from the child to its parents.
	 */
	public void unlink(Duid child)
	{
		removeParentLinks(child);
	}

	/**
	 * Drops the relation between the child and the root.
	 */
	public void detachFromRoot(Duid child)
	{
		// Removes the link in both directions; a child with no root link is left unchanged.
		removeRelation(child, Root.ROOT_DUID);
	}

	/**
	 * @return a copy of the relations, child duid to its set of parent duids
	 */
	public Map asMap()
	{
		synchronized (nodeSet) {
			Map copy = new HashMap();
			for (Iterator itr = parents.entrySet().iterator(); itr.hasNext();) {
				Map.Entry entry = (Map.Entry) itr.next();
				copy.put(entry.getKey(), new LinkedHashSet((Set) entry.getValue()));
			}
			return copy;
		}
	}

	/**
	 * The resolver is not guarded by the node set lock.
	 */
	public void setResolver(DuidTypeResolver resolver)
	{
		this.resolver = resolver;
	}

	/**
	 * @return the resolver of the files and types of duids, or null
	 */
	public DuidTypeResolver getLookup()
	{
		return resolver;
	}

	public void destroy()
	{
		synchronized (nodeSet) {
			parents.clear();
			children.clear();
		}
	}

	private static Set setOf(Map map, Object key)
	{
		Set set = (Set) map.get(key);
		if (null == set) {
			set = new LinkedHashSet();
			map.put(key, set);
		}
		return set;
	}

	/**
	 * Leaves an emptied set in the map rather than removing the key.
	 */
	private static void removeFrom(Map map, Object key, Object value)
	{
		Set set = (Set) map.get(key);
		if (null != set) {
			set.remove(value);
		}
	}
}
