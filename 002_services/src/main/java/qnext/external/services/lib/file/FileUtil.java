package qnext.external.services.lib.file;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.jar.JarFile;
import java.util.jar.Manifest;
import java.util.zip.CRC32;

import javax.swing.filechooser.FileSystemView;

import qnext.external.services.debug.DebugLog;
import qnext.external.services.lib.text.StringUtils;

import sun.awt.shell.ShellFolder;

public class FileUtil
{
	// windows: ignore case when evaluating extensions
	private final static transient boolean ignoreCase = DesktopUtils.isWindowsPlatform();
	private final static transient FileSystemView fileSystemView = FileSystemView.getFileSystemView();
	private final static char[] invalidChars = { '/', '\\', ':', '*', '?', '"',
			'<', '>', '|', '\u0000' };
	
	private static final String[] shortcutExtensions =
	{
	  ".lnk",
	  ".pif",
	  ".url"
	};
	
	private static final int minLinkPathLength = 4;
	
	public final static String JAR_VERSION_KEY  = "Jar-Version";
	
	/**
     * Returns the file extension (lowercase), or null if none found.
	 */
	public static String getExtension(File fileObj)
	{
		return getExtensionFromName(fileObj != null ? fileObj.getName() : null);
	}
	
	public static String getExtensionFromName(String fileName)
	{
        String result = null;
        
        if (fileName != null && fileName.length() != 0)
        {
            int i = fileName.lastIndexOf('.');
            if (i > 0 && i < fileName.length() - 1)
            {
                result = fileName.substring(i+1).toLowerCase();
            }
        }
        
        return result;
    }

	/**
	 * Replaces the file separator chars with the given one
	 * and squeezes repeated occurrences of it.
	 */
	public static final String replaceInvalidChars(String name, char oldChar)
	{
		String result = name;
		
		if (oldChar != DesktopUtils.fileSeparatorChar)
		{
			// substitute file separator
			result = result.replace(DesktopUtils.fileSeparatorChar, oldChar);
		}
		
		if (oldChar != DesktopUtils.altSeparatorChar)
		{
			// substitute alternative file separator
			result = result.replace(DesktopUtils.altSeparatorChar, oldChar);
		}
		
		// squeeze
		return StringUtils.squeezeChar(result, oldChar);
	}
	
	public static String ensureTrailingChar(String aString, char aDelimiter)
	{
		int len = aString.length();
		if (len <= 0) return String.valueOf(aDelimiter);
		if (aString.charAt(len - 1) != aDelimiter) return aString + aDelimiter;
		return aString;
	}
	
    public static String getInvalidChars()
    {
        return new String(invalidChars);
    }
	
	public static boolean isValidName(String name)
	{
	    return null == name || name.length() < 1 ? false : hasNoInvalidChars(name);
	}
	
	public static boolean hasNoInvalidChars(String name)
	{
		// check if name starts or ends with spaces
		if (name.startsWith(" ") || name.endsWith(" ")) {
			return false;
		}
		
	    for (int i = 0; i < invalidChars.length; i++) {
	        if (-1 != name.indexOf(invalidChars[i])) {
	            return false;
	        }
	    }
	                        
	    return true;
	}	

	public final static String makeValidName(String name, char invalidSubst)
	{
		String result = replaceInvalidChars(name, invalidSubst);
		result = ensureTrailingChar(result, invalidSubst); // make sure name ends with substution char
		return result;
	}
	
	public static final boolean isParentOf(File parentDir, File aFile) {
		if (null == parentDir) {
			throw new NullPointerException();
		}
		if (null == aFile) {
			throw new NullPointerException();
		}
		
		// check if a folder/file is inside a given parent dir
		return fileSystemView.isParent(
				parentDir,
				aFile);
	}
	
	public static final boolean isAncestorOf(File parentDir, File aFile) {
		if (null == parentDir) {
			throw new NullPointerException();
		}
		if (null == aFile) {
			throw new NullPointerException();
		}
		
		File dir = aFile;
		boolean result = false;
		while (null != dir && (false == (result=fileSystemView.isParent(parentDir, dir)))) {
			// go one level up
			dir = fileSystemView.getParentDirectory(dir);
		}
		
		return result;
	}
	
	public static String replaceExtension(String fileName, String newExtension)
	{
        int i = fileName.lastIndexOf('.');
		final String extStr = (newExtension.startsWith(".") ? newExtension : "." + newExtension);
		
        if (i >= 0 && i < fileName.length() - 1)
        {
            return fileName.substring(0, i) + extStr;
        }
	
		return fileName + extStr;
	}
	
