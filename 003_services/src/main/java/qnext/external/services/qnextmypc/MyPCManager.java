/*
 * Runs the Java side of a service whose server core lives in native code: it admits viewers over
 * HTTP, then over a raw TCP socket, and answers callbacks from the native side. A browser request
 * goes through processConnection, which validates the session, sends an index page and registers
 * the session to await a socket. That socket arrives at handleSocketConnection, which validates
 * again, wraps the socket in a SecureConnection and hands it, with an XML rights document, to the
 * native server. Native events come back through the inner NativeCallback, which prompts for each
 * new client and pushes its permissions. initialize must run first because it builds the account
 * and client managers, and a per-host blacklist counts failed attempts and is reset once a session
 * validates.
 */
package qnext.external.services.qnextmypc;

import com.qnext.audio.SoundEffects;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.net.URL;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import qnext.client.http.HTTPConnect;
import qnext.external.services.common.gui.menu.ApplicationModel;
import qnext.external.services.common.gui.util.GuiThreads;
import qnext.external.services.common.gui.menu.PaneProvider;
import qnext.external.services.common.logging.AppLogger;
import qnext.external.services.common.logging.AppLogger.LogLevel;
import qnext.external.services.tools.io.files.LineEnd;
import qnext.external.services.tools.io.files.TraceFileWriter;
import qnext.external.services.base.xml.dom.util.XmlUtil;
import qnext.external.services.common.security.guard.BlackList;
import qnext.external.services.qnextmypc.dialogs.ConnectionPrompt;
import qnext.external.services.qnextmypc.dialogs.DialogCallback;
import qnext.external.services.qnextmypc.dialogs.DialogFactory;
import qnext.external.services.qnextmypc.jni.KMyPCNativeOptionPane;
import qnext.external.services.qnextmypc.jni.KMyPCNativeSocket;
import qnext.external.services.qnextmypc.jni.WindowIdHolder;
import qnext.external.services.qnextmypc.jni.ClientInfo;
import qnext.external.services.qnextmypc.jni.NativeIdException;
import qnext.external.services.qnextmypc.jni.NativeCallResult;
import qnext.external.services.qnextmypc.jni.RightsXmlWritter;
import qnext.external.services.qnextmypc.jni.ServerStateClient;
import qnext.external.services.qnextmypc.auth.Account;
import qnext.external.services.qnextmypc.auth.UserId;
import qnext.external.services.qnextmypc.auth.AccountManager;
import qnext.external.services.qnextmypc.auth.SharedApplication;
import qnext.external.services.qnextmypc.auth.SharedApplicationList;
import qnext.external.services.qnextmypc.auth.AuthException;
import qnext.external.services.qnextmypc.auth.ClientManager;
import qnext.external.services.qnextmypc.auth.Client;
import qnext.external.services.qnextmypc.auth.MyPCSettings;
import qnext.external.services.qnextmypc.auth.HostInfo;
import qnext.external.services.qnextmypc.auth.MyPCResources;
import qnext.external.services.qnextmypc.auth.MyPCException;
import qnext.external.services.qnextmypc.auth.SharedItemSet;
import qnext.external.services.qnextmypc.web.CacheFolder;
import qnext.external.services.qnextmypc.web.HttpResponses;
import qnext.external.services.qnextmypc.wwwroot.applet.data.ViewerResources;
import qnext.external.services.qnextmypc.wwwroot.applet.secure.channel.SecureConnection;
import qnext.external.services.qnextmypc.wwwroot.applet.secure.channel.SecureChannelException;
import qnext.services.api.HTTPAPI;
import qnext.services.api.ResourceAPI;

/**
 * Fields are set once by initialize and then read from HTTP, socket and native-callback threads.
 * initialized is volatile, so a thread that reads it without the lock and sees true also sees the
 * managers that initialize wrote before it.
 */
final class MyPCManager implements ApplicationModel
{
   //--- Members
   private static final boolean debugFlag = false;

   /**
    * Set by initialize only after it and its skin pass the null checks; showDialog and
    * enableServer use it, so both depend on initialize having run.
    */
   private HTTPAPI httpApi = null;
   /**
    * Becomes true only as the last step of initialize. Until then isServerEnabled reports false,
    * showDialog refuses to open, and getConfigString echoes the raw string instead of serializing
    * the accounts.
    */
   private volatile boolean initialized;

   /**
    * Replaced by a fresh MyPCSettings on each initialize. confirmClientAccess writes the
    * accept-without-asking flag back into it, and getConfigString serializes the accounts through
    * it.
    */
   private MyPCSettings configParser = null;

   /**
    * Created in the constructor, so it exists before initialize; every load, enable, permission,
    * kill and listener request goes through it.
    */
   private final KMyPCNativeServer nativeServer;
   
   /**
    * Guards creation of optionPanel on the event thread and serializes confirmClientAccess, so
    * concurrent connect events are prompted one at a time.
    */
   private final Object dialogLock = new Object();
   /**
    * Created inside the runnable that initialize hands to GuiThreads.runOnEdt; disableServer and
    * stop check it for null before closing it.
    */
   private ConnectionPrompt optionPanel = null;
   private ClientManager clientManager = null;
   private AccountManager accountManager = null;

   /**
    * The single callback object given to the native server at construction; handleServerState also
    * registers it per event id when the server reports a start.
    */
   private final qnext.external.services.qnextmypc.jni.NativeCallback nativeListener; 
   /**
    * The last string passed to initialize, kept even if initialize later throws; getConfigString
    * returns it until initialization finishes.
    */
   private String configString;
   
   /**
    * The static limits it uses are set during class initialization, before any instance field, so
    * they already hold their values here. processConnection and handleSocketConnection add
    * failures, and createSession and processTcpConnection reset a host once its session validates.
    */
   private BlackList blackList = new BlackList(2, blackListTimeout, blackListDeltaTime, maxInvalidSsid);
   
   /**
    * Built lazily by the first showDialog and cleared by releaseDialog. refreshDialog casts its
    * model to MyPCPropertyModel, which matches the only setModel call in this class.
    */
   private DialogCallback skinDialog;
   
   /**
    * The three blacklist limits are read from AppLogger properties once, when the class loads, and
    * then fed to the blackList constructor. Changing a property later does not affect a running
    * instance.
    */
   private static final int maxInvalidSsid = AppLogger.getProperty("MyPCMaxInvalidSSID", 5);
   private static final long blackListTimeout = AppLogger.getProperty("MyPCBlackListTimeOut", 60000 * 10);// 10 min
   private static final long blackListDeltaTime = AppLogger.getProperty("MyPCBlackListDeltaTime", 60000 * 10);// 10 min

   private static final int defaultFlag = 0;
   /**
    * Evaluates to 200000 and is passed to registerIncomingConnection in sendIndexPage as its
    * timeout argument.
    */
   private static final int registerTimeout = 200 * 1000;

