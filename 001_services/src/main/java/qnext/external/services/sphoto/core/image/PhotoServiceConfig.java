package qnext.external.services.sphoto.core.image;

import java.util.Iterator;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import qnext.external.services.common.gui.skin.ZoneConfig;
import qnext.external.services.lib.util.text.xml.XmlUtil;
import qnext.external.services.sphoto.base.data.change.ChangeSet;
import qnext.external.services.sphoto.core.image.album.AlbumItem;
import qnext.external.services.sphoto.core.image.album.AlbumList;
import qnext.external.services.sphoto.core.photo.image.PhotoImage;
import qnext.external.services.sphoto.core.results.photo.PhotoInfo;
import qnext.external.services.sphoto.core.sharing.SharerConfiguration;
import qnext.external.services.sphoto.photo.model.item.PhotoItem;
import qnext.external.services.sphoto.watermark.ConfigDataClass;

/**
 * The shared albums as the configuration pages edit them, with the display settings and the
 * protection settings. It is saved in the form that the server reads (see SharerConfiguration):
 * one Album element per album holding one Photo element per photo, and a Display element.
 */
public class PhotoServiceConfig extends ZoneConfig
{
	private static final String DEFAULT_ATTR = "default";
	private static final String COVER_ATTR = "cover";
	private static final String DISPLAY_TAG = "Display";

	private AlbumList albums = new AlbumList();
	private DisplaySettings displaySettings = new DisplaySettings();
	private ConfigDataClass shareConfig;

	public PhotoServiceConfig()
	{
	}

	/**
	 * @param source not used; the albums are read by loadFromXml
	 */
	public PhotoServiceConfig(Object source)
	{
	}

	public AlbumList getAlbums()
	{
		return albums;
	}

	/**
	 * Keeps the albums as they are now as the state before the edits.
	 */
	public void setOriginalAlbums(AlbumList list)
	{
		albums.setOriginal(list);
	}

	public DisplaySettings getDisplaySettings()
	{
		return displaySettings;
	}

	public ConfigDataClass getShareConfig()
	{
		return shareConfig;
	}

	public void setShareConfig(ConfigDataClass shareConfig)
	{
		this.shareConfig = shareConfig;
	}

	/**
	 * Sorts the album entries against the albums as they were before the edits (as loaded; the
	 * older configuration is the copy the host took at the save, the edits included): those gone
	 * since go into removed, those in both into kept, each under the album category.
	 */
	public void compare(PhotoServiceConfig old, ChangeSet removed, ChangeSet kept)
	{
		AlbumList now = albums;
		removed.addAll(PhotoInfo.ALBUM_CATEGORY, now.getRemovedEntries());
		java.util.List both = now.getEntries();
		// Current entries minus new ones are those present before as well. Example: before A:p1
		// and A:p2, now A:p2 and B:p3, gives removed A:p1 and kept A:p2.
		both.removeAll(now.getNewEntries());
		kept.addAll(PhotoInfo.ALBUM_CATEGORY, both);
	}

	@Override
	public Object clone()
	{
		// Copying through XML means the copy shares no album or photo objects with this one. The
		// protection settings are shared by reference.
		PhotoServiceConfig copy = new PhotoServiceConfig();
		Element root = XmlUtil.createRoot("Configuration");
		saveToXml(root);
		// loadFromXml makes the copy's loaded albums its own state before the edits, so this
		// configuration's earlier state is not carried over.
		copy.loadFromXml(root);
		copy.shareConfig = shareConfig;
		return copy;
	}

	public void loadFromXml(Element element)
	{
		// Loading replaces the albums and display settings; it does not merge into them.
		albums = new AlbumList();
		displaySettings = new DisplaySettings();
		for(Node n = element.getFirstChild(); null != n; n = n.getNextSibling())
		{
			if(false == n instanceof Element)
			{
				continue;
			}
			Element e = (Element)n;
			if(SharerConfiguration.ALBUM_TAG.equals(e.getTagName()))
			{
				AlbumItem album = new AlbumItem(e.getAttribute(SharerConfiguration.NAME_ATTR));
				// Only the exact text "true" marks the default album. A missing attribute reads as
				// false.
				album.setDefault("true".equals(e.getAttribute(DEFAULT_ATTR)));
				// A missing DOM attribute reads as an empty string, so the check keeps the cover
				// null instead of "".
				if(e.hasAttribute(COVER_ATTR))
				{
					album.setCoverPhoto(e.getAttribute(COVER_ATTR));
				}
				for(Node p = e.getFirstChild(); null != p; p = p.getNextSibling())
				{
					if(p instanceof Element && SharerConfiguration.PHOTO_TAG.equals(((Element)p).getTagName()))
					{
						Element pe = (Element)p;
						PhotoItem photo = new PhotoItem(pe.getAttribute(SharerConfiguration.NAME_ATTR), pe.getAttribute(SharerConfiguration.PATH_ATTR));
						String rotation = pe.getAttribute(PhotoImage.ROTATION);
						// An empty rotation means the attribute is absent. Text that is not a
						// number throws NumberFormatException.
						if(0 != rotation.length())
						{
							photo.rotate(Integer.parseInt(rotation));
						}
						album.getPhotos().add(photo);
					}
				}
				albums.addAlbum(album);
			}
			else if(DISPLAY_TAG.equals(e.getTagName()))
			{
				// Every attribute of Display becomes a setting. put is used, not set, so no
				// listener is told.
				for(int i = 0; i < e.getAttributes().getLength(); i++)
				{
					Node a = e.getAttributes().item(i);
					displaySettings.put(a.getNodeName(), a.getNodeValue());
				}
			}
		}
		// The loaded albums become the state before the edits.
		albums.setOriginal(albums);
	}

	public void saveToXml(Element element)
	{
		for(Iterator it = albums.getAlbumList().iterator(); it.hasNext();)
		{
			AlbumItem album = (AlbumItem)it.next();
			Element albumElement = XmlUtil.addChild(element, SharerConfiguration.ALBUM_TAG);
			albumElement.setAttribute(SharerConfiguration.NAME_ATTR, album.getName());
			if(album.isDefault())
			{
				// Written only when true, which matches load reading a missing attribute as false.
				albumElement.setAttribute(DEFAULT_ATTR, "true");
			}
			if(null != album.getCoverPhoto())
			{
				albumElement.setAttribute(COVER_ATTR, album.getCoverPhoto());
			}
			for(Iterator p = album.getPhotos().iterator(); p.hasNext();)
			{
				PhotoItem photo = (PhotoItem)p.next();
				Element photoElement = XmlUtil.addChild(albumElement, SharerConfiguration.PHOTO_TAG);
				photoElement.setAttribute(SharerConfiguration.NAME_ATTR, photo.getName());
				photoElement.setAttribute(SharerConfiguration.PATH_ATTR, photo.getPath());
				// Rotation is always written, as 0 when none, and load reads it back with rotate.
				photoElement.setAttribute(PhotoImage.ROTATION, String.valueOf(photo.getInt(PhotoImage.ROTATION, 0)));
			}
		}
		// A Display element is always written, even with no settings.
		Element display = XmlUtil.addChild(element, DISPLAY_TAG);
		for(Iterator it = displaySettings.iterator(); it.hasNext();)
		{
			Map.Entry e = (Map.Entry)it.next();
			// Display setting keys and values must be Strings, or the casts throw.
			display.setAttribute((String)e.getKey(), (String)e.getValue());
		}
	}
}
