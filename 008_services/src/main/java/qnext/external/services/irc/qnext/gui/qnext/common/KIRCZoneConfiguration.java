package qnext.external.services.irc.qnext.gui.qnext.common;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Element;

import qnext.external.services.diagnostics.reporting.ErrorReporter;
import qnext.external.services.common.gui.skin.SkinOwner;
import qnext.external.services.irc.qnext.IrcHandler;
import qnext.external.services.irc.qnext.config.ProtectedProperties;
import qnext.external.services.irc.qnext.config.PropertyIO;
import qnext.external.services.irc.qnext.config.Settings;
import qnext.external.services.irc.qnext.environment.Environment;
import qnext.external.services.irc.qnext.client.ClientId;
import qnext.external.services.irc.qnext.gui.qnext.config.data.DataConfig;
import qnext.external.services.irc.qnext.gui.qnext.config.connection.url.UrlConfig;
import qnext.external.services.irc.qnext.gui.qnext.config.connection.zone.ZoneConfig;
import qnext.external.services.irc.qnext.model.account.AccountStore;
import qnext.external.services.lib.external.util.FileSeparators;
import qnext.external.services.lib.external.util.access.ReadOnlyCapable;

public class KIRCZoneConfiguration extends SkinnedController implements ReadOnlyCapable
{
  protected static final boolean debugFlag   = false; 
  protected static final boolean enabledFlag = true;

  // Configuration file name  
  public static final String propertiesFileName = "IRCProperties";

  /**
   * Not final because clone replaces it. The DataConfig and UrlConfig built on it must be rebuilt
   * whenever it changes.
   */
  private ProtectedProperties propertyStore;
  
  // "Model" data fixed for single Qnext account
  private DataConfig    dataConfig;
  
  // "Model" data for current Qnext zone 
  private final ZoneConfig    zoneConfig;
  private UrlConfig     urlConfig;

// Current loaded configuration 

  private int              initState    = 0;
    
// Account

  protected ClientHandle     clientHandle = null;

  public KIRCZoneConfiguration()
  {
    propertyStore = new ProtectedProperties();
    // storageMode() is dispatched to the subclass override even here in the constructor, so a
    // client configuration sets CLIENT mode before the models are built.
    propertyStore.setDefaultType( storageMode() );
    dataConfig    = new DataConfig( propertyStore );
    urlConfig     = new UrlConfig( propertyStore );
    zoneConfig    = new ZoneConfig();
  }
  
  
  protected KIRCZoneConfiguration( KIRCZoneConfiguration config )
  {
    // The store is the same object as in the source, so setting its default type below changes it
    // for the source configuration as well.
    this.propertyStore = config.propertyStore;
    this.propertyStore.setDefaultType( storageMode() );
    
    this.dataConfig    = config.dataConfig;
    this.urlConfig     = config.urlConfig;
    this.zoneConfig    = config.zoneConfig;
  }
  
  @Override
  public final Object clone() throws CloneNotSupportedException
  {
    // The clone shares zoneConfig with the original; the property store is cloned and
    // dataConfig and urlConfig are rebuilt on the cloned store.
    KIRCZoneConfiguration config = ( KIRCZoneConfiguration )super.clone(); 
    config.propertyStore = ( ProtectedProperties )this.propertyStore.clone(); 
    config.dataConfig    = new DataConfig( config.propertyStore );
    config.urlConfig     = new UrlConfig( config.propertyStore );
    
    return config;
  }

  protected PropertyIO.ExportMode storageMode()
  {
    return PropertyIO.ExportMode.CONFIG;
  }
  
  public final void saveToDir( String fileDir )
  {
    String resultingDir = resolveDir( fileDir );
    // This local shadows the static propertiesFileName field; the name comes from the current
    // environment.
    String propertiesFileName = Environment.current().propertiesFileName();
    
    try
    {
      File f = new File( fileDir, propertiesFileName );
      if( f.exists() ) {
        // An existing properties file in the base directory is moved into the subdirectory, and
        // the rename result is ignored.
        f.renameTo(new File(resultingDir, propertiesFileName));
      }
    }
    catch( Exception ex )
    {
      ErrorReporter.report(ex, ErrorReporter.ErrorLevel.ERROR );
    }    
    // applyFile is always given the path in the subdirectory, whether or not a file was moved
    // there; the client id is null until setClientData has run.
    dataConfig.applyFile( new File( resultingDir, propertiesFileName ), clientHandle != null ? clientHandle.handle : null );
  }
  
  @Override
  public void setReadOnly( boolean mode )
  {
    // The property store itself is not switched; only the three models are.
    dataConfig.setReadOnly( mode );
    zoneConfig.setReadOnly( mode );
    urlConfig.setReadOnly( mode );
  }
  