   /**
    * Created in initialize; getMyPcUrl resolves the URLMY entry through it for both the index and
    * reject pages.
    */
   private MyPCResourceResolver urlProvider = null;
   
   //--- Contruction
   
   MyPCManager()
   {
      // Until initialize runs, only the native server and its callback exist; the managers and
      // dialogs stay null.
      initialized = false;
      // create native server
      nativeListener = new NativeCallback(); 
      // nativeListener has to be assigned first because it is passed into the native server here;
      // both fields are final, so they cannot be swapped later.
      nativeServer = new KMyPCNativeServer(nativeListener);
   }
   
   //--- Methods

   /**
    * Validates the HTTP session of a client that connected to the applet.
    * 
    * @param host - IP address of the connected client
    * @param connect - HTTP connection
    * 
    * @return the validated client session
    * @throws AuthException 
    */
   private Client createSession(final String host, final HTTPConnect connect) throws AuthException
   {
      // Checks run in a fixed order: service state, then blacklist, then session id, and only then
      // the client manager lookup. A blocked host therefore never reaches validateSession.
      if (false == isServerEnabled())
      {
         throw new AuthException(AuthException.CODE_SERVICE_NOT_STARTED);
      }
      
      Map.Entry entry = null;
      
      if (true == blackList.isBlocked(host))
      {
         throw new MyPCException(MyPCException.hostBlacklisted, ": " + host);
      }
      
      int uid = HttpResponses.getSessionId(connect);
      // A session id of 0 means the request carried none, so it is rejected before any lookup.
      if( uid == 0 )
      {
         throw new MyPCException(MyPCException.redirectSessionFailed, "No client session ID in HTTP request");
      }
      
      if(true == MyPCTrace.TRACE_AUTH)
      {
         MyPCTrace.trace("HTTPConnect parse: " + uid );
      }
      
      // The HTTP step validates with UID_SESSION; the socket step in processTcpConnection
      // validates with UID_HTTP instead.
      Client client = clientManager.validateSession( uid, ClientManager.UID_SESSION);
      // The address is recorded and the failure count is cleared only for a non-empty host; a null
      // or empty host skips both.
      if ( null != host && host.length() > 0 )
      {
         client.getProperties().setIp(host);
         blackList.reset(host);
      }
      
      qnext.external.services.qnextmypc.web.logging.AppLogger.logClient(qnext.external.services.qnextmypc.web.logging.AppLogger.HTTP_AUTHENTICATION, client);
      return client;
   }
   
   /**
    * Authenticates a user by name and password.
    * 
    * @param userName - user name of authenticating user
    * @param password - user password
    * 
    * @return the authentication result, or a negative error code on failure
    */
   final int serverAuthenticate(final String userName, final String password)
   {
      // Always returns an int and never throws. On success it returns clientManager.connect's
      // value; on failure it returns a negative code built in the catch blocks.
      checkState();
      
      int result;
      
      try
      {
         // This check throws inside the try, so its exception is caught below and turned into the
         // negated CODE_SERVICE_NOT_STARTED.
         if (false == isServerEnabled())
         {
            throw new AuthException(AuthException.CODE_SERVICE_NOT_STARTED);
         }
            
         result = clientManager.connect(userName, password);
         qnext.external.services.qnextmypc.web.logging.AppLogger.logInfo(qnext.external.services.qnextmypc.web.logging.AppLogger.RS_AUTHENTICATION, userName, String.valueOf(result));
      }
      catch( AuthException ae)
      {
         qnext.external.services.qnextmypc.web.logging.AppLogger.logWarning(ae);
         final int errorId = ae.getErrorCode();
         
         // Positive AuthException codes are negated, so callers can tell a failure by its sign;
         // for example, code 7 yields -7. A zero or negative code is returned unchanged after a
         // warning.
         if( errorId > 0 )
         {
            result = -errorId;
         }
         else
         {
            AppLogger.log("Invalid error id: " + errorId, AppLogger.LogLevel.WARNING, false);
            result = errorId;
         }
         
         AppLogger.log(ae, LogLevel.ERROR);
      }
      catch( Exception e )
      {
         AppLogger.log(e, LogLevel.ERROR);
         // Any other exception maps to the negated general error code.
         result = -AuthException.CODE_GENERAL_ERROR;
         qnext.external.services.qnextmypc.web.logging.AppLogger.logException(qnext.external.services.qnextmypc.web.logging.AppLogger.RS_AUTH_ERROR, e);
      }
      
      
      if (true == MyPCTrace.TRACE_AUTH)
      {
         MyPCTrace.trace("serverAuthenticationRequest return: " + result + " for name: " + userName);
      }
      
      return result;
   }

   /**
    * Handles a client connecting to the applet via HTTP.
    * 
    * @param connect - HTTP object representing client
    * 
    * @return true if client connect successufull or false if fail
    */
   final boolean processConnection(final HTTPConnect connect)
   {
      checkState();
      
      Client client = null;
      // Starts as the general error and is cleared to 0 only after every step in the try succeeds;
      // any nonzero value at the end takes the reject path.
      int errorCode = AuthException.CODE_GENERAL_ERROR;
      
      final String host = connect.request.getHost();
      
      try
      {
         // The session must be created and its HTTP session started before sendIndexPage, which
         // reads the session id from the client's HTTP session.
         client = createSession(host, connect);
         client.startHttpSession(connect);
         sendIndexPage(connect, client);
         errorCode = 0;
      }
      catch (AuthException ae)
      {
         // Only authentication failures count against the host; other exceptions reject the
         // request without touching the blacklist.
         final boolean needAdjustBlackList = (null != host);
         
         if( needAdjustBlackList )
         {
            if (true == MyPCTrace.TRACE_AUTH)
            {
               MyPCTrace.trace("Add host in Black list: " + host);
            }
            blackList.addFailure(host);
         }
         AppLogger.log(ae, LogLevel.WARNING);
         errorCode = ae.getErrorCode();
         qnext.external.services.qnextmypc.web.logging.AppLogger.logWarning(ae);
      }
      catch( Exception e )
      {
         AppLogger.log(e, LogLevel.ERROR);
         errorCode = AuthException.CODE_GENERAL_ERROR;
         qnext.external.services.qnextmypc.web.logging.AppLogger.logException(qnext.external.services.qnextmypc.web.logging.AppLogger.HTTP_AUTH_ERROR, e);
      }
      
      if( 0 != errorCode )
      {
         // client is non-null only if createSession returned, so the failure came from starting
         // the HTTP session or sending the page. That half-built client is removed, and a removal
         // error is only logged, so the reject page still goes out.
         if( null != client )
         {
            try
            {
               clientManager.removeClient(client);
            }
            catch (Exception e)
            {
               AppLogger.log(e, LogLevel.ERROR);
            }
         }
         // The reject page is committed before the session is closed.
         sendRejectPage(connect, errorCode);
         connect.closeSession();
         return false;
      }

      return true;
   }
   
