package com.qnext.filescan;

import java.io.*;
import java.util.*;
import java.util.regex.Pattern;

/**
 * Stand-in for the host client: the scanner's store of entries by path, with look-up, search by
 * regular expression over the paths, and save and load.
 */
public class FileScannerAPI
{
    private final SortedMap<String, FileEntry> entries = new TreeMap<>();

    public synchronized FileEntry add(File file, Object unused, Object metaData)
    {
        FileEntry e = new FileEntry(file, metaData);
        entries.put(file.getPath(), e);
        return e;
    }

    public synchronized FileEntry get(File file)
    {
        return entries.get(file.getPath());
    }

    /** Drops the entry; a folder's entry takes the entries below it along. */
    public synchronized boolean remove(FileEntry entry)
    {
        entries.subMap(entry.getPath() + File.separator, entry.getPath() + (char) (File.separatorChar + 1)).clear();
        return entries.remove(entry.getPath()) != null;
    }

    public synchronized int size()
    {
        return entries.size();
    }

    synchronized List<FileEntry> under(String root)
    {
        List<FileEntry> list = new ArrayList<>();
        for (FileEntry e : entries.values())
            if (root == null || e.getPath().startsWith(root + File.separator))
                list.add(e);
        return list;
    }

    /** The entries whose path matches the pattern; folders always, files when asked. */
    public FileEntry[] find(String pattern, boolean includeFiles)
    {
        List<FileEntry> found = new ArrayList<>();
        iterate(pattern, includeFiles, new FileCollectionIterate()
        {
            public boolean process(FileEntry entry)
            {
                return found.add(entry);
            }

            public boolean pollCancelled()
            {
                return false;
            }

            public int getFileCount()
            {
                return found.size();
            }
        });
        return found.toArray(new FileEntry[0]);
    }

    public void iterate(String pattern, boolean includeFiles, FileCollectionIterate it)
    {
        walk(under(null), pattern == null ? null : Pattern.compile(pattern), false, includeFiles, it);
    }

    /** Walks the entries below the root (all when null), matching the pattern against their names. */
    public void iterate(FileEntry root, String pattern, boolean singleLevel, boolean includeFiles, FileCollectionIterate it)
    {
        List<FileEntry> list = under(root == null ? null : root.getPath());
        if (singleLevel && root != null)
            list.removeIf(e -> !root.getPath().equals(e.getFile().getParent()));
        Pattern p = pattern == null ? null : Pattern.compile(pattern);
        walk(list, p, true, includeFiles, it);
    }

    private static void walk(List<FileEntry> list, Pattern p, boolean byName, boolean includeFiles, FileCollectionIterate it)
    {
        for (FileEntry e : list)
        {
            if (it.pollCancelled())
                return;
            if ((includeFiles || e.isDirectory()) && (p == null || p.matcher(byName ? e.getName() : e.getPath()).matches())
                && !it.process(e))
                return;
        }
    }

    /** Looks at one file again now: adds, updates or drops its entry; a folder's own items too, with a recursive filter. */
    public synchronized void refreshImmediately(File file, BackgroundFilter filter)
    {
        FileEntry e = get(file);
        if (!file.exists() || (filter != null && !filter.accept(file)))
        {
            if (e != null)
                remove(e);
        }
        else if (e == null)
            add(file, null, null);
        else
            e.setLastModified(file.lastModified());
        File[] files = file.isDirectory() && filter != null && filter.isRecursive() ? file.listFiles() : null;
        for (int i = 0; files != null && i < files.length; i++)
            refreshImmediately(files[i], filter);
    }

    public synchronized void write(MetaDataSerialize mds, OutputStream out) throws IOException
    {
        DataOutputStream data = new DataOutputStream(out);
        data.writeInt(entries.size());
        for (FileEntry e : entries.values())
        {
            data.writeUTF(e.getPath());
            data.writeLong(e.getLastModified());
            data.writeBoolean(e.getMetaData() != null);
            if (e.getMetaData() != null)
                mds.write(e.getMetaData(), data);
        }
        data.flush();
    }

    public synchronized void read(MetaDataSerialize mds, InputStream in) throws IOException
    {
        DataInputStream data = new DataInputStream(in);
        for (int n = data.readInt(); n > 0; n--)
        {
            FileEntry e = add(new File(data.readUTF()), null, null);
            e.setLastModified(data.readLong());
            if (data.readBoolean())
                e.setMetaData(mds.read(data));
        }
    }
}
