package qnext.external.services.lib.filesystem;

import java.io.File;

/**
 * A path held as text: normalised to the platform's separator without a trailing one (a root
 * keeps its own).
 */
public abstract class AbstractPath implements Cloneable
{
	public static final String SEPARATOR = File.separator;
	public static final String UNC_PREFIX = "\\\\";

	protected String path;

	protected AbstractPath(String path)
	{
		setPath(path);
	}

	protected AbstractPath(String folder, String fileName)
	{
		this(new File(folder, fileName).getPath());
	}

	public String getPath()
	{
		return path;
	}

	/**
	 * Sets and normalises the path.
	 */
	public void setPath(String newPath)
	{
		setRawPath(newPath);
		normalize();
	}

	/**
	 * Sets the path as it is.
	 */
	protected void setRawPath(String newPath)
	{
		// null is refused here, so path is never null once it is set.
		if(null == newPath)
		{
			throw new IllegalArgumentException("Null path");
		}
		this.path = newPath;
	}

	/**
	 * Uses the platform's separator, joins doubled separators (a network path keeps its leading
	 * pair) and drops a trailing one.
	 */
	protected void normalize()
	{
		// Both slash kinds become the platform separator first, so on Windows "C:/a//b/" ends as
		// "C:\a\b".
		String p = path.replace('/', File.separatorChar).replace('\\', File.separatorChar);
		String doubled = File.separator + File.separator;
		// Checked before collapsing, which would turn the leading pair into one. The pair is put
		// back below.
		boolean unc = p.startsWith(UNC_PREFIX);
		while(p.indexOf(doubled) >= 0)
		{
			p = p.replace(doubled, File.separator);
		}
		if(unc)
		{
			p = File.separator + p;
		}
		// Keeps a lone separator and a drive root such as "C:\" as they are.
		if(p.length() > 1 && p.endsWith(File.separator) && false == p.endsWith(":" + File.separator))
		{
			p = p.substring(0, p.length() - 1);
		}
		this.path = p;
	}

	/**
	 * @throws IllegalArgumentException when the path is empty
	 */
	public void validate()
	{
		// Whitespace alone counts as empty.
		if(0 == path.trim().length())
		{
			throw new IllegalArgumentException("Empty path");
		}
	}

	/**
	 * The last name of the path.
	 */
	public String getFileName()
	{
		int i = path.lastIndexOf(File.separatorChar);
		// A path ending in its separator, such as a drive root, is its own file name.
		return i < 0 || i == path.length() - 1 ? path : path.substring(i + 1);
	}

	public abstract AbstractPath getParent();

	public boolean isRoot()
	{
		return null == getParent();
	}

	public boolean isSameFile(AbstractPath other)
	{
		// Compares the text exactly, so case differences count.
		return null != other && path.equals(other.path);
	}

	@Override
	public Object clone()
	{
		try
		{
			return super.clone();
		}
		catch(CloneNotSupportedException e)
		{
			throw new IllegalStateException(e);
		}
	}

	@Override
	public boolean equals(Object other)
	{
		return (other instanceof AbstractPath) && path.equals(((AbstractPath)other).path);
	}

	@Override
	public int hashCode()
	{
		return path.hashCode();
	}
}
