package qnext.external.services.platform.resources;

import java.net.URL;

/**
 * Resolves the string and URL resources of a service by key.
 */
public interface UrlProvider
{
  /**
   * Resolves a key to text; resolveUrl resolves a key to a URL.
   */
  String resolveString(String key);

  URL resolveUrl(String key);
}
