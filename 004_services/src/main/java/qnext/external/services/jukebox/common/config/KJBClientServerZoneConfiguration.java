/*
 * Holds the jukebox server zone settings (allowed quality levels, media scan interval, two
 * background processing flags and a text key) and moves them between an XML element through
 * loadFromXml and saveToXml, a FolderModel's folder source through update, and callers through the
 * getters. The constructor seeds one quality level based on Ogg support, loadFromXml overwrites
 * fields from the element, and saveToXml writes them back with the key Base64 encoded.
 * setSettingsProvider has to be called before update, which dereferences the provider without a
 * null check.
 */
package qnext.external.services.jukebox.common.config;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import qnext.external.services.common.state.Configuration;
import qnext.external.services.jukebox.common.debug.MediaLibraryRegistry;
import qnext.external.services.jukebox.configurator.settings.folders.FolderModel;
import qnext.external.services.lib.external.util.xml.LongParser;
import qnext.external.services.develop.logging.Debug;
import qnext.external.services.jukebox.common.media.QualityLevel;

import java.util.Base64;

public class KJBClientServerZoneConfiguration extends Configuration {

    public static final boolean debugEnabled = false;

    // The default interval between media scan = 4 hours.
    private static final long defaultScanInterval = 4*60*60*1000L;

    /**
     * Source and target for update; clone copies only this reference, so a clone shares it with
     * the original.
     */
    private FolderModel settingsProvider;

    /**
     * Raw list of QualityLevel values: it starts with one entry, loadFromXml clears and refills
     * it, and update(true) replaces it with whatever list the folder source returns.
     */
    private List allowedQualities = new LinkedList();
    private long mediaScanInterval = defaultScanInterval;
    /**
     * Read from the text of a BackGrProc child element and written back the same way; update(true)
     * forces it to false.
     */
    private boolean backgroundProcessing = false;
    
    /**
     * Read from a BackGrProc attribute on the element itself, separate from the child text; only
     * this flag is exchanged with the folder source by update.
     */
    private boolean backgroundProcessingAttr = false;

    /**
     * While null, saveToXml writes nothing.
     */
    private String decodedKey;

    public static final String propertiesTag            = "Properties";
    protected static final String mediaScanIntervalTag  = "MediaScanInterval";
    protected static final String valueAttr             = "value";
    protected static final String backGrProcTag         = "BackGrProc";
    private static final String alwaysShareTag          = "isAlwaysShare";
    protected static final String allowedQualityTag     = "AllowedQuality";
    protected static final String lowQualityAttr        = "low";
    protected static final String bestQualityAttr       = "best";
    protected static final String keyTag                = "Key";
    protected static final String keyValueAttr          = "value";
    public static final String configurationTag         = "JBConfiguration";
    

    public KJBClientServerZoneConfiguration() {
    	if (qnext.external.services.ext.audiocodecs.lowlevel.ogg.OggSupport.isAvailable()) {
    		allowedQualities.add(QualityLevel.LOW);
    	} else {
    		allowedQualities.add(QualityLevel.BEST);
    	}
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // super.clone copies fields shallowly, so the list is copied to keep edits to one object's
        // list from showing in the other.
        KJBClientServerZoneConfiguration copy = (KJBClientServerZoneConfiguration) super.clone();
        copy.allowedQualities = new LinkedList(allowedQualities);
        return copy;
    }
    
    public void update(boolean isFromSettings) {
        // No values move in either direction until the folder source reports itself initialized.
        if (false == this.settingsProvider.getFolderSource().isInitialized()) {
            return;
        }
        
    	// true pulls values from the folder source into this object; false pushes them the other
    	// way, and backgroundProcessing is neither sent nor changed.
    	if (isFromSettings) {
            allowedQualities = settingsProvider.getFolderSource().getAllowedQualities();
            mediaScanInterval = settingsProvider.getFolderSource().getMediaScanInterval(); 
            backgroundProcessing = false;
            backgroundProcessingAttr = settingsProvider.getFolderSource().isBackgroundProcessing();
        } else {
            settingsProvider.getFolderSource().setAllowedQualities(allowedQualities);
            settingsProvider.getFolderSource().setMediaScanInterval(mediaScanInterval);
            settingsProvider.getFolderSource().setBackgroundProcessing(backgroundProcessingAttr);
        }
        
    }

    public void setSettingsProvider(FolderModel settingsProvider)
    {
        this.settingsProvider = settingsProvider;
    }

    public List getAllowedQualities() {
        return allowedQualities;
    }

    public long getMediaScanInterval()
    {
        return this.mediaScanInterval;
    }

    public boolean isBackgroundProcessing()
    {
        return this.backgroundProcessing;
    }
    