  /**
   * Skins have no effect on configuration data, so this does nothing.
   */
  @Override
  public final void applySkin( boolean forced, SkinOwner skinOwner )
  {
  }

  /**
   * Appends the environment's subdirectory name to the given directory. For example "cfg" becomes
   * "cfg", the separator, then that name. It creates the directories if they are missing, and
   * returns the path even if mkdirs fails.
   */
  protected static final String resolveDir( String templateDirName )
  {
    String specialConfigDirName = templateDirName + FileSeparators.SEPARATOR + 
                                  Environment.current().subdirName();
    File f = new File( specialConfigDirName );
    if( !f.exists() )
      f.mkdirs();
    return( specialConfigDirName );
  }

  public void readXml( Element xml )
  {
    propertyStore.readXml( xml );
  }

  public void writeXml( Element xml )
  {
    propertyStore.writeXml( xml );
  }

  /**
   * dirName is not used; only the data model is reset.
   */
  public void reset( String dirName )
  {
    dataConfig.reset();
  }

  /**
   * Double-checked under the instance lock, the first call moves initState from 0 to 1 and every
   * later call does nothing; no other initialization is done here.
   */
  public final void initOnce()
  {
    if ( initState == 0 )
    {
      synchronized ( this )
      {
        if ( initState == 0 )
        {
          initState = 1;
        }
      }
    }
    else if ( initState == 1 )
    {
    	return;
    }
  }
  
  public final void setClientData( String clientDir, String configDir, String nickname, 
      int uid )  
  {
    // Client data may be set only once per instance; a second call throws.
    if ( clientHandle != null)
    {
      throw new IllegalStateException( "Qnext client data has been already set in KIRCZoneConfiguration!");
    }
    // uid is widened to long, and 0 maps to the default client id.
    clientHandle = new ClientHandle( uid );

    // Set data to properties
    
    String curVal;
    
    // Each key is filled only when it is missing or empty, so values already loaded from XML win.
    // This branch needs clientDir to be non-empty, because charAt(length - 1) throws on an empty
    // string. One trailing separator is stripped, so "home/u/" becomes "home/u".
    curVal = propertyStore.getString( "qnextaccountdir" );
    if( curVal == null || curVal.length() == 0 )
    {
      // Remove final separator if any
      if ( clientDir.charAt( clientDir.length() - 1 ) == FileSeparators.SEPARATOR )
        clientDir = clientDir.substring( 0, clientDir.length() - 1 );
      
      propertyStore.setValue( "qnextaccountdir" , clientDir );
    } 
    
    curVal = propertyStore.getString( "qnextdir" );
    if( curVal == null || curVal.length() == 0 )
    {
      // Remove final separator if any
      if ( configDir.charAt( configDir.length() - 1 ) == FileSeparators.SEPARATOR )
        configDir = configDir.substring( 0, configDir.length() - 1 );
      
      propertyStore.setValue( "qnextdir" , configDir );
    }
    
    curVal = propertyStore.getString( "qnextuid" );
    if( curVal == null || curVal.length() == 0 )  
      propertyStore.setValue( "qnextuid", Integer.toString( uid ) ); 
    
    curVal = propertyStore.getString( "qnextnick" ); 
    if( curVal == null || curVal.length() == 0 )  
      propertyStore.setValue( "qnextnick", nickname ); 
    
    // "nick" and "name" both default to the nickname independently of "qnextnick", so each can
    // already hold its own value.
    curVal = propertyStore.getString( "nick" ); 
    if( curVal == null || curVal.length() == 0 )  
      propertyStore.setValue( "nick", nickname ); 
    
    curVal = propertyStore.getString( "name" ); 
    if( curVal == null || curVal.length() == 0 )  
      propertyStore.setValue( "name", nickname ); 
  }

  public final void applyUrl( String urlData )
  {
    // A null or empty string is ignored silently, while a string that does not parse is reported
    // as a warning.
    if (( null != urlData )&&( urlData.length() > 0 ))  
    {
      IrcUrlParser.IrcUrlParams params = IrcUrlParser.parse( urlData );
      if ( null == params )
      {
        ErrorReporter.report( "Passed IRC URL CONFIG DATA is not valid : " + urlData,  
                              ErrorReporter.ErrorLevel.WARNING, false );
        return;
      }
      
      String host = params.getHost();
      if ( null != host )
      {
        propertyStore.setValue( "thirdpartyhost", host );
        
        String port = params.getPort();
        if ( null != port )
        {
          propertyStore.setValue( "thirdpartyport", port );
        }
        
        String password = params.getPassword();
        if ( null != password )
        {
          propertyStore.setValue( "thirdpartypassword", password );
        }
        
        String channel = params.getChannel();
        if ( null != channel )
        {
          propertyStore.setValue( "thirdpartychannel", channel );
        }
      }
    }
  }
  

