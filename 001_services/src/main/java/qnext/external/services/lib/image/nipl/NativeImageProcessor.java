package qnext.external.services.lib.image.nipl;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferByte;
import java.awt.image.DataBufferInt;
import java.awt.image.IndexColorModel;
import java.awt.image.WritableRaster;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import qnext.external.services.lib.image.BufferPool;
import qnext.external.services.lib.image.EncodedImage;
import qnext.external.services.lib.image.ImageRegion;
import qnext.external.services.lib.image.format.ColorFormat;
import qnext.external.services.lib.image.format.ImageFormat;
import qnext.external.services.lib.image.format.ImageTypeMapper;
import qnext.external.services.lib.image.format.SampleType;
import qnext.external.services.lib.external.util.lifecycle.Destroyable;

/**
 * Contains base methods to work with the image manipulations.
 */
public class NativeImageProcessor implements Destroyable {
	private static final List SUPPORTED_TYPES;
	private static final int DEFAULT_FLAGS = 0;
	private static final byte[] EMPTY_DATA = null;

	static {
		// Only 24-bit BGR and 32-bit ABGR (plain or premultiplied) byte layouts are passed without
		// conversion; every other non-indexed type is redrawn as TYPE_3BYTE_BGR first.
		SUPPORTED_TYPES = Arrays.asList(new Integer[] { new Integer(BufferedImage.TYPE_3BYTE_BGR),
				new Integer(BufferedImage.TYPE_4BYTE_ABGR), new Integer(BufferedImage.TYPE_4BYTE_ABGR_PRE) });
	}

	protected ImageInput input = null;
	private NativeGraph nativeImage = null;
	private int destroyState = 0;
	private OutputImages outputs;

	/**
	 * Constructor
	 */
	public NativeImageProcessor() {
        // Without the native library nativeImage stays null, so every later call that reaches it
        // fails with a NullPointerException instead of a NiplException.
        if (true == JniClass.isLibLoaded()) {
            try {
                nativeImage = new JniGraphImage();
            } catch (NiplException ex) {
                ex.printStackTrace();
                nativeImage = null;
            }
        }
	}

	/**
	 * Returns the image input - interface to access input parameters of the processed image.
	 * @return input object
	 * @throws IllegalStateException if the input image was not yet set (processImage() or processFile() was not called)
	 */
	public ImageInput getInput() throws IllegalStateException {
		if (null == input) {
			throw new IllegalStateException("Nipl input was not initialized yet!");
		}
		return input;
	}

    public int getFormatCode() throws NiplException {
        return 5;
    }

	/**
	 * Returns the color format of the input image.
	 */
	public ColorFormat getInputType() throws NiplException {
		return getInput().getInputType();
	}


	public void destroy() {
		// First call moves the state from 0 to 1 and goes on to release; a later call sees 1 and
		// returns, so resources are released at most once.
		if (0 == destroyState) {
			synchronized (this) {
				if (0 == destroyState) {
					destroyState = 1;
				}
			}
		}
		else if (1 == destroyState)	{
			return;
		}
		if (null != outputs) {
			outputs.clearImages();
			outputs = null;
		}
		if (null != input) {
			input.destroy();
			input = null;
		}
		// Not null-checked: this throws if the native graph was never created in the constructor.
		nativeImage.destroy();
		nativeImage = null;
	}

