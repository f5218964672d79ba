package com.qnext.common.dialog.overwrite;

import java.util.Date;
import qnext.services.api.SkinAPI;

/**
 * Stand-in for the host client: a file not on disk yet (an incoming one) shown in the overwrite dialog.
 */
public class OverwriteItemFileUnknown extends OverwriteItemFile
{
    public OverwriteItemFileUnknown(SkinAPI skinAPI, String name, Object icon, Long size, Date date)
    {
        super(name, size, date);
    }
}
