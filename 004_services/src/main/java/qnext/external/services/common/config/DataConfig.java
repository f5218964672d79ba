package qnext.external.services.common.config;

import java.io.File;

import qnext.external.services.common.cache.Cache;

/**
 * The cache folder that a node set keeps its nodes in.
 */
public class DataConfig extends Cache
{
	public DataConfig(File folder)
	{
		// Adds nothing to Cache; the folder is passed on as given.
		super(folder);
	}
}
