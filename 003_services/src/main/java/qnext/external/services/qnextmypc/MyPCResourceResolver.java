/*
 * Provides desktop launching from its base class and answers URL lookups by delegating to a
 * UrlResolver built on the same API.
 */
package qnext.external.services.qnextmypc;

import java.net.URL;

import qnext.external.services.common.desktop.DesktopLauncher;
import qnext.external.services.common.desktop.UrlResolver;
import qnext.external.services.api.actions.UrlProvider;
import qnext.services.api.BaseAPI;

final class MyPCResourceResolver extends DesktopLauncher implements MyPCResourceKeys {
  
  private final UrlProvider delegate;

  public MyPCResourceResolver(BaseAPI api) {
    super(api);
    this.delegate = new UrlResolver(api);
  }

  /**
   * String lookups use the delegate's getUrl and URL lookups its findUrl, with keys such as
   * URL_MY_KEY passed through unchanged.
   */
  public String resolveString(String key) {
    return delegate.getUrl(key);
  }

  public URL resolveUrl(String key) {
    return delegate.findUrl(key);
  }

}
