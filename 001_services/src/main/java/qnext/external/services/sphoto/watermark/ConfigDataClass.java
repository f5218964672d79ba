/*
 * Holds the watermark and output size settings for shared photos, moving them between a settings
 * store, an XML element and renderers. update(true) pulls values from the store given to
 * setSettingsStore and tells the registered listeners, and update(false) pushes the values back.
 * loadFromXml and saveToXml map the same values onto five attributes in a fixed order. While the
 * settings are off, the getters report no text, no image, no renderer and the largest size. The
 * logo image, SVG painter and font are shared by all instances through static synchronized caches,
 * and WatermarkRenderer fits logo and text into a possibly rotated rectangle.
 */
package qnext.external.services.sphoto.watermark;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Objects;

import org.w3c.dom.Element;

import qnext.external.services.common.config.ConfigData;
import qnext.external.services.common.data.interf.PropertyListener;
import qnext.external.services.lib.image.ImageLayer;
import qnext.external.services.lib.image.ProgressListener;
import qnext.external.services.lib.image.style.ComponentPainter;
import qnext.external.services.sphoto.KPSConfiguration;
import qnext.external.services.sphoto.photomenu.PhotoMenuProvider;
import qnext.external.services.sphoto.drm.options.DrmSettingKeys;
import qnext.services.api.BaseAPI;
import qnext.services.api.ResourceAPI;

public class ConfigDataClass extends ConfigData {

