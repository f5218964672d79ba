package qnext.external.services.qnextmypc.web;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.net.URL;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import qnext.client.http.HTTPConnect;
import qnext.client.http.Request;
import qnext.external.services.common.logging.AppLogger.LogLevel;
import qnext.external.services.qnextmypc.MyPCTrace;
import qnext.external.services.qnextmypc.wwwroot.applet.data.ViewerResources;

/**
 * Helper class for response generation
 * 
 */
public final class HttpResponses
{
  /** 307 (Temporary Redirect) when the request should be repeated with another URI,
   * but future requests should still use the original URI.
   */
  private static final int REDIRECT_STATUS = 307; 
  
  /** HTTP version prefix */
  private static final String HTTP_VERSION_PREFIX = "HTTP/1.1 ";
    
  /** Location header */ 
  private static final String LOCATION_HEADER = "Location";
  
  /** 
   * Send an HTML page to the web brousers, containing applet information.
   * 
   * @param data the actual HTML page.
   * @param domainURL the viewer's domain URL address
   * @param connection the HTTP connection
   * @param sessionID the session ID put into the page
   */
  public static void 
  sendPage (final String data, 
            final URL domainURL, 
            final HTTPConnect connection,
            final int sessionID)
  {
    // Fallback size used when the screen size cannot be read, for example without a display.
    String htmlData = data;
    
    int destinationID = connection.getDestinationUID ();
    int[] ports = connection.getListenerPorts ();
    String portsString;
    int width = 1280;
    int height = 960;
    
    try
    {
      final Toolkit toolkit = Toolkit.getDefaultToolkit(); 
      final Dimension size = toolkit.getScreenSize();
      
      width = size.width;
      height = size.height;
    }
    catch (final Exception exc)
    {
      MyPCTrace.logException (exc);
    }
    
    // Add a fixed margin to the screen size
    height += 32;
    // Together with the 32 above, height grows by 59 and width by 6; a 1280x960 screen gives 1286
    // wide and 1019 high, and the page gets 1024 after the extra 5 added at substitution.
    height = height + 27;
    width = width + 6;
    
    ResourceBundle bundle =
      ResourceBundle.getBundle ("qnext.external.services.qnextmypc.wwwroot.applet.data.ResourceStrings",
                                Locale.getDefault ());

    // The request's own port comes first, then every listener port, each followed by a colon, for
    // example "80:5000:5001:".
    portsString = ""+Integer.toString(connection.request.getPort())+':';

    for (int c = 0; c < ports.length; c++)
      portsString += Integer.toString(ports[c])+':';
    
    // Replace the HTML content placeholders with values
    htmlData = htmlData.replaceAll ("%WIDTH%", Integer.toString (width))
                       .replaceAll ("%HEIGHT%", Integer.toString (height+5))
                       .replaceAll ("%PORT%", portsString)
                       .replaceAll ("%SESSIONID%", Integer.toString (sessionID))
                       .replaceAll ("%DESTINATIONID%",Integer.toString (destinationID))
                       .replaceAll ("%URL_DOMAIN%",domainURL.toExternalForm ())
                       .replaceAll ("%LANG%", bundle.getLocale().getLanguage())
                       .replaceAll ("%COUNTRY%", bundle.getLocale().getCountry());
  
    writeHtml (connection, htmlData);                  
  }
  
  
  /**
   * Send html to redirect the browser to the function URL.
   * 
   * @param data the actual HTML page. 
   * @param functionUID the function public UID.
   * @param functionDescription the function description string.
   * @param connection the HTTP connection
   * 
   * @return the HTTP response string.
   */
   public static String
   sendRedirect (final String data, 
                 final int functionUID, 
                 final String functionDescription,
                 final HTTPConnect connection)
   {
     String htmlData = data;
     // The locale passed here is always "us"/"en", whatever the default locale is.
     String functionURL = ViewerResources.buildUrl (functionDescription, functionUID, "us", "en");
    
     htmlData = htmlData.replaceAll ("%URL_REDIRECT%", functionURL)
                       .replaceAll ("%URL_DESCR%", functionDescription);
     
     // The Location header carries the same URL as the page body, so clients that ignore the
     // status still follow the HTML link.
     connection.response.addHeader (LOCATION_HEADER, functionURL);
     writeHtml (connection, htmlData);                  
     
     // Only the status line prefix is returned, with a trailing space; the caller writes the
     // reason phrase and sends the response.
     return (HTTP_VERSION_PREFIX + String.valueOf (REDIRECT_STATUS) + " ");
   }
   
   
   /**
    * Write HTML text into response stream.
    * 
    * @param connection the HTTP connection
    */
   private static final void
   writeHtml(HTTPConnect connection, String htmlData)
   {
     connection.response.out (htmlData);
     // Headers are added after the body is queued, so the response object must send headers before
     // the body.
     connection.response.addHeader ("Content-Type", "text/html;charset=UTF-8");
     connection.response.addHeader ("Cache-Control", "no-cache");
   }
   
   
   /**
    * Entries are merged into one map in the order headers, query, then params; a later source
    * overwrites an earlier key with the same name.
    */
   private static void
   copyHeaders (final Request request, final Map map)
   {
     int count = request.countHeaders ();
     
     for (int index = 0; index < count; index++)
     {
       final String key = request.getHeaderKey (index);
       final String value = request.getHeader (key);

       map.put (key, value);
     }
   }
   
   private static void
   copyQueryParams (final Request request, final Map map)
   {
     final int count = request.countQuery ();

     for (int index = 0; index < count; index++)
     {
       final String key = request.getQueryKey (index);
       final String value = request.getQuery (key);

       map.put (key, value);
     }
   }
   
   private static void
   copyParams (final Request request, final Map map)
   {
     final int count = request.countParams ();

     for (int index = 0; index < count; index++)
     {
       final String key = request.getParamKey (index);
       final String value = request.getParam (key);

       map.put (key, value);
     }
   }
   
   private static final Map
   collectRequestMap (final HTTPConnect connection)
   {
     final Map map = new HashMap ();
     
     copyHeaders (connection.request, map);
     copyQueryParams (connection.request, map);
     copyParams (connection.request, map);
     
     return (map);
   }
   
   
   public static final int
   getSessionId (final HTTPConnect connection)
   {
     // The request map is built only when API tracing is on, avoiding that cost on every request.
     if (true == MyPCTrace.TRACE_API)
     {
       final String message = qnext.external.services.common.logging.AppLogger.
                                formatMessage ("Http Request: ", 
                                               collectRequestMap (connection), 
                                               1);
       
       qnext.external.services.common.logging.AppLogger.debug (message);
     }
     
     int sessionID = 0;
     
     try
     {
       // A malformed session value yields 0 instead of failing the request, so 0 means "no valid
       // session".
       sessionID = connection.getSessionID ();
     }
     catch (final NumberFormatException exc)
     {
       qnext.external.services.common.logging.AppLogger.logException (exc, LogLevel.WARNING);
     }
     
     return (sessionID);
   }   
}
