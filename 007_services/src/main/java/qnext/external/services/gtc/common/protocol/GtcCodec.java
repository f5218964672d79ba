package qnext.external.services.gtc.common.protocol;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import qnext.external.services.gtc.chat.UserRecord;
import qnext.external.services.gtc.client.packet.ClientPacket;

/**
 * Wire form of packet batches, shared by the peer link and the web page:
 * <pre>
 * &lt;kgtc left="0"&gt;
 *   &lt;packet class="client|server|record" id="1" time="0" uid="5" sid="0"&gt;PAYLOAD&lt;/packet&gt;
 * &lt;/kgtc&gt;
 * </pre>
 * where PAYLOAD is one of &lt;text&gt;line&lt;/text&gt;, &lt;chat blank="false"&gt;html&lt;/chat&gt;,
 * &lt;message&gt;html&lt;/message&gt;, &lt;disconnect&gt;reason&lt;/disconnect&gt;, &lt;ping/&gt;,
 * &lt;data count="10"/&gt;, &lt;init sid="1" version="v"&gt;html&lt;/init&gt; or
 * &lt;user event="1" name="nick" owner="false"&gt;html&lt;/user&gt;.
 */
public final class GtcCodec {

    private GtcCodec() {
    }

    /**
     * @return the wire text, or null for a null batch.
     */
    public static KGTCSerializable encode(GtcPacketBatch batch) {
        if (null == batch) {
            return null;
        }
        StringBuilder sb = new StringBuilder(256);
        sb.append("<kgtc left=\"").append(batch.getRemaining()).append("\">");
        for (Enumeration e = batch.elements(); e.hasMoreElements();) {
            GtcPacket p = (GtcPacket) e.nextElement();
            // A UserRecord is marked "record" so decode rebuilds it as a UserRecord. Anything else
            // that is not a ClientPacket decodes as a plain GtcPacket.
            String cls = p instanceof ClientPacket ? "client" : p instanceof UserRecord ? "record" : "server";
            sb.append("<packet class=\"").append(cls).append("\" id=\"").append(p.getPacketId())
                .append("\" time=\"").append(p.getTime()).append("\" uid=\"").append(p.getUid())
                .append("\" sid=\"").append(p.getSid()).append("\">");
            // A null payload or a type not listed below writes nothing, and decode then yields a
            // null payload.
            encodePayload(sb, p.getPayload());
            sb.append("</packet>");
        }
        sb.append("</kgtc>");
        return new KGTCSerializable(sb.toString());
    }

    private static void encodePayload(StringBuilder sb, GtcPayload payload) {
        if (payload instanceof TextPayload) {
            element(sb, "text", "", ((TextPayload) payload).getMessage());
        } else if (payload instanceof ChatPacket) {
            element(sb, "chat", " blank=\"" + ((ChatPacket) payload).isBlank() + "\"", ((ChatPacket) payload).getMessage());
        } else if (payload instanceof MessagePacket) {
            element(sb, "message", "", ((MessagePacket) payload).getMessage());
        } else if (payload instanceof DisconnectPacket) {
            element(sb, "disconnect", "", ((DisconnectPacket) payload).getReason());
        } else if (payload instanceof PingPacket) {
            sb.append("<ping/>");
        } else if (payload instanceof GtcPacketData) {
            sb.append("<data count=\"").append(((GtcPacketData) payload).getCount()).append("\"/>");
        } else if (payload instanceof SessionInitPacket) {
            SessionInitPacket p = (SessionInitPacket) payload;
            // version and name are escaped because they sit inside double-quoted attributes;
            // escaping the quote keeps them from ending early.
            element(sb, "init", " sid=\"" + p.getSessionId() + "\" version=\"" + escape(p.getVersion()) + "\"", p.getMessage());
        } else if (payload instanceof UserEventPacket) {
            UserEventPacket p = (UserEventPacket) payload;
            element(sb, "user", " event=\"" + p.getEventType() + "\" name=\"" + escape(p.getUserName())
                + "\" owner=\"" + p.getUserInfo() + "\"", p.getDetails());
        }
    }

    private static void element(StringBuilder sb, String name, String attributes, String text) {
        sb.append('<').append(name).append(attributes).append('>').append(escape(text)).append("</").append(name).append('>');
    }

