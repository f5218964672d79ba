package qnext.external.services.sphoto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.imageio.ImageIO;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Element;

import com.sun.net.httpserver.HttpServer;

import qnext.client.http.HTTPConnect;
import qnext.external.services.lib.util.text.xml.XmlUtil;
import qnext.external.services.sphoto.drm.options.DrmSettingKeys;
import qnext.external.services.sphoto.core.sharing.SharerConfiguration;
import qnext.external.services.sphoto.core.sharing.model.SharerNode;
import qnext.external.services.sphoto.photo.model.item.PhotoItem;
import qnext.services.api.ServiceAPI;

/**
 * The web service of the photo server, through real requests to the loopback port, answered by the
 * service's processGet and processPost as the host calls them.
 */
public class PhotoWebTest
{
	/**
	 * These fields are shared by all tests. The web handler reads service on each request, so a
	 * test that puts another service here reroutes the requests and must restore the old one in
	 * finally.
	 */
	private static File dir;
	private static File jpg;
	private static File png;
	private static KPSService service;
	private static HttpServer web;

	@BeforeClass
	public static void start() throws Exception
	{
		dir = Files.createTempDirectory("photos").toFile();
		System.setProperty("qnext.account", new File(dir, "account").getPath());
		jpg = image(new File(dir, "beach.jpg"), 640, 480, "jpg");
		png = image(new File(dir, "tower.png"), 300, 500, "png");
		service = open(sharerXml(true), "");
		// Port 0 lets the system pick a free port, which get reads back. Backlog 0 takes the
		// system default.
		web = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		web.createContext("/", exchange -> {
			HTTPConnect c = new HTTPConnect(exchange, 0);
			boolean post = "POST".equals(exchange.getRequestMethod());
			// processPost or processGet runs first, and the resource request only if that did not
			// handle it. An unhandled, uncommitted request gets 404, and the session is closed
			// either way.
			boolean done = (post ? service.processPost(c) : service.processGet(c)) || service.processResourceRequest(c);
			if(false == done && false == c.response.isCommitted())
			{
				c.response.commit("HTTP/1.1 404 Not Found", false);
			}
			c.closeSession();
		});
		web.start();
	}

	@AfterClass
	public static void stop()
	{
		web.stop(0);
		service.closeService();
	}