   /**
    * Method builds xml string with permissions for the client.
    * 
    * @param client - the client session
    * 
    * @return xml string
    * @throws AuthException 
    */
   private static String buildPermissions(final Client client) throws AuthException
   {
      try
      {
         // Builds a Rights root element, lets RightsXmlWritter fill it for the client's connection
         // id, then serializes the element's owning document.
         final Element root = XmlUtil.createRootElement("Rights"); 
         final int cuid = client.getConnectionUid();
         
         // A connection id of 0 is refused. The IllegalStateException is caught just below and
         // rethrown as an AuthException.
         if( 0 == cuid )
         {
            throw new IllegalStateException("Invalid CUID: " + client);
         }
         
         (new RightsXmlWritter(client, cuid)).toXML(root);
         
         
         final Document document = root.getOwnerDocument();

         return XmlUtil.toXmlString(document);
      }
      catch (Exception e)
      {
         AppLogger.log(e, LogLevel.WARNING);
         throw new AuthException(AuthException.CODE_GENERAL_ERROR, "Cannot build proper permissions for a client: " + client, e);
      }
   }
   
   /**
    * Method called when the given client was rejected by user.
    * 
    * @param connect - HTTP object representing client
    * 
    * @return always true
    */
   final boolean processValidationFailure(final HTTPConnect connect)
   {
      checkState();
      AppLogger.log("Received processValidationFailure", AppLogger.LogLevel.WARNING, true);
      // Rejects with remoteAccessRejected. Unlike processConnection, it neither closes the session
      // nor touches the blacklist.
      sendRejectPage(connect, MyPCException.remoteAccessRejected);
      return true; 
   }
   
   /**
    * Handles the socket connection of a client; on failure the host is blacklisted
    * and the socket and HTTP session are closed.
    */
   final void handleSocketConnection(final HTTPConnect connect, final int uid, final Socket socket)
   {
      checkState();
      
      // Flips to true only when processTcpConnection returns normally; every other outcome closes
      // both the socket and the HTTP session below.
      boolean connectionProcessed = false;
      String host = null;
      int errorId = AuthException.CODE_GENERAL_ERROR;
      
      try
      {
         // The host comes from the socket's peer address rather than the HTTP request, so the
         // blacklist entry is keyed on the actual TCP peer.
         host = socket.getInetAddress().getHostAddress();
         processTcpConnection(host, connect, uid, socket);
         connectionProcessed = true;
      }
      catch (AuthException ae)
      {
         qnext.external.services.qnextmypc.web.logging.AppLogger.logWarning(ae);
         AppLogger.log(ae, LogLevel.WARNING);
         errorId = ae.getErrorCode();
      }
      catch (SecureChannelException se)
      {
         qnext.external.services.qnextmypc.web.logging.AppLogger.logException(qnext.external.services.qnextmypc.web.logging.AppLogger.SSL_VALIDATION_FAILED, se);
         AppLogger.log(se, LogLevel.ERROR);
         // errorId is only written to the log below; it is not sent to the client.
         errorId = MyPCException.unknownSessionError;
      }
      catch (Throwable t)
      {
         qnext.external.services.qnextmypc.web.logging.AppLogger.logException(qnext.external.services.qnextmypc.web.logging.AppLogger.TCP_AUTH_ERROR, t);
         AppLogger.log(t, LogLevel.ERROR);
         // Clearing host means unexpected throwables do not add a blacklist failure; only
         // AuthException and SecureChannelException count against the peer.
         host = null;
      }
      
      if (connectionProcessed == false)
      {
         if (null != host)
         {
            blackList.addFailure(host);
         }
            
         // Close failures are logged and not rethrown, so the method returns normally in every
         // case that ends in an Exception.
         try
         {
            AppLogger.log("Error id: " + errorId, AppLogger.LogLevel.WARNING, false);
            socket.close();
            connect.closeSession();
         }
         catch (Exception e)
         {
            qnext.external.services.qnextmypc.web.logging.AppLogger.logException(qnext.external.services.qnextmypc.web.logging.AppLogger.TCP_AUTH_ERROR, e);
            AppLogger.log(e, LogLevel.ERROR);
         }
      }
   }

   /**
    * Rebuilds the rights XML and sends it to the native server. It is called both when an accepted
    * native client connects and when updateClient changes a client's rights.
    */
   private void updatePermissions(final Client client) throws AuthException, NativeIdException
   {
      final String permissions = buildPermissions(client);
      writeJniTrace("Update: ", permissions);
      nativeServer.setPermissions(permissions);
   }
   
   /**
    * Validates the TCP session of the client and hands its socket to the native server.
    */
   private void processTcpConnection(final String host, final HTTPConnect connect, final int uid, final Socket socket) throws AuthException, IOException, SecureChannelException, UnsatisfiedLinkError
   {
      qnext.external.services.qnextmypc.web.logging.AppLogger.logInfo(qnext.external.services.qnextmypc.web.logging.AppLogger.TCP_CONNECTION_INCOMING, host, String.valueOf(uid));
      if ( true == MyPCTrace.TRACE_API || MyPCTrace.TRACE_AUTH )
      {
         MyPCTrace.trace("MyPC: Process the TCP/IP connection. The uidSessionHttp is:" + uid + " from: " + host );
      }
      
      // Repeats the HTTP-step gating for the socket, with the service check first and then the
      // blacklist.
      if (false == isServerEnabled())
      {
         throw new AuthException(AuthException.CODE_SERVICE_NOT_STARTED, "Try to make TCP connection when server is not enabled");
      }
      
      if (true == blackList.isBlocked(host))
      {
         throw new MyPCException(MyPCException.ipBlacklisted, "The address " + host + " is blacklisted");
      }

      final Client client = clientManager.validateSession(uid, ClientManager.UID_HTTP);
      if ( null != host && host.length() > 0 )
      {
         client.getProperties().setIp(host);
      }
      
      blackList.reset(host);

      if(true == MyPCTrace.TRACE_AUTH)
      {
         MyPCTrace.trace("The client session was validated: " + client);
      }
      
      // The socket is wrapped in a SecureConnection set to mode 1, then paired with the HTTP
      // connection, before the session is registered as a connection.
      final SecureConnection secure = new SecureConnection(socket);
      secure.setMode(1);
      final KMyPCNativeSocket nativeSocket = new KMyPCNativeSocket(secure, connect);
      clientManager.registerConnection(uid);
      
      if(true == MyPCTrace.TRACE_AUTH)
      {
         MyPCTrace.trace("Register Connection UID: " + uid);
      }
      
      qnext.external.services.qnextmypc.web.logging.AppLogger.logClient(qnext.external.services.qnextmypc.web.logging.AppLogger.TCP_AUTHENTICATION, client);
      
      // Built before the native call, so the native side receives the new client and its rights
      // together in a single onNewClient call.
      final String permissions = buildPermissions(client);
      
      if(true == MyPCTrace.TRACE_AUTH)
      {
         MyPCTrace.trace("Trying to add new native client: " + client);
      }

      writeJniTrace("Send to native client: " + client + "\n", permissions);
      
      int resultCode = 0;
      
      // If the native side refuses the client, its socket wrapper is closed here. The native id
      // appears only in the message, because the caller sees a general AuthException and then
      // closes the raw socket as well.
      try
      {
         nativeServer.onNewClient(nativeSocket, permissions);
      }
      catch (NativeIdException ne)
      {
         resultCode = ne.getId();
         nativeSocket.close();
         throw new AuthException(AuthException.CODE_GENERAL_ERROR, "Add client to native failed: " + resultCode);
      }
      
      if (true == MyPCTrace.TRACE_AUTH)
      {
         MyPCTrace.trace("The new native client was added.");
      }
    }
   
