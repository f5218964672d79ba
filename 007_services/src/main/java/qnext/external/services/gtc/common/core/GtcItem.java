/*
 * A tree cell value that adds a string key derived from the item name. The key is computed on the
 * first request and then reused. The display name is simply the name.
 */
package qnext.external.services.gtc.common.core;

import qnext.external.services.ui.tree.CellValue;

public final class GtcItem extends CellValue {

    /**
     * Null until getKey first runs. Once it is set it is never recomputed, so it reflects the name
     * at the time of that first call.
     */
    private String cachedKey;

    public GtcItem(final CellValue value) {
        super(value.getId(), value.getName(), value.isEnabled());
    }

    public GtcItem(final int id, final String name) {
        super(id, name);
    }

    public GtcItem(final int userid, final String name, final boolean enabled) {
        super(userid, name, enabled);
    }

    public GtcItem(GtcItem item,final String sName) {
        super(item,sName);
    }

    public final String getKey() {
        if (null == cachedKey) {
            cachedKey = qnext.external.services.support.text.names.keys.Keys.fromName(getName());
        }

        return cachedKey;
    }

    public String getDisplayName() {
        return getName();
    }

}
