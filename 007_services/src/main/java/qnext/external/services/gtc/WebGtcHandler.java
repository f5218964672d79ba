package qnext.external.services.gtc;

import java.util.Enumeration;
import java.util.Timer;
import java.util.TimerTask;

import qnext.client.http.HTTPConnect;
import qnext.external.services.server.ServerSettings;
import qnext.external.services.http.AbstractResourceHandler;
import qnext.external.services.http.HttpResponse;
import qnext.external.services.http.RequestContext;
import qnext.external.services.tools.core.lang.ValueClamp;
import qnext.external.services.core.text.html.template.TemplateFiller;
import qnext.external.services.gtc.chat.ChatResources;
import qnext.external.services.gtc.chat.ChatRoom;
import qnext.external.services.gtc.chat.ChatUsers;
import qnext.external.services.gtc.client.packet.ClientPacket;
import qnext.external.services.gtc.common.core.GtcItem;
import qnext.external.services.gtc.common.protocol.GtcCodec;
import qnext.external.services.gtc.common.protocol.GtcMessageHandler;
import qnext.external.services.gtc.common.protocol.GtcPacket;
import qnext.external.services.gtc.common.protocol.GtcPacketBatch;
import qnext.external.services.gtc.common.protocol.GtcPacketData;
import qnext.external.services.gtc.common.protocol.GtcPayload;
import qnext.external.services.gtc.common.protocol.KGTCSerializable;
import qnext.external.services.gtc.session.GtcHttpRequest;
import qnext.external.services.gtc.session.GtcResponse;
import qnext.external.services.gtc.session.SessionRegistry;
import qnext.services.api.CommonAPI;

/**
 * HTTP handler serving the web group text chat.
 */
final class WebGtcHandler extends AbstractResourceHandler implements GtcMessageHandler {
    private static final boolean DEBUG = false;
    private static final String[] TOKEN_NAMES
            = {"%UID%", "%SID%", "%REQUEST_TIMEOUT%", "%IDS_GTC_WEB_TOOLTIP%"
        , "%IDS_GTC_WEB_TOTAL_USERS%", "%IDS_GTC_WEB_BTN_TIPS%"
        , "%IDS_GTC_WEB_ENABLE_TIMESTAMP%"};
    /**
     * Poll interval handed to the page; the configured value is clamped to 2 s .. 10 min.
     */
    private static final long MIN_REQUEST_TIME_MS = 1L * 2 * 1000; // 2 sec
    private static final long DEFAULT_REQUEST_TIME_MS = 5L * 1000; // 5 sec
    private static final long MAX_REQUEST_TIME_MS = 10L * 60 * 1000; // 10 min
    /**
     * The default expiry is the factor times the request time, 18 * 5000 = 90000 ms, which lies
     * within the expiry bounds.
     */
    private static final long EXPIRE_FACTOR = 18; // 90 sec (on default)
    /**
     * Evaluates to 36000 ms.
     */
    private static final long MIN_EXPIRE_MS = 1L * 10 * 60 * 60;
    private static final long MAX_EXPIRE_MS = 3L * 60 * 60 * 1000; // 3.00 h
    private final SessionRegistry sessionRegistry;
    private final ChatUsers clientStore;
    private final ChatResources resources;
    private final long requestTimeMs;
    private final long expireMs;
    private CleanupTimer timer;

    WebGtcHandler(ChatRoom users, ChatResources resources, CommonAPI node) {
        super(node);
        clientStore = users;
        this.resources = resources;
        this.requestTimeMs
                = ValueClamp.clamp(MIN_REQUEST_TIME_MS, MAX_REQUEST_TIME_MS
                        , GtcLog.getLong("WebTimeRequestMS", DEFAULT_REQUEST_TIME_MS));
        this.expireMs
                = ValueClamp.clamp(MIN_EXPIRE_MS, MAX_EXPIRE_MS
                        , GtcLog.getLong("WebTimeExpireMS", EXPIRE_FACTOR * requestTimeMs));
        // Sessions and the cleanup timer share one expiry, so a session can outlive its timeout by
        // up to one timer period before removal.
        sessionRegistry = new SessionRegistry(expireMs);
        timer = new CleanupTimer(expireMs);
    }