   //--- API

   final boolean isEnabled()
   {
      return isServerEnabled();
   }
   
   private void checkState()
   {
   }

   final void showDialog()
   {
      checkState();
      
      // Before initialize completes, showing is refused with a warning rather than running into
      // null managers.
      if (false == initialized)
      {
         AppLogger.log("Service is not initialized completely yet", AppLogger.LogLevel.WARNING, false);
         return;
      }
      
      if( true == MyPCTrace.TEST_COMMON_DIALOG )
      {
         KMyPCNativeOptionPane.runSelfTest();
      }
      
      // Tries to load the native server and lets startNativeServer show its own error messages;
      // the dialog is shown whatever that call returns.
      startNativeServer(true);
      
      try
      {
         // The dialog and its property model are built once and reused; after releaseDialog clears
         // the field, the next call builds fresh ones.
         if( null == skinDialog )
         {
            skinDialog = DialogFactory.createDialog(httpApi.skin);
            skinDialog.setModel(new MyPCPropertyModel(urlProvider, configParser, this, accountManager, clientManager));
         }
         
         skinDialog.onShow();
      }
      catch (Exception e)
      {
         AppLogger.log(e);
      }
   }

   /**
    * Wires the skin into the UI helpers, parses the stored configuration into an account manager,
    * and builds the client manager on top of it. initialized is set only at the very end; a null
    * api or skin throws IllegalArgumentException before any field but configString changes.
    */
   final synchronized void initialize(final String configString, final HTTPAPI api) throws IllegalStateException
   {
      checkState();
      // Stored before the argument checks, so getConfigString returns this string even if the
      // checks below throw.
      this.configString = configString;
      
      if( null == api )
      {
         throw new IllegalArgumentException("Invalid http api: " + api);
      }
      
      if( null == api.skin )
      {
         throw new IllegalArgumentException("Invalid skin api: " + api.skin);
      }
      
      httpApi = api;
      // The skin goes to the prompt, pane, option-pane and resource helpers before any dialog that
      // uses them can open.
      ConnectionPrompt.ensureSkinLoaded(httpApi.skin, this);
      PaneProvider.setUtility(httpApi.skin.getUtility());
      
      KMyPCNativeOptionPane.setSkinAPI(httpApi.skin);
      MyPCResources.setSkinApi(httpApi.skin);
      
      urlProvider = new MyPCResourceResolver(httpApi);
      
      // The prompt is created on the event thread under dialogLock. The null check keeps an
      // existing prompt if initialize runs again.
      GuiThreads.runOnEdt(new Runnable() {
         public void run() 
         {
            synchronized (dialogLock) 
            { 
               if (null == optionPanel) 
               { 
                  optionPanel = new ConnectionPrompt(httpApi.skin); 
               } 
            } 
         }
      });      

      // on an incorrect config string the server continues with default values
      configParser = new MyPCSettings();
      
      if (configString != null)
      {
         try
         {
            // A parse failure is only logged and leaves accountManager as it was; the null check
            // below then supplies an empty AccountManager when none exists.
            accountManager = configParser.parse(configString);
         }
         
         catch (Exception e)
         {
            AppLogger.log(e, LogLevel.ERROR);
         }
      }
      else
      {
         AppLogger.log("Parse string is null. Default values will be used", LogLevel.WARNING, false);
      }
      
      if (null == accountManager)
      {
         accountManager = new AccountManager();
      }
      
      // Always rebuilt from the current account manager, so a second initialize replaces the
      // earlier client manager and every client it tracked.
      clientManager = new ClientManager(accountManager);

      // Enables the server without error dialogs while initialized is still false, and its return
      // code is not checked.
      if (configParser.isLaunch())
      {
         enableServer(false);
      }
      
      initialized = true;
   }
   
   final String getConfigString()
   {
      checkState();
      String result = null;
      // After initialization the accounts are serialized again, so edits made since loading appear
      // in the result; before that the input string is echoed unchanged.
      if (initialized)
      {
         result = configParser.serialize(accountManager);
      }
      else
      {
         result = configString;
      }
            
      return result;
   }

   private synchronized boolean startNativeServer(final boolean showDialog)
   {
      // Loading is refused unless the display colour depth is 8, 16, 24 or 32, and the user is
      // told only when showDialog is true.
      if (false == isLicenseValid())
      {
         if (true == showDialog)
         {
            KMyPCNativeOptionPane.showMessageById(MyPCResources.unsupportedBitDepthKey);
         }
         return false;
      }

      boolean result = false;

      try
      {
         // Called on every start attempt. A NativeIdException is logged, optionally shown, and
         // reported as false.
         nativeServer.serverLoad();
         result = true;
      }
      catch (NativeIdException e)
      {
         AppLogger.log(e, LogLevel.ERROR);
         
         if( showDialog )
         {
            KMyPCNativeOptionPane.showMessageById(MyPCResources.cannotLoadDllKey);
         }
      }
      
      return result;
   }
   
   private synchronized void releaseNativeServer()
   {
      nativeServer.serverRelease();
   }
   