	/** Opens a jar file and reads its manifest, or returns null if it can't be read
     */
	public static Manifest readManifest(File f)
	{
		Manifest result;
		JarFile jar = null;
		
		try
		{
			jar = new JarFile(f);
			result = jar.getManifest();
		}
		catch (IOException ex)
		{
			result = null;
		}
		finally
		{
			if (null != jar)
			{
				try
				{
					jar.close();
				}
				catch (IOException ex)
				{
				}
			}
		}
		
		return result;
	}
	
    /** Reads the version attribute from the manifest of a JAR
     * 
     * @param jarName - file to read from
     * @return the version, or null if none found
     */
	public static String getJarVersion(String jarName)
	{
        Manifest m = readManifest(new File(jarName));
        String result;
        
        if (null != m) {
            result = m.getMainAttributes().getValue(JAR_VERSION_KEY);
        }
        else {
        	result = null;
        }
		
        return result; 
    }
	
	public static String getFormattedJarVersion(String jarName, String[] versionElements)
	{
		String version = getJarVersion(jarName);
		return null == version ? null : formatVersion(version, versionElements);
	}
	
	private static String formatVersion(String version, String[] versionElements)
	{
		StringBuffer result = new StringBuffer();
		char[] v = version.toCharArray();
		int vl = v.length;
		int el = versionElements.length;
		int index = 0;
		DecimalFormat f = new DecimalFormat();
		
		for (int i = 0; i < el; i++)
		{
			String pattern = versionElements[i];
			
			Long n;
			
			if (index < vl)
			{
				StringBuffer num = new StringBuffer();
				
				while (index < vl && v[index] >= '0' && v[index] <= '9')
					num.append(v[index++]);
				
				// the rest of the component is skipped, up to its '.'
				while (index < vl && v[index] != '.')
					index++;
				
				String number = num.toString();
				n = new Long(0 == number.length() ? "0" : number);
				index++;
			}
			else
			{
				n = new Long(0);
			}
			
			f.applyPattern(pattern);
			
			result.append(f.format(n));
			
			if (i < el - 1)
			{
				result.append('.');
			}
		}
		
		return result.toString();
	}
	
	public static String getJarVersionFromFile(String jarName)
	{
		File f = new File(jarName);
		Manifest m = null;
		FileInputStream in = null;
		
		try
		{
			in = new FileInputStream(f);
			m = new Manifest(in);
		}
		catch (FileNotFoundException e)
		{
		}
		catch (IOException e)
		{
		}
		finally
		{
			if (null != in)
			{
				try
				{
					in.close();
				}
				catch (IOException e)
				{
				}
			}
		}
		
		String result;
		
		if (null != m)
		{
			result = m.getMainAttributes().getValue(JAR_VERSION_KEY);
		}
		else
		{
			result = null;
		}
		
		return result;
	}
	
	public static String getFormattedJarVersionFromFile(String jarName, String[] versionElements)
	{
		String version = getJarVersionFromFile(jarName);
		return null == version ? null : formatVersion(version, versionElements);
	}
	
	/* returns false for links too!!! */
	public static final boolean isTraversable(File aFile)
	{
		boolean result = false;
		
		try
		{
			if (DesktopUtils.isWindows())
			{
				if (isLink(aFile))
				{
			        result = false;
				}
				else
				{
					result = fileSystemView.isTraversable(aFile);
				}
			}
			else
			{
				result = fileSystemView.isTraversable(aFile);
			}
		}
		catch (SecurityException ex)
		{
			DebugLog.log(ex.getMessage(), DebugLog.ErrorLevel.WARNING, false);
		}
		catch (Exception ex)
		{
			if (DesktopUtils.hasInterruptCause(ex))
			{
				DebugLog.log("Interrupted during FileUtil.isTraversable()", DebugLog.ErrorLevel.ERROR, false);
			}
			else
			{
				DebugLog.logException(ex, DebugLog.ErrorLevel.WARNING);
			}
		}
		
		return result;
	}
	
