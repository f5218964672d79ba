package qnext.external.services.core.util.web;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Turns a link found in text into a URL: a link without a scheme gets the given protocol
 * ("http" gives http://link, "mailto" gives mailto:link).
 */
public final class UrlResolver {

    private UrlResolver() {
    }

    public static URL resolve(String link, String protocol) throws MalformedURLException {
        // Only http, https and ftp, in any case, are kept as they are. Any other scheme still gets
        // the protocol put in front. A null link throws NullPointerException.
        if (link.matches("(?i)^(http|https|ftp):.*")) {
            return new URL(link);
        }
        if ("mailto".equalsIgnoreCase(protocol)) {
            return new URL("mailto:" + link);
        }
        return new URL(protocol + "://" + link);
    }
}
