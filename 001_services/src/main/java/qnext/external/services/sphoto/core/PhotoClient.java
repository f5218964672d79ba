package qnext.external.services.sphoto.core;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.SwingUtilities;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import qnext.external.services.common.base.AbstractClientService;
import qnext.external.services.common.base.KBaseClient;
import qnext.external.services.common.base.ServiceDataSource;
import qnext.external.services.common.command.Command;
import qnext.external.services.common.command.CommandTarget;
import qnext.external.services.common.data.NodeData;
import qnext.external.services.common.data.NodeKey;
import qnext.external.services.common.data.PropertyMap;
import qnext.external.services.common.data.node.NodeConstants;
import qnext.external.services.common.data.packet.BytesPacket;
import qnext.external.services.common.data.packet.PairPacket;
import qnext.external.services.common.network.Connection;
import qnext.external.services.common.network.DataSink;
import qnext.external.services.common.network.MessageHandler;
import qnext.external.services.develop.log.ErrorLog;
import qnext.external.services.lib.image.DecodedImage;
import qnext.external.services.lib.image.EncodedImage;
import qnext.external.services.lib.image.ImageFrame;
import qnext.external.services.lib.image.ImageMath;
import qnext.external.services.lib.image.ImageTransforms;
import qnext.external.services.lib.image.PyramidParam;
import qnext.external.services.lib.image.ImageRegion;
import qnext.external.services.lib.image.Picture;
import qnext.external.services.lib.image.TileLayout;
import qnext.external.services.lib.image.codec.ImageEncoder;
import qnext.external.services.lib.image.decoder.AbstractImageLoader;
import qnext.external.services.lib.image.decoder.ImageCache;
import qnext.external.services.lib.util.text.xml.XmlUtil;
import qnext.external.services.sphoto.KPSService;
import qnext.external.services.sphoto.core.photo.image.PhotoImage;
import qnext.external.services.sphoto.handler.ImageRotator;
import qnext.external.services.sphoto.core.results.photo.PhotoInfo;
import qnext.external.services.sphoto.core.sharing.StaticConnection;
import qnext.external.services.sphoto.core.sharing.model.SharerNode;
import qnext.external.services.sphoto.pan.view.TiledPhotoPanel;
import qnext.external.services.sphoto.sync.SyncCommandSender;
import qnext.external.services.sphoto.photo.model.item.PhotoItem;
import qnext.external.services.sphoto.ui.model.Photo;
import qnext.external.services.sphoto.view.ViewerLayoutState;
import qnext.external.services.sphoto.view.ViewerController;
import qnext.external.services.sphoto.viewer2.FilterView;
import qnext.external.services.sphoto.viewer2.ViewerContext;
import qnext.external.services.sphoto.viewer2.ViewerItem;
import qnext.services.api.BroadcastNode;
import qnext.services.api.CommonAPI;

/**
 * The photo service's end of the link with one peer thread. On the server it answers what the
 * peer's viewer asks: the library of shared albums, with each photo's properties, and the pictures
 * of the photos fitted to a size, within the owner's limits. On the client it builds the viewer in
 * the client's panel, asks for the library and loads the pictures of the peer's photos the viewer
 * shows over the link.
 * 
 * Each message is a pair packet telling what it is and the key of the photo it is about,
 * followed by a bytes packet with its data. The commands of synchronised viewing go the same way:
 * the server passes those of one viewer on to the others.
 */
