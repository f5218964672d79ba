package qnext.external.services.sphoto.display.save;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import com.qnext.common.dialog.util.PathUtils;

import qnext.external.services.develop.log.ErrorLog;
import qnext.external.services.sphoto.viewer2.ViewerItem;

/**
 * Saves the file of a viewer's photo in the user's default folder; a file already there is kept
 * and the copy gets a number.
 */
public class PhotoSaver
{
	public void save(ViewerItem item)
	{
		File source = new File(item.getPhotoItem().getPath());
		File folder = PathUtils.getDefaultDirectory();
		String name = source.getName();
		int dot = name.lastIndexOf('.');
		// A dot at position 0, as in ".profile", is part of the name, not an extension.
		String base = (0 < dot) ? name.substring(0, dot) : name;
		String extension = (0 < dot) ? name.substring(dot) : "";
		File file = new File(folder, name);
		// With "a.jpg" taken, the copy becomes "a (1).jpg", then "a (2).jpg".
		for(int i = 1; file.exists(); i++)
		{
			file = new File(folder, base + " (" + i + ")" + extension);
		}
		try
		{
			Files.copy(source.toPath(), file.toPath());
		}
		catch(IOException e)
		{
			ErrorLog.log(e);
		}
	}
}
