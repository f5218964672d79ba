package com.qnext.utility;

import java.io.File;
import java.util.*;

/**
 * Stand-in for the host client: deletes the registered temporary files when the client exits.
 */
public class TempFileManager
{
    private static final TempFileManager instance = new TempFileManager();
    private final Set<TempFile> files = Collections.synchronizedSet(new LinkedHashSet<>());

    private TempFileManager()
    {
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            synchronized (files)
            {
                for (TempFile f : files)
                    f.file.delete();
            }
        }));
    }

    public static TempFileManager getInstance()
    {
        return instance;
    }

    public TempFile createTemporaryFile(File file)
    {
        return new TempFile(file);
    }

    public void registerTemporaryFile(TempFile file)
    {
        files.add(file);
    }

    public void unregisterTemporaryFile(TempFile file)
    {
        files.remove(file);
    }
}
