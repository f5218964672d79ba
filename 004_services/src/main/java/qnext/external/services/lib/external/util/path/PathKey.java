package qnext.external.services.lib.external.util.path;

import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;

import qnext.external.services.lib.core.ReadCursor;

/**
 * An immutable path of components, the first being the root tag; equal when the components are
 * equal.
 */
public class PathKey
{
	private final List components;

	/**
	 * @param rootTag the single component of a root path
	 */
	public PathKey(Object rootTag)
	{
		components = new ArrayList(1);
		components.add(rootTag);
	}

	/**
	 * @param parent the path to extend, null for a new root path
	 * @param component the last component of the new path
	 */
	public PathKey(PathKey parent, Object component)
	{
		// The parent's components are copied, so extending a path never changes the parent.
		components = (null == parent) ? new ArrayList(1) : new ArrayList(parent.components);
		components.add(component);
	}

	public Object getLastPathComponent()
	{
		// Every constructor adds a component, so the list is never empty.
		return components.get(components.size() - 1);
	}

	public int getPathCount()
	{
		return components.size();
	}

	/**
	 * @return a cursor over the components, root first; matches(n) tells whether n more remain
	 */
	public ReadCursor getCursor()
	{
		return new ReadCursor() {
			private int index = 0;

			public Object next() throws NoSuchElementException {
				Object result = peek();
				index++;
				return result;
			}

			public Object peek() throws NoSuchElementException {
				if (index >= components.size()) {
					throw new NoSuchElementException();
				}
				return components.get(index);
			}

			public boolean matches(int count) {
				// With 3 components and one next(), matches(2) is true and matches(3) false.
				return components.size() - index >= count;
			}
		};
	}

	@Override
	public boolean equals(Object obj)
	{
		// Equality rests on the components' own equals, so they should not change while the key is
		// used in a map.
		return (obj instanceof PathKey) && components.equals(((PathKey) obj).components);
	}

	@Override
	public int hashCode()
	{
		// Agrees with equals, as keys of the maps of PathTree need.
		return components.hashCode();
	}

	@Override
	public String toString()
	{
		return components.toString();
	}
}
