package qnext.external.services.api.actions;

import java.net.URL;

/**
 * Looks up the URLs of the client by key.
 */
public interface UrlProvider
{
  /** URL text of the key. */
  String getUrl(String uid);

  /** Parsed URL of the key. */
  URL findUrl(String uid);
}