   /**
    * Returns 0 on success or when the server is already started, 1 when the native server cannot
    * be loaded, 11 when no cache folder can be prepared, or a native error id. A failure while
    * enabling switches the server off again.
    */
   synchronized int enableServer(final boolean showError)
   {
      checkState();
      int result = 1;
      
      if( true == startNativeServer(showError) )
      {
         result = 0;
         
         // skip enabling server if it is already enabled
         if( true == nativeServer.serverIsStarted() )
         {
            return result;
         }
         
         final String cachePath = CacheFolder.prepareCacheFolder(httpApi);
         
         if (null == cachePath)
         {
            if( showError )
            {
               KMyPCNativeOptionPane.showMessageById(MyPCResources.cacheDirInvalidKey);
            }
            return 11;
         }
         else
         {
            try
            {
               // The server is switched on before its properties are set, so a failure in
               // setNativeServerProps leaves it on until disableServer below turns it off.
               nativeServer.serverEnable(true);
               final boolean frameOnDragging = configParser.isFrameOnDragging();
               final int poolTimeOutHigh = configParser.getPoolTimeOutHigh();
               final int poolTimeOutLow = configParser.getPoolTimeOutLow();
               nativeServer.setNativeServerProps(cachePath, 
                  frameOnDragging,
                  poolTimeOutHigh,
                  poolTimeOutLow); 
            }
            catch (NativeIdException ne)
            {
               AppLogger.log("Native server failed to enable with native error :" + ne.getId(),
                          LogLevel.ERROR, true);
               result = ne.getId();
            }
            catch (java.lang.Throwable ex)
            {
               AppLogger.log("Native server failed to enable:",
                         LogLevel.ERROR, true);
               result = 1;
            }
         }

         if( result != 0 )
         {
            qnext.external.services.qnextmypc.web.logging.AppLogger.logAt(Level.WARNING, qnext.external.services.qnextmypc.web.logging.AppLogger.SERVICE_ENABLE_FAILED, Integer.toString(result));
            // disableServer also closes any open prompt. showErrorDialog then reports the id
            // without consulting showError, so this report appears even for calls made with false.
            disableServer();
            showErrorDialog(result);
         }
      }
      
      return result;
   }
   
   /**
    * Closes any pending prompt, then switches the native server off. Returns 0, the native error
    * id, or 1 for any other throwable; serverRelease is called only from shutdown.
    */
   synchronized int disableServer()
   {
      if (null != optionPanel) // if it is current dialog
      {
         optionPanel.requestClose(false);
      }
      
      int result = 0;

      try
      {
         nativeServer.serverEnable(false);
      }
      catch (NativeIdException e)
      {
         qnext.external.services.qnextmypc.web.logging.AppLogger.logAt(Level.WARNING, qnext.external.services.qnextmypc.web.logging.AppLogger.SERVICE_DISABLE_ERROR, Integer.toString(e.getId()));
         AppLogger.log("Cannot stop native server ", LogLevel.ERROR, true);
         result = e.getId();
      }
      catch (java.lang.Throwable ex)
      {
         qnext.external.services.qnextmypc.web.logging.AppLogger.logAt(Level.WARNING, qnext.external.services.qnextmypc.web.logging.AppLogger.SERVICE_DISABLE_ERROR, Integer.toString(1));
         AppLogger.log("Cannot stop native server ", LogLevel.ERROR, true);
         result = 1;
      }

      return result;
   }
   
   final synchronized boolean isServerEnabled()
   {
      checkState();
      // Both conditions are required, so a server started by enableServer during initialize still
      // reports disabled until initialized is set.
      if(true == nativeServer.serverIsStarted() && true == initialized )
      {
         return true;
      }
      
      return false;
   }
   
   private boolean isLicenseValid()
   {
      final int color = CacheFolder.getColorDepth();
      // For example, a depth of 15 fails and 16 passes; no other property of the display is
      // checked.
      boolean result = (8 == color || 16 == color || 24 == color || 32 == color );
      return result;
   }
   
   private void showErrorDialog(int errorId)
   {
      // A zero id means success, so no dialog is shown.
      if( 0 == errorId )
      {
         return;
      }
      
      KMyPCNativeOptionPane.reportNativeError(errorId);
   }
   
   private void sendIndexPage(final HTTPConnect connect, final Client client) throws AuthException
   {
      // This HTTP session id is both embedded in the page and registered below as the id the
      // incoming connection must match.
      final int uid = client.getHttpSession().getSessionId();
      final String resource = ResourceAPI.readHTML(getClass(), "index.htm");
      
      // A null result from readHTML becomes CODE_RESOURCE_NOT_FOUND, which processConnection turns
      // into a reject page.
      if( null == resource )
      {
         throw new AuthException(AuthException.CODE_RESOURCE_NOT_FOUND, "main index.htm");
      }

      final URL url = getMyPcUrl(connect.getListenerPorts());
      HttpResponses.sendPage(resource, url, connect, uid);
      
      // The page is sent first and then the session is registered to await its connection; a false
      // result becomes redirectionFailed.
      if( false == connect.registerIncomingConnection(uid, registerTimeout) )
      {
         throw new MyPCException(MyPCException.redirectionFailed);
      }
      
      if (true == MyPCTrace.TRACE_AUTH)
      {
         MyPCTrace.trace("The autorized client was register for IncomingConnection: " + uid);
      }
      // The state changes and the response is committed only after registration succeeds, so an
      // earlier failure leaves the response uncommitted for the reject page.
      client.changeState(Client.STATE_HTTP_CREATED);
      
      connect.response.commit(false);
      qnext.external.services.qnextmypc.web.logging.AppLogger.logClient(qnext.external.services.qnextmypc.web.logging.AppLogger.HTTP_RESPONSE_SENT, client);
   }
   
   private URL getMyPcUrl(final int[]config)
   {
      // Both the index and reject pages use the URL resolved from the URLMY key.
      return urlProvider.resolveUrl("URLMY");
   }
   
   private void sendRejectPage(final HTTPConnect connect, final int errorId )
   {
      
      final URL url = getMyPcUrl(connect.getListenerPorts());
      final String page = ResourceAPI.readHTML(getClass(), "reject.htm");
      // When sendRedirect yields a string, it is committed as the response text; otherwise
      // commit(false) is used, as in sendIndexPage.
      final String result = HttpResponses.sendRedirect(page, errorId, url.toExternalForm(), connect);
      
      if( null != result )
      {
         connect.response.commit(result, false);
      }
      else
      {
         connect.response.commit(false);
      }
      
      qnext.external.services.qnextmypc.web.logging.AppLogger.logInfo(qnext.external.services.qnextmypc.web.logging.AppLogger.HTTP_RESPONSE_REJECTED, String.valueOf(errorId));
   }

   final void killAllClients()
   {
      if( MyPCTrace.TRACE_CLIENTS )
      {
         MyPCTrace.trace("Request kill all clients");
      }
      
      try
      {
         // Kill requests are best effort: a NativeIdException is logged, not rethrown, so callers
         // such as updateClient cannot tell whether the request succeeded.
         nativeServer.onKillClients(KMyPCNativeServer.ID_ALL_CLIENTS);
      }
      catch(NativeIdException ne )
      {
         AppLogger.log("Request kill all clients failes with error id: " + ne.getId(), AppLogger.LogLevel.WARNING, true);
      }
   }
   
