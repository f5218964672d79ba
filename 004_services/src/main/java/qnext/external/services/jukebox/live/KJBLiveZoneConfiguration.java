/*
 * Extends the zone configuration with client/server settings, radio stations and playlists, all
 * kept in the same XML element. Writing and reading first handle the folder selection through the
 * superclass, then the JBConfiguration child, then stations and playlists.
 */
package qnext.external.services.jukebox.live;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import qnext.external.services.develop.logging.Debug;
import qnext.external.services.jukebox.client.data.PlaylistCollection;
import qnext.external.services.jukebox.client.data.RadioStationList;
import qnext.external.services.jukebox.common.config.KJBClientServerZoneConfiguration;
import qnext.external.services.jukebox.configurator.data.KJBZoneConfiguration;
import qnext.external.services.lib.external.util.xml.LongParser;

/**
 * KJBPlugin settings including all configuration data.
 */
public class KJBLiveZoneConfiguration extends KJBZoneConfiguration {

	public static final String liveConfigTag = "LiveJBConfiguration";
	// Radio station configuration data - what stations user has chosen to go to
    private RadioStationList radioStationConfig = new RadioStationList();   
    private PlaylistCollection playlistConfig = new PlaylistCollection();

    /**
     * Writes the configuration data XML to element passed.
     *
     * @param xmlElement XML  configuration data should be written to
     */
    @Override
    public void writeToXml(Element xmlElement)
    {
    	// The folder selection is written first, and clientServerConfig must be non-null by this
    	// point.
    	super.writeToXml(xmlElement);

		Element jbConfigElem = LongParser.findElement(xmlElement, "JBConfiguration");
        clientServerConfig.saveToXml(jbConfigElem);

    	// Stations and playlists are handed xmlElement itself rather than a child element.
    	radioStationConfig.writeToXml( xmlElement);

    	playlistConfig.writeToXml(xmlElement);
    }    
    
    @Override
    public void readFromXml(Element xmlElement)
    {
    	super.readFromXml(xmlElement);

    	// A configuration read before any key was set gets an empty client/server configuration,
    	// which the JBConfiguration element then fills.
    	if ( null == clientServerConfig)
    	{
    		clientServerConfig = new KJBClientServerZoneConfiguration();
    	}
		// Only the first JBConfiguration descendant is loaded.
		Element jbConfigElem = (Element) xmlElement.getElementsByTagName("JBConfiguration").item(0);
		clientServerConfig.loadFromXml( jbConfigElem);

		try
		{
			// Stations are optional. A missing element is skipped, and a read failure is logged at
			// INFO level without stopping the rest of the read.
			NodeList  stations  = xmlElement.getElementsByTagName("radiostations");
			if ((null != stations) && (0 < stations.getLength()))
			{
				Element radioStationsElem = (Element) stations.item(0);
				radioStationConfig.readFromXml( radioStationsElem);
			}
		}
		catch (Exception ex)
		{
			Debug.logException( ex, "Can't read RadioStations data from cookie xml.", Debug.ErrorLevel.INFO);
		}
		
		NodeList nl = xmlElement.getElementsByTagName("playlists");
		Element e = (Element) nl.item(0);
		// A "playlists" element selects the current format, read from xmlElement; without one, the
		// legacy reader is given the same element.
		if ((null != nl) && (0 < nl.getLength()))
		{
			playlistConfig.readFromXml( xmlElement);
		}
		else
		{
			// if not found, try reading the list in the legacy format
			playlistConfig.readLegacyXml(xmlElement);
		}
    }
    
    public void setRadioStationConfig(RadioStationList configRadioStation){
    	this.radioStationConfig = configRadioStation;
    }
    
    public RadioStationList getRadioStationConfig(){
    	return radioStationConfig;
    }

    public void setPlaylistConfig(PlaylistCollection configPlaylist){
    	this.playlistConfig = configPlaylist;
    }
    
    public PlaylistCollection getPlaylistConfig(){
    	return this.playlistConfig;
    }
}
