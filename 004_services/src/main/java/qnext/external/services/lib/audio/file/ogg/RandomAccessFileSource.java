/*
 * Adapts a RandomAccessFile to ByteSource so subclasses can read and reposition it, with reads and
 * seeks reporting failure through return values rather than exceptions.
 */
package qnext.external.services.lib.audio.file.ogg;

import java.io.EOFException;
import java.io.IOException;
import java.io.RandomAccessFile;

public abstract class RandomAccessFileSource implements ByteSource
{
	RandomAccessFile file;
		
	RandomAccessFileSource()
	{
	}
	
	RandomAccessFileSource(RandomAccessFile f)
	{
		file = f;
	}
	
	void setFile(RandomAccessFile f)
	{
		file = f;
	}
	
	
	//reads len number of bytes from file. 
	public int read(byte[] b, int offset, int len)
	{
		int bytes = -1;
		
		try
		{
			bytes = file.read(b, offset, len);
		} 
		catch (Exception e)
		{	
    		// An EOFException gives -1; any other exception is printed and also gives -1, because
    		// bytes keeps its initial value.
    		if (e instanceof EOFException)
    		{
    			return -1;
    		}
    		else
    			e.printStackTrace();    			    	
		}
				
		return bytes;
	}
	
	protected boolean  seek(int pos)
	{
		boolean result = true;
		
		try
		{
			file.seek(pos);
		} 
		
		catch (IOException e)
		{
			result = false;			
		}
		
		return result;
	}
}