   final void killClient(final int cuid )
   {
      if( MyPCTrace.TRACE_CLIENTS )
      {
         MyPCTrace.trace("Request kill client: " + cuid );

      }
      
      try
      {
         // The same best-effort rule applies to a single connection id.
         nativeServer.onKillClients(cuid);
      }
      catch (NativeIdException ne)
      {
         AppLogger.log("Request kill client failes with error id: " + ne.getId() + "  connection ID : " + cuid, AppLogger.LogLevel.WARNING, true);
      }
   }

   final Iterator getApplications()
   {
      // If the native call fails or returns null, the iterator covers this freshly created list,
      // which readFromString has not filled.
      final SharedApplicationList applications = new SharedApplicationList();
      String xmlString = null;
      
      try
      {
         xmlString = nativeServer.getApplicationManager();
      }
      catch (NativeIdException ne)
      {
         qnext.external.services.qnextmypc.web.logging.AppLogger.logAt(Level.WARNING, qnext.external.services.qnextmypc.web.logging.AppLogger.APPLICATION_LIST_ERROR, Integer.toString(ne.getId()));
         AppLogger.log(ne, LogLevel.ERROR);
      }

      if (xmlString != null)
      {
         applications.readFromString(xmlString);
      }

      return applications.iterator();
   }

   final void updateClient(final Client client, final SharedItemSet rights, final HostInfo service, int state)
   {
      // Any other action code, a non-null service, a null client, or a client unknown to
      // clientManager throws IllegalArgumentException. Action 5 is the only one that ignores the
      // client.
      if( null != service )
      {
         throw new IllegalArgumentException("Not implemented properties change");
      }
      
      // 5 - disconnect all clients
      if( 5 == state )
      {
         if( null != client )
         {
            AppLogger.log("All clients will be disconnected, not only given: " + client, AppLogger.LogLevel.WARNING, true);
         }
         killAllClients();
      }
      else
      {
         // 3 - update the client rights, 4 - disconnect the client
         if( 4 != state && 3 != state )
         {
            throw new IllegalArgumentException("Invalid action: " + state);
         }
         if( null == client )
         {
            throw new IllegalArgumentException("Cannot perform action:" + state + " for null client");
         }
         if( false == clientManager.containsClient(client) )
         {
            throw new IllegalArgumentException("Cannot perform action:" + state + " for not existing client: " + client);
         }
         
         final int cuid = client.getConnectionUid();
         boolean isValidTCP = false;
            
         int clientState = client.getState();
         
         // A client counts as holding a TCP connection only in STATE_REGISTERED or
         // STATE_CONNECTED. A mismatch with cuid is only logged, and cuid alone decides what
         // happens next.
         if( Client.STATE_REGISTERED == clientState || Client.STATE_CONNECTED == clientState )
         {
            isValidTCP = true;
         }
            
         if( 0 == cuid )
         {
            if( true == isValidTCP )
            {
               AppLogger.log("Invalid CUID for valid state: " + client, AppLogger.LogLevel.ERROR, true);
            }
         }
         else
         {
            if( false == isValidTCP )
            {
               AppLogger.log("Invalid state for valid CUID: " + client, AppLogger.LogLevel.WARNING, true);
            }
         }
         
         if( 3 == state )
         {
            try
            {
               // Rights are stored in the client manager first. The native side is told only when
               // a connection id exists, because buildPermissions refuses an id of 0.
               clientManager.updateClientRights(client, rights, service);
               if( 0 != cuid )
               {
                  updatePermissions(client);
               }
            }
            catch (Exception ne)
            {
               qnext.external.services.qnextmypc.web.logging.AppLogger.logAt(Level.WARNING, qnext.external.services.qnextmypc.web.logging.AppLogger.ACCOUNT_UPDATE_FAILED, client.getAccountName());
               AppLogger.log(ne, LogLevel.ERROR);
               // a client that could not be updated gets disconnected
               state = 4;
            }
            
         }

         if( 4 == state )
         {
            // Without a connection id the client is simply removed from the manager. With one, the
            // native server is asked to kill it, and handleNativeClient updates the manager when
            // the native side reports the disconnect.
            if( 0 == cuid )
            {
               clientManager.removeClient(client);
            }
            else
            {
               killClient(cuid);
            }
         }
      }
   }

   // account changed by provider
   final void onAccountChanged(final Account oldAccount, final Account newAccount)
   {
      // This compares object identity, so only the very same object is refused; an equal but
      // distinct account goes through.
      if( oldAccount == newAccount )
      {
         AppLogger.log("Try to update with equal account: " + oldAccount, AppLogger.LogLevel.WARNING, false);
         return; 
      }
      
      // The stored account is replaced before any client is examined, and clients are then looked
      // up by the old account's owner.
      accountManager.updateAccount(oldAccount, newAccount);
      
      final UserId accountId = oldAccount.getOwner();

      Collection clients = clientManager.getClients(accountId);
      
      if( true == clients.isEmpty() )
      {
         if( MyPCTrace.TRACE_CLIENTS )
         {
            MyPCTrace.trace("The list of client for changed account is empty: " + clientManager);
         }
         
         return;
      }

      // A changed identity disconnects clients; otherwise changed shared items push new rights. If
      // neither changed, nothing happens.
      boolean nameChanged = (false == oldAccount.isSameAccount(newAccount));
      final SharedItemSet oldApps = oldAccount.getSharedItems();
      final SharedItemSet newApps = newAccount.getSharedItems();
      boolean rightsChanged = (false == oldApps.equals(newApps));

      if (false == nameChanged && false == rightsChanged )
      {
         if ( MyPCTrace.TRACE_CLIENTS )
         {
            MyPCTrace.trace("No need clients update. Nothing is changed in the account" + oldAccount);
         }
         
         return;
      }
      
      Iterator iterator = clients.iterator();
      
      while (iterator.hasNext())
      {
         try
         {
            Client client = (Client)iterator.next();
            // if only permissions changed - just send new permissions to native
            // if name changed - need to disconnect
            if( nameChanged )
            {
               // Action 5 is chosen when this account's client count equals countClients(null);
               // otherwise each client gets action 4. For example, 2 clients against a total of 3
               // gives action 4.
               updateClient(client, null, null, clients.size() == clientManager.countClients(null)?5:4);
            }
            else if( true == rightsChanged )
            {
               updateClient(client, newApps, null, 3);
            }
         }
         catch (Exception ne)
         {
            // Each client is handled in its own try, so one failure does not stop the rest.
            AppLogger.log(ne, LogLevel.ERROR);
         }
      }
   }

