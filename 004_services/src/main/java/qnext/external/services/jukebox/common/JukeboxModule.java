/*
 * Registers the jukebox as a service module with a fixed product code, id, title and category. It
 * sizes its view from a size code and a location, and on first use installs a hook that serves
 * JavaLayer decoder resources from the service resource store. getInstance is the only way to
 * build the module.
 */
package qnext.external.services.jukebox.common;

import com.qnext.skin.Skin;

import java.awt.Dimension;
import java.io.ByteArrayInputStream;
import java.io.InputStream;

import qnext.external.services.common.ServiceModule;
import qnext.external.services.common.gui.skin.TextMeasure;
import qnext.external.services.develop.logging.Debug;
import javazoom.jl.decoder.JavaLayerHook;
import javazoom.jl.decoder.JavaLayerUtils;
import qnext.services.api.ResourceAPI;

public class JukeboxModule extends ServiceModule {
	
	/**
	 * Lazily created singleton; creation and hook installation happen together under the class
	 * lock in getInstance.
	 */
	private static JukeboxModule instance = null;
	private static final String CONFIG_SKIN_KEY = "Jukebox.Config.Properties";
	private static final Dimension DEFAULT_SIZE = new Dimension(490, 360);
	/**
	 * Small is the same object as the default, so size codes 1 and 0 give the same base dimension.
	 */
	private static final Dimension SMALL_SIZE = DEFAULT_SIZE;
	private final static Dimension LARGE_SIZE = new Dimension(2048, 2048);
	public final static Dimension BANNER_SIZE = new Dimension(300, 250);
	
	private JukeboxModule() {
		
	}

	public static synchronized ServiceModule getInstance() {
		if (null == instance) {
			instance = new JukeboxModule();
			// The hook is set only when the singleton is first built, so it is installed exactly
			// once.
			JavaLayerUtils.setHook(new ResourceStreamProvider());
		}
		return instance;
	}
	
	@Override
	public final String getProductCode() {
		return "PLJB";
	}
	
	@Override
	public String getModuleId() {
		return "jukebox";
	}

	@Override
	public String getModuleTitle() {
	    return "Jukebox";
	}
	
	@Override
	protected String getCategory() {
		return "Music";
	}
	
	@Override
	public java.awt.Dimension getDimension(Skin skin, int location, int size) {
		// Size 2 picks 2048x2048, size 1 the small size and any other code 490x360. Only location
		// 1 is refined through TextMeasure with the skin's config key. Any other location is
		// logged and gets the base size unchanged, e.g. size 0 at location 3 returns 490x360.
		Dimension d;
		if(2 == size) {
			d = LARGE_SIZE;
		}
		else if(1 == size) {
			d = SMALL_SIZE;
		}
		else {
			d = DEFAULT_SIZE;
		}
		switch (location) {
		case 1:
			d = TextMeasure.measure(skin, CONFIG_SKIN_KEY, size, d);
			break;
		default:
			Debug.printMessage("Invalid location id: " + location, Debug.ErrorLevel.INFO, true);
			break;
		}
		return d;
	}

	@Override
	public boolean isVisible() {
		return true;
	}

	@Override
	public Dimension getBannerSize() {
		return BANNER_SIZE;
	}
		
	private static class ResourceStreamProvider implements JavaLayerHook {
		private final Class owner = new JavaLayerUtils().getClass();
		
		public InputStream getResourceAsStream(String resourceName) {
			// Loads the whole resource into memory relative to the JavaLayerUtils class and serves
			// it from a byte array.
			byte[] sourceFileResource = ResourceAPI.getServiceResource(
					owner, resourceName);
			return new ByteArrayInputStream(sourceFileResource);
		}
	}
}
