/*
 * Serves a photo library over HTTP: album lists and album contents as XML or as a JSONP-style
 * script, image tiles, reduced images, pyramid descriptions, single downloads, streamed zip
 * archives, uploads and bundled resources. handleRequest routes by URL path first and hands
 * anything it does not match to the base handler. getRequestType and dispatch map request
 * parameters to the same handler methods through numeric codes. Image data is fetched by wrapping
 * a request object in a RequestEnvelope, enqueuing it on the shared requestQueue, polling until it
 * reports done, then releasing its nodes. Album and photo lookups read the Album passed to
 * setLibrary, so it must be set before those requests arrive; uploads need setUidDirectory.
 */
package qnext.external.services.sphoto.handler;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Pattern;

import org.w3c.dom.Element;

import qnext.client.http.HTTPConnect;
import qnext.client.http.Part;
import qnext.external.services.common.ServiceConstant;
import qnext.external.services.common.data.NodeKey;
import qnext.external.services.common.data.PropertyMap;
import qnext.external.services.common.data.RequestEnvelope;
import qnext.external.services.common.data.queue.RequestQueue;
import qnext.external.services.common.data.send.SendNodeSet;
import qnext.external.services.common.http.HttpHandler;
import qnext.external.services.common.http.HttpRequest;
import qnext.external.services.common.http.HttpResponse;
import qnext.external.services.develop.log.ErrorLog;
import qnext.external.services.lib.archive.zip.ZipWriter;
import qnext.external.services.lib.image.ImageTransforms;
import qnext.external.services.lib.image.Picture;
import qnext.external.services.lib.image.PyramidData;
import qnext.external.services.lib.image.PyramidParam;
import qnext.external.services.lib.image.codec.ImageEncoder;
import qnext.external.services.lib.util.text.FileProbe;
import qnext.external.services.lib.util.text.escape.Escaper;
import qnext.external.services.lib.util.text.xml.XmlUtil;
import qnext.external.services.sphoto.KPSService;
import qnext.external.services.sphoto.core.PhotoConstants;
import qnext.external.services.sphoto.core.results.PhotoImageResult;
import qnext.external.services.sphoto.core.results.photo.PhotoInfo;
import qnext.external.services.sphoto.core.results.photo.PhotoResult;
import qnext.external.services.sphoto.core.results.photo.PhotoSource;
import qnext.external.services.sphoto.dialogs.KPSPropertiesDialog;
import qnext.external.services.sphoto.handler.requests.PhotoImageRequest;
import qnext.external.services.sphoto.handler.requests.PhotoInfoRequest;
import qnext.external.services.sphoto.handler.requests.ReducedImageRequest;
import qnext.external.services.sphoto.watermark.ConfigDataClass;
import qnext.external.services.sphoto.library.tree.nodes.Album;
import qnext.external.services.sphoto.photo.model.item.PhotoItem;
import qnext.external.services.sphoto.viewer2.ImageLayout;
import qnext.external.services.sphoto.view.settings.ViewDefaults;
import qnext.services.api.CommonAPI;
import qnext.services.api.ResourceAPI;

/**
 * Each public handler builds a PhotoResponder from a type code and a payload. Streaming handlers
 * write to the connection themselves and then return an empty reply.
 */
public final class PhotoHandler extends HttpHandler implements RequestCodes
{
    /**
     * Element and attribute names for the XML replies only. The script replies use their own
     * literal keys, and some differ from these: aspectRatio instead of aspect, tileDimensions
     * instead of tile.
     */
    private static final String ALBUMS_TAG = "albums";
    private static final String ALBUM_TAG = "album";
    private static final String PHOTO_TAG = "photo";
    private static final String NAME_ATTR = "name";
    private static final String SIZE_ATTR = "size";
    private static final String DUID_ATTR = "duid";
    private static final String ASPECT_ATTR = "aspect";
    private static final String RESOLUTION_ATTR = "resolution";
    private static final String DATE_MODIFIED_ATTR = "dateModified";
    private static final String BIT_DEPTH_ATTR = "bitDepth";
    private static final String META_TAG = "meta";

    private static final String PYRAMID_TAG = "pyramid";
    private static final String DESCRIPTION_TAG = "description";
    private static final String TILE_TAG = "tile";
    private static final String LAYER_TAG = "layer";
    private static final String PYRAMID_DIMENSIONS_TAG = "pyramidDimensions";
    private static final String ORIGINAL_DIMENSIONS_TAG = "originalDimensions";
    private static final String WIDTH_ATTR = "width";
    private static final String HEIGHT_ATTR = "height";
    private static final String COUNT_ATTR = "count";

    /**
     * Names and values for the reply to an upload or an upload validation.
     */
    private static final String UPLOAD_TAG = "upload";
    private static final String VALIDATED_ATTR = "validated";
    private static final String STATUS_ATTR = "status";
    private static final String SUCCESS_VALUE = "success";
    private static final String FAIL_VALUE = "fail";

    /**
     * Attribute on the album-list root (or key in its script form) reporting whether original
     * downloads are refused.
     */
    private static final String DOWNLOAD_ATTR = "download";
    private static final String ALLOW_VALUE = "allow";
    private static final String FORBID_VALUE = "forbid";

    /**
     * Base folder under which uploads are written to and deleted from a "photos" subfolder. It
     * stays null until setUidDirectory is called.
     */
    private String uidDirectory = null;

    /**
     * Supplies the SendNodeSet for every fetch, the DRM configuration that can override output
     * sizes, and the resource hook used by sendingResource.
     */
    private KPSService kpsService;
    /**
     * Shared by every fetch this handler makes. Each request object is built with this queue and
     * then enqueued on it.
     */
    private RequestQueue requestQueue;

    /**
     * Root whose getAlbums list is the source for every album listing and every duid lookup.
     */
    private Album library;
    /**
     * When true, requests for original files in getDownload and getZip return FORBIDDEN, and album
     * lists report "forbid".
     */
    private boolean downloadForbidden;
    /**
     * Passed as the third argument of every RequestEnvelope this handler creates.
     */
    private static final boolean ENABLED = true;

    /**
     * Creates its own RequestQueue, so queued work is not shared with other handler instances. It
     * also registers the style sheet and application name used by the base handler.
     */
    public PhotoHandler(KPSService kpsService, CommonAPI serviceAPI)
    {
        super(serviceAPI);
        this.kpsService = kpsService;
        requestQueue = new RequestQueue();
        styleSheets.add("style.css");
        appName = "QnextPhoto";
    }

    public void setLibrary(Album library)
    {
        this.library = library;
    }

    public void setDownloadForbidden(boolean downloadForbidden)
    {
        this.downloadForbidden = downloadForbidden;
    }