public class PhotoClient extends KBaseClient implements MessageHandler, ViewerItem.Loader, CommandTarget
{
	/** The library of the shared albums; its data is the albums as XML **/
	public static final byte LIBRARY = 1;
	/** The picture of a photo; asked with the size it fits, answered as JPEG **/
	public static final byte PICTURE = 2;
	/**
	 * A tile of a photo's pyramid; asked with its level, column and row, answered with them
	 * followed by the tile as JPEG
	 **/
	public static final byte TILE = 3;
	/** A command of synchronised viewing; its data is the command serialised **/
	public static final byte SYNC = 4;
	/** The classes the commands of synchronised viewing are made of; no other is read **/
	private static final ObjectInputFilter SYNC_CLASSES = ObjectInputFilter.Config.createFilter(
		"qnext.external.services.common.command.Command;qnext.external.services.common.command.ActivityCommand;"
		+ "qnext.external.services.sphoto.core.command.ActionCommand;qnext.external.services.sphoto.core.command.ImageCommand;"
		+ "qnext.external.services.sphoto.core.command.PhotoStateCommand;qnext.external.services.sphoto.core.command.ValueCommand;"
		+ "qnext.external.services.common.data.value.Setting;qnext.external.services.lib.image.ImageRegion;"
		+ "java.awt.geom.Rectangle2D$Double;!*");

	private static final String ALBUM_TAG = "Album";
	private static final String PHOTO_TAG = "Photo";
	private static final String PROPERTY_TAG = "Property";

	private final Object parent;
	private ViewerController viewer;
	private String searchCriteria = "";
	/* the peer's photos the viewer shows, by key */
	private final Set peerPhotos = new HashSet();
	/* the items (with the region each asked for) waiting for a picture of the peer, by key */
	private final Map waiting = new HashMap();
	/* the items that asked for tiles of the peer's photo, and the tiles asked, by key */
	private final Map tiles = new HashMap();
	/* the open files of the photos of this computer the viewer shows */
	private final ImageCache files = new ImageCache();

	public PhotoClient(CommonAPI api, BroadcastNode node, Object parent)
	{
		super(api, node);
		this.parent = parent;
		setHandler(this);
		if(parent instanceof AbstractClientService)
		{
			// the client's end: its thread to the server is its channel, and the viewer is built
			// in the client's panel; the graph holds the panel, the api, the settings and this
			// client for the viewer to take
			getPeerEntry(false, node);
			AbstractClientService service = (AbstractClientService)parent;
			viewer = new ViewerController(getClass());
			viewer.getRegistry().register(service.component);
			viewer.getRegistry().register(api);
			viewer.getRegistry().register(this);
			if(null != service.getConfigurationStore())
			{
				register(service.getConfigurationStore().getClientServerConfig());
				register(service.getConfigurationStore().getCookieConfig());
			}
			viewer.build();
			send(LIBRARY, NodeConstants.ROOT_KEY, null);
		}
		else if(parent instanceof KPSService)
		{
			((KPSService)parent).getSynchronizableManager().add(this);
		}
	}

	public void destroy()
	{
		if(parent instanceof KPSService)
		{
			((KPSService)parent).getSynchronizableManager().remove(this);
		}
		super.destroy();
	}