   // account removed by provider
   final void onAccountRemoved(final Account account)
   {
      // The account is removed first; then every client of its owner is disconnected through
      // updateClient with action 4.
      accountManager.removeAccount(account);
      removeAccountClients(account.getOwner());
   }

   private void releaseDialog()
   {
      if( null != skinDialog )
      {
         // The field is cleared before onHide runs, so a call made during onHide sees no dialog;
         // onHide is skipped before initialization.
         final DialogCallback temp = skinDialog;
         skinDialog = null;
         
         if( true == initialized )
         {
            temp.onHide();
         }
      }
   }
   
   final void stop()
   {
      // Neither switches the server off nor releases it; shutdown calls releaseNativeServer before
      // calling this.
      releaseDialog();
      
      if (null != optionPanel) // if it is current dialog
      {
         optionPanel.requestClose(true);
      }
   }
   
   private void removeAccountClients(final UserId accountId)
   {
      // An exception from updateClient is not caught in this method, so it stops the loop and
      // reaches the caller.
      if( null == accountId )
      {
         throw new IllegalArgumentException("Cannot remove clients by null account ID!");
      }
      
      Collection clients = clientManager.getClients(accountId);
      
      if( true == clients.isEmpty() )
      {
         return;
      }
      
      final Iterator iterator = clients.iterator();
      
      while (iterator.hasNext())
      {
         final Client client = (Client)iterator.next();
         
         updateClient(client, null, null, 4);
      }
   }
   
   /**
    * Returns 0 when access is granted, 1005 when the prompt was closed, and 1007 for no action or
    * any unknown result; handleNativeClient uses this value as the state it returns to the native
    * side.
    */
   private int confirmClientAccess(final Client client)
   {
      int state;
      
      // The lock is held across the blocking prompt, so a second connect event waits here until
      // the first prompt is answered.
      synchronized( dialogLock )
      {
         // With accept-without-asking set, no prompt is shown and access is granted at once.
         final boolean dontAskAgain = configParser.isAcceptNoAsk();
         if( true == dontAskAgain )
         {
            state = 0;
         }
         else
         {
            final String text = MessageFormat.format(MyPCResources.getString(MyPCResources.connectionUser), new Object[]{client.getAccount().getName(),
                     client.getProperties().getIp()});

            int dlgResult = optionPanel.waitForAction(text);
            
            // 2 - accepted, do not ask again
            if( ConnectionPrompt.ACTION_ACCEPT_ALL == dlgResult )
            {
               // Accept-all stores the flag in configParser and refreshes the properties dialog,
               // then is treated as a plain accept.
               configParser.setAcceptNoAsk(true);
               refreshDialog();
               dlgResult = ConnectionPrompt.ACTION_ACCEPT;
            }
            
            if( ConnectionPrompt.ACTION_ACCEPT == dlgResult )
            {
               state = 0;
            }
            else if( ConnectionPrompt.ACTION_CLOSE == dlgResult )
            {
               state = 1005;
            }
            else
            {
               if( ConnectionPrompt.ACTION_NONE != dlgResult )
               {
                  AppLogger.log("Invalid dlg result: " + dlgResult, LogLevel.ERROR, false);
               }
               state = 1007;
            }
         }
      }

      return state;
   }

   private NativeCallResult handleNativeMessage(final String message)
   {
      // The reply state is always 0 for this event.
      final NativeCallResult result = new NativeCallResult(0, null, null);
      
      final WindowIdHolder info = new WindowIdHolder(message);
      // The window id parsed from the message is wrapped in a SharedApplication, which is sent to
      // every client and broadcast to the accounts.
      final SharedApplication app = new SharedApplication("", "", "", 0, info.getWindowId(), 0, 2, 3, 0, 0, 0);
      clientManager.sendToAll(app);
      accountManager.broadcast(app);
      return result;
   }
   
   /**
    * The reply state is 4 when the event has no connection id, 12 when no client has that id, and
    * 0 after a disconnect. A connect reply carries the prompt state, 10 when the client vanished,
    * or 16 when its permissions could not be built.
    */
   private NativeCallResult handleNativeClient(final String message, final boolean disconnect)
   {
      int state;
      
      final ClientInfo event = new ClientInfo(message);
      final int cuid = event.getUid();
      if( cuid != 0 )
      {
         final Client cp = clientManager.findClient(cuid, Client.UID_CONNECTION);

         if( null != cp )
         {
            if (true == disconnect )
            {
               if (MyPCTrace.TRACE_CLIENTS)
               {
                  MyPCTrace.trace("Killed client: " + cuid);
               }

               // On disconnect the client state changes first, then the manager drops the
               // connection, the log-off sound plays and the event is logged.
               cp.changeState(Client.STATE_DISCONNECTING);
               clientManager.disconnectClient(cuid, Client.UID_CONNECTION);
               playSound("QnextMyPC.NotifyLogOff");
               qnext.external.services.qnextmypc.web.logging.AppLogger.logClient(qnext.external.services.qnextmypc.web.logging.AppLogger.CLIENT_DISCONNECTED, cp);
               state = 0;
            }
            else

            {
               if (MyPCTrace.TRACE_CLIENTS)
               {
                  MyPCTrace.trace("Native client is connected: " + cp);
               }

               // show dialog and respond
               if (null != cp)
               {
                  // The address reported by the native event overwrites the one stored during the
                  // HTTP step, before the prompt shows it.
                  cp.getProperties().setIp(event.getIp());
                  state = confirmClientAccess(cp);

                  if (false == ViewerResources.isPositive(state))
                  {
                     // The client is looked up again because it may have been removed while the
                     // prompt was open; only then are its permissions sent and its state set to
                     // connected.
                     final Client client = clientManager.findClient(cuid, Client.UID_CONNECTION);

                     if (null != client)
                     {
                        try
                        {
                           updatePermissions(client);
                           client.changeState(Client.STATE_CONNECTED);
                           playSound("QnextMyPC.NotifyLogOn");
                           qnext.external.services.qnextmypc.web.logging.AppLogger.logClient(qnext.external.services.qnextmypc.web.logging.AppLogger.CLIENT_CONNECTED, client);
                        }
                        catch (AuthException ae )
                        {
                           qnext.external.services.qnextmypc.web.logging.AppLogger.logWarning(ae);
                           // A permission build failure turns into a nonzero response state, but a
                           // NativeIdException while sending the permissions leaves state as the
                           // accepted value.
                           state = 16;
                           AppLogger.log(ae, LogLevel.ERROR);
                        }
                        catch (NativeIdException e)
                        {
                           qnext.external.services.qnextmypc.web.logging.AppLogger.logAt(Level.WARNING, qnext.external.services.qnextmypc.web.logging.AppLogger.ACCOUNT_UPDATE_FAILED, client.getAccountName());
                           AppLogger.log(e, LogLevel.ERROR);
                        }
                     }
                     else
                     {
                        AppLogger.log("Client was not found !!! ", AppLogger.LogLevel.ERROR, false);
                        state = 10;
                     }
                  }
               }
               else
               {
                  AppLogger.log("Not allowed access !!! ", AppLogger.LogLevel.ERROR, false);
                  state = 10;
               }
            }
         }
         else
         {
            AppLogger.log("Client not found", AppLogger.LogLevel.WARNING, false);
            state = 12;
         }
      }
      else
      {
         AppLogger.log(" Incorrect native event data", AppLogger.LogLevel.WARNING, false);
         state = 4;
      }
      
      final NativeCallResult result = new NativeCallResult(state, null, null);
      
      return result;
   }
   