    /**
     * Null becomes empty, so a null text decodes as "" and not as null.
     */
    private static String escape(String text) {
        if (null == text) {
            return "";
        }
        // & must be replaced first, or the & of each new &lt; would be escaped again. Example: a<b
        // & "c" becomes a&lt;b &amp; &quot;c&quot;.
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /**
     * @return the batch, or null for null or for text that is not a batch.
     */
    public static GtcPacketBatch decode(KGTCSerializable data) {
        if (null == data || null == data.getString()) {
            return null;
        }
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // Refuses any DOCTYPE, so no entity declarations or external entities are processed.
            // If the parser lacks this feature, setFeature throws and decode returns null.
            dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            Element root = dbf.newDocumentBuilder()
                .parse(new InputSource(new StringReader(data.getString()))).getDocumentElement();
            // Any other root element is not a batch.
            if (!"kgtc".equals(root.getTagName())) {
                return null;
            }
            List packets = new ArrayList();
            // Finds packet elements at any depth, in document order.
            NodeList list = root.getElementsByTagName("packet");
            for (int i = 0; i < list.getLength(); i++) {
                // One bad packet (a missing or non-numeric attribute, an unknown payload) throws,
                // and the whole batch becomes null.
                packets.add(decodePacket((Element) list.item(i)));
            }
            // A missing left attribute counts as 0.
            int left = root.hasAttribute("left") ? Integer.parseInt(root.getAttribute("left")) : 0;
            return new GtcPacketBatch((GtcPacket[]) packets.toArray(new GtcPacket[packets.size()]), left);
        } catch (Exception e) {
            // Parse errors, bad numbers and unknown payloads all end here, so callers cannot tell
            // them from text that is not a batch.
            return null;
        }
    }

    private static GtcPacket decodePacket(Element e) {
        // getAttribute gives "" for a missing attribute, and parsing "" throws.
        long id = Long.parseLong(e.getAttribute("id"));
        long time = Long.parseLong(e.getAttribute("time"));
        int uid = Integer.parseInt(e.getAttribute("uid"));
        long sid = Long.parseLong(e.getAttribute("sid"));
        GtcPayload payload = null;
        // Only the first child element is the payload. Later ones are ignored, text between
        // elements is skipped, and no element at all gives null.
        for (Node n = e.getFirstChild(); null != n && null == payload; n = n.getNextSibling()) {
            if (n instanceof Element) {
                payload = decodePayload((Element) n);
            }
        }
        String cls = e.getAttribute("class");
        if ("client".equals(cls)) {
            return new ClientPacket(id, time, uid, sid, payload);
        } else if ("record".equals(cls)) {
            // A record keeps no session id; the sid read above is not passed on.
            return new UserRecord(id, time, uid, payload);
        }
        // "server" and any unknown class give a plain GtcPacket.
        return new GtcPacket(id, time, uid, sid, payload);
    }

    private static GtcPayload decodePayload(Element e) {
        String name = e.getTagName();
        // Text of all descendants with entities decoded, which undoes the escaping done by encode.
        String text = e.getTextContent();
        if ("text".equals(name)) {
            return new TextPayload(text);
        } else if ("chat".equals(name)) {
            return new ChatPacket(text, Boolean.parseBoolean(e.getAttribute("blank")));
        } else if ("message".equals(name)) {
            return new MessagePacket(text);
        } else if ("disconnect".equals(name)) {
            return new DisconnectPacket(text);
        } else if ("ping".equals(name)) {
            return new PingPacket();
        } else if ("data".equals(name)) {
            return new GtcPacketData(Integer.parseInt(e.getAttribute("count")));
        } else if ("init".equals(name)) {
            return new SessionInitPacket(text, Long.parseLong(e.getAttribute("sid")), e.getAttribute("version"));
        } else if ("user".equals(name)) {
            return new UserEventPacket(Integer.parseInt(e.getAttribute("event")), e.getAttribute("name"),
                Boolean.parseBoolean(e.getAttribute("owner")), text);
        }
        // decode catches this and returns null for the whole batch.
        throw new IllegalArgumentException("Unknown payload: " + name);
    }
}