    /**
     * Clearing timer lets resolveImports start a fresh CleanupTimer when the page is served again.
     */
    void stop() {
        // Cancel first, so no cleanup run fires against the registry while it is being cleared.
        timer.cancel();
        sessionRegistry.clear();
        timer = null;
    }

    @Override
    public RequestContext createRequest(HTTPConnect connect, int flags) {
        return new GtcHttpRequest(connect);
    }

    /**
     * Build content based response.
     * @param flags request flags.
     * @param content context data.
     * @return newly constructed response.
     */
    @Override
    protected HttpResponse newResponse(int flags, Object content) {
        return new GtcResponse(flags, content);
    }

    /** Helper to get a localized string.
     * @param key identifier of the string within the locale-specific table
     * @return the string value associated with the given identifier.
     */
    private String getString(String key) {
        return resources.getString(key, null);
    }

    /**
     * Trace mode of this handler.
     */
    @Override
    protected String getTraceMode() {
        return GtcLog.getString("WebTraceMode", "none");
    }

    /**
     * Translates all tokens from the source into appropriate values.
     * The engine identifies the token by reserved sequence of symbols starting with the
     * '%' escape.<br/>
     * Currently supported tokens:<br/>
     * &nbsp;&nbsp;&nbsp; - %UID%        Identifier of the newly created web user.<br/>
     * &nbsp;&nbsp;&nbsp; - %SID%        Identifier returned when the user is added to the chat.<br/>
     * &nbsp;&nbsp;&nbsp; - %REQUEST_TIMEOUT% Interval of the data requests in milliseconds.<br/>
     * &nbsp;&nbsp;&nbsp; - %IDS_GTC_WEB_TOOLTIP%, %IDS_GTC_WEB_TOTAL_USERS%, %IDS_GTC_WEB_BTN_TIPS%,
     * %IDS_GTC_WEB_ENABLE_TIMESTAMP% Localized strings of the same keys.
     * @param request context associated with request.
     * @param path resource to be read and processed.
     * @return translated text.
     */
    @Override
    protected String resolveImports(RequestContext request, String path) {
        String source = super.resolveImports(request, path);
        // Only the page itself joins a guest; imported fragments and missing files do not.
        if (null == source || !"index.html".equals(path)) {
            return source;
        }
        // Recreated here after stop(), so each page request has a running cleanup.
        if (null == timer) {
            timer = new CleanupTimer(expireMs);
        }

        String result;
        try {
            // Each index.html load creates a new session and guest user, so reloads add more
            // users.
            final int uid = sessionRegistry.createSession();
            final String guest = clientStore.getGuestName(uid);
            final GtcItem item = new GtcItem(uid, guest, false);
            final long sid = clientStore.addUser(item);
            // The sid from addUser is bound to the item and also written into the page as %SID%.
            clientStore.bindSid(item, Long.valueOf(sid));

            final String tooltip = getString("IDS_GTC_WEB_TOOLTIP");
            final String totalUsers = getString("IDS_GTC_WEB_TOTAL_USERS");
            final String buttonTips = getString("IDS_GTC_WEB_BTN_TIPS");
            final String enableTimestamp = getString("IDS_GTC_WEB_ENABLE_TIMESTAMP");

            // Order must match TOKEN_NAMES one to one.
            final String[] values = {String.valueOf(uid), String.valueOf(sid)
                , String.valueOf(requestTimeMs), tooltip, totalUsers, buttonTips, enableTimestamp};
            result = TemplateFiller.fill(source, TOKEN_NAMES, values);
        }
        catch (GtcException cx) {
            GtcLog.log(15, cx);
            result = source;
        }
        return result;
    }