    public boolean isBackgroundProcessingAttr() {
        return backgroundProcessingAttr;
    }
    public String getDecodedKey() {
        return decodedKey;
    }

    public void setDecodedKey(String key) {
        decodedKey = key;
    }

    public void loadFromXml(Element element)
    {
        // getElementsByTagName searches all descendants, not only direct children, and only the
        // first match is used; with no match the interval keeps its current value.
        NodeList nodes = element.getElementsByTagName(mediaScanIntervalTag);

        if( null != nodes )
        {
            if( 0 < nodes.getLength() )
            {
                Element e = (Element) nodes.item( 0);

                mediaScanInterval = LongParser.parseLong( e.getAttribute( valueAttr), defaultScanInterval);

                // Only loaded values pass through clampTimeout; a value taken from the folder
                // source by update is saved without it.
                mediaScanInterval = MediaLibraryRegistry.clampTimeout( mediaScanInterval);
            }
        }

        this.backgroundProcessing = LongParser.parseBoolean( LongParser.getChildText( (Node) element, KJBClientServerZoneConfiguration.backGrProcTag), false);
        
        this.backgroundProcessingAttr = LongParser.getBooleanAttribute( element.getAttributes(), KJBClientServerZoneConfiguration.backGrProcTag, false);
                
        // Cleared first, so a missing AllowedQuality element leaves the list empty rather than at
        // the constructor default. An attribute counts only if it equals exactly "true";
        // low="true" best="true" gives [LOW, BEST].
        allowedQualities.clear();

        Element q = (Element) element.getElementsByTagName( allowedQualityTag).item( 0);
        
        if (null != q) {
        	if (true == "true".equals( q.getAttribute( lowQualityAttr))) {
        		allowedQualities.add( QualityLevel.LOW);
        	}
        	
        	if (true == "true".equals( q.getAttribute( bestQualityAttr))) {
        		allowedQualities.add( QualityLevel.BEST);
        	}
        }
        
        /* key */
        String key = null;

        
        NodeList nodeList = element.getElementsByTagName( keyTag);
        
        if( null != nodeList )
        {
            Element keyElement = (Element) nodeList.item( 0);
            
            if( null != keyElement )
            {
                key = keyElement.getAttribute( keyValueAttr);
            }        
        }
        
        // A missing or empty key only logs, and decodedKey keeps whatever it held before.
        if( (null == key) || (0 == key.length()) )
        {
            Debug.log( "Key is not specified");
        }
        else
        {
            try
            {
                // The MIME decoder ignores line breaks and characters outside the Base64 alphabet,
                // so it reads the wrapped output of saveToXml; malformed input throws
                // IllegalArgumentException, caught below with decodedKey unchanged.
                byte[] rawKey = Base64.getMimeDecoder().decode( key);
                
                // Uses the platform default charset, as getBytes does in saveToXml, so a key
                // round-trips on the same platform.
                this.decodedKey = new String( rawKey);
            }
            catch( IllegalArgumentException e)
            {
                e.printStackTrace();
            }
        }

    }

    public void saveToXml(Element element)
    {

        // Without a decoded key nothing is written, not even the interval, flags or qualities.
        if (null == decodedKey) {
        	return;
        }

        LongParser.getOrCreateChild( element, mediaScanIntervalTag).setAttribute( valueAttr, Long.toString( mediaScanInterval));
        
        // Both BackGrProc forms are written, matching the two separate reads in loadFromXml.
        LongParser.setChildText( element, backGrProcTag, String.valueOf(backgroundProcessing));
        element.setAttribute( backGrProcTag, String.valueOf( backgroundProcessingAttr));
        
        Element q = LongParser.getOrCreateChild( element, allowedQualityTag);

    	// Attributes are set to "true" for allowed levels and removed for the others, so a level
    	// that was removed does not keep an existing "true" on an element that is reused.
    	if (true == allowedQualities.contains( QualityLevel.LOW)) {
    		q.setAttribute( lowQualityAttr, "true");
    	} else {
    		q.removeAttribute( lowQualityAttr);
    	}
    	
    	if (true == allowedQualities.contains( QualityLevel.BEST)) {
    		q.setAttribute( bestQualityAttr, "true");
    	} else {
    		q.removeAttribute( bestQualityAttr);
    	}
        
        /* key */
        byte[] rawKey = decodedKey.getBytes();
        
        // The MIME encoder splits output into lines of at most 76 characters joined by CRLF.
        String keyPart = Base64.getMimeEncoder().encodeToString( rawKey);
        
        LongParser.getOrCreateChild( element, keyTag).setAttribute( keyValueAttr, keyPart);
    }
 
}
