package qnext.external.services.lib.external.util.codec;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * Decodes the %-escapes and '+' of URL parameters (UTF-8).
 */
public final class UrlCodec {

    private UrlCodec() {
    }

    public static String decode(String text) {
        if (null == text) {
            return null;
        }
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported, so this branch only satisfies the checked exception.
            return text;
        } catch (IllegalArgumentException e) {
            return text;
        }
    }
}