   private void playSound(final String name)
   {
      // A missing sound is logged but never interrupts connect or disconnect handling.
      final boolean played = SoundEffects.play(name);
      
      if( false == played )
      {
         AppLogger.log("Cannot find sound with ID: " + name, AppLogger.LogLevel.ERROR, true);
      }
   }
   private NativeCallResult handleServerState(final String message)
   {
      // A start report registers the listener for connect, disconnect and shared-item events, and
      // a stop report removes it for the same three. Any other state is only logged.
      final ServerStateClient serverStateClient = new ServerStateClient(message);
      final NativeCallResult result = new NativeCallResult(0, null, null);
      
      try 
      { 
         // 51 - server started, 52 - server stopped
         if (serverStateClient.getState() == KMyPCNativeServer.SERVER_STATE_START) 
         {   
            nativeServer.addListener(KMyPCNativeServer.EVENT_ID_NEW_CLIENT, nativeListener);
            nativeServer.addListener(KMyPCNativeServer.EVENT_ID_REMOVE_CLIENT, nativeListener);
            nativeServer.addListener(KMyPCNativeServer.EVENT_ID_DELETE_SHARED_ITEM, nativeListener);
            qnext.external.services.qnextmypc.web.logging.AppLogger.logInfo(qnext.external.services.qnextmypc.web.logging.AppLogger.SERVICE_ENABLED);
            
         } 
         else if (serverStateClient.getState() == KMyPCNativeServer.SERVER_STATE_STOP)
         { 
            nativeServer.removeListener(KMyPCNativeServer.EVENT_ID_NEW_CLIENT, nativeListener);
            nativeServer.removeListener(KMyPCNativeServer.EVENT_ID_REMOVE_CLIENT, nativeListener);
            nativeServer.removeListener(KMyPCNativeServer.EVENT_ID_DELETE_SHARED_ITEM, nativeListener);
            qnext.external.services.qnextmypc.web.logging.AppLogger.logInfo(qnext.external.services.qnextmypc.web.logging.AppLogger.SERVICE_DISABLED);
            } 
            else 
            {   
               AppLogger.log("Invalid server state: " + message, AppLogger.LogLevel.ERROR, false);
            }
         }
            catch (NativeIdException ex)
            { 
            // A registration failure is traced and swallowed; the native side still receives state
            // 0.
            MyPCTrace.trace("native lisener registration fails!!! see exeption code: " + ex.getId());
            MyPCTrace.logException(ex);
       }   
                     
      return result;
   }
   
   boolean containsAccount(final UserId accountId)
   {
      // Both accessors delegate directly to accountManager, so they depend on initialize having
      // run.
      return accountManager.hasAccount(accountId);
   }
   
   Collection getAccounts()
   {
      return accountManager.getAccounts();
   }
   
   private void writeJniTrace(final String header, final String data)
   {
      // Tracing is off unless the MyPCJniTrace property names a file. Each call appends a block
      // made of a line such as "--- <millis> --- Update: " followed by the data.
      final String path = AppLogger.getStringProperty("MyPCJniTrace", null);

      if (null != path)
      {
         StringBuffer sb = new StringBuffer();
         sb.append("--- ").append(System.currentTimeMillis()).append(" --- ").append(header).append(LineEnd.STR_LINE_END).append(data).append(LineEnd.STR_LINE_END);

         final File file = new File(path);
         TraceFileWriter.write(sb.toString(), file, true);
      }
   }
   
   private void refreshDialog()
   {
      // Notifies only when a dialog exists. It runs after every native event that produces a
      // result and after accept-all in the prompt.
      if( null != skinDialog )
      {
         ((MyPCPropertyModel)skinDialog.getModel()).notifyListeners(1, null);
      }
   }

   synchronized void shutdown()
   {
      // The native server is released before the dialogs close, and serverEnable(false) is not
      // called first.
      releaseNativeServer();
      stop();
   }
   
   //--- Inner Classes

   private class NativeCallback implements qnext.external.services.qnextmypc.jni.NativeCallback
   {
      NativeCallback()
      {
      }
      
      /**
       * Every native event passes through here. The handler's NativeCallResult is turned into XML
       * for the native side, and any throwable is logged so nothing propagates back into native
       * code. After a throwable, or for an unknown type, the response is null.
       */
      public String onCallNative(final int type, final String eventData)
      {
         NativeCallResult result = null;
         String response = null;
         try
         {
            writeJniTrace("notify: " + type, eventData);

            switch (type)
            {
               // 31 - client connected, 32 - client disconnected
               case KMyPCNativeServer.EVENT_ID_NEW_CLIENT:
               case KMyPCNativeServer.EVENT_ID_REMOVE_CLIENT:
                  result = handleNativeClient(eventData, (KMyPCNativeServer.EVENT_ID_REMOVE_CLIENT == type) );
                  break;

               // application update
               case KMyPCNativeServer.EVENT_ID_DELETE_SHARED_ITEM:
                  // The handler receives a new String rebuilt from the event's bytes in the
                  // default charset, not the original instance.
                  final String copy = new String(eventData.getBytes());
                  result = handleNativeMessage(copy);
                  break;

               // server state change
               case KMyPCNativeServer.EVENT_ID_SERVER_CHANGE_STATE:
                  result = handleServerState(eventData);
                  break;

               default:
                  AppLogger.log("Invalid event type: " + type, AppLogger.LogLevel.WARNING, false);
                  break;
            }
         }
         catch (Throwable o)
         {
            AppLogger.log(o, LogLevel.ERROR);
         }
         finally
         {
            // The finally block runs even after a throwable, so a handler failure that leaves
            // result null is logged here as well.
            if( null != result )
            {
               response = result.toXMLString();
               refreshDialog();
            }
            else
            {
               AppLogger.log("Returned object is not initialized", LogLevel.ERROR, false);
            }
         }
         
         return response;
      }
   }
   
   @Override
   public String toString()
   {
      // Relies on the managers' own toString; before initialize, both print as null.
      String result = "Manager clients: " + clientManager;
      result += "\nManager accounts: " + accountManager;
      return result;
   }
}