	/**
	 * Processes the input image. If the image is of wrong type, it will be converted to the proper one.
	 * Converted image will be processed, but the underlying structure will not be saved.
	 * @param inImage Source image.
	 * @throws NiplException in case of an error
	 */
	public void processImage(BufferedImage inImage) throws NiplException {
		final int width = inImage.getWidth();
		final int height = inImage.getHeight();
		//handling different color models...
		BufferedImage img = inImage;
        // Indexed is decided from the caller's image before conversion, so the palette is read
        // from the converted image's IndexColorModel, which is also indexed.
        boolean indexed = false;
        ColorModel cm = img.getColorModel();
        if(cm instanceof IndexColorModel) {
            indexed = true;
        }
		
        ProcessingRequest request;
		// Conversion makes a new image; its raster is handed to the native side for this call only
		// and is not kept.
		if (true == needsConversion(inImage)) {
			img = convertImage(inImage);
			cm = img.getColorModel();
		}
		
		final WritableRaster wRaster = img.getRaster();
		final DataBuffer dbuf = wRaster.getDataBuffer();
		final Dimension inSize = new Dimension(width, height);
		final ColorFormat inType = ImageTypeMapper.fromImage(img);
		final int dbufferType = dbuf.getDataType();
        
        int[] rgb = null;
        
        if (true == indexed) {
            IndexColorModel colorModel = (IndexColorModel) cm;
            // The whole palette is copied as packed ARGB ints, one entry per map slot, for example
            // 256 ints for a full 8-bit palette.
            rgb = new int[colorModel.getMapSize()];
            colorModel.getRGBs(rgb);
        }

		switch (dbufferType) {
		case DataBuffer.TYPE_BYTE:
			{
				final byte[] byteData = ((DataBufferByte)dbuf).getData();
				request = new ProcessingRequest(0, byteData, inSize, inType, ProcessingRequest.RequestType.INPUT);
			}
			break;
		case DataBuffer.TYPE_INT:
			{
				final int[] intData = ((DataBufferInt)dbuf).getData();
				request = new ProcessingRequest(0, intData, inSize, inType, ProcessingRequest.RequestType.INPUT);
			}
			break;
		default:
			// errorCheck is expected to throw for this status; if it returns, request stays null
			// and setPalette throws a NullPointerException.
			request = null;
			nativeImage.setResult(ProcessStatus.UNSUPPORTED_DATA_TYPE);
			nativeImage.errorCheck();
		break;
		}
        
        // rgb stays null for non-indexed images, so only indexed input carries a palette.
        request.setPalette(rgb);
		// A successful input replaces both input and outputs, dropping any earlier output setup
		// and cached image info.
		setInOut(request, true);
	}

	/**
     * Required by {@link #processImage(BufferedImage)} conversion BufferedImage procedure
     */
	protected BufferedImage convertImage(BufferedImage inImage) {
		BufferedImage img;
		// Indexed sources keep an indexed target so the palette survives; everything else becomes
		// 24-bit BGR.
		int type = BufferedImage.TYPE_3BYTE_BGR;
		final ColorModel cm = inImage.getColorModel();
        if (cm instanceof IndexColorModel) {
    		type = BufferedImage.TYPE_BYTE_INDEXED;
        }
        final int width = inImage.getWidth();
        final int height = inImage.getHeight();
        img = new BufferedImage(width, height, type);
		final Graphics2D g2d = img.createGraphics();
		try {
			// A null transform draws the source unscaled at the origin of the same-sized target.
			g2d.drawRenderedImage(inImage, null);
		}
		finally {
			g2d.dispose();
		}
		return img;
	}
	
	protected boolean needsConversion(BufferedImage src) {
        ColorModel cm = src.getColorModel();
        if (cm instanceof IndexColorModel) {
            // indexed images are taken as they are only with 8 bits per pixel
            if (8 != cm.getPixelSize()) {
                return true;
            }
            
            else {
                return false;
            }
        }
        else {
            return !SUPPORTED_TYPES.contains(new Integer(src.getType()));
        }
    }
	
    /**
     * Processes the passed array of input bytes. This byte array must represent compressed image file.
     * @param bytes Array of compressed image bytes, will be saved as reference.
     * @param compressFlag Compress flag of the passed image file.
     * @throws NiplException in case of an error
     */
	public void processBytes(byte[] bytes, ImageFormat compressFlag) throws NiplException	{
		setInOut(new ProcessingRequest(0, bytes, compressFlag, ProcessingRequest.RequestType.INPUT), true);
	}
	
	/**
	 * Processes the image file. 
	 * @param inputPath Path to the input file
	 * @param compressFlag Compress flag of the input file.
	 * @throws NiplException in case of an error
	 */
	public void processFile(String inputPath, ImageFormat compressFlag) throws NiplException {
		setInOut(new ProcessingRequest(0, inputPath, compressFlag, ProcessingRequest.RequestType.INPUT), true);
	}

	private void setInOut(ProcessingRequest request, boolean init) throws NiplException {
		// errorCheck is called right after so a native failure throws before input and outputs are
		// replaced.
		nativeImage.setInOut(request);
		nativeImage.errorCheck();
		if (init) {
			input= new ImageInput();
			outputs = new OutputImages();
		}
	}