	/**
	 * On Windows, links are recognized by their shortcut extension,
	 * elsewhere the shell folder is asked.
	 */
	public final static boolean isLink(File aFile)
	{
		if (DesktopUtils.isWindows())
		{
			String path = aFile.getPath();
			if (path.length() <= minLinkPathLength)
			{
				return false;
			}
			
			final int i = StringUtils.indexOfSuffix(path, shortcutExtensions, ignoreCase);
			if (i != -1)
			{
				return true;
			}
			
			return false;
		}
		
		try
		{
            if (false == aFile.exists())
            {
                return false;
            }
            
            ShellFolder shellFolder = ShellFolder.getShellFolder(aFile);
			return shellFolder.isLink();
		}
		catch (SecurityException ex)
		{
			DebugLog.log(ex.getMessage(), DebugLog.ErrorLevel.WARNING, false);
		}
		catch (Exception ex)
		{
			if (DesktopUtils.hasInterruptCause(ex))
			{
				DebugLog.log("Interrupted during FileUtil.isLink()", DebugLog.ErrorLevel.ERROR, false);
			}
			else
			{
				DebugLog.logException(ex, DebugLog.ErrorLevel.WARNING);
			}
		}
		
		return false;
	}
	
	public final static String readFileJoined(File aFile, boolean appendLineSeparator) throws IOException
	{
		return readFileBuffer(aFile, appendLineSeparator).toString();
	}
	
    public final static List readLines(final File file, String charsetName, List lines)
    {
        Scanner reader = null;
        
        if (null == lines)
        {
            lines = new ArrayList();
        }
        
        try
        {
            if (null != charsetName)
            {
                reader = new Scanner(file, charsetName);   
            }
            else
            {
                reader = new Scanner(file);
            }
            
            while (reader.hasNextLine())
            {
                String line = reader.nextLine();
                if (null != line && line.length() > 0)
                {
                    lines.add(line);
                }    
            }
        }
        catch (FileNotFoundException e)
        {
            DebugLog.logException(e, DebugLog.ErrorLevel.INFO);
            return null;
        }
        finally
        {
            if (null != reader)
            {
                reader.close();
            }
        }
        
        return lines;
    }
	
	public final static StringBuffer readFileBuffer(File aFile, boolean appendLineSeparator) throws IOException
	{
		final int bufferSize = (int)aFile.length();
		// use a buffer that might not have to grow too often...
		StringBuffer buffer = new StringBuffer(bufferSize);
		
		RandomAccessFile aFileRead = new RandomAccessFile(aFile, "r");
		
		try
		{
			String line = null;
			do
			{
				line = aFileRead.readLine();
				if (null != line)
				{
					buffer.append(line);
					if (true == appendLineSeparator)
					{
						buffer.append(DesktopUtils.LINE_SEPARATOR);
					}
				}
			}
			while (null != line);
		}
		finally
		{
			aFileRead.close();
		}
		
		return buffer;
	}
	
	public final static String readText(File f, String encoding)
	{
		BufferedReader reader = null;
		// use a buffer that might not have to grow too often...
		StringBuilder sb = new StringBuilder((int)(f.length() * 2));
		
		try
		{
			reader = new BufferedReader(new InputStreamReader(new FileInputStream(f), encoding));
			
			for (;;)
			{
				String line;
				if (null == (line = reader.readLine()))
				{
					break;
				}
				
				sb.append(line);
			}
		}
		catch (Throwable t)
		{
			DebugLog.log("", DebugLog.ErrorLevel.INFO, true);
			return null;
		}
		finally
		{
			if (null != reader)
			{
				try
				{
					reader.close();
				}
				catch (IOException ex)
				{
					DebugLog.logException(ex);
				}
			}
		}
		
		return sb.toString();
	}
	
