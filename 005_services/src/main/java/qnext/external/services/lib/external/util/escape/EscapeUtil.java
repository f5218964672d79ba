package qnext.external.services.lib.external.util.escape;

/**
 * Escapes text for a JavaScript string literal in single or double quotes.
 */
public final class EscapeUtil {

    private EscapeUtil() {
    }

    /**
     * Null gives an empty literal body.
     */
    public static String escape(String text) {
        if (null == text) {
            return "";
        }
        StringBuffer out = new StringBuffer(text.length() + 8);
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '\\': out.append("\\\\"); break;
                case '\'': out.append("\\'"); break;
                case '"': out.append("\\\""); break;
                case '\n': out.append("\\n"); break;
                case '\r': out.append("\\r"); break;
                case '\t': out.append("\\t"); break;
                // Angle brackets are written as backslash-u003c and backslash-u003e so text such
                // as </script> cannot end an enclosing HTML script block.
                case '<': out.append("\\u003c"); break;
                case '>': out.append("\\u003e"); break;
                default:
                    // Other control characters become a four-digit hex escape, e.g. char 1 as
                    // backslash-u0001.
                    if (c < ' ') {
                        out.append(String.format("\\u%04x", Integer.valueOf(c)));
                    } else {
                        out.append(c);
                    }
            }
        }
        return out.toString();
    }
}
