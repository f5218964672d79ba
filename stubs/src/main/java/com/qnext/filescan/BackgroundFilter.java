package com.qnext.filescan;

import java.io.File;

/**
 * Stand-in for the host client: a root folder the scanner watches, with the name patterns (regular
 * expressions; none or null passes all) of the files it takes.
 */
public class BackgroundFilter
{
    private final String path;
    private final String[] patterns;
    private final boolean includeDirectories;
    private final boolean recursive;

    public BackgroundFilter(String path, String[] patterns, boolean includeDirectories, int recursive)
    {
        this.path = path;
        this.patterns = patterns;
        this.includeDirectories = includeDirectories;
        this.recursive = recursive != 0;
    }

    public String getPath()
    {
        return path;
    }

    public boolean isRecursive()
    {
        return recursive;
    }

    /** True when the scanner takes this file or folder. */
    public boolean accept(File f)
    {
        if (f.isDirectory())
            return includeDirectories;
        if (patterns == null || patterns.length == 0)
            return true;
        for (String p : patterns)
            if (p == null || f.getName().matches(p))
                return true;
        return false;
    }
}