	/**
	 * Initializes the image outputs, specifies the number of image outputs
	 * @param numOfOuts Number of image outputs
	 */
	public void initOutputs(final int numOfOuts) {
		// Throws IllegalStateException when no input has been processed yet.
		getInput();
		// A fresh container is created, so all earlier outputs are dropped, not just resized;
		// nothing happens if outputs is null.
		if (outputs != null) {
		    outputs = new OutputImages();
	        outputs.resize(numOfOuts);
		}
	}

	/**
	 * Processes the input image with clipping (selection rectangle and selection scaling rectangle).
	 * Rectangles are represented by ImageRegion
     * @param imageRegion ImageRegion - original and scaled selection
     * @param compressType Compress type of the output image, either none (raw data) or JPEG.
     * @param jpegQuality Jpeg quality.
	 * @param outputIndex Index of the output which stores the processed image (see initOutputs)
	 * @return 0 on success, 1 if the selection does not intersect the image, 2 if the selection is empty
	 * @throws NiplException in case of an error
	 */
	public int renderOutput(
			qnext.external.services.lib.image.ImageRegion imageRegion,
			ImageFormat compressType,
			double jpegQuality,
			int outputIndex) throws NiplException {
		// Also throws a NullPointerException after destroy, when outputs is null.
		if (0 > outputIndex || outputIndex >= outputs.getImageCount()) {
			throw new IllegalArgumentException("Invalid output image id: " + outputIndex);
		}
		
		Dimension outSize;
		final Dimension imageSize = getInput().getImageSize();
		final Rectangle2D.Double selection = imageRegion.getRegion();
		ColorFormat outType = ColorFormat.RAW;
		//return code.
		int ret = 0;
		
		final int imgWidth = imageSize.width;
		final int imgHeight = imageSize.height;
		final Rectangle imgRect = new Rectangle(0, 0, imgWidth, imgHeight);
		// Region coordinates are fractions of the longer side: for a 800x600 image, x = 0.5 maps
		// to pixel 400 on either axis.
		final int maxDim = Math.max(imgWidth, imgHeight);
		final int selectionX = (int) (selection.getX() * maxDim);
		final int selectionY = (int) (selection.getY() * maxDim);
		// Width and height round up so a thin fractional selection still covers at least one pixel
		// when it is above zero.
		final int selectionWidth = (int) Math.ceil(selection.getWidth() * maxDim);
		final int selectionHeight = (int) Math.ceil(selection.getHeight() * maxDim);
		final Rectangle selRect = new Rectangle(selectionX, selectionY, selectionWidth, selectionHeight);
		final Rectangle selBmpIntersection = selRect.intersection(imgRect);
		if (selBmpIntersection.getHeight() <= 0 || selBmpIntersection.getWidth() <= 0) {
			ret = 1;
		}
		// Checked after the intersection test, so an empty selection reports 2 even if it also
		// lies outside the image.
		if (1 > selectionWidth || 1 > selectionHeight) {
			ret = 2;
		}
		
		if (0 == ret) {
			final double scale = imageRegion.getScale();
			// Output size is the region size in fractions times scale, e.g. 0.75 * 800 = 600 rows.
			final int outWidth = (int)Math.round(imageRegion.getRegion().getWidth() * scale);
			final int outHeight = (int)Math.round(imageRegion.getRegion().getHeight() * scale);
			
			// Stores the output height, which processAll later uses as the number of rows to
			// process.
			outputs.setCurrentId(outHeight);
            outSize = new Dimension(outWidth, outHeight);
			final Rectangle outputRect = new Rectangle(0, 0, outWidth, outHeight);
      
			if (ImageFormat.NONE == compressType) {
				// The pooled image is stored in the slot before the native side gets a reference
				// to its pixel bytes, so the output writes straight into it.
				BufferedImage img = BufferPool.getInstance().getImage(outWidth, outHeight);
				outputs.setImage(img, outputIndex);

				final WritableRaster wRaster = img.getRaster();
				final DataBuffer dbuf = wRaster.getDataBuffer();
				final int dbufferType = dbuf.getDataType();

				//passing a reference to image data
				switch (dbufferType) {
				case DataBuffer.TYPE_BYTE:
					{
						final byte[] byteData = ((DataBufferByte)dbuf).getData();
						setInOut(new ProcessingRequest(outputIndex, byteData, outSize, outType, ProcessingRequest.RequestType.OUTPUT), false);
					}
					break;
				case DataBuffer.TYPE_INT:
					{
						nativeImage.setResult(ProcessStatus.UNSUPPORTED_INT_DATA);
						nativeImage.errorCheck();
					}
					break;
				default:
					{
						nativeImage.setResult(ProcessStatus.UNSUPPORTED_DATA_TYPE);
						nativeImage.errorCheck();
					}
				break;
				}
				
				nativeImage.setParams(
						outputIndex, 
						outSize, 
						outType, 
						selRect, 
						outputRect, 
						jpegQuality, 
						SampleType.DEFAULT, 
						NativeGraph.DEFAULT_FILTER);
				nativeImage.errorCheck();
			}
            else if (ImageFormat.JPEG == compressType) {
                // JPEG output passes a null buffer; the encoded bytes are left for the native side
                // to produce.
                setInOut(new ProcessingRequest(outputIndex, EMPTY_DATA, compressType, ProcessingRequest.RequestType.OUTPUT), false);
                // Unlike the raw branch, no errorCheck follows here, so a parameter error is seen
                // only on the next check.
                nativeImage.setParams(
						outputIndex, 
						outSize, 
						outType, 
						selRect, 
						outputRect, 
						jpegQuality, 
						SampleType.DEFAULT, 
						NativeGraph.DEFAULT_FILTER);
            }
			else {
				throw new IllegalArgumentException("Unsupported output compression: " + compressType);
			}
			
		}	
		return ret;
	}