  public final void setPluginMode( boolean mode ) 
  {
    // Stored as the text "true" or "false".
    propertyStore.setValue( "pluginmode" , Boolean.toString( mode ) );
  }

  public final void setHandler( IrcHandler handler ) 
  {
    dataConfig.setHandler( handler );
    zoneConfig.setHandler( handler );
  }

  public final AccountStore getAccountStore()
  {
    return dataConfig.getAccountStore();
  }
  
  public final Settings getPropertyStore() {
    return propertyStore;
  }

  public final void loadProperties() {
    // Restores the store from its snapshot, while saveProperties takes a new one; neither touches
    // files.
    propertyStore.restoreSnapshot();
  }

  public final void saveProperties() {
    propertyStore.takeSnapshot();
  }

  public final String getHost() {
    // Reads the "host" key, not the "thirdpartyhost" key that applyUrl sets.
    return propertyStore.getString("host");
  }

  public final ZoneConfig getZoneConfig()
  {
    return zoneConfig;
  }

  public final DataConfig getDataConfig()
  {
    return dataConfig;
  }

  public final UrlConfig getUrlConfig()
  {
    return urlConfig;
  }
  
  // Internally called classes
  
  /*  Wrapper class made to manage assigned client ID
   */
  protected static class ClientHandle
  {
    // Identifies assigned client instance 
    
    protected final transient ClientId handle;
    
    /**
     * A handle of 0 means no specific client and maps to ClientId.defaultId().
     */
    ClientHandle( long handle )
    {
      if( handle != 0L )
      {
        this.handle = new ClientId( handle );
      }
      else
      {
        this.handle = ClientId.defaultId();
      }
    }
  }

  // Class for parsing IRC URL
  
  private static class IrcUrlParser 
    {
    
    private static class IrcUrlParams
    {
      
      // keys 
      
      public static final String HOST_KEY     = "host";
      public static final String PORT_KEY     = "port";
      public static final String PASSWORD_KEY = "password";
      public static final String CHANNEL_KEY  = "channel";

      /**
       * Raw map from parse, holding keys exactly as written in the URL; the getters cast the
       * values to String.
       */
      private final Map params;

      // functions
      
      public IrcUrlParams( Map params )
      {
        this.params = params;
      }

      public String getHost()
      {
        // Keys are looked up case-sensitively, so a URL written with "HOST=x" gives null here even
        // though both patterns ignore case.
        return ( ( String )params.get( HOST_KEY ) ); 
      }

      public String getPort()
      {
        return ( ( String )params.get( PORT_KEY ) ); 
      }

      public String getPassword()
      {
        return ( ( String )params.get( PASSWORD_KEY ) ); 
      }

      public String getChannel()
      {
        return ( ( String )params.get( CHANNEL_KEY ) ); 
      }

    }
    
    // Patterns and shared regex stuff
    
    private static final String urlPatternText  = "config://irc\\?(.*)";
    private static final Pattern urlPattern     = Pattern.compile( urlPatternText, Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE );
    private static final int     paramsGroup    = 1;
    
    private static final String pairPatternText = "(.*?)=(.*?)";
    /**
     * Under matches() the lazy key group stops at the first '=', and the value takes the rest. For
     * example "password=a=b" gives key "password" and value "a=b".
     */
    private static final Pattern pairPattern    = Pattern.compile( pairPatternText, Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE );
    private static final int     keyGroup       = 1;
    private static final int     valueGroup     = 2;

    // method
    
    public static IrcUrlParams parse( String urlData )
    {
      IrcUrlParams ircUrlParams = null;
      Matcher urlMatcher = urlPattern.matcher( urlData );
      if ( urlMatcher.matches() )
      {
        String paramsData = urlMatcher.group( paramsGroup );
        
        String[] pairArray   = paramsData.split( ";" );
        
        int      pairsNumber = pairArray.length;
        
        Map<String, String> pairsMap = new HashMap<String, String>( pairsNumber );
        for ( String pair : pairArray )
        {
          Matcher pairMatcher = pairPattern.matcher( pair );
          if ( pairMatcher.matches() )
          {
            // Segments without '=' are skipped, and a repeated key keeps its last value.
            pairsMap.put( pairMatcher.group( keyGroup ), pairMatcher.group( valueGroup ) );
          }
        }
        
        ircUrlParams = new IrcUrlParams( pairsMap );
      }
      
      return ircUrlParams;
    }
  }
}
