/*
 * Combines URL lookup and desktop actions into one type and names the two URL keys used with it.
 */
package qnext.external.services.qnextmypc;

import qnext.external.services.api.actions.DesktopActions;
import qnext.external.services.platform.resources.UrlProvider;

public interface MyPCResourceKeys extends UrlProvider, DesktopActions {
  
  public static final String URL_MY_KEY = "URLMY";
  public static final String URL_QC_KEY = "URLQC";

}
