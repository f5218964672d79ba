/*
 * Holds a zone's folder selection and its client/server settings, and moves them between XML, a
 * folder model and cloned copies. readFromXml and writeToXml handle only the FolderSelection
 * element. applyTo wires both parts into a FolderModel, and update pushes an enabled flag to both.
 * clientServerConfig starts null and is set through setClientServerConfig or initEncryptionKey;
 * update and applyTo need it set first.
 */
package qnext.external.services.jukebox.configurator.data;

import java.nio.charset.StandardCharsets;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import javax.crypto.KeyGenerator;
import javax.crypto.spec.SecretKeySpec;

import org.w3c.dom.Element;

import qnext.external.services.common.state.ConfigurationBase;
import qnext.external.services.jukebox.common.config.KJBClientServerZoneConfiguration;
import qnext.external.services.jukebox.configurator.settings.folders.FolderModel;
import qnext.external.services.jukebox.configurator.settings.folders.FolderSettings;
import qnext.external.services.lib.external.util.xml.LongParser;

public class KJBZoneConfiguration extends ConfigurationBase
{
	/**
	 * Starts null and is used directly by subclasses.
	 */
	protected KJBClientServerZoneConfiguration clientServerConfig;

	private FolderSettings folderConfig = new FolderSettings();
	
	public KJBZoneConfiguration ()
	{
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#clone()
	 */
	@Override
	public Object clone() throws CloneNotSupportedException
	{
		// The copy from super.clone shares every reference, so both nested settings objects are
		// cloned again below. clientServerConfig stays null in the copy when it is null here.
		KJBZoneConfiguration newSettings = (KJBZoneConfiguration) super.clone();

		newSettings.folderConfig = (FolderSettings) folderConfig.clone();
		
		if ( null != clientServerConfig)
		{
			newSettings.clientServerConfig = (KJBClientServerZoneConfiguration) clientServerConfig.clone();
		}

		return newSettings;
	}

	public void update( boolean isEnabled)
	{
		clientServerConfig.update( isEnabled);
		folderConfig.update( isEnabled);
	}

	public void applyTo( FolderModel model)
	{
		model.bindFolders( folderConfig);
		model.bindSettings( folderConfig);
		// The model is stored in folderConfig after binding, so getFolderConfig().getModel() can
		// hand it back later.
		folderConfig.setModel( model);

		clientServerConfig.setSettingsProvider( model);

		// Applied last, after the model has become the settings provider of the configuration it
		// receives.
		model.applyConfiguration( clientServerConfig);
	}

	public KJBClientServerZoneConfiguration getClientServerConfig ()
	{
		return clientServerConfig;
	}

	public void setClientServerConfig ( KJBClientServerZoneConfiguration p_clientServerConfig)
	{
		if ( null == p_clientServerConfig)
		{
			// Null is refused here so that update and applyTo can call clientServerConfig without
			// a check.
			throw new NullPointerException();
		}
		clientServerConfig = p_clientServerConfig;
	}

	public FolderSettings getFolderConfig ()
	{
		return folderConfig;
	}

	/**
	 * Return a list of the playlists to scan
	 */
	public List getPlaylists()
	{
		return folderConfig.getFolderPaths();
	}
	
	public Object getPlaylistId()
	{
		return folderConfig.getMediaLibraryId();
	}
	
	/**
	 * Return the name of the playlist file
	 */
	public String getPlaylistFileName(){
		// Builds the name from the media library id; for example, id 7 gives "pl7.xml".
		return "pl" + getPlaylistId() + ".xml";
	}

	public void readFromXml(Element xmlElement)
	{
		// Only the first FolderSelection descendant is read.
		Element folderSelectionElem = (Element) xmlElement.getElementsByTagName("FolderSelection").item(0);
		
		folderConfig.readXml(folderSelectionElem);
		
	}
	
	public void writeToXml(Element xmlElement)
	{
		Element folderElem = LongParser.findElement(xmlElement, "FolderSelection");
		folderConfig.writeXml(folderElem);
	}
	/**
	 * Creates a fresh client/server configuration holding a newly generated Blowfish key and
	 * installs it in config, replacing any earlier one.
	 */
	public static void initEncryptionKey( KJBZoneConfiguration config)
	{
		KJBClientServerZoneConfiguration serverConfig = new KJBClientServerZoneConfiguration();

		SecretKeySpec skeySpec = null;		
		KeyGenerator kgen;
		try
		{
			kgen = KeyGenerator.getInstance( "Blowfish");
			skeySpec = (SecretKeySpec) kgen.generateKey();
		}
		catch (NoSuchAlgorithmException ex)
		{
			ex.printStackTrace();
		}
		// Each key byte becomes one char, so no byte is lost to the platform default charset.
		serverConfig.setDecodedKey(new String(skeySpec.getEncoded(), StandardCharsets.ISO_8859_1));	
		config.setClientServerConfig( serverConfig);
	}
}