	/**
	 * Renders the whole image, scaled by its larger side.
     * @param sizeMaxDim Not used.
	 * @param compressType Compress type to be applied, can be either none (raw data) or JPEG.
	 * @param jpegQuality The quality of the JPEG compression, in case of JPEG output.
     * @param outputIndex Index of the output which stores the processed image (see initOutputs)
	 * @throws NiplException in case of an error 
	 */
	public int renderScaled(final Dimension sizeMaxDim, final ImageFormat compressType, double jpegQuality, int outputIndex) throws NiplException {
		final Dimension imgSize = getInput().getImageSize();
		final int width = imgSize.width;
		final int height = imgSize.height;
		final int maxSize = Math.max(width, height);
		// The longer side gets 1.0 and the shorter its ratio: for 800x600, the region is 1.0 by
		// 0.75 with scale 800, so the output is 800x600.
		final double scaleX = width / (double)maxSize;
		final double scaleY = height / (double)maxSize;
		ImageRegion imgRegion = new ImageRegion();
		imgRegion.setRegion(new Rectangle2D.Double(0.0d, 0.0d, scaleX, scaleY));
		imgRegion.setScale(maxSize);
		
		return renderOutput(imgRegion, compressType, jpegQuality, outputIndex);
	}

	/**
	 * Processes the outputs.
     * @param outputIndex Not used.
     * @param rowsNum Number of rows to process.
	 * @throws NiplException in case of an error
	 */
	public void processOutput(int outputIndex, final int rowsNum) throws NiplException {
		// Width 0 with the row count as height is the request form the native process call takes.
		final Dimension dim = new Dimension(0, rowsNum); 
		final RenderRequest r = outputs.createRequest(dim);
		nativeImage.process(r);
		nativeImage.errorCheck();
	}

	/**
	 * Process all outputs.
	 * @see #initOutputs(int)
	 * @see #renderOutput(ImageRegion, ImageFormat, double, int)
	 * @see #processOutput(int, int)
	 * @throws NiplException in case of an error
	 */
	public void processAll() throws NiplException {
		// Uses the height set by the last successful renderOutput; after initOutputs or resize it
		// is 0.
		processOutput(0, outputs.getCurrentId());
	}

	/**
	 * Returns the wrapper of the output image with the given id.
     * @param outputIndex Index of the output which stores the processed image (see initOutputs)
	 * @return output wrapper.
	 */
	public qnext.external.services.lib.image.EncodedImage getOutputImage(int outputIndex) {
		if (0 > outputIndex || outputIndex >= outputs.getImageCount()) {
			throw new IllegalArgumentException("Invalid output image id: " + outputIndex);
		}
		
		qnext.external.services.lib.image.EncodedImage outImage = outputs.getImage(outputIndex);

		// A missing image is only logged; null is still returned to the caller.
		if (null == outImage) {
			(new NullPointerException("outImage = " + outImage)).printStackTrace();
		}
		
		return outImage;
	}

