package qnext.external.services.sphoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Dimension;
import java.awt.geom.Rectangle2D;

import org.junit.Test;
import org.w3c.dom.Element;

import qnext.external.services.common.data.PropertyMap;
import qnext.external.services.lib.util.text.xml.XmlUtil;
import qnext.external.services.sphoto.base.data.change.AlbumEntry;
import qnext.external.services.sphoto.base.data.change.ChangeSet;
import qnext.external.services.sphoto.core.image.PhotoServiceConfig;
import qnext.external.services.sphoto.core.image.album.AlbumItem;
import qnext.external.services.sphoto.core.results.photo.PhotoInfo;
import qnext.external.services.sphoto.core.sharing.SharerConfiguration;
import qnext.external.services.sphoto.library.tree.nodes.Album;
import qnext.external.services.sphoto.photo.model.item.PhotoItem;
import qnext.external.services.sphoto.watermark.ConfigDataClass;

/**
 * The photo service's configuration rules: the albums the configuration pages save are the ones
 * the server shares, album changes, and the protection settings.
 */
public class ConfigRulesTest
{
	@Test
	public void theServerSharesTheAlbumsTheConfigurationSaved()
	{
		PhotoServiceConfig conf = new PhotoServiceConfig();
		// The & in the name checks escaping through the XML round trip.
		AlbumItem album = new AlbumItem("Trip & more");
		PhotoItem photo = new PhotoItem("a.jpg", "/photos/a.jpg");
		// -90 is read back as 270.
		photo.rotate(-90);
		album.getPhotos().add(photo);
		album.getPhotos().add(new PhotoItem("b.png", "/photos/b.png"));
		conf.getAlbums().addAlbum(album);
		Element root = XmlUtil.createRoot("Configuration");
		conf.saveToXml(root);
		SharerConfiguration shared = new SharerConfiguration(null);
		// The configuration goes through an XML string, so the server reads what a saved file
		// would hold.
		shared.loadFromXml(XmlUtil.parse(XmlUtil.toXmlString(root.getOwnerDocument())).getDocumentElement());
		Album read = (Album)shared.getSharerNode().getAlbums().get(0);
		assertEquals("Trip & more", read.getName());
		PhotoItem first = (PhotoItem)read.getPhotos().get(0);
		assertEquals(photo.getKey(), first.getKey());
		assertEquals(270, first.getInt("RotationDegree", 0));
		assertEquals(first, shared.getSharerNode().findNode(photo.getKey()));
		// A key not in any album finds nothing.
		assertNull(shared.getSharerNode().findNode(new PhotoItem("c", "/other").getKey()));
		// Keys print as 18 characters.
		assertEquals(18, photo.getKey().toString().length());
	}

	@Test
	public void albumChangesListRemovedAndKeptPhotos()
	{
		PhotoServiceConfig old = new PhotoServiceConfig();
		AlbumItem album = new AlbumItem("A");
		album.getPhotos().add(new PhotoItem("1.jpg", "/p/1.jpg"));
		album.getPhotos().add(new PhotoItem("2.jpg", "/p/2.jpg"));
		old.getAlbums().addAlbum(album);
		// The clone must be deep: editing it leaves the old albums as they were.
		PhotoServiceConfig conf = (PhotoServiceConfig)old.clone();
		AlbumItem edited = (AlbumItem)conf.getAlbums().getAlbumList().get(0);
		edited.getPhotos().remove(0);
		edited.getPhotos().add(new PhotoItem("3.jpg", "/p/3.jpg"));
		ChangeSet removed = new ChangeSet("removed");
		ChangeSet kept = new ChangeSet("kept");
		// Photos gone from the album go to removed and those still present to kept; additions show
		// as new entries.
		conf.compare(old, removed, kept);
		assertEquals("[A/1.jpg]", removed.get(PhotoInfo.ALBUM_CATEGORY).toString());
		assertEquals("[A/2.jpg]", kept.get(PhotoInfo.ALBUM_CATEGORY).toString());
		assertEquals("[A/3.jpg]", conf.getAlbums().getNewEntries().toString());
		assertEquals(1, old.getAlbums().getAlbumList().size());
		assertEquals(2, ((AlbumItem)old.getAlbums().getAlbumList().get(0)).getPhotos().size());
		AlbumEntry entry = (AlbumEntry)conf.getAlbums().getRemovedEntries().get(0);
		// reset clears the preprocessed flag.
		entry.reset();
		assertFalse(entry.isPreprocessed());
	}

	@Test
	public void protectionSettingsAreSavedAndCompared()
	{
		ConfigDataClass drm = new ConfigDataClass();
		Element e = XmlUtil.createRoot("DRMConfiguration");
		e.setAttribute("DRMEnabled", "0");
		e.setAttribute("OriginalDownloadForbidden", "1");
		drm.loadFromXml(e);
		// the download ban also turns the limits on; the default size is 800x600
		assertTrue(drm.isEnabled());
		assertEquals(new Dimension(800, 600), drm.getSize());
		assertNull(drm.getText());
		Element saved = XmlUtil.createRoot("DRMConfiguration");
		drm.saveToXml(saved);
		ConfigDataClass copy = new ConfigDataClass();
		copy.loadFromXml(saved);
		// A saved and reloaded copy equals the original but differs from the defaults.
		assertFalse(copy.differs(drm));
		assertTrue(copy.differs(new ConfigDataClass()));
		// Without protection the size limit is Integer.MAX_VALUE both ways.
		assertEquals(new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE), new ConfigDataClass().getSize());
	}

	@Test
	public void theWatermarkLogoIsCentred()
	{
		ConfigDataClass drm = new ConfigDataClass();
		Element e = XmlUtil.createRoot("DRMConfiguration");
		e.setAttribute("DRMEnabled", "1");
		e.setAttribute("WatermarkEnabled", "1");
		drm.loadFromXml(e);
		Rectangle2D[] layout = drm.createRenderer().getLayout(new Rectangle2D.Double(0, 0, 1000, 300));
		Rectangle2D logo = layout[0];
		// In a 1000 × 300 area the logo's centre is (500, 150), within half a pixel.
		assertEquals(500, logo.getCenterX(), 0.5);
		assertEquals(150, logo.getCenterY(), 0.5);
		assertTrue(new PropertyMap().getInt("missing", 7) == 7);
	}
}
