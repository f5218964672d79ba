package qnext.external.services.sphoto.ui.album.items;

import java.util.List;

/**
 * Takes the photos of a view somewhere else, such as into an album.
 */
public interface PhotoExporter
{
	void export(List photos);
}
