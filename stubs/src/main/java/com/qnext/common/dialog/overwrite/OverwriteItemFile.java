package com.qnext.common.dialog.overwrite;

import java.io.File;
import java.util.Date;
import qnext.services.api.SkinAPI;

/**
 * Stand-in for the host client: a file shown in the overwrite dialog (name, size, date).
 */
public class OverwriteItemFile
{
    final String name;
    final Long size;
    final Date date;

    public OverwriteItemFile(SkinAPI skinAPI, File file)
    {
        this(file.getPath(), file.length(), new Date(file.lastModified()));
    }

    OverwriteItemFile(String name, Long size, Date date)
    {
        this.name = name;
        this.size = size;
        this.date = date;
    }

    @Override
    public String toString()
    {
        return name + (size == null ? "" : ", " + size + " bytes") + (date == null ? "" : ", " + date);
    }
}
