package qnext.external.services.common.cache;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import qnext.external.services.develop.log.ErrorLog;
import qnext.external.services.lib.io.binary.DataReader;
import qnext.external.services.lib.serial.error.SerialException;

/**
 * A cache on disk: each entry is one file in the cache folder, named after its key, holding what
 * the object wrote of itself.
 */
public class Cache implements KeyedCache, MultiCache
{
	private final File folder;

	public Cache(File folder)
	{
		this.folder = folder;
		// Any missing parent folders are made too; an existing folder is left as it is.
		folder.mkdirs();
	}

	public File getFolder()
	{
		return folder;
	}

	public void put(Cacheable item)
	{
		try
		{
			// Failures are logged, not thrown, so an entry that cannot be written only leaves the
			// item out of the cache.
			putWithKey(item.getCacheKey(), item);
		}
		catch(Exception e)
		{
			ErrorLog.log(e, ErrorLog.ErrorLevel.WARNING);
		}
	}

	/**
	 * @return false when the item has no entry or its entry cannot be read
	 */
	public boolean get(Cacheable item)
	{
		try
		{
			return getWithKey(item.getCacheKey(), item);
		}
		catch(IOException e)
		{
			// A read error counts as a miss, so callers go on as if nothing were cached.
			return false;
		}
		catch(SerialException e)
		{
			return false;
		}
	}

	/**
	 * Names the entry of the item and its size, for error reports.
	 */
	public String dump(Cacheable item)
	{
		File file = fileOf(item.getCacheKey());
		return file.getPath() + " (" + (file.exists() ? file.length() + " bytes" : "missing") + ")";
	}

	public synchronized void putWithKey(CacheKey key, Cacheable item) throws IOException
	{
		// The whole entry is written to memory first, so a failing writeTo leaves no file behind.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		item.writeTo(out);
		out.flush();
		File file = fileOf(key);
		// The entry is written to a temporary file and then renamed, so a write that fails midway
		// never leaves a partial entry under the real name.
		File temp = new File(folder, file.getName() + ".tmp");
		OutputStream fileOut = new FileOutputStream(temp);
		try
		{
			bytes.writeTo(fileOut);
		}
		finally
		{
			fileOut.close();
		}
		// The old entry is deleted first because File.renameTo may refuse to replace an existing
		// file on some platforms.
		file.delete();
		if(false == temp.renameTo(file))
		{
			throw new IOException("Cannot write cache entry " + file);
		}
	}

	public synchronized boolean getWithKey(CacheKey key, Cacheable item) throws IOException, SerialException
	{
		File file = fileOf(key);
		if(false == file.isFile())
		{
			return false;
		}
		InputStream in = new FileInputStream(file);
		try
		{
			item.readFrom(new DataReader(in));
			return true;
		}
		catch(IOException e)
		{
			// A read failure of an existing entry becomes a SerialException that names the file.
			throw new SerialException("Bad cache entry " + file + ": " + e);
		}
		finally
		{
			in.close();
		}
	}

	/**
	 * Removes the entry of the key, if there is one.
	 */
	public synchronized void remove(CacheKey key)
	{
		fileOf(key).delete();
	}

	/**
	 * Removes every entry.
	 */
	public synchronized void clear()
	{
		File[] files = folder.listFiles();
		// listFiles gives null when the folder cannot be listed; in that case nothing is removed.
		for(int i = 0; null != files && i < files.length; i++)
		{
			files[i].delete();
		}
	}

	File fileOf(CacheKey key)
	{
		// Every character other than letters, digits, underscore, dot and hyphen becomes an
		// underscore, so a key always names one file in the folder: "a b/c" gives "a_b_c".
		return new File(folder, key.toString().replaceAll("[^A-Za-z0-9_.-]", "_"));
	}
}
