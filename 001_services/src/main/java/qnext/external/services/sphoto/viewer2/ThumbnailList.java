package qnext.external.services.sphoto.viewer2;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import qnext.external.services.common.gui.filetransferdialog.FileTransferDialog;
import qnext.external.services.common.gui.filetransferdialog.skin.FileTransferDialogLayout;
import qnext.external.services.develop.log.ErrorLog;
import qnext.external.services.lib.filesystem.PathConverter;
import qnext.external.services.lib.image.DecodedImage;
import qnext.external.services.lib.image.ImageMath;
import qnext.external.services.lib.image.ImageRegion;
import qnext.external.services.lib.image.codec.ImageEncoder;
import qnext.external.services.sphoto.dialogs.KPSSaveReducedDialog;
import qnext.external.services.sphoto.handler.ImageRotator;
import qnext.external.services.sphoto.photo.model.item.PhotoItem;
import qnext.external.services.sphoto.view.settings.ViewDefaults;

/**
 * Saves the viewer's photos reduced: each one's picture, fitted to the download size, is asked of
 * the peer and written as JPEG into the folder the user picks, the save dialog following them.
 */
public class ThumbnailList
{
	private final ViewerContext context;
	private KPSSaveReducedDialog dialog;

	public ThumbnailList(ViewerContext context)
	{
		this.context = context;
	}

	public void setPhotos(List photos)
	{
		PathConverter folder = context.getFilePackageGui().getPathConverter();
		// With no folder to save into, nothing is saved and no dialog is shown.
		if(null == folder)
		{
			return;
		}
		try
		{
			// Made on the first call and reused by later ones, so its model is the same across
			// saves.
			if(null == dialog)
			{
				FileTransferDialogLayout layout = new FileTransferDialogLayout();
				layout.setSkin(context.getSkin());
				dialog = new KPSSaveReducedDialog(layout);
				dialog.jbInit(null, FileTransferDialog.PHOTO_SHARING);
			}
			ViewerItem.Loader loader = (ViewerItem.Loader)context.getBuildGraph().getRegistry().lookup(ViewerItem.Loader.class);
			for(int i = 0; i < photos.size(); i++)
			{
				final PhotoItem photo = ((ViewerItem)photos.get(i)).getPhotoItem();
				String name = photo.getName();
				// The name loses its last extension and gets ".jpg": "beach.png" gives
				// "beach.jpg". A name whose only dot is first, ".hidden", is kept whole:
				// ".hidden.jpg".
				final File file = new File(folder.getFile(), (0 < name.lastIndexOf('.') ? name.substring(0, name.lastIndexOf('.')) : name) + ".jpg");
				final long id = dialog.getModel().addFile(file.getName(), 0, "image", 0, 0, 0, i, 0, file);
				// The anonymous class below can read only final locals, so the loop index is
				// copied.
				final int index = i;
				int width = photo.getInt("Width [Pixels]");
				int height = photo.getInt("Height [Pixels]");
				// the picture comes unturned and is turned as the viewer shows it: the photo as it is
				// turned fits the download size
				final int rotation = photo.getInt("RotationDegree", 0);
				// Only 90, or 270 since 270 % 180 is 90, swaps the sides for fitting. A 4000 x
				// 3000 photo turned 90 is fitted as 3000 x 4000 into 1600 x 1200.
				boolean across = 90 == rotation % 180;
				loader.load(new ViewerItem(0, photo)
				{
					public void deliver(DecodedImage image)
					{
						try
						{
							// JPEG has no alpha: the picture is drawn on an opaque one
							BufferedImage picture = image.getEncoded().getImage();
							BufferedImage opaque = new BufferedImage(picture.getWidth(), picture.getHeight(), BufferedImage.TYPE_INT_RGB);
							opaque.getGraphics().drawImage(picture, 0, 0, null);
							byte[] jpeg = ImageEncoder.encode(opaque).toByteArray();
							// An unturned photo is written as encoded; only a turned one goes
							// through the rotator.
							Files.write(file.toPath(), (0 == rotation) ? jpeg : ImageRotator.rotate(jpeg, rotation));
							// 12: completed
							dialog.getModel().updateFile(id, file.getName(), 0, "image", file.length(), 0, 0, index, 12, file);
						}
						catch(Exception e)
						{
							// A failure marks only this photo's entry; the other photos go on.
							ErrorLog.log(e);
							// 11: failed
							dialog.getModel().updateFileProgress(id, 0, 11, 0);
						}
					}
				}, new ImageRegion(ImageMath.boundsForAspect((double)width / height),
					ImageMath.fitSize(across ? height : width, across ? width : height, ViewDefaults.DOWNLOAD_SIZE.width, ViewDefaults.DOWNLOAD_SIZE.height)));
			}
			// Shown once every photo has its entry and its load request.
			dialog.setVisible(true);
		}
		catch(Exception e)
		{
			ErrorLog.log(e);
		}
	}
}