	/**
	 * Every test image is red on its left half and blue on its right. w - w / 2 covers odd widths:
	 * w = 5 gives 2 red and 3 blue columns.
	 */
	static File image(File file, int w, int h, String format) throws Exception
	{
		// the PNG has 16-bit samples, which a JPEG encoder does not take
		ColorModel wide = new ComponentColorModel(ColorSpace.getInstance(ColorSpace.CS_sRGB), false, false, Transparency.OPAQUE, DataBuffer.TYPE_USHORT);
		BufferedImage image = "png".equals(format) ? new BufferedImage(wide, wide.createCompatibleWritableRaster(w, h), false, null) : new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.RED);
		g.fillRect(0, 0, w / 2, h);
		g.setColor(Color.BLUE);
		g.fillRect(w / 2, 0, w - w / 2, h);
		g.dispose();
		ImageIO.write(image, format, file);
		return file;
	}

	/**
	 * The server configuration with the album "Holiday": beach.jpg turned 90 degrees and tower.png.
	 */
	static String sharerXml(boolean rotated)
	{
		// Only beach.jpg can be turned. The shared service starts with true, so it holds beach.jpg
		// at 90 degrees.
		SharerConfiguration conf = new SharerConfiguration(null);
		SharerNode album = new SharerNode("Holiday");
		PhotoItem beach = new PhotoItem("beach.jpg", jpg.getPath());
		if(rotated)
		{
			beach.rotate(90);
		}
		album.getPhotos().add(beach);
		album.getPhotos().add(new PhotoItem("tower.png", png.getPath()));
		conf.getSharerNode().getAlbums().add(album);
		Element root = XmlUtil.createRoot("Configuration");
		conf.saveToXml(root);
		return XmlUtil.toXmlString(root.getOwnerDocument());
	}

	static KPSService open(String serverData, String data)
	{
		KPSService s = new KPSService();
		s.api = new ServiceAPI(null, "alice");
		s.serverData = serverData;
		s.configurationData = data;
		// Every service opened here must start and give support level 1, or the test fails at
		// once.
		assertTrue(s.initializeService("photos", ""));
		assertEquals(1, s.getSupportLevel());
		return s;
	}

	static String key(File f)
	{
		return PhotoItem.keyForPath(f.getPath()).toString();
	}

	static HttpURLConnection get(String path) throws Exception
	{
		// The handler sits on "/", so every path under /QnextPhoto/ reaches the service.
		URL url = new URL("http://127.0.0.1:" + web.getAddress().getPort() + "/QnextPhoto/" + path);
		return (HttpURLConnection)url.openConnection();
	}

	static byte[] body(HttpURLConnection c) throws Exception
	{
		// getResponseCode sends the request, so any code but 200 fails before the body is read.
		assertEquals(200, c.getResponseCode());
		InputStream in = c.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		in.close();
		return out.toByteArray();
	}

	static String text(String path) throws Exception
	{
		return new String(body(get(path)), "UTF-8");
	}

	static BufferedImage picture(String path) throws Exception
	{
		HttpURLConnection c = get(path);
		byte[] data = body(c);
		// Pictures are always served as JPEG, even from a PNG source.
		assertEquals("image/jpeg", c.getContentType());
		return ImageIO.read(new ByteArrayInputStream(data));
	}

	@Test
	public void listsAlbumsAsJsonAndXml() throws Exception
	{
		assertEquals("cb({download: 'allow',albums: [{name: 'Holiday', size: 2}]});", text("json/getalbums?callback=cb"));
		String xml = text("getalbums");
		assertTrue(xml, xml.contains("<album name=\"Holiday\" size=\"2\"/>"));
		assertTrue(xml, xml.contains("download=\"allow\""));
		// the album list by parameter goes the same way
		assertEquals(xml, text("?init=true"));
	}

	@Test
	public void listsTheAlbumsPhotosWithTheirShape() throws Exception
	{
		String json = text("json/getalbum?name=Holiday&callback=cb&requireAspectRatio=true");
		assertTrue(json, json.startsWith("cb({name: 'Holiday', photos: [{name: 'beach.jpg',duid: '" + key(jpg) + "'"));
		// turned 90 degrees, 640x480 stands 480x640
		assertTrue(json, json.contains("aspectRatio: 0.75,resolution: 640,size: " + jpg.length()));
		// tower.png is 300 x 500, so its aspect ratio is 300 / 500 = 0.6 and its resolution is its
		// longer side, 500.
		assertTrue(json, json.contains("{name: 'tower.png',duid: '" + key(png) + "',aspectRatio: 0.6,resolution: 500"));
		String xml = text("getalbum?name=Holiday");
		assertTrue(xml, xml.contains("<photo duid=\"" + key(png) + "\" name=\"tower.png\"/>"));
	}

	@Test
	public void listsThePhotosOfEveryAlbumOfTheName() throws Exception
	{
		// two content shares make two albums of the same default name
		File sea = image(new File(dir, "sea.jpg"), 64, 48, "jpg");
		// The second album, also named "Holiday", goes after the first. Its photos must follow the
		// first album's in both formats.
		KPSService twice = open(sharerXml(false).replace("</Album>", "</Album><Album name=\"Holiday\"><Photo name=\"sea.jpg\" path=\"" + sea.getPath() + "\"/></Album>"), "");
		KPSService saved = service;
		service = twice;
		try
		{
			assertEquals("cb({name: 'Holiday', photos: [{name: 'beach.jpg',duid: '" + key(jpg) + "'},{name: 'tower.png',duid: '" + key(png)
				+ "'},{name: 'sea.jpg',duid: '" + key(sea) + "'}]});", text("json/getalbum?name=Holiday&callback=cb"));
			String xml = text("getalbum?name=Holiday");
			assertTrue(xml, xml.endsWith("name=\"tower.png\"/><photo duid=\"" + key(sea) + "\" name=\"sea.jpg\"/></album>"));
		}
		finally
		{
			service = saved;
			twice.closeService();
		}
	}

	@Test
	public void servesTilesAndTheRotatedDescriptor() throws Exception
	{
		String xml = text(key(jpg) + "/DETAILS");
		// Turned, the 640 x 480 photo is described as 480 wide and 640 high. The pyramid is the
		// next power of two at or above 640, which is 1024, in 3 layers: 256, 512 and 1024.
		// tower.png, 500 high, gives 512 and 2 layers.
		assertTrue(xml, xml.contains("<originalDimensions height=\"640\" width=\"480\"/>"));
		assertTrue(xml, xml.contains("<pyramidDimensions height=\"1024\" width=\"1024\"/>"));
		assertTrue(xml, xml.contains("<layer count=\"3\"/>"));
		String json = text("json/" + key(png) + "/DETAILS?callback=f");
		assertTrue(json, json.endsWith("layerCount: 2, rotation: 0});"));
		// the whole photo in the 256-pixel tile of level 0, turned: 256x192 stands 192x256
		BufferedImage tile = picture(key(jpg) + "/x0y0l0.jpg");
		assertEquals(192, tile.getWidth());
		assertEquals(256, tile.getHeight());
		// the left half is red; turned 90 degrees clockwise it is the top
		assertTrue(new Color(tile.getRGB(96, 10)).getRed() > 200);
		assertTrue(new Color(tile.getRGB(96, 245)).getBlue() > 200);
		// the lower left tile of level 1 (512 pixels): the photo has only 250x250 pixels there
		BufferedImage png1 = picture(key(png) + "?L=1&X=0&Y=1");
		assertEquals(250, png1.getWidth());
		assertEquals(250, png1.getHeight());
		// Column 9 lies outside the tiles of level 1, so that tile is not found.
		assertEquals(404, get(key(png) + "/x9y0l1.jpg").getResponseCode());
		// reduced, the turned photo stands too
		BufferedImage reduced = picture(key(jpg) + "/REDUCED.JPG?sizeX=100&sizeY=100");
		// Fitted into 100 x 100, the turned 480 x 640 becomes 75 x 100.
		assertEquals(75, reduced.getWidth());
		assertEquals(100, reduced.getHeight());
	}

	@Test
	public void reducesPhotosAndCapsThemByTheSizeLimit() throws Exception
	{
		BufferedImage small = picture(key(png) + "/REDUCED.JPG?sizeX=100&sizeY=100");
		// tower.png, 300 x 500, fitted into 100 x 100 gives 60 x 100.
		assertEquals(60, small.getWidth());
		assertEquals(100, small.getHeight());
		File big = image(new File(dir, "wide.jpg"), 1600, 1200, "jpg");
		KPSService limited = open(sharerXml(false).replace("</Album>", "<Photo name=\"wide.jpg\" path=\"" + big.getPath() + "\"/></Album>"),
			"<DRMConfiguration DRMEnabled=\"1\" OriginalDownloadForbidden=\"1\" WatermarkEnabled=\"0\" "
				+ DrmSettingKeys.getInstance().qualitySliderKey + "=\"0\"/>");
		KPSService saved = service;
		service = limited;
		try
		{
			// With the quality slider at 0, the 1600 x 1200 photo comes back 640 x 480 even though
			// its full size is asked. Original downloads and zips are refused with 403, and the
			// listing says forbid.
			BufferedImage capped = picture(key(big) + "/REDUCED.JPG?sizeX=1600&sizeY=1200");
			assertEquals(640, capped.getWidth());
			assertEquals(480, capped.getHeight());
			assertEquals(403, get("?download=true&originals=true&photoId=" + key(big)).getResponseCode());
			assertEquals(403, get("?zip=true&originals=true&photoId=" + key(big)).getResponseCode());
			assertTrue(text("json/getalbums?callback=cb").contains("download: 'forbid'"));
		}
		finally
		{
			service = saved;
			limited.closeService();
		}
	}

	@Test
	public void peersGetPhotosCappedBySizeLimitToo() throws Exception
	{
		File big = image(new File(dir, "field.jpg"), 1600, 1200, "jpg");
		KPSService limited = open(sharerXml(false).replace("</Album>", "<Photo name=\"field.jpg\" path=\"" + big.getPath() + "\"/></Album>"),
			"<DRMConfiguration DRMEnabled=\"1\" OriginalDownloadForbidden=\"1\" WatermarkEnabled=\"0\" "
				+ DrmSettingKeys.getInstance().qualitySliderKey + "=\"0\"/>");
		try
		{
			// a peer's viewer asks for the picture in the size it shows it
			limited.getSendNodeSet();
			// A 1600 x 1600 request from a peer is capped too, to 640 x 480.
			BufferedImage capped = limited.getStaticConnection().getReduced(PhotoItem.keyForPath(big.getPath()), new Dimension(1600, 1600));
			assertEquals(640, capped.getWidth());
			assertEquals(480, capped.getHeight());
		}
		finally
		{
			limited.closeService();
		}
	}

	@Test
	public void downloadsOriginalsAndZips() throws Exception
	{
		HttpURLConnection c = get("?download=true&originals=true&photoId=" + key(png));
		assertArrayEquals(Files.readAllBytes(png.toPath()), body(c));
		assertTrue(c.getHeaderField("Content-Disposition").contains("tower.png"));
		// Without originals, the PNG comes back reduced, at its own width of 300.
		BufferedImage reduced = ImageIO.read(new ByteArrayInputStream(body(get("?download=true&photoId=" + key(png)))));
		assertEquals(300, reduced.getWidth());
		// Zip entries follow the order of the photoId list. Reduced entries are renamed to .jpg,
		// so tower.png becomes tower.jpg.
		ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(body(get("?zip=true&originals=true&photoId=" + key(jpg) + "," + key(png)))));
		ZipEntry first = zip.getNextEntry();
		assertEquals("beach.jpg", first.getName());
		assertArrayEquals(Files.readAllBytes(jpg.toPath()), zip.readAllBytes());
		assertEquals("tower.png", zip.getNextEntry().getName());
		assertNull(zip.getNextEntry());
		zip = new ZipInputStream(new ByteArrayInputStream(body(get("?zip=true&photoId=" + key(png)))));
		assertEquals("tower.jpg", zip.getNextEntry().getName());
		assertEquals(300, ImageIO.read(new ByteArrayInputStream(zip.readAllBytes())).getWidth());
	}

	@Test
	public void uploadsPhotosAndValidatesThem() throws Exception
	{
		byte[] data = Files.readAllBytes(png.toPath());
		String boundary = "XyZ";
		HttpURLConnection c = get("?upload=true");
		c.setDoOutput(true);
		c.setRequestMethod("POST");
		c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		OutputStream out = c.getOutputStream();
		// The multipart body is written by hand, with headers in ISO-8859-1 (one byte per
		// character). The part opens with "--" and the boundary, and the body ends with the
		// boundary followed by "--".
		out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"uploadfile\"; filename=\"up.png\"\r\n"
			+ "Content-Type: image/png\r\n\r\n").getBytes("ISO-8859-1"));
		out.write(data);
		out.write(("\r\n--" + boundary + "--\r\n").getBytes("ISO-8859-1"));
		out.close();
		String answer = new String(body(c), "UTF-8");
		assertTrue(answer, answer.contains("<upload status=\"success\""));
		// An upload lands in the account's photos folder.
		File uploaded = new File(new File(dir, "account"), "photos/up.png");
		assertArrayEquals(data, Files.readAllBytes(uploaded.toPath()));
		// %7C is "|". The answer must say validated="1", and up.png must be gone from the folder
		// afterwards.
		assertTrue(text("?upload=true&uploadvalidate=up.png%7Cnone.png").contains("validated=\"1\""));
		assertFalse(uploaded.exists());
	}

	@Test
	public void servesTheWebClientFiles() throws Exception
	{
		HttpURLConnection page = get("");
		assertTrue(new String(body(page), "UTF-8").contains("<html"));
		assertEquals("text/html; charset=UTF-8", page.getContentType());
		assertTrue(text("?image=style.css").contains("body"));
		HttpURLConnection icon = get("icon.png");
		icon.setRequestProperty("Accept-Encoding", "gzip");
		assertEquals("image/png", icon.getContentType());
		assertTrue(null != icon.getHeaderField("Expires"));
		// A path leading out of the web files' folder must get 404.
		assertEquals(404, get("?image=../KPSService.class").getResponseCode());
	}

	@Test
	public void describesTheContentForTheDirectory()
	{
		String data = service.getContentSearchData();
		// The count is 2 because both photos of Holiday are listed.
		assertTrue(data, data.contains("<album count=\"2\" name=\"Holiday\">"));
		assertTrue(data, data.contains("<item duid=\"" + key(png) + "\" name=\"tower.png\"/>"));
	}

	@Test
	public void drawsTheWatermarkOnServedImages() throws Exception
	{
		DrmSettingKeys keys = DrmSettingKeys.getInstance();
		KPSService marked = open(sharerXml(false), "<DRMConfiguration DRMEnabled=\"1\" OriginalDownloadForbidden=\"1\" WatermarkEnabled=\"1\" "
			+ keys.qualitySliderKey + "=\"5\" " + keys.watermarkTextKey + "=\"(c) alice\"/>");
		BufferedImage plain = ImageIO.read(jpg);
		KPSService saved = service;
		service = marked;
		try
		{
			BufferedImage stamped = picture(key(jpg) + "/REDUCED.JPG?sizeX=640&sizeY=480");
			assertEquals(640, stamped.getWidth());
			int changed = 0;
			for(int y = 0; y < 480; y += 4)
			{
				for(int x = 0; x < 640; x += 4)
				{
					// & 0xff takes the blue byte. Every fourth pixel in each direction gives 160 x
					// 120 = 19200 samples, and more than 50 of them must differ by over 40.
					changed += Math.abs((plain.getRGB(x, y) & 0xff) - (stamped.getRGB(x, y) & 0xff)) > 40 ? 1 : 0;
				}
			}
			assertTrue("watermark pixels: " + changed, changed > 50);
		}
		finally
		{
			service = saved;
			marked.closeService();
		}
	}

	@Test
	public void freesItsPhotoDataOnlyWhenIdle() throws Exception
	{
		// the thumbnails read ahead are kept in the account's cache folder
		File thumbnail = new File(dir, "account/cache/PhotoCache/" + key(png));
		for(int i = 0; i < 100 && false == thumbnail.isFile(); i++)
		{
			Thread.sleep(50);
		}
		assertTrue(thumbnail.isFile());
		text("getalbums");
		// The shared service has just answered a request, so freeResources must keep its
		// connection.
		service.getSendNodeSet();
		service.freeResources();
		assertTrue(null != service.getStaticConnection());
		KPSService idle = open(sharerXml(false), "");
		try
		{
			idle.getSendNodeSet();
			assertTrue(null != idle.getStaticConnection());
			// The idle service has served nothing. freeResources is retried until its connection
			// is freed, for up to about five seconds.
			for(int i = 0; i < 100 && idle.getStaticConnection() != null; i++)
			{
				idle.freeResources();
				Thread.sleep(50);
			}
			assertNull(idle.getStaticConnection());
		}
		finally
		{
			idle.closeService();
		}
	}
}