	public final static boolean writeTextWithEncoding(String text, File f, boolean append, String encoding)
	{
		BufferedWriter writer = null;
		
		try
		{
			writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(f, append), encoding));
			writer.write(text);
		}
		catch (Throwable t)
		{
			DebugLog.logException(t, DebugLog.ErrorLevel.INFO);
			return false;
		}
		finally
		{
			if (null != writer)
			{
				try
				{
					writer.close();
				}
				catch (IOException ex)
				{
					DebugLog.logException(ex);
				}
			}
		}
		
		return true;
	}
	
	public final static boolean writeText(String text, File f, boolean append)
	{
		BufferedWriter writer = null;
		
		try
		{
			writer = new BufferedWriter(new FileWriter(f, append));
			writer.write(text);
		}
		catch (Throwable t)
		{
			DebugLog.logException(t, DebugLog.ErrorLevel.INFO);
			return false;
		}
		finally
		{
			if (null != writer)
			{
				try
				{
					writer.close();
				}
				catch (IOException ex)
				{
					DebugLog.logException(ex);
				}
			}
		}
		
		return true;
	}
	
	public final static String buildFileName(String name, int suffixNum, int maxlen, char substChar)
	{
		String result = name;
		
		if (maxlen > 0 && name.length() >= maxlen && suffixNum > -1)
		{
			result = name.substring(0, maxlen - String.valueOf(suffixNum).length());
		}
		
		if (suffixNum > -1)
		{
			result += suffixNum;
		}
		
		if ('\u0000' != substChar)
		{
			for (int i = 0; i < invalidChars.length; i++)
			{
				result = result.replace(invalidChars[i], substChar);
			}
		}
		
		return result;
	}
	
	public final static String getDisplayPath(File item)
	{
		if (null == item)
		{
			throw new IllegalArgumentException("Invalid file");
		}
		
		StringBuffer sb = new StringBuffer();
		appendDisplayPath(item, sb);
		return sb.toString();
	}
	
	private final static void appendDisplayPath(File item, StringBuffer sb)
	{
		File aDirectory = fileSystemView.getParentDirectory(item);
		// retry with getParentFile()
		aDirectory = null != aDirectory ? aDirectory : item.getParentFile();
		
		if (null != aDirectory)
		{
			appendDisplayPath(aDirectory, sb);
		}
		else if (false == fileSystemView.isRoot(item))
		{
			DebugLog.log("getParent() returns null for not root item: " + item.getPath(), DebugLog.ErrorLevel.WARNING,
					true);
		}
		
		sb.append(fileSystemView.getSystemDisplayName(item));
		sb.append(DesktopUtils.fileSeparatorChar);
	}
	
	public static File hideFile(File file)
	{
		if (null == file || false == file.exists() || true == file.isHidden())
		{
			// nothing to do
			return file;
		}
		
		switch (DesktopUtils.getOsType())
		{
			case DesktopUtils.OS_WINDOWS:
			{
				try
				{
					// hide file
					Runtime.getRuntime().exec(new String[] { "ATTRIB.EXE", "+H", file.getPath() });
				}
				catch (IOException e)
				{
					DebugLog.logException(e, DebugLog.ErrorLevel.WARNING);
				}
				break;
			}
			case DesktopUtils.OS_LINUX:
			case DesktopUtils.OS_MACOS:
			case DesktopUtils.OS_UNIX:
			{
				// hide (hidden through a name that starts with a '.')
				File newFile = new File(file.getParentFile(), '.' + file.getName());
				if (file.renameTo(newFile))
				{
					// adjust file object
					file = newFile;
				}
				break;
			}
			default:
			{
				// nothing
				break;
			}
		}
		
		return file;
	}
	
	public static long computeChecksum(final File file, final long limit) throws IOException
	{
		final long lim = Math.min(limit, 4 * 1024 * 1024);
		
		BufferedInputStream in = new BufferedInputStream(new FileInputStream(file));
		
		final CRC32 crc = new CRC32();
		
		int read;
		final byte[] buf = new byte[1024 * 1024];
		
		for (long remaining = lim; remaining > 0;)
		{
			if ((read = in.read(buf)) < 0)
			{
				break;
			}
			
			crc.update(buf, 0, (int)Math.min(read, remaining));
			
			remaining -= read;
		}
		
		in.close();
		
		return crc.getValue();
	}
	
	public static boolean copyFile(File sourceFile, File destinationFile) throws FileNotFoundException
	{
		if (false == sourceFile.isFile()) { throw new FileNotFoundException("Source file is not existing: "
				+ sourceFile); }
		
		boolean result = true;
		InputStream in = null;
		OutputStream out = null;
		
		try
		{
			in = new BufferedInputStream(new FileInputStream(sourceFile));
			out = new FileOutputStream(destinationFile);
			
			copyStream(in, out);
		}
		catch (Throwable t)
		{
			DebugLog.logException(t, "Could not copy " + sourceFile + " to " + destinationFile,
					DebugLog.ErrorLevel.INFO);
			result = false;
		}
		finally
		{
			if (null != in)
			{
				try
				{
					in.close();
				}
				catch (IOException ex)
				{
					DebugLog.logException(ex);
				}
			}
			if (null != out)
			{
				try
				{
					out.close();
				}
				catch (IOException ex)
				{
					DebugLog.logException(ex);
				}
			}
		}
		
		return result;
	}
	
	public static void copyStream(final InputStream in, final OutputStream out) throws IOException
	{
		byte[] buf = new byte[128 * 1024];
		int read;
		
		for (;;)
		{
			if (-1 == (read = in.read(buf)))
			{
				break;
			}
			
			out.write(buf, 0, read);
		}
		// flush any remaining data
		out.flush();
	}
}