	/**
	 * Returns the compression type, supported types can be seen in ImageFormat
     * @return a <code>String</code> object that contains the compress type
	 * @see ImageFormat#codeNames
	 */
	public String getCompressionType() {
		long codedType = nativeImage.getImageCommpressType();
		// The native code is narrowed to int to look up its name; an unknown code gives null.
		Integer typeKey = new Integer((int)codedType);
        return (String)ImageFormat.codeNames.get(typeKey);
	}

    public class ImageInput implements Destroyable {
        private ImageInfo info;

        /**
	    * Make sure that the input object is loaded.
	    */
	    private void ensureLoaded() throws NiplException {
            // Image info is read from the native side once and cached until destroy.
            if (null == info) {
                info = new ImageInfo();
                nativeImage.getImageInfoIn(info);
            }
            // Runs on every call, so an error left by any earlier native call also surfaces here.
            nativeImage.errorCheck();
	    }

	    /**
	     * Returns the color format of the input image.
    	 */
	    public ColorFormat getInputType() throws NiplException {
		    ensureLoaded();
		    return info.getColorFormat();
	    }

	    /**
	     * Returns input image dimensions
         * @return a <code>Dimension</code> image size.
	     */
	    public Dimension getImageSize() throws NiplException {
		    ensureLoaded();
		    return info.getImageSize();
	    }

	    /**
	     * Returns the preview dimensions of the input image
	     * @return a <code>Dimension</code> preview size.
	     */
	    public Dimension getPreviewSize() throws NiplException {
	        ensureLoaded();
		    return info.getPreviewSize();
	    }
	
	    /**
	     * Returns what the native library reports about the input image.
	     */
	    public ImageInfo getHeader() throws NiplException {
	        ensureLoaded();
	        return info;
	    }

	    public void destroy() {
		    if (null != info) {
			    info.destroy();
			    info = null;
    		}
	    }
    }
    
    protected class OutputImages
    {
        private Vector images;
        private ColorFormat outputType = ColorFormat.NONE;
        private int currentId = 0;
        
        public int getCurrentId()
        {
            return currentId;
        }
        
        public void setCurrentId(int i)
        {
            currentId = i;
        }
        
        /**
         * Creates a new outputs container - vector of images (bytes or bitmaps)
         */
        public OutputImages()
        {
            // Starts with one empty slot so output index 0 is valid without initOutputs.
            resize(1);
        }
        
        public ColorFormat getOutputType()
        {
            return outputType;
        }
        
        public RenderRequest createRequest(Dimension outputSize)
        {
            // The request shares the live vector, so outputs written by the native side land in
            // these slots.
            return new RenderRequest(images, outputSize, 1.0f);
        }
        
        /**
         * Returns the output image with the given id, wrapping raw output on first access.
         * @param idx Index of the output which stores the processed image (see initOutputs)
         * @return output image.
         */
        public EncodedImage getImage(int idx)
        {
            Object image = images.get(idx);
            
            if (image instanceof EncodedImage)
            {
                return (EncodedImage)image;
            }
            else
            {
                // Raw output is wrapped on first access and the wrapper replaces it, so later
                // calls return the same object.
                EncodedImage jpeg = new EncodedImage();
                jpeg.setData(image);
                images.setElementAt(jpeg, idx);

                return jpeg;
            }
        }
        
        /**
         * Resizes the container and resets the existing outputs.
         * @param numOfOuts Number of image outputs
         */
        public void resize(int numOfOuts)
        {
            
            if (0 < numOfOuts)
            {
                
                if (null == images)
                {
                    images = new Vector(numOfOuts);
                    images.setSize(numOfOuts);
                }
                else
                {
                    // Kept slots are cleared to null; slots added by growing are already null, and
                    // shrinking drops the tail.
                    int initialSize = images.size();
                    images.setSize(numOfOuts);
                    
                    for (int i = 0, size = Math.min(initialSize, numOfOuts); i < size; ++i)
                    {
                        images.setElementAt(null, i);
                    }
                }
            }
            else
            {
                // Zero or a negative count removes the vector, so getImageCount returns 0 and
                // every index is rejected.
                clearImages();
            }
            setCurrentId(0);
        }
        
        /**
         * Clears the container.
         */
        public void clearImages()
        {
            if (null != images)
            {
                images.clear();
            }
            
            images = null;
        }
        
        public void setImage(Object image, int idx)
        {
            images.setElementAt(image, idx);
        }
        
        public int getImageCount()
        {
            return null == images ? 0 : images.size();
        }
    }
}