    /**
     * Processes the packets of the given request.
     * @param request request to be resolved.
     * @return packets to reply with, or NULL.
     */
    private GtcPacketBatch parseRequest(String request) {
        GtcPacketData packetData;
        // Decode
        KGTCSerializable packet = new KGTCSerializable(request);
        GtcPacketBatch batch = GtcCodec.decode(packet);
        // Process
        GtcPacketBatch response = null;
        // response is reassigned per data packet, so the batch returned comes from the last data
        // packet handled.
        if (null != batch) {
            // For each received packet
            Enumeration enumeration = batch.elements();
            while (enumeration.hasMoreElements()) {
                GtcPacket pack = (GtcPacket) enumeration.nextElement();
                if (pack instanceof ClientPacket) {
                    // Data packets drain the session queue,
                    // all other packets are handled by the chat users
                    GtcPayload payload = pack.getPayload();
                    if (payload instanceof GtcPacketData) {
                        packetData = (GtcPacketData) payload;
                        final int uid = pack.getUid();
                        try {
                            final int count = packetData.getCount();
                            response = sessionRegistry.pollPackets(uid, count);
                        }
                        catch (GtcException gx) {
                            // Code 5 is what SessionRegistry.pollPackets throws for an unknown
                            // uid; the client gets its user record as a single packet with 0
                            // remaining.
                            if (gx.getCode() == 5) {
                                response = new GtcPacketBatch(new GtcPacket[]{ clientStore.getUserRecord(uid) }, 0);
                            }
                            else {
                                // Log error and skip command
                                GtcLog.log(15, gx);
                            }
                        }
                    } // if (payload instanceof GtcPacketData)
                    else {
                        // Post others
                        clientStore.handlePacket(pack.getUid(), (ClientPacket) pack);
                    }
                } // end if receive client packets
                else {
                    GtcLog.log(15
                            , "packet is not send from client :" + pack, true);
                }
            }
        } // if (null != batch)
        else {
            GtcLog.warn(15
                    , "Can not parse incomming data: " + request, true);
        }
        return response;
    }

    private void disconnectTimedOutClients() {
        // Remove each user
        Integer[] idArray = sessionRegistry.getTimedOutIds();
        for (int i = 0; i < idArray.length; i++) {
            Integer id = idArray[i];
            // The session is dropped before the user, so later packets for this user are logged as
            // not existing and discarded.
            sessionRegistry.removeSession(id.intValue());
            clientStore.removeUser(id);
            // Log
            GtcLog.log(15
                    , "web user is dicoonected due the time out user id " + id);
        }
    }

    /**
     * Builds a response for the given request.
     * @param request request to be resolved.
     * @return built response.
     */
    @Override
    public HttpResponse buildResponse(RequestContext request) {
        int response;
        // 100 and 101 come from GtcHttpRequest.getRequestType.
        switch (resolveResponseType(request)) {
            case 100:
                GtcPacketBatch batch = parseRequest(((GtcHttpRequest) request).getXmlRequest());
                KGTCSerializable response_packet = GtcCodec.encode(batch);

                // A null encoding, for example when no data packet was handled, gives type 12 with
                // an empty body.
                response = (null != response_packet)
                        ? 3 : 12;

                return newResponse(response, (null != response_packet) ? response_packet.getString() : "");
            case 101:
                String eid = request.getParameter("emoticonid");
                return newResponse(8, resources.getEmoticonData(eid));
            default:
                return super.buildResponse(request);
        }
    }

    /**
     * Extracts the response type from the fully built request context.
     * The GTC request type is used if present, otherwise the default resolution.
     * @param request context associated with request.
     * @return the identifier of the response type.
     */
    @Override
    public int resolveResponseType(RequestContext request) {
        final int type = ((GtcHttpRequest) request).getRequestType();
        // -1 means the request had neither a message nor an emoticonid parameter.
        return (-1 != type) ? type : super.resolveResponseType(request);
    }

    /**
     * Get default feature settings.
     * @return standard settings.
     */
    @Override
    protected ServerSettings getSettings() {
        return GtcFeature.getInstance();
    }

    /**
     * @return the runtime class object.
     */
    @Override
    protected Class getResourceClass() {
        return getClass();
    }

    /**
     * Packets are queued until the client polls; they are dropped with a warning if the session is
     * gone.
     */
    public void sendPackets(GtcItem item, GtcPacket[] packets) {
        sessionRegistry.addPackets(item, packets);
    }

    // Session timer
    class CleanupTimer {
        private Timer timer;

        CleanupTimer(long period) {
            timer = new Timer();
            TimerTask task = new CleanupTask();
            // The first run happens one period after creation, then once every period.
            timer.schedule(task, period, period);
        }

        void cancel() {
            timer.cancel();
        }

        class CleanupTask extends TimerTask {
            @Override
            public void run() {
                disconnectTimedOutClients();
            }
        }
    }
}
