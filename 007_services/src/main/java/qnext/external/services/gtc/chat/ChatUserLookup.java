/*
 * Looks up connected chat users by numeric uid or by nick name.
 */
package qnext.external.services.gtc.chat;

import qnext.external.services.gtc.common.core.GtcItem;
import qnext.external.services.gtc.common.core.GtcItemList;

public interface ChatUserLookup {
	GtcItem getUserByUid(int uid);
	
	GtcItemList findUsersByName(String name);

}
