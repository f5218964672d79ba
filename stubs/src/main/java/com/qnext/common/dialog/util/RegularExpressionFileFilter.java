package com.qnext.common.dialog.util;

import java.io.File;
import javax.swing.filechooser.FileFilter;

/**
 * Stand-in for the host client: a chooser filter passing directories and files whose names match a
 * regular expression.
 */
public class RegularExpressionFileFilter extends FileFilter implements java.io.FileFilter
{
    private final String regex, description;

    public RegularExpressionFileFilter(String regex, String description)
    {
        this.regex = regex;
        this.description = description;
    }

    public boolean accept(File f)
    {
        return f.isDirectory() || f.getName().matches(regex);
    }

    public String getDescription()
    {
        return description;
    }
}