    /**
     * The first non-null value is kept. Setting the same value again does nothing, and a different
     * value throws IllegalArgumentException. While the field is still null, any call, including
     * one with null, replaces it.
     */
    public void setUidDirectory(String uidDir)
    {
        if (null != this.uidDirectory)
        {
            if (false == this.uidDirectory.equals(uidDir))
            {
                throw new IllegalArgumentException("Try to set a new uid directoty in KPSHTTPServer");
            }
        }
        else
        {
            this.uidDirectory = uidDir;
        }
    }

    /**
     * Reads the named file from the "http/" resource folder of KPSService. A name containing a
     * ".." segment yields a null payload instead of a lookup.
     */
    public PhotoResponder serveResource(PhotoRequest request)
    {
        String resource = request.getImage();
        byte[] retval = null;
        if (isInsideResourceFolder(resource))
        {
            retval = ResourceAPI.getServiceResource(KPSService.class, "http/"+resource);
        }
        return new PhotoResponder(108, retval);
    }

    /**
     * A null name counts as inside. Otherwise the name is rejected if any segment equals "..". For
     * example, "img/../x.png" and "img\..\x.png" both return false, while "img/x..png" returns
     * true.
     */
    private static boolean isInsideResourceFolder(String resource)
    {
        if (null == resource)
        {
            return true;
        }
        // Splits on both forward and back slashes, so either separator style is checked.
        for (String segment : resource.split("[/\\\\]"))
        {
            if ("..".equals(segment))
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns fixed closing markup (a hidden div, a console div, then the closing body and html
     * tags). The request is not read.
     */
    public String renderPage(PhotoRequest request)
    {
        StringBuffer retval = new StringBuffer();
        retval.append("<div id='d1' visible='false' class='h2Bkgnd'></div>");
        retval.append("<div id='console' style='margin-top: 600'></div>");
        retval.append("</body></html>");

        return retval.toString();
    }

    /**
     * Blocks the calling thread until the info request finishes and returns its result cast to
     * PhotoInfo. getAlbum, getPyramidDetails and the zip thread all rely on this synchronous
     * behaviour.
     */
    public PhotoInfo fetchPhoto(SendNodeSet send, NodeKey nodeKey)
    {
        PhotoInfoRequest photoInfoRequest = new PhotoInfoRequest(requestQueue, send);
        RequestEnvelope photoInfoPack = new RequestEnvelope(nodeKey, photoInfoRequest, ENABLED);
        requestQueue.enqueue(send, photoInfoPack);
        // isDone is polled outside the monitor, and each pass waits at most 20 ms. The loop ends
        // only when the request reports done, whether or not anyone calls notify.
        while (false == photoInfoRequest.isDone())
        {
            synchronized (photoInfoRequest)
            {
                try
                {
                    photoInfoRequest.wait(20L);
                }
                catch (InterruptedException e)
                {
                    // An interrupt is logged and the loop keeps polling, so interruption does not
                    // end the wait.
                    ErrorLog.error(e);
                }
            }
        }
        return (PhotoInfo) photoInfoRequest.getResult();
    }

    /**
     * Lists every album with its photo count. For a script request with callback cb, one album
     * "Trip" of 3 photos gives cb({download: 'allow',albums: [{name: 'Trip', size: 3}]});
     */
    public PhotoResponder getAlbums(PhotoRequest req)
    {
        // Any request that is not a JSON request gets XML, so XML is the default format.
        boolean makeXmlResponse = (false == (req.isJsonRequest()));
        Element root = null;
        StringBuffer jsonBuffer = null;
        if (makeXmlResponse)
        {
            root = XmlUtil.createRoot(ALBUMS_TAG);
        }
        else
        {
            jsonBuffer = new StringBuffer();
            // The reply is the callback name followed by an object literal in parentheses, so the
            // client receives a function call rather than bare JSON.
            jsonBuffer.append(req.getCallback());
            jsonBuffer.append("({");
        }

        String downloadVal;
        if (true==downloadForbidden)
        {
            downloadVal = FORBID_VALUE;
        }
        else
        {
            downloadVal = ALLOW_VALUE;
        }

        if (makeXmlResponse)
        {
            root.setAttribute(DOWNLOAD_ATTR, downloadVal);
        }
        else
        {
            jsonBuffer.append("download: '");
            jsonBuffer.append(downloadVal);
            jsonBuffer.append("',");
        }

        if (false == makeXmlResponse)
        {
            jsonBuffer.append("albums: [");
        }

        boolean firstAlbum = true;
        for (Album album : (List<Album>) library.getAlbums())
        {
            Element albumElement = null;

            if (makeXmlResponse)
            {
                albumElement = XmlUtil.addChild(root, ALBUM_TAG);
            }
            else
            {
                // A comma is written before every album except the first, which keeps the array
                // literal well formed.
                if (false == firstAlbum)
                {
                    jsonBuffer.append(",");
                }
                firstAlbum = false;
            }
            String albumName;

            if (makeXmlResponse)
            {
                // Names are escaped for the target format: XML escaping for attributes, script
                // escaping for values inside single quotes.
                albumName = Escaper.escapeXml(album.getName());
                albumElement.setAttribute(NAME_ATTR, albumName);
            }
            else
            {
                albumName = Escaper.escapeJs(album.getName());
                jsonBuffer.append("{name: '");
                jsonBuffer.append(albumName);
                jsonBuffer.append("'");
            }

            int albumSize = album.getPhotos().size();
            if (makeXmlResponse)
            {
                albumElement.setAttribute(SIZE_ATTR, String.valueOf(albumSize));
            }
            else
            {
                jsonBuffer.append(", size: ");
                jsonBuffer.append(albumSize);
                jsonBuffer.append("}");
            }
        }
        if (false == makeXmlResponse)
        {
            // Closes the albums array, the object literal and the callback call. The XML branch
            // needs no closing because the DOM is serialized whole.
            jsonBuffer.append("]});");
        }
        if (makeXmlResponse)
        {
            return new PhotoResponder(SEND_XML, XmlUtil.toXmlString(root.getOwnerDocument()));
        }
        return new PhotoResponder(SEND_SCRIPT, jsonBuffer);
    }

    /**
     * Collects photos from every album whose name equals albumName. If several albums share that
     * name, their photos are concatenated in library order.
     */
    public Vector getAlbumPhotos(String albumName)
    {
        Vector result = new Vector();
        for (Album album : (List<Album>) library.getAlbums())
        {
            if (albumName.equals(album.getName()))
            {
                for (PhotoItem photoItem : (List<PhotoItem>) album.getPhotos())
                {
                    result.add(photoItem);
                }
            }
        }
        return result;
    }

    /**
     * Lists the photos of the album named by the name parameter, each with its name and duid.
     * Aspect ratio, resolution and byte size are added when the request asks for them. An unknown
     * name yields an empty photo list rather than an error.
     */
    public PhotoResponder getAlbum(PhotoRequest req)
    {
        boolean makeXmlResponse = (false == (req.isJsonRequest()));
        String nameParam = req.getName();
        Element root = null;
        StringBuffer jsonBuffer = null;
        if (makeXmlResponse)
        {
            root = XmlUtil.createRoot(ALBUM_TAG);
        }
        else
        {
            jsonBuffer = new StringBuffer();
            jsonBuffer.append(req.getCallback());
            jsonBuffer.append("({");
        }
        String albumName;
        if (makeXmlResponse)
        {
            albumName = Escaper.escapeXml(nameParam);
            root.setAttribute(NAME_ATTR, albumName);
        }
        else
        {
            albumName = Escaper.escapeJs(nameParam);
            jsonBuffer.append("name: '");
            jsonBuffer.append(albumName);
            jsonBuffer.append("', photos: [");
        }

        boolean requireAspectRatio = req.isRequireAspectRatio();

        boolean firstPhoto = true;
        // Every album with a matching name contributes, so duplicate names merge into one list.
        for (Album album : (List<Album>) library.getAlbums())
        {
            if (album.getName().equals(nameParam))
            {
                for (PhotoItem photo : (List<PhotoItem>) album.getPhotos())
                {
                    Element photoElement = null;
                    if (makeXmlResponse)
                    {
                        photoElement = XmlUtil.addChild(root, PHOTO_TAG);
                    }
                    else
                    {
                        // The firstPhoto flag is shared across all matching albums, so commas stay
                        // correct when several albums contribute.
                        if (false == firstPhoto)
                        {
                            jsonBuffer.append(",");
                        }
                        firstPhoto = false;
                    }
                    String photoName;
                    if (makeXmlResponse)
                    {
                        photoName = Escaper.escapeXml(photo.getName());
                        photoElement.setAttribute(NAME_ATTR, photoName);
                    }
                    else
                    {
                        photoName = Escaper.escapeJs(photo.getName());
                        jsonBuffer.append("{name: '");
                        jsonBuffer.append(photoName);
                        jsonBuffer.append("'");
                    }

                    String duid = photo.getKey().toString();
                    if (makeXmlResponse)
                    {
                        photoElement.setAttribute(DUID_ATTR, duid);
                    }
                    else
                    {
                        jsonBuffer.append(",duid: '");
                        jsonBuffer.append(duid);
                        jsonBuffer.append("'");
                    }

                    // Each photo then costs one blocking fetchPhoto round trip through the queue,
                    // so the listing takes time in proportion to the album size.
                    if (requireAspectRatio)
                    {
                        PhotoInfo response = fetchPhoto(kpsService.getSendNodeSet(), photo.getKey());
                        ImageLayout imageParam = new ImageLayout();
                        // A failed load is only logged; the scale and dimensions that follow are
                        // still read from imageParam.
                        if (false == imageParam.load(response.getProperty(), true))
                        {
                            ErrorLog.error("imageParam.init returned false", ErrorLog.ErrorLevel.ERROR, false);
                        }
                        String ratio = Double.toString(imageParam.getScale());
                        if (makeXmlResponse)
                        {
                            photoElement.setAttribute(ASPECT_ATTR, ratio);
                        }
                        else
                        {
                            jsonBuffer.append(",aspectRatio: ");
                            jsonBuffer.append(ratio);
                        }
                        // Resolution is the longer side. For example, a 4000 by 3000 image reports
                        // 4000.
                        int resolution = Math.max(imageParam.getWidth(), imageParam.getHeight());
                        ratio = Integer.toString(resolution);
                        if (makeXmlResponse)
                        {
                            photoElement.setAttribute(RESOLUTION_ATTR, ratio);
                        }
                        else
                        {
                            jsonBuffer.append(",resolution: ");
                            jsonBuffer.append(ratio);
                        }
                        // Photos without a "Size [Bytes]" property report -1.
                        long size = response.getProperty().getLong("Size [Bytes]", -1L);
                        String sizeStr = String.valueOf(size);
                        if (makeXmlResponse)
                        {
                            photoElement.setAttribute(SIZE_ATTR, sizeStr);
                        }
                        else
                        {
                            jsonBuffer.append(",size: ");
                            jsonBuffer.append(sizeStr);
                        }
                    }
                    if (false == makeXmlResponse)
                    {
                        jsonBuffer.append("}");
                    }
                }
            }
        }
        if (makeXmlResponse)
        {
            String xmlString = XmlUtil.toXmlString(root.getOwnerDocument());
            return new PhotoResponder(SEND_XML, xmlString);
        }
        // The script reply is closed here, after the loop; the XML reply returned above needs no
        // closing text.
        jsonBuffer.append("]});");
        return new PhotoResponder(SEND_SCRIPT, jsonBuffer);
    }

    /**
     * The photo id from the request path is tried first, then the photo id parameter. Returns null
     * when neither is present or no photo has that duid.
     */
    public PhotoItem findPhoto(PhotoRequest req)
    {
        PhotoItem photo = null;
        String duid = req.getPhotoId();
        if (null == duid)
        {
            duid = req.getPhotoIdParam();
        }
        if (null != duid)
        {
            photo = findPhotoByDuid(duid);
        }
        return photo;
    }

    /**
     * The duid must be a decimal long; otherwise Long.parseLong throws NumberFormatException. A
     * miss is logged at debug level and returns null.
     */
    private PhotoItem findPhotoByDuid(String duid)
    {
        NodeKey photoCenter = new NodeKey(Long.parseLong(duid));
        ErrorLog.debug("Search for photo with duid: "+photoCenter);
        PhotoItem photo = library.findNode(photoCenter);
        if(null == photo)
        {
            ErrorLog.debug("Can't find photo with duid: "+photoCenter);
        }
        return photo;
    }

    /**
     * Fetches the image bytes of one photo, optionally limited to one tile region, and turns them
     * by the photo's RotationDegree before replying with code 102.
     */
    public PhotoResponder getPhotoImage(PhotoRequest req)
    {
        PhotoItem photo = findPhoto(req);
        NodeKey imageCenter = photo.getKey();
        int rotation = photo.getInt("RotationDegree", 0);
        
        SendNodeSet send = kpsService.getSendNodeSet();
        PhotoImageRequest photoImageRequest = new PhotoImageRequest(requestQueue, send);
        // Without a tile no regions are set, so the request runs with whatever default
        // PhotoImageRequest uses.
        Picture tile = req.getTile();
        if (null != tile)
        {
            Collection regionsToDo = new LinkedList();
            regionsToDo.add(tile);
            photoImageRequest.setRegions(regionsToDo);
        }
        RequestEnvelope photoImagePack = new RequestEnvelope(imageCenter, photoImageRequest, ENABLED);
        requestQueue.enqueue(send, photoImagePack);
        // The monitor is held for the whole wait loop, unlike fetchPhoto, which re-enters it on
        // each pass.
        synchronized (photoImageRequest)
        {
            while (false == photoImageRequest.isDone())
            {
                try
                {
                    photoImageRequest.wait(20L);
                }
                catch (InterruptedException e)
                {
                    ErrorLog.error(e);
                }
            }
        }
        Object response = photoImageRequest.getResult();
        // An Integer result is the failure case and becomes NOT_FOUND. Any other result is cast to
        // PhotoResult.
        if (response instanceof Integer)
        {
            return new PhotoResponder(NOT_FOUND, null);
        }
        PhotoResult photoResult = (PhotoResult) response;
        byte[] bytesImg = photoResult.getImageData().getBytes();
        // Rotation is applied to the encoded bytes after the fetch, so the fetch itself always
        // asks for the unturned image.
        if (0 != rotation)
        {
            bytesImg = ImageRotator.rotate(bytesImg, rotation);
        }

        // Releases the source request's node, if there is one, before the request's own node, and
        // then destroys the request. getPhotoImage and renderReduced both do this after each
        // fetch.
        PhotoImageRequest imageRequest = photoImageRequest.getSourceRequest();
        if (null != imageRequest)
        {
            PhotoSource photoSrc = imageRequest.getSource();
            if (null != photoSrc)
            {
                imageRequest.release(photoSrc.getDuid());
            }
        }
        photoImageRequest.release(imageCenter);
        photoImageRequest.destroy();
        return new PhotoResponder(102, bytesImg);
    }

   /**
    * Size comes from the request's x and y unless DRM is enabled, in which case the configured
    * size replaces both.
    */
   public PhotoResponder getReducedImage(PhotoRequest req)
   {
       PhotoItem photo = findPhoto(req);
       NodeKey imageCenter = photo.getKey();
       Integer x = req.getSizeX();
       Integer y = req.getSizeY();

       ConfigDataClass configuration = kpsService.getDRMConfiguration();
       if(configuration.isEnabled())
       {
           Dimension dim = configuration.getSize();
           x = dim.width;
           y = dim.height;
       }
       byte[] bytesImg = renderReduced(imageCenter, x, y);
       return new PhotoResponder(105, bytesImg);
   }

   /**
    * Fetches a scaled copy of the photo at imageCenter, encodes it, and returns the bytes turned
    * by the photo's RotationDegree. getReducedImage, getDownload and the zip thread all use it.
    */
   public byte[] renderReduced(NodeKey imageCenter, int x, int y)
   {
       SendNodeSet send = kpsService.getSendNodeSet();
       PhotoItem photo = library.findNode(imageCenter);
       // A key that is not in the library is rendered with no rotation.
       int rotation = (null == photo) ? 0 : photo.getInt("RotationDegree", 0);
       ReducedImageRequest reducedImageRequest = new ReducedImageRequest(requestQueue, send);
       // a photo turned a quarter is read unturned: its width fits the height asked for
       reducedImageRequest.setSize(90 == rotation % 180 ? new Dimension(y, x) : new Dimension(x, y));
       RequestEnvelope photoImagePack = new RequestEnvelope(imageCenter, reducedImageRequest, ENABLED);
       requestQueue.enqueue(send, photoImagePack);
       while (false == reducedImageRequest.isDone())
       {
           synchronized (reducedImageRequest)
           {
               try
               {
                   reducedImageRequest.wait(20L);
               }
               catch (InterruptedException e)
               {
                   ErrorLog.error(e);
               }
           }
       }
       // The reduced image is encoded with ImageEncoder before the request's nodes are released.
       PhotoImageResult photoImageResult = (PhotoImageResult) reducedImageRequest.getResult();
       ByteArrayOutputStream scaledImage = ImageEncoder.encode(photoImageResult.getReducedData().getImage());

       PhotoImageRequest imageRequest = reducedImageRequest.getSourceRequest();
       if (null != imageRequest)
       {
           PhotoSource photoSrc = imageRequest.getSource();
           if (null != photoSrc)
           {
               imageRequest.release(photoSrc.getDuid());
           }
       }
       reducedImageRequest.release(imageCenter);
       reducedImageRequest.destroy();
       // The fetch asked for the swapped size, so turning the result back produces the requested
       // orientation. For example, x=800, y=600 and rotation 90 fetch a 600 by 800 image, and a
       // quarter turn lays it out 800 wide.
       return (0 == rotation) ? scaledImage.toByteArray() : ImageRotator.rotate(scaledImage.toByteArray(), rotation);
   }

    /**
     * Describes the tile pyramid of one photo: top-layer size, original size, tile size and layer
     * count. With more=true in the XML form it also adds name, size, duid, modification date, bit
     * depth and metadata. All sizes are reported after the photo's rotation.
     */
    public PhotoResponder getPyramidDetails(PhotoRequest req)
    {
        boolean makeXmlResponse = (false == (req.isJsonRequest()));
        PhotoItem photo = findPhoto(req);
        SendNodeSet send = kpsService.getSendNodeSet();
        PhotoInfo response = fetchPhoto(send, photo.getKey());
        // A missing reply or any error code returns NOT_FOUND before the pyramid data is read.
        if ((null == response) || response.getErrorCode() != PhotoInfo.OK)
        {
            return new PhotoResponder(NOT_FOUND, null);
        }

        PyramidData dziData = response.getPyramidData();
        PyramidParam ip = dziData.getParams();

        ImageLayout imageParam = new ImageLayout();
        PropertyMap props = response.getProperty();
        int rotation = photo.getInt("RotationDegree", 0);
        AffineTransform rotationTransform = null;
        imageParam.load(props, false);
        Element root = null;
        StringBuffer jsonBuffer = null;
        if (makeXmlResponse)
        {
            root = XmlUtil.createRoot(PYRAMID_TAG);
        }
        else
        {
            jsonBuffer = new StringBuffer();
            jsonBuffer.append(req.getCallback());
            jsonBuffer.append("({");
        }
        // The last layer, at index layerCount-1, is taken as the largest, and its pixel size is
        // reported as the pyramid dimensions.
        int maxLayer = dziData.getLayerCount();
        int maxWidth = ip.pixelWidthAt((byte) (maxLayer - 1));
        int maxHeight = ip.pixelHeightAt((byte) (maxLayer - 1));
        // Sizes are replaced by the bounds of the rotated rectangle. A quarter turn maps a 4000 by
        // 3000 rectangle onto one 3000 wide and 4000 high.
        if(0 != rotation)
        {
            rotationTransform = AffineTransform.getRotateInstance(Math.toRadians(rotation));
            Rectangle rotatedBounds = ImageTransforms.getBounds(rotationTransform, maxWidth, maxHeight);
            maxWidth = rotatedBounds.width;
            maxHeight = rotatedBounds.height;
        }

        if (makeXmlResponse)
        {
            Element pyramidDimensions = XmlUtil.addChild(root, PYRAMID_DIMENSIONS_TAG);
            pyramidDimensions.setAttribute(WIDTH_ATTR, String.valueOf(maxWidth));
            pyramidDimensions.setAttribute(HEIGHT_ATTR, String.valueOf(maxHeight));
        }
        else
        {
            jsonBuffer.append("pyramidDimensions: {width: ");
            jsonBuffer.append(maxWidth);
            jsonBuffer.append(", height: ");
            jsonBuffer.append(maxHeight);
            jsonBuffer.append("}, ");
        }

        // Original dimensions come from the property map; missing keys give 0.
        int originalWidth = props.getInt("Width [Pixels]", 0);
        int originalHeight = props.getInt("Height [Pixels]", 0);
        if(0 != rotation)
        {
            rotationTransform = AffineTransform.getRotateInstance(Math.toRadians(rotation));
            Rectangle rotatedBounds = ImageTransforms.getBounds(rotationTransform, originalWidth, originalHeight);
            originalWidth = rotatedBounds.width;
            originalHeight = rotatedBounds.height;
        }

        if (makeXmlResponse)
        {
            Element originalDimensions = XmlUtil.addChild(root, ORIGINAL_DIMENSIONS_TAG);
            originalDimensions.setAttribute(WIDTH_ATTR, String.valueOf(originalWidth));
            originalDimensions.setAttribute(HEIGHT_ATTR, String.valueOf(originalHeight));
        }
        else
        {
            jsonBuffer.append("originalDimensions: {width: ");
            jsonBuffer.append(originalWidth);
            jsonBuffer.append(", height: ");
            jsonBuffer.append(originalHeight);
            jsonBuffer.append("}, ");
        }

        int tileWidth = ip.getTileWidth();
        int tileHeight = ip.getTileHeight();
        // rotationTransform was assigned in both earlier rotation branches, so it is non-null
        // whenever this branch runs.
        if(0 != rotation)
        {
            Rectangle rotatedBounds = ImageTransforms.getBounds(rotationTransform, tileWidth, tileHeight);
            tileWidth = rotatedBounds.width;
            tileHeight = rotatedBounds.height;
        }

        if (makeXmlResponse)
        {
            Element tileElement = XmlUtil.addChild(root, TILE_TAG);
            tileElement.setAttribute(WIDTH_ATTR, String.valueOf(tileWidth));
            tileElement.setAttribute(HEIGHT_ATTR, String.valueOf(tileHeight));
        }
        else
        {
            jsonBuffer.append("tileDimensions: {width: ");
            jsonBuffer.append(tileWidth);
            jsonBuffer.append(", height: ");
            jsonBuffer.append(tileHeight);
            jsonBuffer.append("}, ");
        }

        if (makeXmlResponse)
        {
            Element layerElement = XmlUtil.addChild(root, LAYER_TAG);
            layerElement.setAttribute(COUNT_ATTR, String.valueOf(maxLayer));
        }
        else
        {
            jsonBuffer.append("layerCount: ");
            jsonBuffer.append(maxLayer);
        }

        // The description block is produced only in the XML form; a script request ignores the
        // flag.
        String moreString = req.getFalseValue();
        if (null != moreString && moreString.equals("true") && makeXmlResponse)
        {
            Element descriptionElement = XmlUtil.addChild(root, DESCRIPTION_TAG);
            String value = Escaper.escapeXml(props.getString("Name"));
            descriptionElement.setAttribute(NAME_ATTR, value);
            value = props.getString("Size [Bytes]");
            descriptionElement.setAttribute(SIZE_ATTR, value);
            value = photo.getKey().toString();
            descriptionElement.setAttribute(DUID_ATTR, value);
            long time = props.getLongValue("DateModified");
            value = new Date(time).toString();
            descriptionElement.setAttribute(DATE_MODIFIED_ATTR, value);
            value = props.getString("BitDepth");
            descriptionElement.setAttribute(BIT_DEPTH_ATTR, value);

            Element metaElement = null;

            // Every property with a non-null value and a key outside KPSPropertiesDialog.alExclude
            // becomes a meta child holding key and value.
            for (Map.Entry pair : (Iterable<Map.Entry>) props)
            {
                String key = (String) pair.getKey();
                String val = (String) pair.getValue();
                if(null == val)
                    continue;
                if (null != key && false == KPSPropertiesDialog.alExclude.contains(key))
                {
                    metaElement = XmlUtil.addChild(descriptionElement, META_TAG);
                    metaElement.setAttribute("key", key);
                    metaElement.setAttribute("value", val);
                }
            }
        }
        // Rotation appears only in the script form, and the callback call is closed here.
        if(false == makeXmlResponse)
        {
            jsonBuffer.append(", rotation: ");
            jsonBuffer.append(rotation);
            jsonBuffer.append("});");
        }
        if (makeXmlResponse)
        {
            String xmlString = XmlUtil.toXmlString(root.getOwnerDocument());
            // The XML form replies with code 106, the same code getRequestType returns for pyramid
            // requests, while the other XML replies use SEND_XML.
            return new PhotoResponder(106, xmlString);
        }
        return new PhotoResponder(SEND_SCRIPT, jsonBuffer);
    }

    /**
     * Handles two cases. A validation request carries a "|"-separated list of names; matching
     * files in the photos folder are deleted and the number deleted is reported. A file upload is
     * written into the photos folder. If the request has neither, this returns null.
     */
    public PhotoResponder handleUpload(PhotoRequest req)
    {
        String validate = req.getUploadValidate();
        if (null != validate)
        {
            // For example, "a.jpg|b/c.jpg" is checked as a.jpg and c.jpg, because only the last
            // path element of each name is kept.
            String[] photos = validate.split("\\|");
            int count = 0;
            File photoDir = new File(new File(uidDirectory), "photos");
            for (int i=0 ; i<photos.length ; i++)
            {
                File photo = new File(photos[i]);
                // Only successful deletes are counted, so names with no matching file are not
                // included in the validated count.
                if (true == new File(photoDir, photo.getName()).delete())
                {
                    count++;
                }
            }
            Element uploadElement = XmlUtil.createRoot(UPLOAD_TAG);
            uploadElement.setAttribute(VALIDATED_ATTR, Integer.toString(count));
            String xmlString = XmlUtil.toXmlString(uploadElement.getOwnerDocument());
            return new PhotoResponder(130, xmlString);
        }

        // Reports success or fail inside an html/body/upload document, so the client can read the
        // status from an HTML reply.
        Part upload = (Part) req.getUploadFile();
        if (null != upload)
        {
            Element htmlRoot = XmlUtil.createRoot("html");
            Element body = XmlUtil.addChild(htmlRoot, "body");
            Element uploadElement = XmlUtil.addChild(body, UPLOAD_TAG);
            boolean isSuccess = false;
            String contentType = upload.getContentType();
            // Only parts whose content type starts with "image/" are written; any other type is
            // reported as fail without touching disk.
            if (contentType.startsWith("image/"))
            {
                File photoDir = new File(new File(uidDirectory), "photos");
                // The photos folder is created on first upload; the result of mkdirs is not
                // checked, and a failure shows up later in writeFile.
                if (false == photoDir.exists())
                {
                    photoDir.mkdirs();
                }
                String filename = upload.getFilename();
                // only the last path element of the client supplied name is used
                File image = new File(photoDir, new File(filename).getName());
                // The part's bytes are not copied out; they are located by start offset and length
                // inside the whole request body.
                isSuccess = PhotoHandler.writeFile(image, req.getBody(), upload.getStart(), upload.getLength());
            }
            if (true == isSuccess)
            {
                uploadElement.setAttribute(STATUS_ATTR, SUCCESS_VALUE);
            }
            else
            {
                uploadElement.setAttribute(STATUS_ATTR, FAIL_VALUE);
            }
            String xmlString = XmlUtil.toXmlString(uploadElement.getOwnerDocument());
            return new PhotoResponder(130, xmlString);
        }
        return null;
    }

    /**
     * Writes data[start..start+length) to the file and returns whether the write and flush
     * completed. IO failures are logged and return false, and the stream is closed in every case.
     */
    private static boolean writeFile(File image, byte[] data, int start, int length)
    {
        if (null == image || null == data)
        {
            throw new IllegalArgumentException("File name or bytes is null - not allowed!");
        }
        // For example, with a 100-byte body, start 10 and length 95 end at 105, so nothing is
        // written and false is returned.
        if (start+length > data.length)
        {
            return false;
        }
        FileOutputStream out = null;
        try
        {
            out = new FileOutputStream(image);
            out.write(data, start, length);
            out.flush();
            return true;
        }
        catch (FileNotFoundException e)
        {
            ErrorLog.error(e, ErrorLog.ErrorLevel.ERROR);
        }
        catch (IOException e)
        {
            ErrorLog.error(e, ErrorLog.ErrorLevel.ERROR);
        }
        finally
        {
            if (null != out)
            {
                try
                {
                    out.close();
                }
                catch (IOException e)
                {
                    ErrorLog.error(e, ErrorLog.ErrorLevel.ERROR);
                }
            }
        }
        return false;
    }

    /**
     * Sends one photo. A reduced copy is used unless originals are requested; originals are
     * refused while downloads are forbidden. The body is written straight to the connection, so
     * the returned reply carries no data.
     */
    public PhotoResponder getDownload(PhotoRequest req)
    {
        boolean originals = req.isOriginals();

        if (true == originals && downloadForbidden)
        {
            return new PhotoResponder(FORBIDDEN, null);
        }

        if (false == originals)
        {
            PhotoItem photo = findPhoto(req);
            NodeKey primaryCenter = photo.getKey();
            int x = 0;
            int y = 0;

            // The reduced size is the DRM size when DRM is enabled, otherwise
            // ViewDefaults.DOWNLOAD_SIZE.
            ConfigDataClass configuration = kpsService.getDRMConfiguration();
            if(configuration.isEnabled())
            {
                Dimension dim = configuration.getSize();
                x = dim.width;
                y = dim.height;
            }
            else
            {
                x = ViewDefaults.DOWNLOAD_SIZE.width;
                y = ViewDefaults.DOWNLOAD_SIZE.height;
            }

            byte[] bytesImg = renderReduced(primaryCenter, x, y);
            Long length = new Long(bytesImg.length);
            Object[] params = {length, photo.getName()};

            // The header reply goes out first, carrying the byte length and the photo name. The
            // body then follows as SEND_BYTES chunks.
            PhotoResponder initialResponse = new PhotoResponder(SEND_ORIGINAL, params);
            initialResponse.send(req.getConnection());
            try
            {
                streamData(req.getConnection(), new ByteArrayInputStream(bytesImg), false);
            }
            catch (IOException e)
            {
                // A streaming failure is only logged; the empty reply is returned either way.
                ErrorLog.error(e);
            }
            return new PhotoResponder(SEND_EMPTY, null);
        }
        else
        {
            // Originals are streamed from the photo's file path through sendFile.
            PhotoItem photo = findPhoto(req);
            String path = photo.getPath();
            File image = new File(path);
            return sendFile(req.getConnection(), image);
        }
    }

    /**
     * Zips the photos whose duids are listed, separated by commas, in the photo id parameter. With
     * originals the entries are the photo files; otherwise they are node keys rendered as reduced
     * images while the archive is written.
     */
    public PhotoResponder getZip(PhotoRequest req)
    {

        String photoId = req.getPhotoIdParam();
        ErrorLog.debug("-> Request Zip: "+photoId);

        boolean originals = req.isOriginals();
        if (true == originals && downloadForbidden)
        {
            return new PhotoResponder(FORBIDDEN, null);
        }

        String arrPhotos[] = photoId.split(",");
        List photos = new ArrayList(arrPhotos.length);
        for (int i = 0; i < arrPhotos.length; i++)
        {
            if (originals)
            {
                // For originals each duid is resolved through the library now, before any
                // streaming starts.
                PhotoItem photo = findPhotoByDuid(arrPhotos[i]);
                String path = photo.getPath();
                photos.add(new File(path));
            }
            else
            {
                photos.add(NodeKey.fromString(arrPhotos[i]));
            }
        }

        // The current time in milliseconds serves as the zip name in logs and in the thread name.
        String zipName = String.valueOf(new Date().getTime());

        if(false == photos.isEmpty())
        {
            ZipSource zip = new ZipSource(photos, originals);
            ErrorLog.debug("<- Response Zip: zipped "+photos.size()+" items");
            return sendZip(req, zipName, zip);
        }
        else
        {
            return new PhotoResponder(NOT_FOUND, null);
        }
    }

    /**
     * Connects a producer thread to the caller through a pipe. The thread writes the archive into
     * the pipe while the caller reads it and sends chunks with code 114, so the archive is never
     * held whole in memory.
     */
    private PhotoResponder sendZip(PhotoRequest req, final String zipName, final ZipSource zipSource)
    {
        if (zipSource == null)
        {
            String msg = "Could not find an entry for the zipped file: " + zipName;
            ErrorLog.error(msg, ErrorLog.ErrorLevel.WARNING, true);
            return new PhotoResponder(116, msg);
        }

        // If the pipe cannot be created, the reply is code 116 with the exception message and no
        // thread is started.
        final PipedInputStream in;
        final PipedOutputStream out;
        try
        {
            in = new PipedInputStream();
            out = new PipedOutputStream(in);
        }
        catch (IOException e)
        {
            ErrorLog.error(e, ErrorLog.ErrorLevel.ERROR);
            return new PhotoResponder(116, e.getMessage());
        }
        // Set by the sender when the client stops accepting chunks; the producer checks it before
        // each entry and then stops.
        final AtomicBoolean shutdown = new AtomicBoolean(false);
        // builds the zip on its own thread, the caller streams it from the pipe
        Runnable processor = new Runnable()
        {
            public void run()
            {
                try
                {
                    ZipWriter zipMaker = ZipWriter.create((OutputStream) out);
                    for (int i = 0, size=zipSource.entries.size(); i< size; i++)
                    {
                        if(shutdown.get())
                            return;
                        if(zipSource.isFileSource())
                        {
                            zipMaker.addFile((File) zipSource.entries.get(i));
                        }
                        else
                        {
                            // Reduced entries are built one at a time: their name and date come
                            // from fetchPhoto and their bytes from renderReduced, all on the zip
                            // thread.
                            NodeKey photoOfInterest = (NodeKey) zipSource.entries.get(i);
                            SendNodeSet send = kpsService.getSendNodeSet();
                            PhotoInfo response = fetchPhoto(send, photoOfInterest);
                            PropertyMap props = response.getProperty();
                            String photoName = props.getString("Name");
                            // Photos with no DateModified property are stamped with the current
                            // time.
                            Long lastModified = props.getLong("DateModified", System.currentTimeMillis());
                            int x = 0;
                            int y = 0;
                            ConfigDataClass configuration = kpsService.getDRMConfiguration();
                            if(configuration.isEnabled())
                            {
                                Dimension dim = configuration.getSize();
                                x = dim.width;
                                y = dim.height;
                            }
                            else
                            {
                                x = ViewDefaults.DOWNLOAD_SIZE.width;
                                y = ViewDefaults.DOWNLOAD_SIZE.height;
                            }


                            byte[] bytesImg = renderReduced(photoOfInterest, x, y);
                            InputStream in = new ByteArrayInputStream(bytesImg);
                            // The entry name is the photo name with a .jpg extension applied
                            // through FileProbe, matching the encoded output of renderReduced.
                            zipMaker.addEntry(FileProbe.withExtension(photoName, ".jpg"), in, lastModified);
                        }
                    }
                    zipMaker.finish();
                    ErrorLog.debug("<- Response Donwload zipped file: "+zipName+" finished zipping.");
                }
                catch (IOException e)
                {
                    // Once the sender has given up it closes its end of the pipe, so the write
                    // errors that follow are expected and not logged.
                    if(false == shutdown.get())
                        ErrorLog.error(e, ErrorLog.ErrorLevel.WARNING);
                }
                finally
                {
                    try
                    {
                        // Closing the write end lets the reader reach end of stream, so streamData
                        // in the caller can return.
                        out.close();
                    }
                    catch (IOException e)
                    {
                        ErrorLog.error(e , ErrorLog.ErrorLevel.ERROR);
                    }
                }
            }
        };

        Thread asyncZip = new Thread(processor, "Qnext zipping zip- " + zipName + " thread");
        asyncZip.start();
        // The header has no known length (getSize returns -1) and uses the fixed archive name from
        // ZipSource.
        Object[] params = {zipSource.getSize(), zipSource.getFileName()};
        PhotoResponder initialResponse = new PhotoResponder(SEND_CHUNKED, params);
        initialResponse.send(req.getConnection());
        PhotoResponder response = null;
        try
        {
            boolean isSuccess = false;
            try
            {
                // Runs on the request thread and reads from the pipe until the producer closes it
                // or a send fails.
                isSuccess = streamData(req.getConnection(), in, true);
                ErrorLog.debug("<- Response Donwload zipped file: "+zipName+" finished sending.  isSuccess: "+isSuccess);
            }
            catch (IOException e)
            {
                ErrorLog.error(e, ErrorLog.ErrorLevel.ERROR);
                // A read error replies with code 115, the same code as a completed stream.
                return new PhotoResponder(115, null);
            }

            if (true == isSuccess)
            {
                response = new PhotoResponder(115, null);
            }
            else
            {
                // A failed send stops the producer at its next entry check and leaves nothing more
                // to send.
                shutdown.set(true);
                response = new PhotoResponder(SEND_EMPTY, null);
            }
        }
        finally
        {
            try
            {
                // Closing the read end also makes any pending write on the zip thread fail, which
                // unblocks it when it is stuck on a full pipe.
                in.close();
            }
            catch (IOException e)
            {
                ErrorLog.error(e, ErrorLog.ErrorLevel.ERROR);
            }
        }
        return response;
    }

    /**
     * The list of zip entries, all Files or all NodeKeys, plus the flag telling which kind it
     * holds. sendZip's thread casts each entry according to that flag.
     */
    private static class ZipSource
    {
        private static final String DEFAULT_ZIP_NAME = "QnextPhotoShare.zip";
        private final List entries;
        private final boolean fromFiles;

        public ZipSource(List entries, boolean fromFiles)
        {
            this.entries = entries;
            this.fromFiles = fromFiles;
        }

        /**
         * Always returns -1; no byte count is known before the archive is written.
         */
        public Long getSize()
        {
            return -1l;
        }

        public String getFileName()
        {
            return DEFAULT_ZIP_NAME;
        }

        public boolean isFileSource()
        {
            return fromFiles;
        }
    }

    /**
     * The file is opened before any header is sent, so a missing file produces code 116 and not a
     * partial download. After the header, which carries the length and name, the contents are
     * streamed and an empty reply is returned.
     */
    private PhotoResponder sendFile(HTTPConnect conn, File image)
    {
        FileInputStream in = null;
        try
        {
            in = new FileInputStream(image);
        }
        catch (FileNotFoundException e)
        {
            ErrorLog.error(e, ErrorLog.ErrorLevel.ERROR);
            return new PhotoResponder(116, e.getMessage());
        }

        long length = image.length();
        Object[] params = {length, image.getName()};
        PhotoResponder initialResponse = new PhotoResponder(SEND_ORIGINAL, params);
        initialResponse.send(conn);

        try
        {
            try
            {
                // An empty file sends only the header.
                if (length > 0)
                {
                    streamData(conn, in, false);
                }
            }
            catch (IOException e)
            {
                ErrorLog.error(e, ErrorLog.ErrorLevel.ERROR);
            }
        }
        finally
        {
            try
            {
                // A close failure is ignored, since the reply has already been sent.
                in.close();
            }
            catch (IOException e)
            {
            }
        }
        ErrorLog.debug("<- Response Donwload: "+image+" total length="+length);
        return new PhotoResponder(SEND_EMPTY, null);
    }

    /**
     * Copies the stream to the connection in chunks of up to 8192 bytes, using code 114 for zip
     * data and SEND_BYTES otherwise. Returns false as soon as a send fails; read errors propagate
     * as IOException.
     */
    private boolean streamData(HTTPConnect conn, InputStream in, boolean isZip) throws IOException
    {
        PhotoResponder chunkResp;
        byte[] buff = new byte[8192];
        int rc = 0;
        while ((rc = in.read(buff)) != -1)
        {
            byte[] chunk;
            // A short read is copied into an exact-size array, so a 100-byte read sends 100 bytes,
            // not 8192. A full read hands over buff itself, which the next read overwrites once
            // send has returned.
            if (rc < buff.length)
            {
                chunk = new byte[rc];
                System.arraycopy(buff, 0, chunk, 0, chunk.length);
            }
            else
            {
                chunk = buff;
            }
            if (isZip)
            {
                chunkResp = new PhotoResponder(114, chunk);
            }
            else
            {
                chunkResp = new PhotoResponder(SEND_BYTES, chunk);
            }
            boolean isSuccess = chunkResp.send(conn);
            if (false == isSuccess) return false;
        }
        return true;
    }

    /**
     * The order of checks decides the type. A pyramid parameter wins outright. Then either size
     * parameter selects 105. Without sizes the next checks run in order: name 0, image 108, init
     * 2, photo=true 1, zip 120, download 110, upload 130. Anything else, with or without a tile,
     * is 102.
     */
    @Override
    protected int getRequestType(HttpRequest _req)
    {
        PhotoRequest req = (PhotoRequest) _req;
        if (null != req.getPyramid())
        {
            return 106;
        }

        Integer x = req.getSizeX();
        Integer y = req.getSizeY();

        if (null == x && null == y)
        {
            if (null != req.getParam("name"))
            {
                return 0;
            }
            if(null != req.getImage())
            {
                return 108;
            }
            if (null != req.getInit())
            {
                return 2;
            }
            String photoNum = req.getPhoto();
            if (null != photoNum)
            {
                // Only the exact string "true" selects 1; any other photo value falls through to
                // the later checks.
                if ("true".equals(photoNum))
                {
                	return 1;
                }
            }
            if (null != req.getZip())
            {
                return 120;
            }
            if (null != req.getDownload())
            {
            	return 110;
            }
            if (req.isUpload())
            {
                return 130;
            }
            if (null != req.getTile())
            {
                return 102;
            }
            return 102;
        }
        return 105;
    }

    @Override
    public HttpRequest createRequest(HTTPConnect c, int requestType)
    {
        return new PhotoRequest(c);
    }

    @Override
    public HttpResponse createResponse(int responseType, Object data)
    {
        return new PhotoResponder(responseType, data);
    }

    /**
     * Maps each code from getRequestType to its handler; both 1 and 106 lead to getPyramidDetails.
     * An unlisted code returns null.
     */
    @Override
    public HttpResponse dispatch(HttpRequest _req)
    {
        PhotoRequest req = (PhotoRequest) _req;
        int requestType = getRequestType(req);
        switch (requestType)
        {
        case 2:
            return getAlbums(req);
        case 0:
            return getAlbum(req);
        case 1:
            return getPyramidDetails(req);
        case 102:
            return getPhotoImage(req);
        case 105:
            return getReducedImage(req);
        case 106:
            return getPyramidDetails(req);
        case 110:
        	return getDownload(req);
        case 120:
        	return getZip(req);
        case 130:
            return handleUpload(req);
        case 108:
            return serveResource(req);    
        }
        return null;
    }

    @Override
    protected ServiceConstant getServiceInfo()
    {
        return PhotoConstants.getInstance();
    }

    @Override
    protected void sendingResource(HTTPConnect hc, String name)
    {
        kpsService.sendingResource(hc, name);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected Class getServiceClass()
    {
        return KPSService.class;
    }

    private static final boolean ALWAYS_TRUE = true;

    /**
     * Path routing runs before the base handler. A path segment of 18 digits selects the photo
     * endpoints by suffix, compared without regard to case: DETAILS gives the pyramid, REDUCED.JPG
     * the reduced image, anything else the full image. Other paths are checked for album calls.
     */
    @Override
    protected HttpResponse handleRequest(HttpRequest _req)
    {
        String reqStr = _req.getPath();
        PhotoRequest req = (PhotoRequest) _req;

        HttpResponse response = null;

        if (PHOTO_PATH_PATTERN.matcher(reqStr).find())
        {
            String reqUpperString = reqStr.toUpperCase();
            if (true == reqUpperString.endsWith("DETAILS"))
            {
                response = getPyramidDetails( req );
            }
            else
                if (true == reqUpperString.endsWith("REDUCED.JPG"))
                {
                    response = getReducedImage(req);
                }
                else
                {
                    response = getPhotoImage(req);
                }
        }
        else
        {
            String reqUpperString = reqStr.toUpperCase();
            // /GETALBUMS must be tested before /GETALBUM, because every path containing the first
            // also contains the second.
            if (reqUpperString.contains("/GETALBUMS"))
            {
                response = getAlbums(req);
            }
            else
                if (reqUpperString.contains("/GETALBUM"))
                {
                    response = getAlbum(req);
                }
        }
        // Only paths that none of these branches handled, or whose handler returned null, reach
        // the base handler.
        if (null == response)
        {
             response = super.handleRequest(_req);
        }
        return response;
    }

    /**
     * Used with find, so it matches a slash followed by 18 digits anywhere in the path. For
     * example, "/123456789012345678/reduced.jpg" matches, while a 17-digit segment does not.
     */
    public static final String PHOTO_PATH_REGEX = "/[0-9]{18}/*";
    public static final Pattern PHOTO_PATH_PATTERN = Pattern.compile(PHOTO_PATH_REGEX);

}