	/**
	 * Indexed by sizeIndex. The last entry, with both sides Integer.MAX_VALUE, is what getSize
	 * gives whenever the settings are off, and it is the index where canEnlarge stops.
	 */
	private static final Dimension[] presetSizes = new Dimension[] {
			new Dimension(640,480),
			new Dimension(800,600),
			new Dimension(1024,768),
			new Dimension(1280, 1024),
			new Dimension(1600,1200),
			new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE)
		};
	private static final int maxSizeIndex = presetSizes.length - 1;
	
	private static final int maxTextLength = 40;
	
	/**
	 * Starts at 1, so a fresh instance reports 800x600 once enabled.
	 */
	private int sizeIndex = 1;
	private boolean enabled;
	private boolean showWatermark;
	private String text;
	
	private static Font font;

	/**
	 * Soft references let the garbage collector drop the cached image and painter under memory
	 * pressure; the loaders then build them again.
	 */
	private static SoftReference watermarkImage, watermarkSvg;

	/**
	 * Order matters: loadFromXml and saveToXml treat the first four names as integers by position
	 * and the fifth as the watermark text.
	 */
	private static final String[] attributeNames = new String[] {
			"DRMEnabled",
			 DrmSettingKeys.getInstance().qualitySliderKey,
			 "OriginalDownloadForbidden",
			 "WatermarkEnabled",
			 DrmSettingKeys.getInstance().watermarkTextKey};
	
	public static final String configName = "DRMConfiguration";

	/**
	 * Must be set through setSettingsStore before update is called, because update dereferences it
	 * in both directions.
	 */
	private transient PhotoMenuProvider settingsStore;

	private final transient java.util.List listeners = new java.util.ArrayList();

	public ConfigDataClass() {
	}
	
	public ConfigDataClass(BaseAPI clientApi) {
		super();
		
		if (clientApi != null) {
			final StringBuffer sb = new StringBuffer(maxTextLength + 1); 
			sb.append("Copyright\u00A9 ");
			sb.append(clientApi.getClientName());
			sb.append(", ");
			final SimpleDateFormat df = new SimpleDateFormat("yyyy");
			sb.append(df.format(new Date()));
			text = sb.toString();
			if (text.length() > maxTextLength)
				text = text.substring(0, maxTextLength);
		}
	}
	
	public boolean isEnabled() {
		return enabled;
	}
	
	public Dimension getSize() {
		// A copy is returned, so callers cannot change the shared preset.
		return new Dimension(presetSizes[enabled ? sizeIndex : maxSizeIndex]);
	}
	
	public boolean canEnlarge() {
		return enabled && sizeIndex < maxSizeIndex;
	}
	
	public boolean isActive() {
		return this.enabled;
	}
	
	public String getText() {
		// While active, a missing text comes back as an empty string, so null here always means
		// the watermark is off or hidden.
		if (!enabled || !showWatermark)
			return null;
		else if (this.text == null)
			return "";
		else
			return this.text;
	}
	
	public Image getImage() {
		if (!enabled || !showWatermark)
			return null;
		else
			return loadImage();
	}
	
	private static synchronized Image loadImage() {
		Image result;
		// The cache is checked first and refilled from the Watermark.png resource only when it is
		// empty or has been cleared.
		result = watermarkImage == null ? null : (Image)watermarkImage.get();
		if (result == null) {
			result = ResourceAPI.getImageIcon(KPSConfiguration.class, "Watermark.png").getImage();
			watermarkImage = new SoftReference(result);
		}
		
		return result;
	}
	
	private static synchronized ComponentPainter loadSvg() {
		ComponentPainter result;
		result = watermarkSvg == null ? null : (ComponentPainter)watermarkSvg.get();
		if (result == null) {
		
			try {
				byte[] resource = ResourceAPI.getServiceResource(KPSConfiguration.class, "watermark.svg");
				InputStream istm = new ByteArrayInputStream(resource);
				result = new ComponentPainter(istm);
				result.load();
				watermarkSvg = new SoftReference(result);
			} catch (Exception e) {
				e.printStackTrace();
			} 
		}
		
		return result;
	}
	
	public WatermarkRenderer createRenderer() {
		if (!enabled || !showWatermark)
			return null;
		else
			return this.new WatermarkRenderer();
	}
	
	private static synchronized Font loadFont() {
		if (font == null) 
			font = new Font(Font.DIALOG, Font.BOLD, 12);
		return font;
	}

	public void update(boolean load) {
		if (load) {
			// Store values map as hasSelection to enabled, getIndex to sizeIndex, isReadOnly to
			// showWatermark and getName to text.
			enabled = settingsStore.hasSelection();
			sizeIndex = settingsStore.getIndex();
			showWatermark = settingsStore.isReadOnly();
			text = settingsStore.getName();
			// Listeners are called from a copy of the list, so a callback that adds a listener
			// does not disturb the loop.
			for (Object listener : listeners.toArray())
				((PropertyListener) listener).propertyChanged(this);
		}
		else {
			// Saving runs the same mapping the other way through isAllowed, setIndex, navigateTo
			// and setName.
			boolean isStoreEnabled = settingsStore.isAllowed(enabled);
			settingsStore.setIndex(sizeIndex);
			if (!settingsStore.navigateTo(showWatermark) && !isStoreEnabled) {
			}
			settingsStore.setName(text);
		}
	}
	
	public void loadFromXml(Element element) {
		if (element == null)
			return;
		// Each of the first four values starts as -1 and keeps it when the attribute is absent or
		// not a number.
		int intValues[] = new int[4], x = 0;
		for (x = 0; x < intValues.length; ++x) {
			intValues[x] = -1;
			String attrValue = element.getAttribute(attributeNames[x]);
			if (attrValue != null) {
				try {
					intValues[x] = Integer.parseInt(attrValue);
				}
				catch (NumberFormatException e) {
					// it won't be a valid number
				}								
			}
                   }
		
		// After the loop x equals 4, the index of the text attribute.
		String attrValue = element.getAttribute(attributeNames[x]);
		if (attrValue != null)
			text = attrValue;
		
		if (intValues[0] != -1)
			enabled = intValues[0] != 0;
		
		// The third attribute decides only when the first left enabled false. Example: values 0,
		// 3, 1, 1 give enabled true, sizeIndex 3 (1280x1024) and showWatermark true.
		if (false == enabled && intValues[2] != -1)
			enabled = intValues[2] != 0;
		
		// An out-of-range index keeps the current size; 6 or -1 leave it unchanged.
		if (intValues[1] >= 0 && intValues[1] < presetSizes.length)
			sizeIndex = intValues[1];
		
		if (intValues[3] != -1)
			showWatermark = intValues[3] != 0;
	}
	
	public void saveToXml(Element element) {
		// enabled is written to both the first and third attributes, so the saved element reloads
		// with the same enabled value.
		final int[] boolValues = new int[] {enabled ? 1 : 0, sizeIndex, enabled ? 1 : 0, showWatermark ? 1 : 0};
		for (int x = 0; x < boolValues.length; ++x) {
			element.setAttribute(attributeNames[x], String.valueOf(boolValues[x]));
		}
		element.setAttribute(attributeNames[boolValues.length], text);
	}

	/**
	 * Listeners are told after the settings are loaded from the settings store.
	 */
	public void addListener(PropertyListener listener) {
		listeners.add(listener);
	}

	public void setSettingsStore(PhotoMenuProvider popupData) {
		this.settingsStore = popupData;
	}

	public boolean differs(ConfigDataClass other) {
		// Values are compared through the getters, so text or size changes made while the settings
		// are off do not count as differences.
		if (this.isEnabled() != other.isEnabled()) 
			return true;
		if (false == Objects.equals(this.getText(), other.getText()))
			return true;
		if (false == this.getSize().equals(other.getSize()))
			return true;
		
		return false;
	}
    
	public class WatermarkRenderer implements ProgressListener {
		private double rotation;
		public void draw(Rectangle2D rect, BufferedImage bi) {
			final ComponentPainter svg = loadSvg();
			// The layouts come from the rotated frame, and the rotation itself is passed on to the
			// layer.
			final Rectangle2D[] layouts = computeLayout(rect);
			try {
				final ImageLayer layer = new ImageLayer(bi, rect, svg, layouts[0]);
				// A second rectangle exists only when there is text to draw.
				if (layouts.length > 1) {
					layer.setText(text, loadFont(), layouts[1]);
				}
				layer.setRotation(rotation);
				layer.draw((ImageObserver) null);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		private Rectangle2D transformRect(Rectangle2D rect, AffineTransform transform) {
			final double[] points = {
				rect.getX(),
				rect.getY(),
				rect.getX() + rect.getWidth(),
				rect.getY() + rect.getHeight()
			};
			// Only the top-left and bottom-right corners are mapped. Example: 200x100 at the
			// origin, turned 90 degrees about its centre (100,50), maps them to (150,-50) and
			// (50,150). The swaps below then give a rectangle at 50,-50 sized 100x200.
			transform.transform(points, 0, points, 0, 2);
			double tmp;
			if (points[2] < points[0]) {
				tmp = points[0];
				points[0] = points[2];
				points[2] = tmp;
			}
			if (points[3] < points[1]) {
				tmp = points[1];
				points[1] = points[3];
				points[3] = tmp;
			}
			
			return new Rectangle2D.Double(
					points[0],
					points[1],
					points[2] - points[0],
					points[3] - points[1]);
		}
		
		public Rectangle2D[] getLayout(Rectangle2D rect) {
			final Rectangle2D[] result = computeLayout(rect);
			if (rotation != 0.0) {
				// computeLayout works in a frame turned by rotation, so its rectangles are turned
				// back by -rotation about the same centre to land in the caller's coordinates.
				AffineTransform transform = AffineTransform.getRotateInstance(-rotation, rect.getX() + rect.getWidth() / 2.0, rect.getY() + rect.getHeight() / 2.0);
				for (int x = 0; x < result.length; ++x)
					result[x] = transformRect(result[x], transform);
			}
			return result;
		}
		
		private Rectangle2D[] computeLayout(Rectangle2D rect) {
			if (rotation != 0.0)
				// we must rotate around center
				rect = transformRect(rect, AffineTransform.getRotateInstance(rotation, rect.getX() + rect.getWidth() / 2.0, rect.getY() + rect.getHeight() / 2.0));
			final Dimension preferredSize = loadSvg().getPreferredSize();
			final double imageWidth, imageHeight, imageX, imageY, rectWidth, rectHeight;
			rectWidth = rect.getWidth();
			rectHeight = rect.getHeight();
			// The logo is scaled uniformly to fit and is centred. A 400x300 area with a preferred
			// size of 200x100 gives min(2, 3) = 2, so the logo is 400x200 with 50 pixels above and
			// below.
			final double scaleFactor = Math.min(rectWidth / preferredSize.getWidth(), rectHeight / preferredSize.getHeight());
			imageWidth = scaleFactor * preferredSize.getWidth();
			imageHeight = scaleFactor * preferredSize.getHeight();
			imageY = rect.getY() + (rect.getHeight() - imageHeight) / 2.0;
			imageX = rect.getX() + (rect.getWidth() - imageWidth) / 2.0;
			
			final Rectangle2D logoImageRect = new Rectangle2D.Double(imageX, imageY, imageWidth, imageHeight);
			
			if (text == null || text.length() == 0)
				// no text, nothing will be drawn besides image
				return new Rectangle2D[] {logoImageRect};
			
			final TextLayout textLayout = new TextLayout(text, loadFont(), new FontRenderContext(null, true, true));
			final Rectangle2D textLayoutBounds = textLayout.getBounds();
			// text is scaled to a ninth of the image height
			final double textScalingFactor = logoImageRect.getHeight() / (9.0 * textLayoutBounds.getHeight());
			final double textWidth = textLayoutBounds.getWidth() * textScalingFactor, textHeight = textLayoutBounds.getHeight() * textScalingFactor;
			// The text is centred horizontally, like the logo.
			final double textX = rect.getX() + (rect.getWidth() - textWidth) / 2.0;
			// 1.5 because 0.5 - space between image and text, 1 - height of text
			final double textY = rect.getY() + rect.getHeight() - 1.5 * textHeight;
			
			// With that 200-high logo, the text is about 22.2 high and its top sits 33.3 above the
			// bottom of the rectangle, leaving 11.1 below it.
			final Rectangle2D textRect = new Rectangle2D.Double(textX, textY, textWidth, textHeight);
			
			return new Rectangle2D[] {logoImageRect, textRect};
		}
		
		public void setRotation(int rotationDegrees) {
			// The remainder keeps its sign, so 450 becomes 90 degrees and -90 stays -90 before the
			// conversion to radians.
			rotation = Math.toRadians(rotationDegrees % 360);
		}

	}
}