	/**
	 * Sends a command of this viewer to the peer's.
	 */
	public boolean deliver(Command command)
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try
		{
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(command);
			out.close();
		}
		catch(IOException e)
		{
			ErrorLog.log(e);
			return false;
		}
		return send(SYNC, NodeConstants.ROOT_KEY, bytes.toByteArray());
	}

	private void register(Object object)
	{
		if(null != object)
		{
			viewer.getRegistry().register(object);
		}
	}

	/**
	 * The object this client was made for: the client service or the server service.
	 */
	public Object getParent()
	{
		return parent;
	}

	/**
	 * Keeps the text that the photos shown are searched by.
	 */
	public void search(String criteria)
	{
		searchCriteria = null == criteria ? "" : criteria;
	}

	private boolean send(byte kind, NodeKey key, byte[] data)
	{
		return getConnection().send(message(kind, key, data));
	}

	private static Object message(byte kind, NodeKey key, byte[] data)
	{
		BytesPacket bytes = new BytesPacket();
		bytes.setData(null == data ? new byte[0] : data);
		return new Object[] {new PairPacket(kind, new NodeData(key)), bytes};
	}

	public boolean onMessage(Connection source, ServiceDataSource session, int queryId, Object object)
	{
		if(false == object instanceof Object[] || 2 != ((Object[])object).length)
		{
			return false;
		}
		PairPacket pair = (PairPacket)((Object[])object)[0];
		byte[] data = ((BytesPacket)((Object[])object)[1]).getData();
		try
		{
			if(parent instanceof KPSService && SYNC == pair.getKind())
			{
				// a viewer's command goes on to the other viewers of the zone
				for(Iterator it = ((KPSService)parent).getSynchronizableManager().getItems().iterator(); it.hasNext();)
				{
					PhotoClient other = (PhotoClient)it.next();
					if(other != this)
					{
						other.getConnection().send(object);
					}
				}
				return true;
			}
			if(parent instanceof KPSService)
			{
				byte[] answer = answer((KPSService)parent, pair.getKind(), pair.getPayload().getKey(), data);
				return ((DataSink)source).sendOnChannel(queryId, message(pair.getKind(), pair.getPayload().getKey(), answer));
			}
			if(LIBRARY == pair.getKind())
			{
				showLibrary(XmlUtil.parse(new String(data, "UTF-8")));
			}
			else if(PICTURE == pair.getKind())
			{
				delivered(pair.getPayload().getKey(), data);
			}
			else if(TILE == pair.getKind())
			{
				deliveredTile(pair.getPayload().getKey(), data);
			}
			else if(SYNC == pair.getKind())
			{
				ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data));
				in.setObjectInputFilter(SYNC_CLASSES);
				final Command command = (Command)in.readObject();
				SwingUtilities.invokeLater(new Runnable()
				{
					public void run()
					{
						viewer.getProcessor().deliver(command);
					}
				});
			}
			return true;
		}
		catch(Exception e)
		{
			ErrorLog.log(e);
			return false;
		}
	}

	/**
	 * The server's answer to what the peer asked; empty when there is none.
	 */
	private static byte[] answer(KPSService service, byte kind, NodeKey key, byte[] data) throws UnsupportedEncodingException
	{
		service.getSendNodeSet();
		StaticConnection connection = service.getStaticConnection();
		if(null == connection)
		{
			return null;
		}
		if(LIBRARY == kind)
		{
			Element root = XmlUtil.createRoot("Library");
			for(Iterator a = connection.getRoot().getAlbums().iterator(); a.hasNext();)
			{
				SharerNode album = (SharerNode)a.next();
				Element albumElement = XmlUtil.addChild(root, ALBUM_TAG);
				albumElement.setAttribute("name", album.getName());
				for(Iterator p = album.getPhotos().iterator(); p.hasNext();)
				{
					PhotoItem photo = (PhotoItem)p.next();
					Element photoElement = XmlUtil.addChild(albumElement, PHOTO_TAG);
					photoElement.setAttribute("name", photo.getName());
					photoElement.setAttribute("path", photo.getPath());
					PhotoInfo info = connection.getInfo(photo.getKey());
					PropertyMap properties = (PhotoInfo.OK == info.getErrorCode()) ? info.getProperty() : photo;
					for(Iterator it = properties.iterator(); it.hasNext();)
					{
						Map.Entry e = (Map.Entry)it.next();
						Element property = XmlUtil.addChild(photoElement, PROPERTY_TAG);
						property.setAttribute("name", (String)e.getKey());
						property.setAttribute("value", (String)e.getValue());
					}
				}
			}
			return XmlUtil.toXmlString(root.getOwnerDocument()).getBytes("UTF-8");
		}
		if(PICTURE == kind)
		{
			int size = Integer.parseInt(new String(data, "UTF-8"));
			BufferedImage image = connection.getReduced(key, new Dimension(size, size));
			return null == image ? null : ImageEncoder.encode(image).toByteArray();
		}
		if(TILE == kind)
		{
			EncodedImage tile = connection.getTile(key, Picture.tile(data[0], data[1], data[2]));
			if(null == tile || null == tile.getBytes())
			{
				return null;
			}
			byte[] answer = new byte[3 + tile.getBytes().length];
			System.arraycopy(data, 0, answer, 0, 3);
			System.arraycopy(tile.getBytes(), 0, answer, 3, tile.getBytes().length);
			return answer;
		}
		return null;
	}

	/**
	 * Shows the photos of the peer's albums in the viewer, each with the properties the peer gave.
	 */
	private void showLibrary(Document library)
	{
		List photos = new LinkedList();
		for(Node a = library.getDocumentElement().getFirstChild(); null != a; a = a.getNextSibling())
		{
			for(Node p = a.getFirstChild(); null != p; p = p.getNextSibling())
			{
				Element photoElement = (Element)p;
				PhotoItem photo = new PhotoItem(photoElement.getAttribute("name"), photoElement.getAttribute("path"));
				for(Node n = photoElement.getFirstChild(); null != n; n = n.getNextSibling())
				{
					photo.put(((Element)n).getAttribute("name"), ((Element)n).getAttribute("value"));
				}
				synchronized(this)
				{
					peerPhotos.add(photo.getKey());
				}
				photos.add(photo);
			}
		}
		getViewerContext().addPhotos(photos);
	}

	public ViewerContext getViewerContext()
	{
		return (null == viewer) ? null : (ViewerContext)viewer.getSourceRegistry().lookup(ViewerContext.class);
	}

	/**
	 * Loads the picture of the item's photo of the peer fitted to the region's size: it is asked
	 * for over the link. A photo of this computer is read from its file.
	 */
	public void load(ViewerItem item, ImageRegion region)
	{
		NodeKey key = item.getPhotoItem().getKey();
		TiledPhotoPanel panel = item.getPhotoPanel();
		AbstractImageLoader file = peerPhotos.contains(key) ? null : open(item.getPhotoItem());
		SyncCommandSender sender = (null == getViewerContext()) ? null : getViewerContext().getCommandSender();
		if(null != panel && region == panel.getCurrentImage() && null != sender && sender.isActive())
		{
			// the part of the photo the zoom view shows goes to the peer's viewer, which follows it
			sender.sendImage(0, region);
		}
		if(null != panel && panel.getSettings().hasSize() && (peerPhotos.contains(key) || null != file))
		{
			// the zoom panel draws tiles over the whole photo, which all the item's views get: the
			// picture unturned, as the thumbnail cell turns it
			loadTiles(item, key, region, file);
			boolean across = 90 == panel.getSettings().getRotationDegree() % 180;
			region = new ImageRegion(ImageMath.boundsForAspect(across ? (double)panel.getSettings().getHeight() / panel.getSettings().getWidth()
				: (double)panel.getSettings().getWidth() / panel.getSettings().getHeight()), TileLayout.TILE_SIZE);
		}
		if(null != file)
		{
			// the slideshow's panel asks for the photo as it is turned: the whole picture is turned
			// and cut, as the peer's
			int rotation = FilterView.MODE_PRELOAD == item.getMode() ? item.getPhotoImage().getInt(PhotoImage.ROTATION, 0) : 0;
			EncodedImage[] picture = file.extractRoi(new ImageRegion[] {(0 < rotation) ? new ImageRegion(ImageMath.boundsForAspect(
				(double)file.getWidth() / file.getHeight()), region.getZoom()) : region}, null, null);
			if(null != picture && 0 < picture.length)
			{
				if(0 < rotation)
				{
					picture[0].setData(ImageRotator.rotate(picture[0].getBytes(), rotation));
					BufferedImage shown = picture[0].getImage();
					picture[0].setData(cut(shown, region, Math.max(shown.getWidth(), shown.getHeight())));
				}
				item.deliver(new DecodedImage(Picture.thumbnail(), region, picture[0]));
			}
			return;
		}
		synchronized(this)
		{
			if(false == peerPhotos.contains(key))
			{
				return;
			}
			List items = (List)waiting.get(key);
			if(null == items)
			{
				items = new LinkedList();
				waiting.put(key, items);
			}
			items.add(new Object[] {item, region});
		}
		send(PICTURE, key, String.valueOf(Math.max(1, region.getZoom())).getBytes());
	}

	/**
	 * Asks for the tiles of the pyramid level that draws the region at its size, those not asked
	 * since the level was last changed; the photo's zoom panel gets them. Those of a photo of this
	 * computer are read from its file.
	 */
	private void loadTiles(ViewerItem item, NodeKey key, ImageRegion region, AbstractImageLoader file)
	{
		TiledPhotoPanel panel = item.getPhotoPanel();
		PyramidParam pyramid = TileLayout.PYRAMID;
		byte level = (byte)Math.min(pyramid.levelForSize(region.getResolution(), region.getResolution()),
			TileLayout.forSize(panel.getSettings().getWidth(), panel.getSettings().getHeight()).getLevel());
		int count = pyramid.columnsAtLevel(level);
		Rectangle2D.Double bounds = region.getBounds();
		// the region is of the photo as it is turned, the tiles of the photo as it is: those that
		// hold some of it
		double w = (double)panel.getSettings().getWidth() / panel.getSettings().getMaxDimension();
		double h = (double)panel.getSettings().getHeight() / panel.getSettings().getMaxDimension();
		boolean across = 90 == panel.getSettings().getRotationDegree() % 180;
		bounds = (Rectangle2D.Double)ImageTransforms.turnBounds(bounds, (360 - panel.getSettings().getRotationDegree()) % 360, w, h)
			.createIntersection(new Rectangle2D.Double(0, 0, across ? h : w, across ? w : h));
		int fromX = Math.max(0, (int)Math.floor(bounds.x * count));
		int fromY = Math.max(0, (int)Math.floor(bounds.y * count));
		int toX = Math.min(count - 1, (int)Math.ceil((bounds.x + bounds.width) * count) - 1);
		int toY = Math.min(count - 1, (int)Math.ceil((bounds.y + bounds.height) * count) - 1);
		for(int x = fromX; x <= toX; x++)
		{
			for(int y = fromY; y <= toY; y++)
			{
				synchronized(this)
				{
					Object[] asked = (Object[])tiles.get(key);
					// the zoom panel draws the tiles of the level it got last: those of another
					// level are asked again
					if(null == asked || asked[0] != item || false == asked[2].equals(Byte.valueOf(level)) || asked[3] != item.getPhotoPanel())
					{
						asked = new Object[] {item, new HashSet(), Byte.valueOf(level), item.getPhotoPanel()};
						tiles.put(key, asked);
					}
					if(false == ((Set)asked[1]).add(Picture.tile(level, (byte)x, (byte)y)))
					{
						continue;
					}
				}
				if(null == file)
				{
					send(TILE, key, new byte[] {level, (byte)x, (byte)y});
					continue;
				}
				EncodedImage[] tile = file.extractRoi(new ImageRegion[] {pyramid.toTileInfo(Picture.tile(level, (byte)x, (byte)y))}, null, null);
				if(null != tile && 0 < tile.length && null != tile[0].getBytes())
				{
					byte[] data = new byte[3 + tile[0].getBytes().length];
					data[0] = level;
					data[1] = (byte)x;
					data[2] = (byte)y;
					System.arraycopy(tile[0].getBytes(), 0, data, 3, tile[0].getBytes().length);
					deliveredTile(key, data);
				}
			}
		}
	}

	/**
	 * A view starts on the item's photo: a photo of this computer gets its size from its file.
	 */
	public void reset(ViewerItem item)
	{
		if(false == peerPhotos.contains(item.getPhotoItem().getKey()))
		{
			open(item.getPhotoItem());
		}
	}

	/**
	 * The opened file of the photo of this computer, its size put in the photo's properties; null
	 * when it cannot be read.
	 */
	private AbstractImageLoader open(PhotoItem photo)
	{
		try
		{
			AbstractImageLoader image = files.load(photo.getPath());
			photo.put("Width [Pixels]", image.getWidth());
			photo.put("Height [Pixels]", image.getHeight());
			photo.put(PhotoImage.ROTATION, photo.getInt(PhotoImage.ROTATION, 0));
			return image;
		}
		catch(Exception e)
		{
			ErrorLog.log(e);
			return null;
		}
	}

	/**
	 * A tile of the peer's photo arrived: it goes to the item that asked for it, filled out to
	 * the whole tile where the photo ends inside it.
	 */
	private void deliveredTile(NodeKey key, byte[] data)
	{
		Object[] asked;
		synchronized(this)
		{
			asked = (Object[])tiles.get(key);
		}
		if(null == asked || null == data || 3 >= data.length)
		{
			return;
		}
		Picture tile = Picture.tile(data[0], data[1], data[2]);
		EncodedImage encoded = new EncodedImage();
		encoded.setData(Arrays.copyOfRange(data, 3, data.length));
		BufferedImage image = encoded.getImage();
		if(null == image)
		{
			return;
		}
		TiledPhotoPanel panel = ((ViewerItem)asked[0]).getPhotoPanel();
		if(null == panel)
		{
			return;
		}
		// a tile of a level finer than the photo has the photo's own pixels
		int side = Math.min(TileLayout.TILE_SIZE, (int)Math.ceil((double)Math.max(panel.getSettings().getWidth(),
			panel.getSettings().getHeight()) / TileLayout.PYRAMID.columnsAtLevel(tile.getLevel())));
		if(side > image.getWidth() || side > image.getHeight())
		{
			BufferedImage whole = new BufferedImage(side, side, BufferedImage.TYPE_INT_RGB);
			whole.getGraphics().drawImage(image, 0, 0, null);
			encoded.setData(whole);
		}
		if(0 < panel.getSettings().getRotationDegree())
		{
			// the zoom panel places the tiles as the photo is turned and draws them as they come
			encoded.setData(ImageRotator.rotate(ImageEncoder.encode(encoded.getImage()).toByteArray(), panel.getSettings().getRotationDegree()));
		}
		ViewerLayoutState state = new ViewerLayoutState(tile, TileLayout.PYRAMID.toTileInfo(tile), encoded);
		state.setFrame(new ImageFrame(TileLayout.PYRAMID));
		state.setPhoto(new Photo(0, 1, 1));
		((ViewerItem)asked[0]).deliver(state);
	}

	/**
	 * The picture of the region of the photo, whose bounds count in lengths of the photo's longer
	 * side, drawn with that side the given length; what lies outside the photo stays clear.
	 */
	private static BufferedImage cut(BufferedImage image, ImageRegion region, int side)
	{
		Rectangle2D.Double bounds = region.getBounds();
		double scale = (double)side / Math.max(image.getWidth(), image.getHeight());
		BufferedImage result = new BufferedImage(Math.max(1, (int)Math.round(bounds.width * side)),
			Math.max(1, (int)Math.round(bounds.height * side)), BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = result.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g.drawImage(image, (int)Math.round(-bounds.x * side), (int)Math.round(-bounds.y * side),
			(int)Math.round(image.getWidth() * scale), (int)Math.round(image.getHeight() * scale), null);
		g.dispose();
		return result;
	}

	/**
	 * A picture of the peer arrived: the items waiting for it get it.
	 */
	private void delivered(NodeKey key, byte[] data)
	{
		List items;
		synchronized(this)
		{
			items = (List)waiting.remove(key);
		}
		if(null == items || null == data || 0 == data.length)
		{
			return;
		}
		EncodedImage picture = new EncodedImage();
		picture.setData(data);
		BufferedImage image = picture.getImage();
		if(null == image)
		{
			return;
		}
		for(Iterator it = items.iterator(); it.hasNext();)
		{
			Object[] waiter = (Object[])it.next();
			ImageRegion region = (ImageRegion)waiter[1];
			EncodedImage encoded = new EncodedImage();
			BufferedImage shown = image;
			int rotation = ((ViewerItem)waiter[0]).getPhotoImage().getInt(PhotoImage.ROTATION, 0);
			if(FilterView.MODE_PRELOAD == ((ViewerItem)waiter[0]).getMode() && 0 < rotation)
			{
				// the slideshow's panel asks for the photo as it is turned and draws the picture as it comes
				encoded.setData(ImageRotator.rotate(data, rotation));
				shown = encoded.getImage();
			}
			encoded.setData(cut(shown, region, Math.max(shown.getWidth(), shown.getHeight())));
			((ViewerItem)waiter[0]).deliver(new DecodedImage(Picture.thumbnail(), region, encoded));
		}
	}

}
